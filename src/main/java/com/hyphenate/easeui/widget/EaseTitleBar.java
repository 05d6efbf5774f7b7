package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzkit.UZUtility;

/**
 * A screen's title bar: a back control on the left and the title in the middle.
 */
public class EaseTitleBar extends RelativeLayout {

    private View leftLayout;
    private TextView titleView;

    public EaseTitleBar(Context context) {
        this(context, null);
    }

    public EaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(UZResourcesIDFinder.getResLayoutID("ease_widget_title_bar"), this);
        leftLayout = findViewById(UZResourcesIDFinder.getResIdID("left_layout"));
        titleView = (TextView) findViewById(UZResourcesIDFinder.getResIdID("title"));
    }

    public void setLeftLayoutClickListener(OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** A CSS colour; null keeps the default colour. */
    public void setTitleColor(String css) {
        if (css != null) {
            titleView.setTextColor(UZUtility.parseCssColor(css));
        }
    }
}
