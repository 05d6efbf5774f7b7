package com.minetix.zhaofei.miniqupaiplus;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the recorder screens: reports failures to the JS callback stored by
 * MiniQuPaiModule.jsmethod_record, as {status:false} with err {code, msg}. The callback is kept,
 * so the recording that may follow still reaches it.
 */
public class BaseActivity extends Activity {

	public void sendDataError(String msg) {
		// Without a code, err holds only msg.
		sendError(null, msg);
	}

	public void sendDataError(int code, String msg) {
		sendError(code, msg);
	}

	private void sendError(Integer code, String msg) {
		JSONObject ret = new JSONObject();
		JSONObject err = new JSONObject();
		try {
			ret.put("status", false);
			if (code != null) {
				err.put("code", code);
			}
			err.put("msg", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Needs CameraUtils.mJsCallback to be set. true keeps the callback for later answers.
		CameraUtils.mJsCallback.error(ret, err, true);
	}
}
