/*
 * Runs the full-screen voice-call screen for both outgoing and incoming calls on top of the
 * Hyphenate call manager. onCreate builds the views, reads the call direction and peer data from
 * intent extras, starts the ringback sound or the device ringtone, and schedules a timeout hangup.
 * Call actions are sent as messages to the handler inherited from CallActivity, and call-manager
 * state changes come back through a registered listener that updates the UI on the main thread.
 * Button clicks set isRefused and endCallTriggerByMe, which the disconnect handler later reads to
 * pick the final callingState before saving the record and finishing.
 */
package com.dorrobex.vuieasechat.ui;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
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
import com.dorrobex.vuieasechat.runtimepermissions.PermissionsManager;
import com.dorrobex.vuieasechat.runtimepermissions.PermissionsResultAction;
import com.dorrobex.vuieasechat.util.EasyBlur;
import com.dorrobex.vuieasechat.util.PhoneStateManager;
import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.Configs;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.MyConfig;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EMLog;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceCallActivity extends CallActivity implements View.OnClickListener {
	private LinearLayout comingBtnContainer;
	private ImageView hangupBtn;
	private ImageView refuseBtn;
	private ImageView answerBtn;

	private ImageView mMoIvMute;
	private ImageView mMoHandsfree;
	private Chronometer chronometer;
	private TextView netwrokStatusVeiw;
	/**
	 * Tracks the mute button; the phone-state callback reads it so that a system call does not
	 * undo a mute chosen by the user.
	 */
	private boolean isMuteState;
	/**
	 * True while the user has the speaker on; ACCEPTED reads it to decide whether to route audio
	 * away from the speaker.
	 */
	private boolean isHandsfreeState;
	private LinearLayout mLLIvMute, mLLHansfree, mLLHangup;
	private TextView mTvConnectStatus;
	/**
	 * Loaded from a string resource for outgoing calls; nothing in this class reads it afterwards.
	 */
	String st1;
	/**
	 * Set only by hangup(); the DISCONNECTED mapping uses it to tell an end from this side
	 * (CANCELLED) from an end by the peer (ENDCALL).
	 */
	private boolean endCallTriggerByMe = false;
	/**
	 * Loop flag for the CallMonitor thread: startMonitor sets it, stopMonitor clears it.
	 */
	private boolean monitor = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null bundle means the activity is being recreated rather than opened for a new
		// call, so it closes instead of rebuilding call state.
		if (savedInstanceState != null) {
			finish();
			return;
		}
		requestPermissions();
		setContentView(UZResourcesIDFinder.getResLayoutID("em_activity_voice_call"));
		EaseUI.getInstance().pushActivity(this);
		// Process-wide flag that stays set until onDestroy clears it.
		Configs.isVoiceCalling = true;
		isVoice = true;
		calling = false;
		initAndLoadData();
	}

	@TargetApi(23)
	private void requestPermissions() {
		// Both callbacks are empty, so setup goes on whether or not the permissions are granted.
		PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(VoiceCallActivity.this,
				new PermissionsResultAction() {
					@Override
					public void onGranted() {
					}

					@Override
					public void onDenied(String permission) {
					}
				});
	}

	private void initAndLoadData() {
		// Any exception in this block drops into the empty catch at the end, so none of the later
		// steps run, including the timeout scheduling.
		try{
		callType = 0;
		comingBtnContainer = (LinearLayout) findViewById(UZResourcesIDFinder.getResIdID("ll_coming_call"));
		refuseBtn = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("btn_refuse_call"));
		answerBtn = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("btn_answer_call"));
		hangupBtn = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("btn_hangup_call"));
		RelativeLayout rootLayout = (RelativeLayout) findViewById(UZResourcesIDFinder.getResIdID("root_layout"));
		ImageView iv_avatar = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("swing_card"));
		TextView nickTextView = (TextView) findViewById(UZResourcesIDFinder.getResIdID("tv_nick"));
		chronometer = (Chronometer) findViewById(UZResourcesIDFinder.getResIdID("chronometer"));
		netwrokStatusVeiw = (TextView) findViewById(UZResourcesIDFinder.getResIdID("tv_network_status"));
		mMoIvMute = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("mo_iv_mute"));
		mMoIvMute.setOnClickListener(this);
		mMoHandsfree = (ImageView) findViewById(UZResourcesIDFinder.getResIdID("mo_handsfree"));
		mMoHandsfree.setOnClickListener(this);
		// When handsfree is turned off in the config, the speaker button starts out unclickable
		// with the disabled icon; handsfreeEnable can change this later.
		if (!MyConfig.getInstance().getHandsfreeEnable()) {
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
		// Lets the call screen appear over the lock screen, turn the display on, and keep it on
		// for the length of the call.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		addCallStateListener();
		// Each screen instance gets a fresh random id, kept in the inherited msgid field.
		msgid = UUID.randomUUID().toString();
		username = getIntent().getStringExtra("username");
		isInComingCall = getIntent().getBooleanExtra("isComingCall", false);
		createrNickname = getIntent().getStringExtra("createrNickname");
		if (!isInComingCall) {// outgoing call
			isCaller=true;
			invitee = getIntent().getStringExtra("invitee");
			nickTextView.setText(invitee);
			mTvConnectStatus.setText(UZResourcesIDFinder.getString("waiting_call"));
			// Plays the outgoing ringback on the ring stream, with at most one stream at a time.
			soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
			outgoing = soundPool.load(this, UZResourcesIDFinder.getResRawID("em_outgoing"), 1);
			//从模块接受头像数据
			try {
				// Uses the "remote" entry of the inherited mAvatar JSON as a local image path and
				// shows it blurred as the background; with no remote entry the whole root layout
				// gets a flat colour instead.
				if (!TextUtils.isEmpty(mAvatar)) {
					JSONObject jsonObject = new JSONObject(mAvatar);
					String remoteAvatar = jsonObject.optString("remote");

					if (!TextUtils.isEmpty(remoteAvatar)) {
						Bitmap bitmap = UZUtility.getLocalImage(remoteAvatar);
						if (bitmap != null) {
							Bitmap newBitmap = EasyBlur.with(this).bitmap(bitmap)
									.radius(10).blur();
							rootLayout.setBackgroundDrawable(new BitmapDrawable(
									newBitmap));
						}
						ll_top.setBackgroundColor(Color.parseColor("#cc000000"));
					} else {
						rootLayout.setBackgroundColor(Color.parseColor("#cc000000"));
					}
				}
			} catch (Exception e) {
				// avatar is not JSON: the background stays as it is without one
			}
			comingBtnContainer.setVisibility(View.INVISIBLE);
			mLLHangup.setVisibility(View.VISIBLE);
			st1 = getResources().getString(UZResourcesIDFinder.getResStringID("Are_connected_to_each_other"));
			// The inherited handler starts the outgoing voice call for this message.
			handler.sendEmptyMessage(MSG_CALL_MAKE_VOICE);
			// SoundPool.load works asynchronously, so the 300 ms delay gives the sample time to
			// load before playMakeCallSounds starts it; the returned stream id is kept so ACCEPTED
			// can stop it.
			handler.postDelayed(new Runnable() {
				public void run() {
					streamID = playMakeCallSounds();
				}
			}, 300);
			//初始化呼出者头像
			try{
				// The avatar comes from "remote" when that key exists; otherwise it is looked up
				// under a key equal to the peer's username, which yields an empty string if that
				// key is missing too.
				if (!TextUtils.isEmpty(mAvatar)) {
					JSONObject aj = new JSONObject(mAvatar);
					if (aj.has("remote")) {
						String remote = aj.getString("remote");
						showAvatar(remote ,iv_avatar);
					}else{
						String oUsername = aj.optString(username);
						showAvatar(oUsername ,iv_avatar);
					}
				}else{
					Glide.with(this).load(UZResourcesIDFinder.getResDrawableID("ease_default_avatar")).into(iv_avatar);
				}
			}catch (Exception e){
				Glide.with(this).load(UZResourcesIDFinder.getResDrawableID("ease_default_avatar")).into(iv_avatar);
			}
		} else { // 有人呼入
			isCaller=false;
			createrNickname = getIntent().getStringExtra("createrNickname");
			nickTextView.setText(createrNickname);
			mTvConnectStatus.setText(UZResourcesIDFinder.getString("invites_voice_call"));
			//初始化呼入者头像
			final String avatar_in=getIntent().getStringExtra("avatar_in");
			// For incoming calls the peer data comes in the "avatar_in" extra: its "remote" entry
			// is used for the avatar and its "local" entry for the blurred background.
			if (!TextUtils.isEmpty(avatar_in)) {
				JSONObject aj = new JSONObject(avatar_in);
				String remote = aj.optString("remote");
				showAvatar(remote,iv_avatar);
			}else{
				Glide.with(this).load(UZResourcesIDFinder.getResDrawableID("ease_default_avatar")).into(iv_avatar);
			}
			//初始化呼入者背景和背景颜色
			if (!TextUtils.isEmpty(avatar_in)) {	
				JSONObject jsonObject = new JSONObject(avatar_in);
				Bitmap bitmap = UZUtility.getLocalImage(jsonObject.optString("local"));
				Bitmap newBitmap = EasyBlur.with(this).bitmap(bitmap).radius(10).blur();
				rootLayout.setBackgroundDrawable(new BitmapDrawable(newBitmap));
				ll_top.setBackgroundColor(Color.parseColor("#cc000000"));
			} else {
				ll_top.setBackgroundColor(Color.parseColor("#252731"));
			}
			
			// Ringing uses ringtone mode with the speaker on; answering calls closeSpeakerOn to
			// switch the speaker back off.
			Uri ringUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			audioManager.setMode(AudioManager.MODE_RINGTONE);
			audioManager.setSpeakerphoneOn(true);
			ringtone = RingtoneManager.getRingtone(this, ringUri);
			// null where the device has no default ringtone
			if (ringtone != null)
				ringtone.play();
		}
		
			// getHangupTime is in seconds; for example 30 gives 30000 ms. Any earlier timeout is
			// removed first so only one is pending, and ACCEPTED and DISCONNECTED also cancel it.
			final int MAKE_CALL_TIMEOUT = MyConfig.getInstance().getHangupTime() * 1000;
			handler.removeCallbacks(timeoutHangup);
			handler.postDelayed(timeoutHangup, MAKE_CALL_TIMEOUT);
		}catch(Exception e){
			
		}
	}

	/**
	 * 设置对方头像
	 * @param avatar4caller
	 * @param iv_avatar
	 */
	private void showAvatar(String avatar4caller,ImageView iv_avatar) {
		
		// Empty values and http or https URLs go through Glide, which falls back to the default
		// avatar on error; any other value is read as a local image path, and the default avatar
		// is shown when no bitmap comes back.
		if(TextUtils.isEmpty(avatar4caller)||avatar4caller.startsWith("http://")||avatar4caller.startsWith("https://")){			
			Glide.with(this)
			.load(avatar4caller)
			.error(UZResourcesIDFinder.getResDrawableID("ease_default_avatar"))
			.into(iv_avatar);
			
		}else{
			Bitmap bitmap = UZUtility.getLocalImage(avatar4caller);
			if(bitmap != null){
				iv_avatar.setImageBitmap(bitmap);
			}else{
				Glide.with(this).load(UZResourcesIDFinder.getResDrawableID("ease_default_avatar")).into(iv_avatar);
			}
		}
	}
	
	/**
	 * Sends {"state": state} to the configured call-state module only when one is set; a JSON
	 * error is just printed.
	 */
	private void callStateListener(String state){
		try {
			if (MyConfig.getInstance().getCallStateModule() != null) {
				JSONObject result = new JSONObject();
				result.put("state", state);
				MyConfig.getInstance().getCallStateModule().success(result, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks up the display text for key in the configured hint JSON and shows it both in the
	 * status view and as a toast, but only when the text is non-empty.
	 */
	private void setCallHint(String key){
		if(MyConfig.getInstance().getCallHint() != null){
			String callHint = MyConfig.getInstance().getCallHint().optString(key);
			if(!TextUtils.isEmpty(callHint)){
				netwrokStatusVeiw.setVisibility(View.VISIBLE);
				netwrokStatusVeiw.setText(callHint);
				Toast.makeText(VoiceCallActivity.this,callHint, Toast.LENGTH_SHORT).show();
			}
			// A "network_normal" key always hides the status view, even right after showing its
			// text, so only the toast remains visible.
			if(TextUtils.equals(key,"network_normal")){
				netwrokStatusVeiw.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	void addCallStateListener() {
		// The callbacks are not assumed to arrive on the main thread, so each view change is
		// posted with runOnUiThread.
		callStateListener = new EMCallStateChangeListener() {
			@Override
			public void onCallStateChanged(CallState callState, final CallError error) {
				EMLog.d("EMCallManager", "onCallStateChanged:" + callState);
				switch (callState) {

				case CONNECTING: // is connecting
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
					// Acceptance cancels the pending timeout hangup before anything else, so a
					// call that is accepted late is not ended by it.
					handler.removeCallbacks(timeoutHangup);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								if (soundPool != null)
									soundPool.stop(streamID);
							} catch (Exception e) {
							}
							// The ringback or ringtone setup can leave the speaker on; it is
							// switched off unless the user chose handsfree.
							if(!isHandsfreeState){
								closeSpeakerOn();
							}
							// calling = true makes a later network loss call hangup() rather than
							// reject().
							calling = true;
							chronometer.setVisibility(View.VISIBLE);
							// Resetting the base to now makes the chronometer show the talk time
							// since acceptance, which is later stored as callDruationText.
							chronometer.setBase(SystemClock.elapsedRealtime());
							// 开始记时
							chronometer.start();
							mLLHansfree.setVisibility(View.VISIBLE);
							netwrokStatusVeiw.setVisibility(View.INVISIBLE);
							mLLIvMute.setVisibility(View.VISIBLE);
							mTvConnectStatus.setVisibility(View.INVISIBLE);
							callingState = CallingState.NORMAL;
							startMonitor();
							// System phone calls are watched only while a call is connected; the
							// callback is removed again in the delayed close path below.
							PhoneStateManager.get(VoiceCallActivity.this).addStateCallback(phoneStateCallback);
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
					handler.removeCallbacks(timeoutHangup);
					runOnUiThread(new Runnable() {
						private void postDelayedCloseMsg() {
							// Cleanup waits 200 ms, then on the main thread removes the listener
							// and the phone callback, saves the call record, fades the root layout
							// and finishes.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Log.d("AAA", "CALL DISCONNETED");
											removeCallStateListener();
											PhoneStateManager.get(VoiceCallActivity.this).removeStateCallback(phoneStateCallback);
											// saveCallRecord runs here and again in onDestroy.
											saveCallRecord();
											Animation animation = new AlphaAnimation(1.0f, 0.0f);
											animation.setDuration(800);
											findViewById(UZResourcesIDFinder.getResIdID("root_layout")).startAnimation(animation);
											finish();
										}
									});
								}
							}, 200);
						}
						// The chronometer text is captured before the state is mapped so the saved
						// record holds the final duration.
						public void run() {
							chronometer.stop();
							callDruationText = chronometer.getText().toString();
							if (error == CallError.REJECTED) {
								callingState = CallingState.BEREFUSED;
							} else if (error == CallError.ERROR_TRANSPORT) {
								// the calling state is left unchanged
							} else if (error == CallError.ERROR_UNAVAILABLE) {
								callingState = CallingState.OFFLINE;
							} else if (error == CallError.ERROR_BUSY) {
								callingState = CallingState.BUSY;
							} else if (error == CallError.ERROR_NORESPONSE) {
								callingState = CallingState.NO_RESPONSE;
							} else if (error == CallError.ERROR_LOCAL_SDK_VERSION_OUTDATED
									|| error == CallError.ERROR_REMOTE_SDK_VERSION_OUTDATED) {
								callingState = CallingState.VERSION_NOT_SAME;
							} else {
								// With no listed error the outcome depends on local flags: a
								// refusal gives CANCELLED; otherwise hangup() from this side gives
								// CANCELLED and an end by the peer gives ENDCALL, whether or not
								// the call was answered.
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
							postDelayedCloseMsg();
						}

					});

					break;

				case NETWORK_DISCONNECTED: // network unavailable
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// When auto-exit is configured, a connected call is hung up and a call
							// still ringing is rejected; the state is reported and hinted in both
							// cases.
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

		EMClient.getInstance().callManager().addCallStateChangeListener(callStateListener);
	}

	void removeCallStateListener() {
		EMClient.getInstance().callManager().removeCallStateChangeListener(callStateListener);
	}

	@Override
	public void onClick(View v) {
		// Each branch compares the clicked view's id with an id resolved by resource name at click
		// time.
		if (v.getId() == UZResourcesIDFinder.getResIdID("mo_handsfree")) {
			if (isHandsfreeState) {
				mMoHandsfree.setImageResource(UZResourcesIDFinder.getResDrawableID("em_voice_handsoff_off"));
				closeSpeakerOn();
				isHandsfreeState = false;
			}else{
				mMoHandsfree.setImageResource(UZResourcesIDFinder.getResDrawableID("em_voice_handsoff_on"));
				openSpeakerOn();
				isHandsfreeState = true;
			}
		} else if (v.getId() == UZResourcesIDFinder.getResIdID("btn_refuse_call")) {
			reject();
		} else if (v.getId() == UZResourcesIDFinder.getResIdID("btn_answer_call")) { // 接听电话
			// The answer button is disabled at once so a second tap cannot send MSG_CALL_ANSWER
			// again; the ringing-time speaker is switched off and the in-call controls are shown.
			answerBtn.setEnabled(false);
			closeSpeakerOn();
			comingBtnContainer.setVisibility(View.INVISIBLE);
			mLLHansfree.setVisibility(View.VISIBLE);
			mLLIvMute.setVisibility(View.VISIBLE);
			mLLHangup.setVisibility(View.VISIBLE);
			handler.sendEmptyMessage(MSG_CALL_ANSWER);
		} else if (v.getId() == UZResourcesIDFinder.getResIdID("btn_hangup_call")) {
			hangup();
		} else if (v.getId() == UZResourcesIDFinder.getResIdID("mo_iv_mute")) {
			// Mute pauses and unmute resumes outgoing voice through the call manager; the icon and
			// flag change even if that call throws.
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
		}
	}

	/**
	 * hang up
	 */
	@Override
	public void hangup() {
		// Disabling the button stops repeated taps from sending MSG_CALL_END more than once.
		hangupBtn.setEnabled(false);
		chronometer.stop();
		// Must be set before MSG_CALL_END is sent so the later DISCONNECTED state is mapped as ended
		// by this side.
		endCallTriggerByMe = true;
		handler.sendEmptyMessage(MSG_CALL_END);
	}

	/**
	 * reject the call
	 */
	@Override
	public void reject() {
		// isRefused makes the DISCONNECTED mapping choose CANCELLED when the call ends with no
		// listed error.
		isRefused = true;
		handler.sendEmptyMessage(MSG_CALL_REJECT);
	}

	/**
	 * Pauses voice while a system phone call is off-hook and resumes it when the phone goes idle;
	 * both steps are skipped while the user has muted, so a system call cannot unmute them.
	 */
	PhoneStateManager.PhoneStateCallback phoneStateCallback = new PhoneStateManager.PhoneStateCallback() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				if (!isMuteState) {
					try {
						EMClient.getInstance().callManager().resumeVoiceTransfer();
					} catch (HyphenateException e) {
						e.printStackTrace();
					}

				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (!isMuteState) {
					try {
						EMClient.getInstance().callManager().pauseVoiceTransfer();
					} catch (HyphenateException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void handsfreeEnable(boolean enable) {
		// Disabling forces the speaker off if it was on and shows the disabled icon; enabling
		// shows the speaker-off icon and makes the button clickable again.
		mMoHandsfree.setClickable(enable);
		if (enable) {
			mMoHandsfree.setImageResource(UZResourcesIDFinder.getResDrawableID("em_voice_handsoff_off"));
		}else{
			if (isHandsfreeState) {
				mMoHandsfree.setImageResource(UZResourcesIDFinder.getResDrawableID("em_voice_handsoff_off_enable"));
				closeSpeakerOn();
				isHandsfreeState = false;
			}else{
				mMoHandsfree.setImageResource(UZResourcesIDFinder.getResDrawableID("em_voice_handsoff_off_enable"));
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the process-wide voice-call flag and ends the monitor loop on every destroy,
		// whatever way the call ended.
		Configs.isVoiceCalling = false;
		saveCallRecord();
		isVoice = false;
		stopMonitor();
		EaseUI.getInstance().popActivity(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Only the current timer text is recorded; since super is not called, the back key does
		// not close the call screen.
		callDruationText = chronometer.getText().toString();
	}

	/**
	 * Started on ACCEPTED; the named background thread checks the flag every 1500 ms.
	 */
	void startMonitor() {
		monitor = true;
		new Thread(new Runnable() {
			public void run() {
				// After stopMonitor clears the flag, the loop exits within about one sleep
				// interval, that is up to 1.5 s.
				while (monitor) {
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
					}

				}
			}
		}, "CallMonitor").start();
	}

	void stopMonitor() {
		monitor = false;
	}

}
