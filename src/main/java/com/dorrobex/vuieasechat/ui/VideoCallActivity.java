/*
 * Runs one video-call screen for both the calling and the called side, built on the CallActivity
 * base it extends. onCreate sets the layout and calls initAndLoadData. That method binds the views
 * and fills in the name, avatar and background. It then starts the dial tone or the ringtone,
 * hands the two surfaces to the call manager and arms a hang-up timeout. A call-state listener
 * registered with EMClient's call manager moves the screen through its states on the UI thread and
 * reports connection and network states to a configured callback module. Clicks and the hangup,
 * reject and handsfreeEnable overrides set flags and queue messages on the inherited handler, and
 * the disconnect branch reads those flags to decide how the call ended.
 */
package com.dorrobex.vuieasechat.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.Configs;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.MyConfig;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.media.EMCallSurfaceView;
import com.hyphenate.util.EMLog;
import com.superrtc.sdk.VideoView;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频通话页面
 */
public class VideoCallActivity extends CallActivity implements View.OnClickListener {

    private LinearLayout comingBtnContainer;  // 来电按钮容器
    private RelativeLayout rootContainer;
    private ImageView refuseBtn;
    private ImageView answerBtn;
    private ImageView hangupBtn; // 挂断按钮
    private Chronometer chronometer; // 通话计时
    private LinearLayout bottomContainer; // 底部菜单按钮的容器
    private TextView netwrokStatusVeiw;
    private LinearLayout mLLHangup; // 挂断按钮容器
    private ImageView mIvMute; // 静音开关
    private TextView mUserName;
    private TextView mConnectStatus;
    private ImageView mMoIvMute;//静音开关
    private ImageView mMoHandsfree; //免提开关
    private RelativeLayout mRlUser;

    private RelativeLayout mLLCalling; // 拨号时隐藏的ll
    private RelativeLayout mSurfaceContainer; // 拨号时隐藏的ll

