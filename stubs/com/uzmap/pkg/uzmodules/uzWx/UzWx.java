/*
 * Stand-in for the JavaScript app engine's WeChat module: only the script callback that a page
 * registers to hear a mini program opening the app.
 */
package com.uzmap.pkg.uzmodules.uzWx;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class UzWx {
	public static UZModuleContext miniToApp;
}
