/*
 * Builds a horizontal row of image dots marking a current position. Callers chain the setters for
 * the two image ids and the count, then call create, which adds count dots showing the normal
 * image. setDefaultIndex or updateIndex then switches one dot to the selected image. Every child
 * is cast to ImageView, so only dots should be added to this layout.
 */
package com.dorrobex.UIChatField.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.uzmap.pkg.uzkit.UZUtility;

public class PageIndicator extends LinearLayout {
    int count;
    private int selectedId;
    private int normalId;

    public PageIndicator(Context context) {
        super(context);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageIndicator setSelectedImageId(int id) {
        selectedId = id;
        return this;
    }

    public PageIndicator setNormalImageId(int id) {
        normalId = id;
        return this;
    }

    public PageIndicator setCount(int count) {
        this.count = count;
        return this;
    }

    /**
     * Appends to any existing children, so a second call adds count more dots.
     */
    public PageIndicator create() {
        this.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < count; ++i) {
            addIndicator();
        }
        return this;
    }

    public void addIndicator(){
        ImageView img = new ImageView(getContext());
        LinearLayout.LayoutParams lParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lParams.gravity = Gravity.CENTER_VERTICAL;
        lParams.leftMargin = UZUtility.dipToPix(5);
        img.setLayoutParams(lParams);
        // The image id is read at this point, so setNormalImageId must come before create.
        img.setImageResource(normalId);
        this.addView(img);
    }

    /**
     * Other dots keep their image, and an index outside the children gives null, so the call
     * throws.
     */
    public PageIndicator setDefaultIndex(int index) {
        ImageView img = (ImageView)getChildAt(index);
        img.setImageResource(selectedId);
        return this;
    }

    public void updateIndex(int index) {
        // Resetting first leaves exactly one dot selected: with four dots, updateIndex(2) leaves
        // dots 0, 1 and 3 normal.
        resetAllToNormal();
        ImageView img = (ImageView)getChildAt(index);
        img.setImageResource(selectedId);
    }

    public void resetAllToNormal() {
        ImageView img;
        for (int i = 0; i < this.getChildCount(); ++i) {
            img = (ImageView)getChildAt(i);
            img.setImageResource(normalId);
        }
    }
}
