/*
 * Builds a drop-down popup whose rows come from a JSON description: rightJson.popups is an array
 * of objects with title and image, and rightJson.styles may set font and textColor for every
 * title. The constructor inflates ease_popupwindow_add and appends one RelativeLayout row per
 * popup entry to its ll_pop container, each row holding an image with the title laid out to its
 * right. showPopupWindow toggles the popup under an anchor view, and tapping a row reports that
 * entry's array index through Configs.rightButtonListener and dismisses the popup.
 */
package com.dorrobex.vuieasechat.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.easeui.Configs;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 右侧按钮下拉弹窗
 *
 */
public class MorePopWindow extends PopupWindow {

    @SuppressLint("InflateParams")
    public MorePopWindow(Activity context, JSONObject rightJson) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View content = inflater.inflate(
                UZResourcesIDFinder.getResLayoutID("ease_popupwindow_add"), null);
        this.setContentView(content);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets a tap outside close the popup; the fully
        // transparent background drawable set below is what PopupWindow needs on older platform
        // versions to react to those outside touches.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        // 动画
        this.setAnimationStyle(UZResourcesIDFinder.getResStyleID("AnimationPreview"));

        // 取得布局
        LinearLayout ll_pop = (LinearLayout) content.findViewById(UZResourcesIDFinder.getResIdID("ll_pop"));
        // 获取popups数据源
        JSONArray popupArray = rightJson.optJSONArray("popups");
        // 设置样式
        JSONObject styleJson = rightJson.optJSONObject("styles");
        // A missing styles object is replaced by an empty one, so the defaults used for every
        // title apply: font size 14 sp and text colour #FFFFFF.
        if (styleJson == null) {
            styleJson = new JSONObject();
        }
        // 根据数据源动态生成在弹出窗内容
        if (popupArray != null && popupArray.length() > 0) {
            for (int i = 0; i < popupArray.length(); i++) {
                JSONObject popJson = popupArray.optJSONObject(i);
                // Null entries are skipped but still use up their index, so for [A, null, B] the
                // two rows report indexes 0 and 2.
                if (popJson != null) {
                    // 取得图片和标题
                    String title = popJson.optString("title");
                    String image = popJson.optString("image");
                    // 1.
                    // 每个popup都是一个RelativeLayout，由两个控件组成，即左侧的imageView和右侧的textView
                    RelativeLayout pop_rl = new RelativeLayout(context);
                    // 设置popItemParam
                    LinearLayout.LayoutParams popItemParam = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // 2.根据popItemParam设置RelativeLayout属性
                    popItemParam.topMargin = UZUtility.dipToPix(15);
                    // 判断是否为最后一个,如果是最后一个，设置下间距
                    if (i + 1 == popupArray.length()) {
                        // Every row gets a 15dp top margin and only the last also a 15dp bottom
                        // margin, so rows sit 15dp apart with 15dp above the first and below the
                        // last.
                        popItemParam.bottomMargin = UZUtility.dipToPix(15);
                    }
                    popItemParam.rightMargin = UZUtility.dipToPix(10);
                    // 创建左侧控件
                    ImageView imageView = new ImageView(context);
                    // The image id is i + 1 rather than i because RelativeLayout treats an anchor
                    // id of 0 as no anchor, so the first row's title could not be placed to the
                    // right of it; the click listener subtracts the 1 again.
                    imageView.setId(i + 1);
                    // The image path is resolved through Configs.mAlwaysContext.makeRealPath; when
                    // no bitmap loads, the image view stays empty at wrap size and the title still
                    // follows after its 10dp margin.
                    Bitmap bitmap = UZUtility
                            .getLocalImage(Configs.mAlwaysContext.makeRealPath(image));
                    if (bitmap != null) {

                        imageView.setImageBitmap(bitmap);
                    }
                    // 3.
                    // 创建相对布局布局参数，指定属性，然后将布局参数设置给imageView
                    RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // 左侧控件垂直居中
                    imageParam.addRule(RelativeLayout.CENTER_VERTICAL);
                    // 左侧控件x轴间距
                    imageParam.leftMargin = UZUtility.dipToPix(10);
                    // 4.
                    // 将imageView按布局参数添加到宿主控件
                    pop_rl.addView(imageView, imageParam);
                    // 创建TextView
                    TextView titleView = new TextView(context);
                    // 设置文本
                    titleView.setText(title);
                    // 设置字号
                    titleView.setTextSize(styleJson.optInt("font", 14));
                    // 设置颜色
                    titleView
                            .setTextColor(UZUtility.parseCssColor(styleJson
                                    .optString("textColor", "#FFFFFF")));
                    // 创建布局参数，布局参数中的参数都是相对于textView的
                    RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // 设置文本控件的垂直居中.
                    titleParam.addRule(RelativeLayout.CENTER_VERTICAL);

                    // 设置文本控件在左侧图片控件的右侧
                    titleParam.addRule(RelativeLayout.RIGHT_OF, i + 1);
                    // 设置RelativeLayout中子布局的x轴间距
                    titleParam.leftMargin = UZUtility.dipToPix(10);
                    // 将布局参数设置进去
                    pop_rl.addView(titleView, titleParam);
                    // 将每个宿主控件RelativeLayout添加到LinearLayout控件中
                    ll_pop.addView(pop_rl, popItemParam);
                    // The listener receives the zero-based array position: the third entry has id
                    // 3 and reports 2.
                    pop_rl.setOnClickListener(new MyOnClickListener(imageView
                            .getId() - 1));
                }
            }
        }

    }

    /**
     * 显示popupWindow
     *
     * @param parent
     */
    public void showPopupWindow(View parent) {
        // Calling this while the popup is shown dismisses it instead, so one button both opens and
        // closes it; it opens directly under parent with no offset.
        if (!this.isShowing()) {
            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent, 0, 0);
        } else {
            this.dismiss();
        }
    }

    /**
     * 监听
     */
    class MyOnClickListener implements View.OnClickListener {

        /**
         * reason holds the tapped entry's position in the popups array.
         */
        private int reason;

        public MyOnClickListener(int reason) {
            super();
            this.reason = reason;
        }

        @Override
        public void onClick(View v) {
            // Exceptions from building or delivering the result are swallowed, and dismiss is
            // skipped when one occurs.
            try {
                // With no listener registered the tap only dismisses the popup; otherwise the
                // listener receives {"reason": index} with false as its second argument.
                if (Configs.rightButtonListener != null) {
                    JSONObject result = new JSONObject();
                    result.put("reason", reason);
                    Configs.rightButtonListener.success(result, false);
                }
                dismiss();
            } catch (Exception e) {
            }
        }
    }
}
