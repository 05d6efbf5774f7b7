/*
 * Base screen for a one-to-one voice or video call on the Hyphenate call manager. Subclasses
 * supply hangup, reject and hands-free behaviour. This class reads the avatar, background and peer
 * from the launching intent, and sends make, answer, reject, end and camera-switch requests as
 * messages to a handler on its own background thread. Outside controls reach the call through
 * broadcasts handled by CallReceiver. When a call finishes, saveCallRecord writes a single text
 * record into the local conversation and broadcasts the end state and duration to the module.
 * onDestroy restores audio, detaches the listener and push provider, and shuts the handler thread
 * down.
 */
package com.dorrobex.vuieasechat.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMCallManager;
import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.EMServiceNotReadyException;
import com.hyphenate.util.EMLog;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("Registered")
public abstract class CallActivity extends BaseActivity {

    /**
     * Called by CallReceiver for CALL_ACTION while calling is true; reject() is called instead
     * while it is false.
     */
    public abstract void hangup();

    public abstract void reject();
    /**
     * Receives the enable extra of a CALL_ACTION_HANDSFREE broadcast, which defaults to true when
     * absent.
     */
    public abstract void handsfreeEnable(boolean enable);

    protected SoundPool soundPool;
    /**
     * Sound id that playMakeCallSounds plays in a loop.
     */
    protected int outgoing;
    protected Ringtone ringtone;
    protected EMCallStateChangeListener callStateListener;

    protected String username;
    protected AudioManager audioManager;
    /**
     * Stream of the looping outgoing tone, stopped by MSG_CALL_END; -1 means none has been
     * started.
     */
    protected int streamID = -1;
    public static final String TAG="CallActivity";
    /**
     * Used as the message id of the record written by saveCallRecord.
     */
    protected String msgid;
    protected String invitee;
    protected String createrNickname;
    /**
     * 0 marks a voice call: it sets is_voice_call on the offline notice and on the saved record,
     * while any other value sets is_video_call on the record.
     */
    protected int callType=0;
    protected String mBg,mAvatar;
    protected boolean mIsPic, isCaller;
    public static final String CALL_ACTION_HANDSFREE="com.dorrobex.easeChat.handsfree";

    public static final String CALL_ACTION="com.dorrobex.easeChat.chatCall";
    public static final String PAUSE_ACTION="com.dorrobex.easeChat.chatPause";
    public static final String RESUME_ACTION="com.dorrobex.easeChat.chatResume";
    /**
     * Chooses hangup over reject for CALL_ACTION, and pause and resume broadcasts act only while
     * it is true.
     */
    protected boolean calling=false;
    /**
     * Picks voice or video transfer when pausing and resuming.
     */
    protected boolean isVoice=false;

    /**
     * Message codes for handler; they are final with constant initializers, so they count as
     * constants in its switch even though they are instance fields.
     */
    protected final int MSG_CALL_MAKE_VIDEO = 0;
    protected final int MSG_CALL_MAKE_VOICE = 1;
    protected final int MSG_CALL_ANSWER = 2;
    protected final int MSG_CALL_REJECT = 3;
    protected final int MSG_CALL_END = 4;
    protected final int MSG_CALL_RELEASE_HANDLER = 5;
    protected final int MSG_CALL_SWITCH_CAMERA=6;
    protected boolean isInComingCall;
    protected boolean isRefused=false;
    /**
     * Starts as CANCELLED, so a call that ends without any other state being set saves the
     * cancelled text.
     */
    protected CallingState callingState=CallingState.CANCELLED;
    protected boolean isAnswered=false;
    /**
     * Expected as MM:SS or H:MM:SS; getChronometerSeconds converts it, and NORMAL records append
     * it to the duration label.
     */
    protected String callDruationText;
    // ordinal values are sent to the module as the call end state
    enum CallingState {

        ENDCALL,
        NO_RESPONSE,
        BEREFUSED,
        BUSY,
        CANCELLED,
        VERSION_NOT_SAME,
        OFFLINE,
        NORMAL,
        REFUSED,
        UNANSWERED,
    }

    /**
     * Running this sends MSG_CALL_END, so the call ends on the handler thread;
     * MSG_CALL_RELEASE_HANDLER removes it if it is still pending.
     */
    Runnable timeoutHangup = new Runnable() {

        public void run() {
            handler.sendEmptyMessage(MSG_CALL_END);
        }
    };

