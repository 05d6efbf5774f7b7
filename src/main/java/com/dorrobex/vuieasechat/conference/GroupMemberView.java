/*
 * A relative layout that shows one member in a group call. It inflates its layout, finds the
 * surface view, avatar and loading indicator by resource name, and hands the surface and indicator
 * to callers. Its only state is a publish/subscribe flag that callers set and read, and the flag
 * changes no view.
 */
package com.dorrobex.vuieasechat.conference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorrobex.vuieasechat.view.AVLoadingIndicatorView;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.media.EMCallSurfaceView;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

/**
 * 会议中单个成员视频显示区域
 */
public class GroupMemberView extends RelativeLayout{

    private ImageView avatarView;
    private EMCallSurfaceView surfaceView;

    private Context context;
    private boolean isPubOrSub = false;
    private AVLoadingIndicatorView mAvi;
    public GroupMemberView(Context context) {
        this(context, null);
    }

    public GroupMemberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors delegate here. init must follow inflation because it looks up
     * children of the inflated layout.
     */
    public GroupMemberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(UZResourcesIDFinder.getResLayoutID("em_group_view"), this);
        init();
    }
    private void init(){
        surfaceView = (EMCallSurfaceView) findViewById(UZResourcesIDFinder.getResIdID("item_surface_view"));
        avatarView = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("img_call_avatar"));
        mAvi = (AVLoadingIndicatorView) findViewById(UZResourcesIDFinder.getResIdID("avi"));

    }
    /**
     * open shows the avatar and false removes it with GONE; the surface view is left untouched.
     */
    public void updateVideoState(boolean open){
        if (open){
            avatarView.setVisibility(VISIBLE);

        }else {
            avatarView.setVisibility(GONE);
        }
    }
    /**
     * Unlike the voice member view, the avatar is resolved from the username alone by
     * EaseUserUtils.
     */
    public void setUser(String username){
        EaseUserUtils.setUserAvatar(context, username, avatarView);
    }
    public boolean isPubOrSub() {
        return isPubOrSub;
    }
    public EMCallSurfaceView getSurfaceView(){
        return surfaceView;
    }

    public void setPubOrSub(boolean pubOrSub) {
        isPubOrSub = pubOrSub;
    }
    public AVLoadingIndicatorView getLoadingView(){
        return mAvi;
    }
}
