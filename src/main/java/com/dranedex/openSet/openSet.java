/*
 * Opens an Android system settings screen chosen by the optional integer "id" in the module call
 * context. The switch maps ids 1 and 3–11 to standard Settings action strings, which are then
 * launched as a plain intent. Id 2 builds its own intent and returns early. A missing id, or one
 * outside 1–11, opens the general settings screen.
 */
package com.dranedex.openSet;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

public class openSet extends UZModule{

	public openSet(UZWebView webView) {
		super(webView);
	}

	public void jsmethod_open(UZModuleContext fn){
		String string;
		Intent intent;
		// When "id" is absent, the else branch opens general settings; unmapped ids reach the same
		// screen through the default case.
		if(!fn.isNull("id")){
			string = Settings.ACTION_SETTINGS;
			int setid = fn.optInt("id");
			switch(setid){
				case 1:
					string = Settings.ACTION_SETTINGS;
					break;//系统设置
				case 2:
					// Id 2 needs a data URI ("package:" plus this app's package name from the base
					// context) to open this app's own details page, so it starts that intent
					// itself and returns before the shared launch below.
					startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + UZUtility.getBaseContext().getPackageName())));
					return;
				case 3:
					string = Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS;
					break;//应用
				case 4:
					string = Settings.ACTION_BLUETOOTH_SETTINGS;
					break;//蓝牙设置
				case 5:
					string = Settings.ACTION_DATE_SETTINGS;
					break;//系统时间设置
				case 6:
					string = Settings.ACTION_DEVICE_INFO_SETTINGS;
					break;//设备信息
				case 7:
					string = Settings.ACTION_DISPLAY_SETTINGS;
					break;//显示
				case 8:
					string = Settings.ACTION_INTERNAL_STORAGE_SETTINGS;
					break;//内部存储
				case 9:
					string = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
					break;//位置设置
				case 10:
					string = Settings.ACTION_SOUND_SETTINGS;
					break;//声音设置
				case 11:
					string = Settings.ACTION_WIFI_SETTINGS;
					break;//WiFi设置
				default:
					string = Settings.ACTION_SETTINGS;
					break;
			}
			intent = new Intent(string);
			startActivity(intent);
		}else{
			string = Settings.ACTION_SETTINGS;
			intent = new Intent(string);
			startActivity(intent);		}

	}

}