    /**
     * Field initializers and instance blocks run in source order, so the thread is started before
     * handler is built; getLooper waits until the started thread has prepared its looper, and
     * would return null for a thread that was never started.
     */
    HandlerThread callHandlerThread = new HandlerThread("callHandlerThread");
    {
        callHandlerThread.start();
    }

    /**
     * Runs every call manager request on callHandlerThread, away from the UI thread; toasts are
     * posted back with runOnUiThread.
     */
    protected Handler handler = new Handler(callHandlerThread.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            EMLog.d("EMCallManager CallActivity", "handleMessage ---enter block--- msg.what:" + msg.what);
            switch (msg.what) {

                // Both make messages share one path and differ only in makeVideoCall versus
                // makeVoiceCall; the JSON built here travels as the call's extension string.
                case MSG_CALL_MAKE_VIDEO:
                case MSG_CALL_MAKE_VOICE:
                    try {
                        JSONObject json = new JSONObject();
                        if(!TextUtils.isEmpty(mAvatar)){
                            JSONObject callAvatar =  new JSONObject(mAvatar);
                            JSONObject callJSON = new JSONObject();
                            // When mAvatar has local and remote keys they are swapped, so
                            // {"local":"a.png","remote":"b.png"} goes out as local b.png and
                            // remote a.png; otherwise the map is read by user id, with local
                            // taking the callee's entry and remote the current user's.
                            if(callAvatar.has("local")&&callAvatar.has("remote")){
                                callJSON.put("local",callAvatar.optString("remote"));
                                callJSON.put("remote",callAvatar.optString("local"));

                            }else{
                                callJSON.put("local", callAvatar.optString(username));
                                callJSON.put("remote", callAvatar.optString(EMClient.getInstance().getCurrentUser()));
                            }
                            json.put("avatar",callJSON.toString());
                        }else{
                            // With no avatar JSON the key is still sent, as an empty string.
                            json.put("avatar","");
                        }

                        json.put("bg",mBg);
                        json.put("isPic",mIsPic);
                        json.put("createrNickname", createrNickname);
                        if (msg.what == MSG_CALL_MAKE_VIDEO) {
                            EMClient.getInstance().callManager().makeVideoCall(username,json.toString());
                        } else {
                            EMClient.getInstance().callManager().makeVoiceCall(username,json.toString());
                        }
                    } catch (final EMServiceNotReadyException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                String st=e.getMessage();
                                if(e.getErrorCode()==802) {
                                    st=getResources().getString(UZResourcesIDFinder.getResStringID("The_other_is_not_online"));
                                    Toast.makeText(CallActivity.this, st, Toast.LENGTH_SHORT).show();
                                }else if(e.getErrorCode()==201){
                                    st=getResources().getString(UZResourcesIDFinder.getResStringID("Is_not_yet_connected_to_the_server"));
                                    Toast.makeText(CallActivity.this, st, Toast.LENGTH_SHORT).show();
                                }else if(e.getErrorCode() == 101){
                                    st = getResources().getString(UZResourcesIDFinder.getResStringID("illegal_user_name"));
                                    Toast.makeText(CallActivity.this, st, Toast.LENGTH_SHORT).show();
                                }else if(e.getErrorCode()==801) {
                                    st=getResources().getString(UZResourcesIDFinder.getResStringID("The_other_is_on_the_phone"));
                                    Toast.makeText(CallActivity.this, st, Toast.LENGTH_SHORT).show();
                                }else if(e.getErrorCode()==2){
                                    st=getResources().getString(UZResourcesIDFinder.getResStringID("can_not_connect_chat_server_connection"));
                                    Toast.makeText(CallActivity.this, st, Toast.LENGTH_SHORT).show();

                                }
                                finish();
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                case MSG_CALL_ANSWER:
                    EMLog.d("CallActivity", "MSG_CALL_ANSWER");
                    if (ringtone != null)
                        ringtone.stop();
                    // Answering applies only to an incoming call; for an outgoing one this message
                    // just logs.
                    if (isInComingCall) {
                        try {
                            EMClient.getInstance().callManager().answerCall();
                            isAnswered=true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On failure the record is saved and the activity closed; return skips
                            // the exit log.
                            saveCallRecord();
                            runOnUiThread(new Runnable() {
                                public void run() {

                                }
                            });
                            finish();
                            return;
                        }

                    } else {
                        EMLog.d("CallActivity", "answer call isInComingCall:false");
                    }

                    break;

                case MSG_CALL_REJECT:

                    if (ringtone != null)
                        ringtone.stop();
                    try {
                        EMClient.getInstance().callManager().rejectCall();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        saveCallRecord();
                        runOnUiThread(new Runnable() {
                            public void run() {

                            }
                        });
                        finish();
                    }
                    // This also runs after the catch, but a failed reject has already saved its
                    // record with the earlier state, and the once-only guard in saveCallRecord
                    // keeps that record.
                    callingState = CallingState.REFUSED;
                    break;

                case MSG_CALL_END:

                    // Stops the looping outgoing tone before ending the call; if endCall throws,
                    // the record is saved and the activity finishes.
                    if (soundPool != null)
                        soundPool.stop(streamID);
                    EMLog.d("EMCallManager", "soundPool stop MSG_CALL_END");
                    try {
                        EMClient.getInstance().callManager().endCall();
                    } catch (Exception e) {
                        saveCallRecord();
                        runOnUiThread(new Runnable() {
                            public void run() {

                            }
                        });
                        finish();
                    }
                    break;
                // Final message, sent from onDestroy: it ends any call while ignoring errors,
                // drops pending work and the timeout, then quits the looper so later sends are not
                // handled.
                case MSG_CALL_RELEASE_HANDLER: {
                    try {
                        EMClient.getInstance().callManager().endCall();
                    } catch (Exception e) {
                    }


                    handler.removeCallbacks(timeoutHangup);
                    handler.removeMessages(MSG_CALL_MAKE_VIDEO);
                    handler.removeMessages(MSG_CALL_MAKE_VOICE);
                    handler.removeMessages(MSG_CALL_ANSWER);
                    handler.removeMessages(MSG_CALL_REJECT);
                    handler.removeMessages(MSG_CALL_END);
                    callHandlerThread.quit();
                    break;
                }
                case MSG_CALL_SWITCH_CAMERA:
                    EMClient.getInstance().callManager().switchCamera();
                    break;
                default:
                    break;
            }
            EMLog.d("EMCallManager CallActivity", "handleMessage ---exit block--- msg.what:" + msg.what);
        }
    };
    /**
     * Read and set inside the synchronized saveCallRecord, so only the first call to it writes a
     * record.
     */
    protected boolean isSaveRecord = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The call's avatar JSON, background, picture flag and peer name come from the launching
        // intent; username is the remote user in both directions.
        mAvatar = getIntent().getStringExtra("avatar");
        mBg = getIntent().getStringExtra("bg");
        mIsPic = getIntent().getBooleanExtra("isPic", false);
        username = getIntent().getStringExtra("username");
        // Installed on the call manager. onRemoteOffline sends a text notice to the offline
        // callee, and the notice is removed from the local conversation once sending succeeds or
        // fails.
        pushProvider= new EMCallManager.EMCallPushProvider() {


            void updateMessageText(final EMMessage oldMsg, final String to) {
                // remove the offline notice message from the local conversation
                EMConversation conversation = EMClient.getInstance().chatManager().getConversation(oldMsg.getTo());
                conversation.removeMessage(oldMsg.getMsgId());
            }

            @Override
            public void onRemoteOffline(final String to) {
                EMLog.d("CallActivity", "onRemoteOffline, to:" + to);
                final EMMessage message = EMMessage.createTxtSendMessage("You have an incoming call", to);
                // is_voice_call is true only when callType is 0.
                message.setAttribute("em_apns_ext", true);
                message.setAttribute("is_voice_call",
                        callType==0);
                message.setMessageStatusCallback(new EMCallBack() {

                    @Override
                    public void onSuccess() {
                        EMLog.d("CallActivity", "onRemoteOffline success");
                        updateMessageText(message, to);
                    }

                    @Override
                    public void onProgress(int progress, String status) {}

                    @Override
                    public void onError(int code, String error) {
                        EMLog.d("CallActivity", "onRemoteOffline Error");
                        updateMessageText(message, to);
                    }
                });
                EMClient.getInstance().chatManager().sendMessage(message);
            }

        };

