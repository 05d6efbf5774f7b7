/*
 * Plain data holder pairing a title and a price string with two bitmaps, one normal and one
 * highlight.
 */
package com.dorrobex.UIChatField;

import android.graphics.Bitmap;

public class AppendItem {
    public String title;
    public String price;
    public Bitmap normal;
    public Bitmap highlight;

}
