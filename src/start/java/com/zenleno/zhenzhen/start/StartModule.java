package com.zenleno.zhenzhen.start;

import static android.content.pm.PackageManager.FEATURE_CAMERA;
import static android.content.pm.PackageManager.FEATURE_CAMERA_FRONT;
import static android.content.pm.PackageManager.FEATURE_MICROPHONE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The engine's part, for a person to try a module: opens the engine's launcher activity, creates
 * the module with its web view, calls jsmethod_&lt;method&gt; with the JSON arguments given, and
 * prints each callback, toast and activity or broadcast that the call started. Several methods
 * (comma-separated) are called in turn, with args then a JSON array of their arguments. Then the
 * system's part: an activity of the app's own that the call started is opened, and the steps given
 * (see Player) play on the screen in front. The device has a camera and a microphone, and the
 * manifest's permissions are granted, unless -Ddenied=true.
 * mvn -B -q test -Dtest=StartModule -Dmodule=openSet -Dmethod=open -Dargs='{"id":2}'
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartModule {
	/**
	 * Short names map to a module class; any name not in this map is used as a full class name, so
	 * any module on the classpath can be tried.
	 */
	static final Map<String, String> MODULES = new HashMap<>();
	static {
		MODULES.put("openSet", "com.dranedex.openSet.openSet");
		MODULES.put("MiniQuPaiModule", "com.minetix.zhaofei.miniqupaiplus.MiniQuPaiModule");
		MODULES.put("UzBaiDuOcrRecongnizer", "com.quadatec.baiduocrrecognizer.UzBaiDuOcrRecongnizer");
	}

	@Test
	public void start() throws Exception {
		String name = System.getProperty("module", "openSet");
		String method = System.getProperty("method", "open");
		String args = System.getProperty("args", "{}");
		Application app = RuntimeEnvironment.getApplication();
		// The features are set before the module is created, so a module that checks for a camera
		// or microphone finds them.
		for (String feature : new String[] { FEATURE_CAMERA, FEATURE_CAMERA_FRONT, FEATURE_MICROPHONE }) {
			shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
		}
		// Boolean.getBoolean is true only for the property value "true"; when it is absent or has
		// any other value, every permission the manifest requests is granted.
		if (!Boolean.getBoolean("denied")) {
			shadowOf(app).grantPermissions(app.getPackageManager()
					.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		}
		Player player = new Player();
		player.follow = true;
		player.show(Robolectric.setupActivity(EntranceActivity.class));
		// The module class must have a public constructor that takes a UZWebView; the web view is
		// built on the launcher activity in front.
		player.module = (UZModule) Class.forName(MODULES.getOrDefault(name, name))
				.getConstructor(UZWebView.class).newInstance(new UZWebView(player.front));
		// With one method, args is its argument object. With several, args must be a JSON array
		// whose element i goes to method i; an array shorter than the list throws.
		String[] methods = method.split(",");
		for (int i = 0; i < methods.length; i++) {
			player.call(methods[i], methods.length > 1 ? new JSONArray(args).getJSONObject(i).toString() : args);
		}
		player.print(name);
		player.play(System.getProperty("steps", ""));
		player.closed();
		player.broadcasts();
	}
}
