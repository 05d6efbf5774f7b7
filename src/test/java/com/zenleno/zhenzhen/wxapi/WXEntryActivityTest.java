/*
 * Tests WXEntryActivity through StartWeChat.deliver, which hands it a bundled WeChat message and
 * returns the activity. A response is relayed as a broadcast to this app's package with errCode
 * and type. An auth response adds its msg and code, and a mini-program response adds its extMsg.
 * An app-extend message is passed to the UzWx.miniToApp callback and opens EntranceActivity. Any
 * other message is dropped.
 */
package com.zenleno.zhenzhen.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;
import com.zenleno.zhenzhen.start.StartWeChat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private Intent lastBroadcast() {
		// Takes the latest broadcast, since each delivery can add one.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	@Test
	public void authResponseIsBroadcastWithItsCode() {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = 0;
		resp.errStr = "ok";
		resp.code = "auth-code-7";
		Bundle bundle = new Bundle();
		// toBundle writes the fields that the activity reads back.
		resp.toBundle(bundle);
		WXEntryActivity activity = StartWeChat.deliver(bundle);

		Intent intent = lastBroadcast();
		assertEquals("com.zenleno.zhenzhen.weixinshare", intent.getAction());
		assertEquals(app.getPackageName(), intent.getPackage()); // the code reaches this app alone
		assertEquals(0, intent.getIntExtra("errCode", -1));
		assertEquals(ConstantsAPI.COMMAND_SENDAUTH, intent.getIntExtra("type", -1));
		assertEquals("ok", intent.getStringExtra("msg"));
		assertEquals("auth-code-7", intent.getStringExtra("code"));
		// The activity finishes once it has relayed the response.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void miniProgramResponseCarriesItsExtMsgButNoCode() {
		WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
		resp.errCode = -2;
		resp.extMsg = "{\"page\":3}";
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		StartWeChat.deliver(bundle);

		Intent intent = lastBroadcast();
		// The default is 0, so reading -2 proves the extra was set.
		assertEquals(-2, intent.getIntExtra("errCode", 0));
		assertEquals(ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM, intent.getIntExtra("type", -1));
		assertEquals("{\"page\":3}", intent.getStringExtra("extMsg"));
		// Only an auth response carries a code.
		assertFalse(intent.hasExtra("code"));
	}

	private WXEntryActivity showMessage(WXMediaMessage.IMediaObject object) {
		ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
		req.message = new WXMediaMessage(object);
		Bundle bundle = new Bundle();
		req.toBundle(bundle);
		return StartWeChat.deliver(bundle);
	}

	@Test
	public void appExtendMessageReachesTheScriptAndOpensTheApp() throws Exception {
		final List<JSONObject> heard = new ArrayList<>();
		// miniToApp is a static field, so the test clears it at the end.
		UzWx.miniToApp = new UZModuleContext("{}", (ret, err, keep) -> heard.add(ret));
		WXAppExtendObject object = new WXAppExtendObject();
		object.extInfo = "from=mini";
		WXEntryActivity activity = showMessage(object);

		assertEquals("from=mini", heard.get(0).getString("app_params"));
		Intent launch = shadowOf(activity).getNextStartedActivity();
		assertEquals(EntranceActivity.class.getName(), launch.getComponent().getClassName());
		// wx_arguments is a JSON string holding the same app_params.
		assertEquals("from=mini", new JSONObject(launch.getStringExtra("wx_arguments")).getString("app_params"));
		assertTrue(activity.isFinishing());

		// any other message is skipped: nothing heard, nothing opened
		WXEntryActivity other = showMessage(new WXTextObject("hi"));
		// heard is still 1 after the second message.
		assertEquals(1, heard.size());
		assertNull(shadowOf(other).getNextStartedActivity());
		UzWx.miniToApp = null;
	}
}