        // Cleared again with setPushProvider(null) in onDestroy.
        EMClient.getInstance().callManager().setPushProvider(pushProvider);
        registerReceiver();
    }
    private CallReceiver mCallReceiver;
    private void  registerReceiver(){
         // Reuses one receiver instance; onDestroy unregisters it and sets it to null.
         if(mCallReceiver==null){
             mCallReceiver = new  CallReceiver();
         }
        IntentFilter intentFilter =new IntentFilter();
        intentFilter.addAction(CALL_ACTION);
        intentFilter.addAction(PAUSE_ACTION);
        intentFilter.addAction(RESUME_ACTION);
        intentFilter.addAction(CALL_ACTION_HANDSFREE);
        // Android 13 added the export flag for receivers registered at runtime;
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from being delivered here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mCallReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mCallReceiver,intentFilter);
        }
    }
    private  class  CallReceiver  extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Any exception from the subclass or the call manager is caught and ignored, so a
                // broadcast arriving in an unexpected state does not crash the activity.
                if(TextUtils.equals(intent.getAction(),CALL_ACTION)){
                    if(calling){
                        hangup();
                    }else{
                        reject();
                    }
                }else if(TextUtils.equals(intent.getAction(),PAUSE_ACTION)){
                    // Pause and resume act only while calling, choosing voice or video transfer by
                    // isVoice.
                    if(isVoice){
                        if(calling){
                            EMClient.getInstance().callManager().pauseVoiceTransfer();
                        }
                    }else{
                        if(calling){
                            EMClient.getInstance().callManager().pauseVideoTransfer();
                        }
                    }
                }else if(TextUtils.equals(intent.getAction(),RESUME_ACTION)){
                    if(isVoice){
                        if(calling){
                            EMClient.getInstance().callManager().resumeVoiceTransfer();

                        }
                    }else{
                        if(calling){
                            EMClient.getInstance().callManager().resumeVideoTransfer();
                        }
                    }
                }else if(TextUtils.equals(intent.getAction(),CALL_ACTION_HANDSFREE)){
                    boolean enable = intent.getBooleanExtra("enable",true);
                    handsfreeEnable(enable);
                }

            } catch (Exception e) {

            }
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Teardown order: stop sounds, reset audio mode and microphone, detach the state listener
        // and push provider, shut down the handler thread, then unregister the receiver before
        // super.
        if (soundPool != null)
            soundPool.release();
        if (ringtone != null && ringtone.isPlaying())
            ringtone.stop();
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setMicrophoneMute(false);

        if(callStateListener!=null)
            EMClient.getInstance().callManager().removeCallStateChangeListener(callStateListener);
        if(pushProvider != null) {
            EMClient.getInstance().callManager().setPushProvider(null);
            pushProvider = null;
        }
        releaseHandler();
        if(mCallReceiver!=null){
            unregisterReceiver(mCallReceiver);
            mCallReceiver=null;
        }
        super.onDestroy();
    }

    EMCallManager.EMCallPushProvider pushProvider;

    @Override
    public void onBackPressed() {
        EMLog.d("CallActivity", "onBackPressed");

        // Ending is queued on the handler thread while the record is saved here at once; the guard
        // in saveCallRecord stops a second record if a later path saves again.
        handler.sendEmptyMessage(MSG_CALL_END);
        saveCallRecord();
        finish();
        super.onBackPressed();
    }

    /**
     * Only queues the shutdown message; the thread stops after it handles that message.
     */
    void releaseHandler() {
        handler.sendEmptyMessage(MSG_CALL_RELEASE_HANDLER);
    }
    /**
     * Switches audio to ringtone mode on the speaker and loops outgoing with no end (loop -1) at
     * 0.3 volume per channel; returns -1 if anything throws, such as a null soundPool or
     * audioManager.
     */
    protected int playMakeCallSounds(){
        int streamId=-1;
        try{

            audioManager.setMode(AudioManager.MODE_RINGTONE);
            audioManager.setSpeakerphoneOn(true);
            streamId=soundPool.play(outgoing, 0.3f, 0.3f, 1, -1, 1f);
        }catch(Exception e){

        }

        return streamId;
    }
    /**
     * Turns the speaker on only if it is off, then sets communication mode; closeSpeakerOn mirrors
     * this and also skips a null audioManager.
     */
    protected void openSpeakerOn() {
        try {
            if (!audioManager.isSpeakerphoneOn())
                audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } catch (Exception e) {e.printStackTrace();}
    }

    protected void closeSpeakerOn() {
        try {
            if (audioManager != null) {
                if (audioManager.isSpeakerphoneOn())
                    audioManager.setSpeakerphoneOn(false);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Writes one local text record of the call, as a sent message for an outgoing call and a
     * received one for an incoming call, and broadcasts the end state to the module before saving.
     */
    protected synchronized void saveCallRecord() {
        if (!isSaveRecord)
            isSaveRecord = true;
        else
            return;
        EMMessage message = null;
        if (!isInComingCall) {
            message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            message.setTo(username);
        } else {
            message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            message.setFrom(username);
        }
        String st1 = getResources().getString(UZResourcesIDFinder.getResStringID("call_duration"));
        String st2 = getResources().getString(UZResourcesIDFinder.getResStringID("Refused"));
        String st3 = getResources().getString(UZResourcesIDFinder.getResStringID("The_other_party_has_refused_to"));
        String st4 = getResources().getString(UZResourcesIDFinder.getResStringID("The_other_is_not_online"));
        String st5 = getResources().getString(UZResourcesIDFinder.getResStringID("The_other_is_on_the_phone"));
        String st6 = getResources().getString(UZResourcesIDFinder.getResStringID("The_other_party_did_not_answer"));
        String st7 = getResources().getString(UZResourcesIDFinder.getResStringID("did_not_answer"));
        String st8 = getResources().getString(UZResourcesIDFinder.getResStringID("Has_been_cancelled"));
        EMTextMessageBody txtBody = null;
        // callingState picks the text; ENDCALL, CANCELLED and any other value fall through to the
        // cancelled message.
        switch (callingState) {
            case NORMAL:
                txtBody = new EMTextMessageBody(st1 + callDruationText);
                break;
            case REFUSED:
                txtBody = new EMTextMessageBody(st2);
                break;
            case BEREFUSED:
                txtBody = new EMTextMessageBody(st3);
                break;
            case OFFLINE:
                txtBody = new EMTextMessageBody(st4);
                break;
            case BUSY:
                txtBody = new EMTextMessageBody(st5);
                break;
            case NO_RESPONSE:
                txtBody = new EMTextMessageBody(st6);
                break;
            case UNANSWERED:
                txtBody = new EMTextMessageBody(st7);
                break;
            case VERSION_NOT_SAME:
                txtBody = new EMTextMessageBody(getString(UZResourcesIDFinder.getResStringID("call_version_inconsistent")));
                break;
            default:
                txtBody = new EMTextMessageBody(st8);
                break;
        }
        if(callType==0){
            message.setAttribute("is_voice_call", true);
        } else {
            message.setAttribute("is_video_call", true);
        }
        message.addBody(txtBody);
        // Uses msgid, so the record carries the id held for this call.
        message.setMsgId(msgid);
        message.setStatus(EMMessage.Status.SUCCESS);
        // Example: NORMAL with callDruationText 01:05 sends state 7 and time 65.
        sendBroadcastToModule(callingState, getChronometerSeconds(callDruationText), callType);
        EMClient.getInstance().chatManager().saveMessage(message);

    }

    /**
     * Only lengths 7 (H:MM:SS) and 5 (MM:SS) are parsed. 1:02:03 gives 3600+120+3=3723 and 02:03
     * gives 123. Empty, null or other lengths give 0, and a non-numeric part throws
     * NumberFormatException.
     */
    public int getChronometerSeconds(String callDruationText) {
        int totalss=0;
        if(TextUtils.isEmpty(callDruationText)){
            return totalss;
        }
        if(callDruationText.length()==7){
            String[] ste=callDruationText.split(":");
            int Hours=Integer.parseInt(ste[0])*60*60;
            int Mins=Integer.parseInt(ste[1])*60;
            int SS=Integer.parseInt(ste[2]);
            totalss=Hours+Mins+SS ;
        }else if(callDruationText.length()==5){
            String[] ste=callDruationText.split(":");
            int Mins=Integer.parseInt(ste[0])*60;
            int SS=Integer.parseInt(ste[1]);
            totalss=Mins+SS ;
        }
        return totalss;
    }
    /**
     * Because state is the enum position, reordering CallingState changes the numbers listeners
     * get; username is sent as both remoteName and conversationId.
     */
    private void sendBroadcastToModule(CallingState callingState, int time ,int callType) {
        int state = callingState.ordinal();
        Intent intent = new Intent();
        intent.setAction("com.dorrobex.uieasechat.callendlistener");
        intent.putExtra("state",state);
        intent.putExtra("time",time);
        intent.putExtra("callType",callType);
        intent.putExtra("localName",EMClient.getInstance().getCurrentUser());
        intent.putExtra("remoteName",username);
        intent.putExtra("isCaller",isCaller);
        intent.putExtra("conversationId",username);
        sendBroadcast(intent);
    }

}
