package com.dorrobex.vuieasechat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The loading indicator shown while a call member's stream connects: a spinning progress bar.
 */
public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Indeterminate, so it spins without a progress value. The attrs constructor is the one
        // layout inflation uses.
        setIndeterminate(true);
    }
}
