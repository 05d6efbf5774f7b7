package com.zenleno.zhenzhen.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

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
 * prints each callback and each activity or broadcast that the call started. Several methods
 * (comma-separated) are called in turn, with args then a JSON array of their arguments.
 * mvn -B -q test -Dtest=StartModule -Dmodule=openSet -Dmethod=open -Dargs='{"id":2}'
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartModule {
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
		Activity page = Robolectric.setupActivity(EntranceActivity.class);
		UZModule module = (UZModule) Class.forName(MODULES.getOrDefault(name, name))
				.getConstructor(UZWebView.class).newInstance(new UZWebView(page));
		String[] methods = method.split(",");
		for (int i = 0; i < methods.length; i++) {
			String arg = methods.length > 1 ? new JSONArray(args).getJSONObject(i).toString() : args;
			UZModuleContext call = new UZModuleContext(arg,
					(ret, err, keep) -> System.out.println("callback: ret=" + ret + " err=" + err + " keep=" + keep));
			System.out.println(name + ".jsmethod_" + methods[i] + "(" + arg + ")");
			module.getClass().getMethod("jsmethod_" + methods[i], UZModuleContext.class).invoke(module, call);
		}
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent i = shadowOf(page).getNextStartedActivity(); i != null; i = shadowOf(page).getNextStartedActivity()) {
			System.out.println("started activity: " + i.toUri(0));
		}
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			System.out.println("broadcast: " + i.toUri(0));
		}
	}
}