    /**
     * Flipped only by the mute button, and it decides whether the next click pauses or resumes
     * voice transfer.
     */
    private boolean isMuteState; //静音标记
    /**
     * Set to true when the call is answered locally or accepted, so the first click on the
     * handsfree button turns the speaker off.
     */
    private boolean isHandsfreeState; // 免提标志
    /**
     * Created on the main thread in initAndLoadData; the disconnect branch uses it to close the
     * page after a short delay.
     */
    private Handler uiHandler;
    /**
     * Becomes true only on ACCEPTED; onUserLeaveHint and onResume pause and resume video transfer
     * only while it is set.
     */
    private boolean isInCalling; // 通话中标志
    // 是否由自己挂断通话
    private boolean endCallTriggerByMe = false;
    // 表明当前大屏显示的是本地视频流还是对方视频流
    private int surfaceState = 0;
    /**
     * Small preview surface, drawn over the other surface. With surfaceState 0 it is passed to the
     * call manager as the local view, and with surfaceState 1 as the remote view.
     */
    protected EMCallSurfaceView localSurface;
    /**
     * Full-size surface, passed to the call manager as the remote view while surfaceState is 0 and
     * as the local view once the views are swapped.
     */
    protected EMCallSurfaceView oppositeSurface;
    /**
     * Set only when the answer button is clicked, so it stays false on the calling side; on
     * DISCONNECTED it selects CANCELLED or ENDCALL for an answered incoming call.
     */
    private boolean isAnswered; // 已接通标志

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance, for example after a process restart, is closed rather than
        // rebuilt, so a call screen is only ever set up from a fresh intent.
        if (savedInstanceState != null) {
            finish();
        } else {
            calling = false;
            setContentView(UZResourcesIDFinder.getResLayoutID("em_activity_video_call"));
            // Registered here and unregistered in onDestroy, so the EaseUI activity stack holds
            // this screen for its whole lifetime.
            EaseUI.getInstance().pushActivity(this);
            // Global flag marking a video call in progress; onDestroy resets it to false.
            Configs.isVideoCalling = true;
            isVoice = false;
            initAndLoadData();
        }
    }

    /**
     * Does all of the setup in one try block. Both branches must bind localSurface and
     * oppositeSurface to the call manager, and the timeout is posted only if nothing before it
     * throws or returns.
     */
    private void initAndLoadData() {

        try {
            callType = 1;

            // These window flags let the call screen appear over the lock screen, wake the
            // display, keep it on and dismiss the keyguard, so an incoming call can be seen on a
            // locked device.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

            uiHandler = new Handler();
            comingBtnContainer = (LinearLayout) findViewById(UZResourcesIDFinder.getResIdID("ll_coming_call"));
            rootContainer = (RelativeLayout) findViewById(UZResourcesIDFinder.getResIdID("root_layout"));
            refuseBtn = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("btn_refuse_call"));
            answerBtn = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("btn_answer_call"));
            hangupBtn = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("btn_hangup_call"));
            chronometer = (Chronometer) findViewById(UZResourcesIDFinder.getResIdID("chronometer"));
            bottomContainer = (LinearLayout) findViewById(UZResourcesIDFinder.getResIdID("ll_bottom_container"));
            netwrokStatusVeiw = (TextView) findViewById(UZResourcesIDFinder.getResIdID("tv_network_status"));
            mLLHangup = (LinearLayout) findViewById(UZResourcesIDFinder.getResIdID("ll_hangup_call"));
            ImageView iv_avatar = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("iv_avater"));
            mRlUser = (RelativeLayout) findViewById(UZResourcesIDFinder.getResIdID("rl_user"));

            mUserName = (TextView) findViewById(UZResourcesIDFinder.getResIdID("tv_user_name"));
            mConnectStatus = (TextView) findViewById(UZResourcesIDFinder.getResIdID("tv_connect_status"));
            mMoIvMute = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("mo_iv_mute"));
            mMoIvMute.setOnClickListener(this);

            mLLCalling = (RelativeLayout) findViewById(UZResourcesIDFinder.getResIdID("ll_calling"));
            ImageView ivHangup = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("iv_hangup_call"));
            ivHangup.setOnClickListener(this);

            ImageView ivSwitchCamera = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("iv_switch_camera"));
            ivSwitchCamera.setOnClickListener(this);

            mSurfaceContainer = (RelativeLayout) findViewById(UZResourcesIDFinder.getResIdID("layout_surface_container"));

            refuseBtn.setOnClickListener(this);
            answerBtn.setOnClickListener(this);
            hangupBtn.setOnClickListener(this);
            rootContainer.setOnClickListener(this);

            // Each new instance gets a new random id in the inherited msgid field.
            msgid = UUID.randomUUID().toString();
            isInComingCall = getIntent().getBooleanExtra("isComingCall", false);
            createrNickname = getIntent().getStringExtra("createrNickname");
            localSurface = (EMCallSurfaceView) findViewById(UZResourcesIDFinder.getResIdID("local_surface"));
            localSurface.setOnClickListener(this);
            // SurfaceViews normally draw behind the window. These two calls raise the preview
            // surface above the full-size one so the small preview stays visible.
            localSurface.setZOrderMediaOverlay(true);
            localSurface.setZOrderOnTop(true);
            localSurface.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFill);

            oppositeSurface = (EMCallSurfaceView) findViewById(UZResourcesIDFinder.getResIdID("opposite_surface"));
            oppositeSurface.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFill);

            // The listener is registered before either branch runs, so state changes that arrive
            // during the rest of the setup are still handled.
            addCallStateListener();
            // 拨打方
            if (!isInComingCall) {
                isCaller = true;
                invitee = getIntent().getStringExtra("invitee");
                mUserName.setText(invitee);
                mConnectStatus.setText(UZResourcesIDFinder.getString("waiting_call"));
                // SoundPool with a single stream on the ring stream; the outgoing tone's sample id
                // is kept in outgoing for the inherited playMakeCallSounds.
                soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
                outgoing = soundPool.load(this, UZResourcesIDFinder.getResRawID("em_outgoing"), 1);
                // mIsPic, mBg and mAvatar are inherited fields that are not taken from this
                // intent. If mIsPic is set, mBg is read as a local image path; otherwise mBg is a
                // CSS colour, and a fixed default colour is used when it is empty.
                if (mIsPic) {
                    Bitmap bitmap = UZUtility.getLocalImage(mBg);
                    rootContainer.setBackgroundDrawable(new BitmapDrawable(bitmap));
                } else {
                    if (TextUtils.isEmpty(mBg)) {
                        rootContainer.setBackgroundColor(Color.parseColor("#cc000000"));
                    } else {
                        rootContainer.setBackgroundColor(UZUtility.parseCssColor(mBg));
                    }
                }

                comingBtnContainer.setVisibility(View.INVISIBLE);
                mLLHangup.setVisibility(View.VISIBLE);
                localSurface.setVisibility(View.INVISIBLE);
                // Binds the surfaces in the default order, local first and remote second, which
                // matches surfaceState 0.
                EMClient.getInstance().callManager().setSurfaceView(localSurface, oppositeSurface);
                // 未开始传输数据前隐藏视频容器，避免显示之前的画面
                mSurfaceContainer.setVisibility(View.INVISIBLE);
                // Only queues MSG_CALL_MAKE_VIDEO on the inherited handler; the call itself is
                // started wherever that message is handled.
                handler.sendEmptyMessage(MSG_CALL_MAKE_VIDEO);
                // SoundPool.load returns before the sample is decoded, and the 300 ms delay gives
                // the load time to finish before the tone plays; the returned stream id is kept so
                // ACCEPTED can stop it.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        streamID = playMakeCallSounds();
                    }
                }, 300);

                try {
                    // mAvatar is read as JSON. A "remote" entry wins; otherwise the entry keyed by
                    // the inherited username value is used. Empty input, or input that is not
                    // valid JSON, falls back to the default avatar drawable.
                    if (!TextUtils.isEmpty(mAvatar)) {
                        JSONObject aj = new JSONObject(mAvatar);
                        if (aj.has("remote")) {
                            String remote = aj.getString("remote");
                            showAvatar(remote, iv_avatar);
                        } else {
                            String oUsername = aj.optString(username);
                            showAvatar(oUsername, iv_avatar);
                        }
                    } else {
                        Glide.with(this).load(UZResourcesIDFinder.getResDrawableID("ease_default_avatar")).into(iv_avatar);
                    }
                } catch (Exception e) {
                    Glide.with(this).load(UZResourcesIDFinder.getResDrawableID("ease_default_avatar")).into(iv_avatar);
                }
            } else { // 接收方
                // If the call has already ended by the time this screen opens, for example because
                // the caller gave up, the page closes at once and no timeout is posted, since the
                // return leaves the try block.
                if (EMClient.getInstance().callManager().getCallState() == EMCallStateChangeListener.CallState.IDLE
                        || EMClient.getInstance().callManager().getCallState() == EMCallStateChangeListener.CallState.DISCONNECTED) { // 电话已经断了
                    finish();
                    return;
                }

                isCaller = false;
                mConnectStatus.setText(UZResourcesIDFinder.getString("invites_video_call"));
                mUserName.setText(createrNickname);
                try {
                    // The incoming avatar comes from the avatar_in extra and must be JSON with a
                    // "remote" key. A missing extra, invalid JSON or a missing key all land in the
                    // catch and show the default avatar.
                    String avatar_in = getIntent().getStringExtra("avatar_in");
                    JSONObject aj = new JSONObject(avatar_in);
                    String remote = aj.getString("remote");
                    showAvatar(remote, iv_avatar);
                } catch (Exception e) {
                    Glide.with(this).load(UZResourcesIDFinder.getResDrawableID("ease_default_avatar")).into(iv_avatar);
                }
                mSurfaceContainer.setVisibility(View.INVISIBLE);
                localSurface.setVisibility(View.INVISIBLE); // 自己小屏的

                // Same background rules as the calling side, but read from the bg_in and isPic_in
                // extras and with a different default colour.
                String bg_in = getIntent().getStringExtra("bg_in");
                if (getIntent().getBooleanExtra("isPic_in", false)) {
                    Bitmap bitmap = UZUtility.getLocalImage(bg_in);
                    rootContainer.setBackgroundDrawable(new BitmapDrawable(bitmap));
                } else {
                    if (TextUtils.isEmpty(bg_in)) {
                        rootContainer.setBackgroundColor(Color.parseColor("#252731"));
                    } else {
                        rootContainer.setBackgroundColor(UZUtility.parseCssColor(bg_in));
                    }
                }
                Uri ringUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                // Ring mode with the speakerphone on, so the ringtone plays loudly through the
                // speaker.
                audioManager.setMode(AudioManager.MODE_RINGTONE);
                audioManager.setSpeakerphoneOn(true);
                ringtone = RingtoneManager.getRingtone(this, ringUri);
                // null where the device has no default ringtone
                if (ringtone != null)
                    ringtone.play();
                // The called side binds the surfaces now but keeps them invisible until the call
                // is answered or accepted.
                EMClient.getInstance().callManager().setSurfaceView(localSurface, oppositeSurface);
            }

            // 通话超时
            int MAKE_CALL_TIMEOUT = MyConfig.getInstance().getHangupTime() * 1000;
            // Any earlier timeout is removed first so only one is pending. The configured value is
            // in seconds, so 30 becomes 30000 ms; if neither ACCEPTED nor DISCONNECTED cancels it,
            // timeoutHangup runs after that delay.
            handler.removeCallbacks(timeoutHangup);
            handler.postDelayed(timeoutHangup, MAKE_CALL_TIMEOUT);
        } catch (Exception e) {

        }
    }

    /**
     * 显示头像
     *
     * @param avatar
     * @param iv_avatar
     */
    private void showAvatar(String avatar, ImageView iv_avatar) {
        // Non-empty values without an http or https prefix are local paths loaded through
        // UZUtility, with the default avatar when no bitmap comes back. URLs and empty values go
        // to Glide, with the default avatar as the error image.
        if (!TextUtils.isEmpty(avatar) && !avatar.startsWith("http://") && !avatar.startsWith("https://")) {
            Bitmap bitmap = UZUtility.getLocalImage(avatar);
            if (bitmap != null) {
                iv_avatar.setImageBitmap(bitmap);
            } else {
                Glide.with(this).load(UZResourcesIDFinder.getResDrawableID("ease_default_avatar")).into(iv_avatar);
            }
        } else {
            Glide.with(this).load(avatar).error(UZResourcesIDFinder.getResDrawableID("ease_default_avatar")).into(iv_avatar);
        }
    }

    /**
     * 切换通话的view
     */
    private void changeCallView() {
        // 更换两个surfaceview前后顺序
        if (surfaceState == 0) {
            // Trace from 0: the state becomes 1 and oppositeSurface is passed as the local view,
            // so the local camera fills the screen and the remote stream moves to the small
            // preview. The next click sets it back to 0 and restores the order.
            surfaceState = 1;
            EMClient.getInstance().callManager().setSurfaceView(oppositeSurface, localSurface);
        } else {
            surfaceState = 0;
            EMClient.getInstance().callManager().setSurfaceView(localSurface, oppositeSurface);
        }
    }

    /**
     * Does nothing unless a callback module is configured. It sends a JSON object such as
     * {"state":"connected"} through success; a JSONException from put is only printed.
     */
    private void callStateListener(String state) {
        try {
            if (MyConfig.getInstance().getCallStateModule() != null) {
                JSONObject result = new JSONObject();
                result.put("state", state);
                MyConfig.getInstance().getCallStateModule().success(result, false);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Looks the key up in the configured hint JSON. A non-empty text is shown in the status view
     * and as a short toast. The "network_normal" key always hides the status view afterwards,
     * whether or not a text was found. Nothing happens when no hint JSON is configured.
     */
    private void setCallHint(String key) {
        if (MyConfig.getInstance().getCallHint() != null) {
            String callHint = MyConfig.getInstance().getCallHint().optString(key);
            if (!TextUtils.isEmpty(callHint)) {
                netwrokStatusVeiw.setVisibility(View.VISIBLE);
                netwrokStatusVeiw.setText(callHint);
                Toast.makeText(this, callHint, Toast.LENGTH_SHORT).show();
            }
            if (TextUtils.equals(key, "network_normal")) {
                netwrokStatusVeiw.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Builds the listener and stores it in the inherited callStateListener field;
     * removeCallStateListener later detaches the same instance. Each UI change is wrapped in
     * runOnUiThread because Android allows view updates only on the main thread.
     */
    void addCallStateListener() {
        callStateListener = new EMCallStateChangeListener() {
            @Override
            public void onCallStateChanged(CallState callState, CallError error) {
                switch (callState) {
                    case CONNECTING: // 正在连接对方
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                        break;
                    case CONNECTED: // 双方已经建立连接
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callStateListener("connected");
                                setCallHint("connected");
                            }
                        });
                        break;

                    case ACCEPTED: // 电话接通成功
                        // Cancelled immediately, outside the UI runnable, so the timeout cannot
                        // fire while the accepted state is still waiting to be applied.
                        handler.removeCallbacks(timeoutHangup);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (soundPool != null) {
                                        soundPool.stop(streamID);
                                    }
                                    EMLog.d("EMCallManager", "soundPool stop ACCEPTED");
                                } catch (Exception e) {
                                }
                                // The speaker is forced on only when the config enables handsfree.
                                // Calling, isInCalling and isHandsfreeState are then set for every
                                // accepted call.
                                if (MyConfig.getInstance().getHandsfreeEnable()) {
                                    openSpeakerOn();
                                }
                                isHandsfreeState = true;
                                isInCalling = true;
                                calling = true;
                                chronometer.setVisibility(View.VISIBLE);
                                localSurface.setVisibility(View.VISIBLE);
                                mSurfaceContainer.setVisibility(View.VISIBLE);
                                // Resetting the base to now makes the timer count from zero at the
                                // moment the call is accepted, not from when the screen opened.
                                chronometer.setBase(SystemClock.elapsedRealtime());
                                // 开始计时
                                chronometer.start();
                                mLLCalling.setVisibility(View.VISIBLE);
                                mLLHangup.setVisibility(View.INVISIBLE);
                                netwrokStatusVeiw.setVisibility(View.INVISIBLE);
                                mRlUser.setVisibility(View.INVISIBLE);
                                // NORMAL lets taps on the root layout toggle the controls, and it
                                // is checked on DISCONNECTED to classify how a call placed from
                                // this side ended.
                                callingState = CallingState.NORMAL;
                            }
                        });
                        break;
                    case NETWORK_DISCONNECTED: // 网络断开
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Auto-exit applies only when configured. An accepted call, with
                                // calling true, is hung up, while one not yet accepted is
                                // rejected. The state is reported and the hint shown in both
                                // cases.
                                if (MyConfig.getInstance().getNetDisConnectedAutoExit()) {
                                    if (calling) {
                                        hangup();
                                    } else {
                                        reject();
                                    }
                                }
                                callStateListener("network_disconnected");
                                setCallHint("network_disconnected");
                            }
                        });
                        break;
                    case NETWORK_UNSTABLE: // 网路不稳定
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callStateListener("network_unstable");
                                setCallHint("network_unstable");
                            }
                        });
                        break;
                    case NETWORK_NORMAL: // 网络正常
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callStateListener("network_normal");
                                setCallHint("network_normal");
                            }
                        });
                        break;
                    case VIDEO_PAUSE: // 视频传输被暂停
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        break;
                    case VIDEO_RESUME: // 视频传输被恢复
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        break;
                    case VOICE_PAUSE: // 语音传输被暂停
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        break;
                    case VOICE_RESUME: // 语音传输被恢复
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                        break;
                    case DISCONNECTED: // 电话断了
                    {
                        // Cancels the pending timeout as soon as the disconnect arrives.
                        handler.removeCallbacks(timeoutHangup);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                chronometer.stop();
                                // The timer is stopped before its text is read, so the saved
                                // duration is the final shown value, for example "01:23".
                                callDruationText = chronometer.getText().toString();

                                // Explicit SDK errors decide the state first. REJECTED becomes
                                // BEREFUSED, and ERROR_TRANSPORT leaves callingState as it was.
                                // Without a listed error, local flags decide: isRefused gives
                                // REFUSED; an answered call gives CANCELLED if this side hung up,
                                // else ENDCALL; an unanswered incoming call gives UNANSWERED. A
                                // call placed from here gives CANCELLED or ENDCALL after
                                // acceptance, and ENDCALL before it.
                                if (error == CallError.REJECTED) {
                                    callingState = CallingState.BEREFUSED;
                                } else if (error == CallError.ERROR_TRANSPORT) {
                                } else if (error == CallError.ERROR_UNAVAILABLE) {
                                    callingState = CallingState.OFFLINE;
                                } else if (error == CallError.ERROR_BUSY) {
                                    callingState = CallingState.BUSY;
                                } else if (error == CallError.ERROR_NORESPONSE) {
                                    callingState = CallingState.NO_RESPONSE;
                                } else if (error == CallError.ERROR_LOCAL_SDK_VERSION_OUTDATED || error == CallError.ERROR_REMOTE_SDK_VERSION_OUTDATED) {
                                    callingState = CallingState.VERSION_NOT_SAME;
                                } else {
                                    if (isRefused) {
                                        callingState = CallingState.REFUSED;
                                    } else if (isAnswered) {
                                        callingState = CallingState.NORMAL;
                                        if (endCallTriggerByMe) {
                                            callingState = CallingState.CANCELLED;
                                        } else {
                                            callingState = CallingState.ENDCALL;
                                        }
                                    } else {
                                        if (isInComingCall) {
                                            callingState = CallingState.UNANSWERED;
                                        } else {
                                            if (callingState == CallingState.NORMAL) {
                                                if (endCallTriggerByMe) {
                                                    callingState = CallingState.CANCELLED;
                                                } else {
                                                    callingState = CallingState.ENDCALL;
                                                }
                                            } else {
                                                callingState = CallingState.ENDCALL;
                                            }
                                        }
                                    }
                                }
                                // Saving the record and closing wait for the short delay in
                                // postDelayedCloseMsg, after callingState has been decided.
                                postDelayedCloseMsg();
                            }

                            /**
                             * 延迟关闭页面
                             */
                            private void postDelayedCloseMsg() {
                                // After 200 ms it detaches the listener, saves the call record,
                                // starts a 1.2 s fade on the root layout and finishes the
                                // activity.
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeCallStateListener();
                                        saveCallRecord();
                                        Animation animation = new AlphaAnimation(1.0f, 0.0f);
                                        animation.setDuration(1200);
                                        rootContainer.startAnimation(animation);
                                        finish();
                                    }
                                }, 200);
                            }
                        });
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        // The listener stays registered until removeCallStateListener runs in the delayed close
        // path.
        EMClient.getInstance().callManager().addCallStateChangeListener(callStateListener);
    }

    void removeCallStateListener() {
        EMClient.getInstance().callManager().removeCallStateChangeListener(callStateListener);
    }

    @Override
    public void onClick(View v) {
        // IDs are looked up by name at runtime through UZResourcesIDFinder. They are not
        // compile-time constants, so a Java switch cannot be used and each case is an if
        // comparison.
        if (v.getId() == UZResourcesIDFinder.getResIdID("local_surface")) {
            changeCallView();
        } else if (v.getId() == UZResourcesIDFinder.getResIdID("btn_refuse_call")) { // 拒绝接听
            reject();
        } else if (v.getId() == UZResourcesIDFinder.getResIdID("btn_answer_call")) { // 接听电话
            EMLog.d("CallActivity", "btn_answer_call clicked");
            // Disabled right away so a second tap cannot queue a second MSG_CALL_ANSWER.
            answerBtn.setEnabled(false);
            openSpeakerOn();
            if (ringtone != null) {
                ringtone.stop();
            }

            handler.sendEmptyMessage(MSG_CALL_ANSWER);
            // isAnswered makes the later DISCONNECTED classify this call as CANCELLED or ENDCALL
            // instead of UNANSWERED.
            isAnswered = true;
            isHandsfreeState = true;
            comingBtnContainer.setVisibility(View.INVISIBLE);
            mLLHangup.setVisibility(View.VISIBLE);
            mSurfaceContainer.setVisibility(View.VISIBLE);
            localSurface.setVisibility(View.VISIBLE);
        } else if (v.getId() == UZResourcesIDFinder.getResIdID("btn_hangup_call")) { // 挂断电话
            hangup();
        } else if (v.getId() == UZResourcesIDFinder.getResIdID("mo_iv_mute")) { //静音开关
            // The icon is changed first, then voice transfer is resumed or paused through the call
            // manager. The flag flips after the call, and an SDK exception is only printed.
            if (isMuteState) {
                mMoIvMute.setImageResource(UZResourcesIDFinder.getResDrawableID("em_voice_mute_off"));
                try {
                    EMClient.getInstance().callManager().resumeVoiceTransfer();
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                isMuteState = false;
            } else {
                mMoIvMute.setImageResource(UZResourcesIDFinder.getResDrawableID("em_voice_mute_on"));
                try {
                    EMClient.getInstance().callManager().pauseVoiceTransfer();
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                isMuteState = true;
            }
        } else if (v.getId() == UZResourcesIDFinder.getResIdID("mo_handsfree")) { // 免提开关
            if (isHandsfreeState) {
                mMoHandsfree.setImageResource(UZResourcesIDFinder.getResDrawableID("mo_em_handsfree_normal"));
                closeSpeakerOn();
                isHandsfreeState = false;
            } else {
                mMoHandsfree.setImageResource(UZResourcesIDFinder.getResDrawableID("mo_em_handsfree_press"));
                openSpeakerOn();
                isHandsfreeState = true;
            }
        } else if (v.getId() == UZResourcesIDFinder.getResIdID("root_layout")) {
            // Tapping the background shows or hides the bottom controls and the timer together,
            // but only after ACCEPTED has set callingState to NORMAL.
            if (callingState == CallingState.NORMAL) {
                if (bottomContainer.getVisibility() == View.VISIBLE) {
                    bottomContainer.setVisibility(View.GONE);
                    chronometer.setVisibility(View.GONE);
                } else {
                    bottomContainer.setVisibility(View.VISIBLE);
                    chronometer.setVisibility(View.VISIBLE);
                }
            }
        } else if (v.getId() == UZResourcesIDFinder.getResIdID("iv_switch_camera")) { // 切换摄像头
            handler.sendEmptyMessage(MSG_CALL_SWITCH_CAMERA);
        } else if (v.getId() == UZResourcesIDFinder.getResIdID("iv_hangup_call")) { //挂断
            // Same steps as hangup() plus a log line. endCallTriggerByMe makes the disconnect be
            // recorded as CANCELLED rather than ENDCALL.
            hangupBtn.setEnabled(false);
            chronometer.stop();
            endCallTriggerByMe = true;
            EMLog.d("CallActivity", "btn_hangup_call");
            handler.sendEmptyMessage(MSG_CALL_END);
        }

    }

    /**
     * 挂断
     */
    @Override
    public void hangup() {
        // Disables the hang-up button, freezes the timer and marks the end as local before queuing
        // MSG_CALL_END. The final state is decided later, when DISCONNECTED arrives.
        hangupBtn.setEnabled(false);
        chronometer.stop();
        endCallTriggerByMe = true;
        handler.sendEmptyMessage(MSG_CALL_END);
    }

    /**
     * 拒绝通话
     */
    @Override
    public void reject() {
        // isRefused is set before the message is queued so DISCONNECTED can record REFUSED, unless
        // an explicit SDK error such as REJECTED is matched first.
        isRefused = true;
        handler.sendEmptyMessage(MSG_CALL_REJECT);
    }


    @Override
    public void handsfreeEnable(boolean enable) {
        if (enable) {
            openSpeakerOn();
        } else {
            closeSpeakerOn();
        }
    }

    /**
     * Destroy the Activity
     */
    @Override
    protected void onDestroy() {
        // The flag is reset and the record saved before the surfaces are released. Each renderer
        // is disposed and its field cleared so the views can be released.
        Configs.isVideoCalling = false;
        saveCallRecord();
        isVoice = false;
        // the surfaces are not set up when the activity finishes right after a restore
        if (localSurface != null) {
            localSurface.getRenderer().dispose();  // release the EMCallSurfaceView
            localSurface = null;
        }
        if (oppositeSurface != null) {
            oppositeSurface.getRenderer().dispose();
            oppositeSurface = null;
        }
        EaseUI.getInstance().popActivity(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Reads the timer text before the base class handles back, so the shown duration is
        // captured.
        callDruationText = chronometer.getText().toString();
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Pausing video applies only after the call was accepted. Leaving the screen while the
        // call is still ringing does not touch transfer.
        if (isInCalling) {
            try {
                EMClient.getInstance().callManager().pauseVideoTransfer();
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes video only once the call has been accepted, as isInCalling shows, so the first
        // onResume after creation does nothing.
        if (isInCalling) {
            try {
                EMClient.getInstance().callManager().resumeVideoTransfer();
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        }
    }
}
