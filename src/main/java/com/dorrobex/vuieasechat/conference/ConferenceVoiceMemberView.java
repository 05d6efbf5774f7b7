/*
 * A relative layout for one member in a voice conference. It inflates its layout, finds the child
 * views by resource name through UZResourcesIDFinder, and hands the surface view and loading views
 * to callers. Callers drive the display through setters: the mute and video icons toggle their
 * visibility, setUser loads the avatar from a JSON map keyed by username, and setPubOrSub swaps
 * the activity icon with the loading indicator.
 */
package com.dorrobex.vuieasechat.conference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.dorrobex.vuieasechat.view.AVLoadingIndicatorView;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.media.EMCallSurfaceView;
import com.superrtc.sdk.VideoView;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import org.json.JSONObject;

/**
 * 会议中单个成员视频显示区域
 */
public class ConferenceVoiceMemberView extends RelativeLayout{

    private ImageView avatarView;
    private ImageView muteIcon;
    private ImageView videoIcon;
    private EMCallSurfaceView surfaceView;
    private RelativeLayout rl_loading;
    private ImageView activateView;
    private AVLoadingIndicatorView loading;

    private Context context;
    /**
     * Starts false and only setPubOrSub changes it. It decides which of the activity icon and the
     * loading indicator is shown.
     */
    private boolean isPubOrSub = false;
    public ConferenceVoiceMemberView(Context context) {
        this(context, null);
    }

    public ConferenceVoiceMemberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors lead here, so the layout is inflated into this view once. init
     * runs after inflation because its lookups need the inflated children.
     */
    public ConferenceVoiceMemberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(UZResourcesIDFinder.getResLayoutID("em_widget_conference_voice_view"), this);
        init();
    }
    private void init(){
        surfaceView = (EMCallSurfaceView) findViewById(UZResourcesIDFinder.getResIdID("item_surface_view"));
        avatarView = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("img_call_avatar"));
        muteIcon = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("icon_mute"));
        videoIcon = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("icon_video"));
        activateView = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("icon_activate"));
        surfaceView.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFill);
        loading = (AVLoadingIndicatorView) findViewById(UZResourcesIDFinder.getResIdID("avi"));
        rl_loading= (RelativeLayout) findViewById(UZResourcesIDFinder.getResIdID("rl_loading"));
    }
    public RelativeLayout getRlLoading(){
        return rl_loading;
    }
    public EMCallSurfaceView getSurfaceView(){
        return surfaceView;
    }

    public void updateMuteState(boolean mute){
        muteIcon.setVisibility(mute ? VISIBLE : GONE);
    }
    public void updateVideoState(boolean open){
        videoIcon.setVisibility(open ? VISIBLE : GONE);
    }
    /**
     * avatars must be a JSON object keyed by username. If it is null or not valid JSON, or if it
     * lacks the username key, an exception is thrown and the default avatar drawable is loaded
     * instead. For example, avatars {"a":"x.png"} with username b falls back to the default.
     */
    public void setUser(String username,String avatars){
        try {
            JSONObject user = new JSONObject(avatars);
            String avatar = user.getString(username);
            EaseUserUtils.setUserAvatar(context, username,avatar, avatarView);
        }catch (Exception e){
            Glide.with(context).load(UZResourcesIDFinder.getResDrawableID("ease_default_avatar"))
                    .into(avatarView);
        }
    }
    public AVLoadingIndicatorView getLoadingIndicatorView(){
        return loading;
    }
    public boolean isPubOrSub() {
        return isPubOrSub;
    }

    /**
     * True shows the activity icon and hides the loading indicator with INVISIBLE, so the
     * indicator keeps its space; false reverses both.
     */
    public void setPubOrSub(boolean pubOrSub) {
        isPubOrSub = pubOrSub;
        if (isPubOrSub){
            activateView.setVisibility(VISIBLE);
            loading.setVisibility(INVISIBLE);
        }else {
            activateView.setVisibility(INVISIBLE);
            loading.setVisibility(VISIBLE);
        }
    }
}
