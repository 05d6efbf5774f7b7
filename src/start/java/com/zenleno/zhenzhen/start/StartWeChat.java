package com.zenleno.zhenzhen.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;
import com.zenleno.zhenzhen.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * WeChat's part, for a person to try the callback screen: puts a response or request in a bundle,
 * sends it to this app through the OpenSDK's sender as WeChat does, opens WXEntryActivity with the
 * intent sent, and prints the broadcast, the activity started and the script callback
 * (UzWx.miniToApp). Messages, with args as JSON: auth (errCode, errStr, code), share (errCode,
 * errStr), miniProgram (errCode, errStr, extMsg) and appExtend (extInfo).
 * mvn -B -q test -Dtest=StartWeChat -Dmessage=auth -Dargs='{"errCode":0,"code":"0a1b2c"}'
 */
@RunWith(RobolectricTestRunner.class)
public class StartWeChat {

	@Test
	public void start() throws Exception {
		String message = System.getProperty("message", "auth");
		JSONObject args = new JSONObject(System.getProperty("args", "{}"));
		// The callback is set before delivery so that anything the activity sends to the script is
		// printed.
		UzWx.miniToApp = new UZModuleContext("{}", Player.PRINT);
		Bundle bundle = new Bundle();
		if (message.equals("appExtend")) {
			WXAppExtendObject object = new WXAppExtendObject();
			// An absent extInfo gives "".
			object.extInfo = args.optString("extInfo");
			ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
			req.message = new WXMediaMessage(object);
			req.toBundle(bundle);
		} else {
			BaseResp resp;
			if (message.equals("auth")) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = args.optString("code");
				resp = auth;
			} else if (message.equals("miniProgram")) {
				WXLaunchMiniProgram.Resp launch = new WXLaunchMiniProgram.Resp();
				launch.extMsg = args.optString("extMsg");
				resp = launch;
			} else {
				// Any other message name, share included, sends a SendMessageToWX response.
				resp = new SendMessageToWX.Resp();
			}
			resp.errCode = args.optInt("errCode");
			// An absent errStr stays null, not "", while an absent errCode is 0.
			resp.errStr = args.optString("errStr", null);
			resp.toBundle(bundle);
		}
		Player player = new Player();
		player.show(deliver(bundle));
		player.print("WXEntryActivity " + message + " " + args);
		player.closed();
		player.broadcasts();
	}

	/** Opens WXEntryActivity with an intent made the way WeChat makes it, through the SDK's sender. */
	public static WXEntryActivity deliver(Bundle bundle) {
		Application app = RuntimeEnvironment.getApplication();
		// The bundle carries the token key and value that messages from WeChat carry.
		bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
		MMessageActV2.Args send = new MMessageActV2.Args();
		send.targetPkgName = app.getPackageName();
		send.content = "wechat";
		send.bundle = bundle;
		send.launchMode = 1;
		MMessageActV2.send(app, send);
		// Robolectric records the activity that send starts instead of launching it. The recorded
		// intent is taken here and built into WXEntryActivity.
		return Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}
}
