package com.zenleno.zhenzhen.wxapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;
import com.uzmap.pkg.uzmodules.uzWx.utils.Util;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private final static String TAG = "WXEntryActivity";

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The app id is read from the application context before the API is built, because
		// handleIntent needs an initialized api.
		String appId=Util.getAppId(getApplicationContext());
		api = WXAPIFactory.createWXAPI(this, appId, false);
        api.handleIntent(getIntent(), this);
	}

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent consistent with the one being handled when
        // the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

	@Override
	public void onReq(BaseReq req) {
		// 获取微信小程序返回app传递的参数
		if(req != null){
			// Any request that is not a show-message request with an app-extend object throws on
			// the casts; the catch then skips it and closes the activity.
			try {
			    ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
			    if(showReq != null){
			    	WXMediaMessage wxMsg = showReq.message;
					WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
					String extInfo = obj.extInfo;
					JSONObject result = new JSONObject();
					result.put("app_params", extInfo);
					// The JS callback is optional; the app is launched even when nothing is
					// listening, and false keeps the callback registered.
					if(UzWx.miniToApp!=null){
		                UzWx.miniToApp.success(result, false);
		            }

		            startMyActivity(result);
					finish();
			    }
			}catch (Exception e){
				finish();
			}
		}
	}

	/**
	 * 启动APP  
	 * @param result  打开传递的参数
	 */
	private void startMyActivity(JSONObject result) {

		// 启动自己app的类
		Intent intent = new Intent(Intent.ACTION_MAIN);  
		intent.addCategory(Intent.CATEGORY_LAUNCHER);  
		//设置你这个微信APP的包名和指定的activity（主窗口） 
		intent.setComponent(new ComponentName(this,  EntranceActivity.class));
		//在新任务中启动，已在栈顶时不重复创建
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);  
		//传递参数
		intent.putExtra("wx_arguments", result.toString());
		startActivity(intent);
	}

	@Override
	public void onResp(BaseResp resp) {
		// Every response is rebroadcast to in-app receivers under the package-prefixed action, so
		// the package name must match what they register for; the broadcast is kept to this app,
		// as it may carry the auth code.
		Intent intent = new Intent();
		intent.putExtra("errCode", resp.errCode);
		intent.putExtra("type", resp.getType());
		intent.putExtra("msg", resp.errStr);
		if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH){
			// The auth code is only attached for send-auth responses; other types carry just
			// errCode, type and msg.
			intent.putExtra("code", ((SendAuth.Resp)resp).code);
		} else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
			WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
            String extraData = launchMiniProResp.extMsg; //对应小程序组件 <button open-type="launchApp"> 中的 app-parameter 属性
			intent.putExtra("extMsg", extraData);
		}
		intent.setAction(getPackageName() + ".weixinshare");
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		// The switch only logs; the broadcast is sent before it whatever the result.
		switch (resp.errCode) {

		case BaseResp.ErrCode.ERR_OK:
			Log.v(TAG, "发送成功");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Log.v(TAG, "发送取消");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Log.v(TAG, "发送被拒绝");
			break;
		default:
			Log.v(TAG, "发送返回");
			break;
		}
		finish();
	}
}
