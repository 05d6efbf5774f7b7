/*
 * Keeps chat-screen and call settings in one eagerly created object with a getter and setter for
 * each value. getInstance always returns that same object, so every caller shares and overwrites
 * the same values. Each field keeps its declared default until its setter runs: 40 for both
 * back-image sizes, 50 for the hang-up time, true for hands-free, false or null elsewhere. The
 * fields are plain instance fields with no synchronization.
 */
package com.hyphenate.easeui;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

/**
 * 配置单例
 */
public class MyConfig {
    
    /**
     * Built once during class initialization, so the instance exists before getInstance can return
     * it.
     */
    private static final MyConfig myConfig = new MyConfig();

    /**
     * The private constructor keeps other classes from making a second instance; only the field
     * above calls it.
     */
    private MyConfig() {}

    public static MyConfig getInstance() { return myConfig; }

    /**
     * 标题栏左图片宽
     */
    private int mBackWide = 40;
    public void setBackWide(int wide) { mBackWide = wide; }
    public int getBackWide() { return mBackWide; }

    /**
     * 标题栏左图片高
     */
    private int mBackHigh = 40;
    public void setBackHigh(int high) { mBackHigh = high; }
    public int getBackHigh() { return mBackHigh; }

    /**
     * 语音、视频通话中，未接听状态，自动挂断时间(默认50)
     */
    private int mHangupTime = 50;
    /**
     * No range check: zero or negative values are stored exactly as given.
     */
    public void setHangupTime(int hanguptime) { mHangupTime = hanguptime; }
    public int getHangupTime() {return  mHangupTime;}

    /**
     * 断网时是否自动退出清除当前App内存数据(默认不退出)
     */
    private boolean mNetDisConnectedAutoExit = false;
    public void setNetDisConnectedAutoExit(boolean netDisConnectedAutoExit) { mNetDisConnectedAutoExit = netDisConnectedAutoExit; }
    public boolean getNetDisConnectedAutoExit() { return mNetDisConnectedAutoExit; }

    /**
     * 来电、拨号的数据源
     */
    private UZModuleContext mCallStateModule;
    /**
     * Stores the context reference itself; a later call replaces it, and passing null clears it.
     */
    public void setCallStateModule(UZModuleContext moduleContext) { mCallStateModule = moduleContext; }
    public UZModuleContext getCallStateModule() { return mCallStateModule; }

    /**
     * 视频拨号中，被叫时的提示语句
     */
    private JSONObject mCallHintJson;
    public void setCallHint(JSONObject callHint) { mCallHintJson = callHint; }
    public JSONObject getCallHint() { return mCallHintJson; }

    /**
     * 打开/关闭免提
     */
    private boolean isHandsfreeEnable = true;
    public void setHandsfreeEnable(boolean enable) { isHandsfreeEnable = enable; }
    public boolean getHandsfreeEnable() { return isHandsfreeEnable; }

    /**
     * 聊天界面 拍摄相关文字
     */
    private String mTaking;
    /**
     * mTaking and the four text fields after it start null, so their getters return null until
     * set.
     */
    public void setTaking(String taking) { mTaking = taking; }
    public String getTaking() { return mTaking; }

    /**
     * 聊天界面 图片相关文字
     */
    private String mImage;
    public void setImage(String image) { mImage = image; }
    public String getImage() { return mImage; }

    /**
     * 聊天界面 位置相关文字
     */
    private String mLocation;
    public void setLocation(String location) { mLocation = location; }
    public String getLocation() { return mLocation; }

    /**
     * 聊天界面 语音相关文字
     */
    private String mVoice;
    public void setVoice(String voice) { mVoice = voice; }
    public String getVoice() { return mVoice; }

    /**
     * 聊天界面 视频相关文字
     */
    private String mVideo;
    public void setVideo(String video) { mVideo = video; }
    public String getVideo() { return mVideo; }

    /**
     * 隐藏 图片
     */
    private boolean mHideImage;
    /**
     * mHideImage and mHideTaking have no initializer, so they start false, like the explicit false
     * on mHideEmoticon.
     */
    public void setHideImage(boolean hideImage) { mHideImage = hideImage; }
    public boolean getHideImage() { return mHideImage; }

    /**
     * 隐藏 拍摄
     */
    private boolean mHideTaking;
    public void setHideTaking(boolean hideTaking) { mHideTaking = hideTaking; }
    public boolean getHideTaking() { return mHideTaking; }

    /**
     * 隐藏 文字表情
     */
    private boolean mHideEmoticon = false;
    public void setHideEmoticon(boolean hideEmoticon) { mHideEmoticon = hideEmoticon; }
    public boolean getHideEmoticon() { return mHideEmoticon; }

    /**
     * 自定义消息
     */
    private JSONObject mMessageExt;
    /**
     * The setter and getter have different names (setMessageExtJSON, getMessageExt) but share
     * mMessageExt. The object is stored by reference, so later changes to it show through
     * getMessageExt.
     */
    public void setMessageExtJSON(JSONObject msgExt) { mMessageExt = msgExt; }
    public JSONObject getMessageExt() { return mMessageExt; }

}
