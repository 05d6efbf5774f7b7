/*
 * Shows a full-screen voice-call dialog for both outgoing and incoming calls, working through
 * fields, messages and helpers inherited from BaseDialog, such as handler, mIntent, soundPool and
 * callingState. onCreate loads the layout and sets the global voice-call flag, then
 * initAndLoadData wires the views, registers a Hyphenate call-state listener and takes one of two
 * paths. An outgoing call plays a ring sound and sends MSG_CALL_MAKE_VOICE, while an incoming call
 * plays the default ringtone and offers refuse and answer buttons. Both paths schedule the
 * timeoutHangup runnable, which ACCEPTED and DISCONNECTED cancel. On DISCONNECTED the SDK error is
 * mapped to callingState, and after 200 ms the listener is removed, the record is saved and the
 * dialog closes.
 */
package com.dorrobex.vuieasechat.ui.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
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
import com.dorrobex.vuieasechat.domain.IntentData;
import com.dorrobex.vuieasechat.util.EasyBlur;
import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.Configs;
import com.hyphenate.easeui.MyConfig;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EMLog;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceCallDialog extends BaseDialog implements View.OnClickListener {

	private ImageView hangupBtn;
	private TextView netwrokStatusVeiw;
	private Chronometer chronometer;//计时和任务
	private ImageView mMoIvMute;//静音
	private ImageView mMoHandsfree;//免提
	/**
	 * Flipped only by the mute button; true right after pauseVoiceTransfer was requested.
	 */
	private boolean isMuteState;//静音状态
	/**
	 * True while the user has turned the speaker on; ACCEPTED reads it so that accepting does not
	 * switch off a speaker the user enabled.
	 */
	private boolean isHandsfreeState;//免提状态
	private LinearLayout mLLIvMute;//静音布局
	private LinearLayout mLLHansfree;//免提布局
	private LinearLayout mLLHangup;//挂断布局
	private TextView mTvConnectStatus;//状态文字提示

	/**
	 * Holds the "Are_connected_to_each_other" string text; it is set only on the outgoing path.
	 */
	String st1;
	/**
	 * Set by hangup(); when DISCONNECTED arrives with no specific error, this turns the final
	 * state into CANCELLED instead of ENDCALL.
	 */
	private boolean endCallTriggerByMe = false;//用户挂断
	private ImageView refuseBtn;
	private ImageView answerBtn;
	private LinearLayout comingBtnContainer;

	public VoiceCallDialog(Activity context,IntentData intentData) {
		super(context,intentData);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null bundle means the dialog is being restored, so it closes at once without
		// building any UI; dismiss still runs saveCallRecord and clears the flags.
		if (savedInstanceState != null) {
			dismiss();
		} else {
			setContentView(UZResourcesIDFinder.getResLayoutID("em_activity_voice_call"));
			// Global flag read elsewhere; dismiss resets it to false on every close.
			Configs.isVoiceCalling = true;
			isVoice = true;
			// Stays false until the ACCEPTED callback, and NETWORK_DISCONNECTED uses it to choose
			// hangup over reject.
			calling = false;
			initAndLoadData();
		}
	}

	/**
	 * 初始化 加载数据
	 */
	private void initAndLoadData(){
		// The whole setup sits in one try whose catch does nothing, so an exception part way
		// through, for example from parsing avatar_in, skips every later step, including the
		// ringtone and the timeout scheduling.
		try {
			callType = 0;
			comingBtnContainer = (LinearLayout) findViewById(UZResourcesIDFinder.getResIdID("ll_coming_call"));
			refuseBtn = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("btn_refuse_call"));
			answerBtn = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("btn_answer_call"));
			hangupBtn = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("btn_hangup_call"));
			RelativeLayout rootLayout = (RelativeLayout)findViewById(UZResourcesIDFinder.getResIdID("root_layout"));
			ImageView iv_avatar = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("swing_card"));
			TextView nickTextView = (TextView) findViewById(UZResourcesIDFinder.getResIdID("tv_nick"));
			chronometer = (Chronometer) findViewById(UZResourcesIDFinder.getResIdID("chronometer"));
			netwrokStatusVeiw = (TextView) findViewById(UZResourcesIDFinder.getResIdID("tv_network_status"));

			mMoIvMute = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("mo_iv_mute"));
			mMoIvMute.setOnClickListener(this);
			mMoHandsfree = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("mo_handsfree"));
			mMoHandsfree.setOnClickListener(this);
			// When the config disables handsfree, the speaker button ignores taps and shows the
			// disabled drawable; handsfreeEnable can switch this later.
			if(!MyConfig.getInstance().getHandsfreeEnable()){//免提不可用
				mMoHandsfree.setClickable(false);
				mMoHandsfree.setImageResource(UZResourcesIDFinder.getResDrawableID("em_voice_handsoff_off_enable"));
			}
			mLLIvMute = (LinearLayout) findViewById(UZResourcesIDFinder.getResIdID("ll_iv_mute"));
			mLLHansfree = (LinearLayout) findViewById(UZResourcesIDFinder.getResIdID("ll_handsfree"));
			mLLHangup = (LinearLayout) findViewById(UZResourcesIDFinder.getResIdID("ll_hangup_call"));

			refuseBtn.setOnClickListener(this);
			answerBtn.setOnClickListener(this);
			hangupBtn.setOnClickListener(this);
			mTvConnectStatus = (TextView) findViewById(UZResourcesIDFinder.getResIdID("tv_connect_status"));
			LinearLayout ll_top = (LinearLayout) findViewById(UZResourcesIDFinder.getResIdID("ll_top"));

			// These flags let a call wake the screen and appear above the lock screen.
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
							| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			// The listener is registered before the call is made or answered, so no state change
			// is missed; it is removed only on the DISCONNECTED path.
			addCallStateListener();
			msgid = UUID.randomUUID().toString();

			username = mIntent.getUsername();
			isInComingCall = mIntent.isComingCall();
			createrNickname  = mIntent.getCreaterNickname();

			if (!isInComingCall) {// outgoing call
				isCaller = true;
				invitee = mIntent.getInvitee();
				nickTextView.setText(invitee);
				mTvConnectStatus.setText(UZResourcesIDFinder.getString("waiting_call"));
				// The pool holds one stream on the ring channel; load finishes asynchronously,
				// which is why playback is deferred by 300 ms below.
				soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
				outgoing = soundPool.load(mContext, UZResourcesIDFinder.getResRawID("em_outgoing"), 1);
				//给remote图片设置高斯模糊
				try {
					// mAvatar is read as JSON: a non-empty "remote" path gives a blurred copy of
					// that local image as the background with a darkened top bar; otherwise the
					// whole root gets translucent black. An empty mAvatar leaves the background
					// unchanged, and invalid JSON is caught just below.
					if(!TextUtils.isEmpty(mAvatar)){
						JSONObject jsonObject = new JSONObject(mAvatar);
						String remoteAvatar = jsonObject.optString("remote");
						if(!TextUtils.isEmpty(remoteAvatar)){
							Bitmap bitmap= UZUtility.getLocalImage(remoteAvatar);
							if(bitmap!=null){
								Bitmap newBitmap = EasyBlur.with(mContext).bitmap(bitmap).radius(10).blur();
								rootLayout.setBackgroundDrawable(new BitmapDrawable(newBitmap));
							}
							// ARGB value with alpha 0xcc, which is about 80% opaque black.
							ll_top.setBackgroundColor(Color.parseColor("#cc000000"));
						}else{
							rootLayout.setBackgroundColor(Color.parseColor("#cc000000"));
						}
					}
				} catch (Exception e) {
					// avatar is not JSON: the background stays as it is without one
				}
				comingBtnContainer.setVisibility(View.INVISIBLE);
				mLLHangup.setVisibility(View.VISIBLE);

				st1 = mContext.getResources().getString(UZResourcesIDFinder.getResStringID("Are_connected_to_each_other"));
				// Hands the outgoing call to the inherited handler as the MSG_CALL_MAKE_VOICE
				// message.
				handler.sendEmptyMessage(MSG_CALL_MAKE_VOICE);

				handler.postDelayed(new Runnable() {
					public void run() {
						// streamID is kept so that ACCEPTED can stop this sound.
						streamID = playMakeCallSounds();
					}
				}, 300);
				//set remote avatar
				try {
					if(!TextUtils.isEmpty(mAvatar)){
						JSONObject aj = new JSONObject(mAvatar);
						if(aj.has("remote")){
							String remote = aj.getString("remote");
							showAvatar(remote,iv_avatar);
						}else{
							String oUsername = aj.optString(username);
							showAvatar(oUsername,iv_avatar);
						}
					}else{
						Glide.with(mContext).load(UZResourcesIDFinder.getResDrawableID("ease_default_avatar")).into(iv_avatar);
					}
				}catch(Exception e){
					Glide.with(mContext).load(UZResourcesIDFinder.getResDrawableID("ease_default_avatar")).into(iv_avatar);
				}
			} else {// incoming call
				isCaller = false;
				createrNickname = mIntent.getCreaterNickname();
				nickTextView.setText(createrNickname);
				mTvConnectStatus.setText(UZResourcesIDFinder.getString("invites_voice_call"));
				String avatar_in = mIntent.getAvatar_in();
				// avatar_in supplies "remote" for the foreground image and "local" for the blurred
				// background. Neither JSON parse is caught locally.
				if(!TextUtils.isEmpty(avatar_in)){
					JSONObject aj = new JSONObject(avatar_in);
					String remote = aj.optString("remote");
					showAvatar(remote, iv_avatar);
				}else{
					Glide.with(mContext).load(UZResourcesIDFinder.getResDrawableID("ease_default_avatar")).into(iv_avatar);
				}
				//背景图片设置
				if(!TextUtils.isEmpty(avatar_in)){
					JSONObject jsonObject = new JSONObject(avatar_in);
					String avatarLocal = jsonObject.optString("local");
					Bitmap bitmap= UZUtility.getLocalImage(avatarLocal);
					Bitmap newBitmap = EasyBlur.with(mContext).bitmap(bitmap).radius(10).blur();
					rootLayout.setBackgroundDrawable(new BitmapDrawable(newBitmap));
					ll_top.setBackgroundColor(Color.parseColor("#cc000000"));//设置蒙层灰度
				}else{
					// Solid dark fill when the incoming call has no avatar data.
					ll_top.setBackgroundColor(Color.parseColor("#252731"));//设置蒙层灰度
				}

				Uri uri = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
				// Ringtone mode and speakerphone make the ring audible; answering calls
				// closeSpeakerOn to return to the earpiece.
				audioManager.setMode(AudioManager.MODE_RINGTONE);
				audioManager.setSpeakerphoneOn(true);
				ringtone = RingtoneManager.getRingtone(mContext, uri);
				// null where the device has no default ringtone
				if (ringtone != null)
					ringtone.play();
			}

			// The configured hang-up time is in seconds, so 30 becomes 30000 ms. Removing any
			// pending copy first keeps only one timeout scheduled.
			int MAKE_CALL_TIMEOUT = MyConfig.getInstance().getHangupTime() * 1000;
			handler.removeCallbacks(timeoutHangup);
			handler.postDelayed(timeoutHangup, MAKE_CALL_TIMEOUT);
		}catch (Exception e){
		}
	}
	private void showAvatar(String avatar,ImageView iv_avatar){
		if(!TextUtils.isEmpty(avatar)&&!avatar.startsWith("http://")&&!avatar.startsWith("https://")){
			Bitmap bitmap = UZUtility.getLocalImage(avatar);
			if(bitmap!=null){
				iv_avatar.setImageBitmap(bitmap);
			}else{
				Glide.with(mContext).load(UZResourcesIDFinder.getResDrawableID("ease_default_avatar")).into(iv_avatar);
			}
		}else{
			Glide.with(mContext).load(avatar).error(UZResourcesIDFinder.getResDrawableID("ease_default_avatar")).into(iv_avatar);
		}
	}
	/**
	 * Reports the state name as {"state": state} to the configured call-state module and does
	 * nothing when none is set.
	 */
	private void callStateListener(String state){
		try {
			if (MyConfig.getInstance().getCallStateModule() != null) {
				JSONObject result = new JSONObject();
				result.put("state", state);
				MyConfig.getInstance().getCallStateModule().success(result,false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示配置的通话状态提示
	 */
	private void setCallHint(String key){
		// Shows the configured hint for the key in the status view and as a toast. For
		// "network_normal" the view is then hidden, even after its text was shown in the toast.
		if(MyConfig.getInstance().getCallHint()!=null){
			String callHint = MyConfig.getInstance().getCallHint().optString(key);
			if(!TextUtils.isEmpty(callHint)){
				netwrokStatusVeiw.setVisibility(View.VISIBLE);
				netwrokStatusVeiw.setText(callHint);
				Toast.makeText(mContext, callHint, Toast.LENGTH_SHORT).show();
			}
			if(TextUtils.equals(key, "network_normal")){
				netwrokStatusVeiw.setVisibility(View.INVISIBLE);
			}
		}
	}

	void addCallStateListener() {
		// Every UI change is wrapped in runOnUiThread, so the callback thread never touches views
		// directly.
		callStateListener = new EMCallStateChangeListener() {

			@Override
			public void onCallStateChanged(CallState callState, final CallError error) {
				EMLog.d("EMCallManager", "onCallStateChanged:" + callState);
				switch (callState) {

					case CONNECTING: // is calling
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
							}

						});
						break;
					case CONNECTED: // connected
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								callStateListener("connected");
								setCallHint("connected");
							}
						});
						break;

					case ACCEPTED: // call is accepted
						// Cancelled right away, on the callback thread, so the timeout cannot fire
						// while the UI update is still queued.
						handler.removeCallbacks(timeoutHangup);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									if (soundPool != null)
										soundPool.stop(streamID);

								} catch (Exception e) {
								}
								// The speaker was on for ringing; it goes back to the earpiece
								// unless the user chose handsfree.
								if (!isHandsfreeState)
									closeSpeakerOn();
								calling = true;
								chronometer.setVisibility(View.VISIBLE);
								// The base is the moment of acceptance, so the displayed duration
								// counts talk time only.
								chronometer.setBase(SystemClock.elapsedRealtime());
								// duration start
								chronometer.start();
								mLLHansfree.setVisibility(View.VISIBLE);
								netwrokStatusVeiw.setVisibility(View.INVISIBLE);
								mLLIvMute.setVisibility(View.VISIBLE);
								mTvConnectStatus.setVisibility(View.INVISIBLE);
								callingState = CallingState.NORMAL;
								// Sets monitor, which dismiss clears.
								startMonitor();
							}

						});
						break;

					case NETWORK_UNSTABLE:
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								callStateListener("network_unstable");
								setCallHint("network_unstable");
							}
						});
						break;
					case NETWORK_NORMAL:
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								callStateListener("network_normal");
								setCallHint("network_normal");
							}
						});
						break;
					case VOICE_PAUSE:
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
							}

						});
						break;
					case VOICE_RESUME:
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
							}

						});
						break;
					case DISCONNECTED: // hang up
						// Cancels the pending timeout so it cannot fire again after the call has
						// ended.
						handler.removeCallbacks(timeoutHangup);
						runOnUiThread(new Runnable() {
							private void postDelayedCloseMsg() {
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Log.d("AAA", "CALL DISCONNETED");
												// The listener is removed before dismiss;
												// saveCallRecord runs here and again inside dismiss.
												removeCallStateListener();
												saveCallRecord();
												Animation animation = new AlphaAnimation(1.0f, 0.0f);
												animation.setDuration(800);
												findViewById(UZResourcesIDFinder.getResIdID("root_layout")).startAnimation(animation);
												dismiss();
											}
										});
									}
								}, 200);
							}

							@Override
							public void run() {
								// The duration text is captured here, before the state mapping, so
								// the record gets the final value.
								chronometer.stop();
								callDruationText = chronometer.getText().toString();
								// SDK errors map to fixed states, and ERROR_TRANSPORT keeps
								// whatever state was set before. With no listed error, isRefused
								// gives CANCELLED; otherwise endCallTriggerByMe gives CANCELLED
								// and anything else gives ENDCALL. The NORMAL set in the answered
								// branch is always overwritten, so both branches end the same way.
								// Example: the user taps hang-up after talking, error is none,
								// endCallTriggerByMe is true, so the state is CANCELLED.
								if (error == CallError.REJECTED) {
									callingState = CallingState.BEREFUSED;
								} else if (error == CallError.ERROR_TRANSPORT) {
									// state left unchanged
								} else if (error == CallError.ERROR_UNAVAILABLE) {
									callingState = CallingState.OFFLINE;
								} else if (error == CallError.ERROR_BUSY) {
									callingState = CallingState.BUSY;
								} else if (error == CallError.ERROR_NORESPONSE) {
									callingState = CallingState.NO_RESPONSE;
								} else if (error == CallError.ERROR_LOCAL_SDK_VERSION_OUTDATED) {
									callingState = CallingState.VERSION_NOT_SAME;
								} else if (error == CallError.ERROR_REMOTE_SDK_VERSION_OUTDATED) {
									callingState = CallingState.VERSION_NOT_SAME;
								} else {
									if (isRefused) {
										callingState = CallingState.CANCELLED;
									} else if (isAnswered) {
										callingState = CallingState.NORMAL;
										if (endCallTriggerByMe) {
											callingState = CallingState.CANCELLED;
										} else {
											callingState = CallingState.ENDCALL;
										}
									} else {
										if (endCallTriggerByMe) {
											callingState = CallingState.CANCELLED;
										} else {
											callingState = CallingState.ENDCALL;
										}
									}
								}
								// Closing waits 200 ms after the state is decided.
								postDelayedCloseMsg();
							}

						});
						break;

					case NETWORK_DISCONNECTED:// network disconnected
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// If the config asks for it, losing the network ends the call:
								// hangup once accepted, reject while still ringing. The state and
								// hint are reported either way.
								if(MyConfig.getInstance().getNetDisConnectedAutoExit()){
									if(calling){
										hangup();
									}else{
										reject();
									}
								}
								callStateListener("network_disconnected");
								setCallHint("network_disconnected");
							}

						});
						break;

					default:
						break;
				}

			}
		};

		// Registers with the SDK call manager; removeCallStateListener undoes exactly this
		// registration.
		EMClient.getInstance().callManager().addCallStateChangeListener(callStateListener);
	}

	void removeCallStateListener() {
		EMClient.getInstance().callManager().removeCallStateChangeListener(callStateListener);
	}


	@Override
	public void onClick(View v) {
		// Handsfree is checked first and returns early; each tap flips the speaker, the icon and
		// isHandsfreeState together.
		if(v.getId()==UZResourcesIDFinder.getResIdID("mo_handsfree")){
			if(isHandsfreeState){
				mMoHandsfree.setImageResource(UZResourcesIDFinder.getResDrawableID("em_voice_handsoff_off"));
				closeSpeakerOn();
				isHandsfreeState=false;
			}else{
				mMoHandsfree.setImageResource(UZResourcesIDFinder.getResDrawableID("em_voice_handsoff_on"));
				openSpeakerOn();
				isHandsfreeState = true;
			}
			return;
		}
		if (v.getId() == UZResourcesIDFinder.getResIdID("btn_refuse_call")) {
			reject();
		} else if (v.getId() == UZResourcesIDFinder.getResIdID("btn_answer_call")) {
			// The answer button is disabled at once so a second tap cannot send MSG_CALL_ANSWER
			// twice. Audio then moves to the earpiece and the in-call controls replace the
			// incoming-call buttons.
			answerBtn.setEnabled(false);
			closeSpeakerOn();
			comingBtnContainer.setVisibility(View.INVISIBLE);
			mLLHansfree.setVisibility(View.VISIBLE);
			mLLIvMute.setVisibility(View.VISIBLE);
			mLLHangup.setVisibility(View.VISIBLE);
			handler.sendEmptyMessage(MSG_CALL_ANSWER);
		} else if (v.getId() == UZResourcesIDFinder.getResIdID("btn_hangup_call")) {
			hangup();
		}else if(v.getId()==UZResourcesIDFinder.getResIdID("mo_iv_mute")){
			// Mute pauses or resumes voice transfer. The flag and icon change even when the SDK
			// call throws.
			if(isMuteState){
				// 关闭静音
				mMoIvMute.setImageResource(UZResourcesIDFinder.getResDrawableID("em_voice_mute_off"));
				try {
					EMClient.getInstance().callManager().resumeVoiceTransfer();
				} catch (HyphenateException e) {
					e.printStackTrace();
				}
				isMuteState=false;
			}else{
				// 打开静音
				mMoIvMute.setImageResource(UZResourcesIDFinder.getResDrawableID("em_voice_mute_on"));
				try {
					EMClient.getInstance().callManager().pauseVoiceTransfer();
				} catch (HyphenateException e) {
					e.printStackTrace();
				}
				isMuteState=true;
			}
		}
	}

	/**
	 * hangup button
	 */
	@Override
	public void hangup() {
		// Disables the button against repeated taps and marks the end as user-triggered before
		// sending MSG_CALL_END to the inherited handler.
		hangupBtn.setEnabled(false);
		chronometer.stop();
		endCallTriggerByMe = true;
		handler.sendEmptyMessage(MSG_CALL_END);
	}

	/**
	 * reject button
	 */
	@Override
	public void reject() {
		// isRefused makes a later DISCONNECTED without a listed error map to CANCELLED.
		isRefused = true;
		handler.sendEmptyMessage(MSG_CALL_REJECT);
	}

	@Override
	public void handsfreeEnable(boolean enable) {
		// Enabling only restores the "off" icon and leaves the speaker as it is. Disabling while
		// the speaker is on turns it off and clears the flag.
		mMoHandsfree.setClickable(enable);
		if(enable){
			mMoHandsfree.setImageResource(UZResourcesIDFinder.getResDrawableID("em_voice_handsoff_off"));
		}else if(isHandsfreeState){
			mMoHandsfree.setImageResource(UZResourcesIDFinder.getResDrawableID("em_voice_handsoff_off_enable"));
			closeSpeakerOn();
			isHandsfreeState=false;
		}else{
			mMoHandsfree.setImageResource(UZResourcesIDFinder.getResDrawableID("em_voice_handsoff_off_enable"));
		}
	}

	@Override
	public void dismiss() {
		// Every close passes through here, so the voice-call flag and monitor are reset and the
		// record is saved however the dialog ends.
		super.dismiss();
		// The global voice-call flag set in onCreate and the monitor are cleared here, however the
		// dialog closes.
		Configs.isVoiceCalling = false;
		saveCallRecord();
		isVoice = false;
		monitor = false;
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the back key does not close the dialog; it only refreshes the
		// stored duration text.
		callDruationText = chronometer.getText().toString();
	}

	/**
	 * Polled by the thread from startMonitor; dismiss clears it.
	 */
	private boolean monitor = false;

	// starts a background thread that idles while monitor is set
	void startMonitor(){
		monitor = true;
		new Thread(new Runnable(){

			@Override
			public void run() {
				while(monitor){
					try {
						// The flag is checked every 1.5 s, so the thread ends up to 1.5 s after
						// dismiss. An interrupt is ignored and the loop carries on.
						Thread.sleep(1500);
					} catch (InterruptedException e) {
					}
				}
			}}, "CallMonitor").start();
	}
}
