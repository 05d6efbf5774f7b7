package com.dorrobex.vuieasechat.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap: with(ctx).bitmap(b).radius(r).blur() returns a blurred copy of b, made with
 * three passes of a box blur of the given radius in each direction (close to a Gaussian blur).
 * A null bitmap gives null; a radius below 1 gives an unblurred copy.
 */
public class EasyBlur {

    /**
     * Stays null until bitmap(...) is called; blur() then returns null.
     */
    private Bitmap mBitmap;
    private int mRadius = 5;

    private EasyBlur(Context context) {
    }

    public static EasyBlur with(Context context) {
        return new EasyBlur(context);
    }

    public EasyBlur bitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        return this;
    }

    public EasyBlur radius(int radius) {
        mRadius = radius;
        return this;
    }

    public Bitmap blur() {
        if (mBitmap == null) {
            return null;
        }
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();
        // One ARGB int per pixel, row by row with a stride of w, so pixel (x, y) is at y * w + x.
        int[] pixels = new int[w * h];
        mBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        if (mRadius >= 1) {
            // Each row pass writes into tmp and each column pass writes back into pixels, so after
            // every pass pair the result is in pixels again.
            int[] tmp = new int[w * h];
            for (int pass = 0; pass < 3; pass++) {
                // Row pass: a line is w long, its pixels are 1 apart and lines start w apart. The
                // column pass swaps these, so len is h, step is w and lineStep is 1.
                boxBlur(pixels, tmp, w, h, mRadius, 1, w);  // along each row
                boxBlur(tmp, pixels, h, w, mRadius, w, 1);  // along each column
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Averages each pixel with its neighbours within r along one direction; edges repeat the
     * border pixel. len is the length of a line, step the distance between pixels of a line and
     * lineStep the distance between the first pixels of two lines.
     */
    private static void boxBlur(int[] src, int[] dst, int len, int lines, int r, int step, int lineStep) {
        // Window size; for example r = 5 averages 11 pixels.
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            // The first window covers -r..r. Clamping makes the left edge count pixel 0 r + 1
            // times.
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[base + clamp(i, len) * step];
                // >>> keeps alpha in 0..255. An arithmetic shift would make alpha 0x80 and above
                // negative.
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                // Write the average first, then slide: drop pixel i - r and add i + r + 1, so the
                // sums cover the window of pixel i + 1.
                dst[base + i * step] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                int out = src[base + clamp(i - r, len) * step];
                int in = src[base + clamp(i + r + 1, len) * step];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        // Repeats the border pixel. len must be at least 1, which a bitmap's width and height
        // always are.
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
