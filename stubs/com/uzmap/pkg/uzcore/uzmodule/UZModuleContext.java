/*
 * Stand-in for the JavaScript app engine's context of one script call: the call's JSON arguments
 * and the script callback that success and error answer. The engine hands each answer to its
 * Callback.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class UZModuleContext extends JSONObject {

	public interface Callback {
		void call(JSONObject ret, JSONObject err, boolean keep);
	}

	private final Callback mCallback;

	public UZModuleContext(String args, Callback callback) throws JSONException {
		super(args == null || args.isEmpty() ? "{}" : args);
		mCallback = callback;
	}

	public void success(JSONObject ret, boolean keep) {
		mCallback.call(ret, null, keep);
	}

	public void error(JSONObject ret, JSONObject err, boolean keep) {
		mCallback.call(ret, err, keep);
	}

	public String makeRealPath(String path) {
		return UZUtility.makeRealPath(path);
	}
}
