package com.dorrobex.vuieasechat.ui;

import com.dorrobex.vuieasechat.runtimepermissions.PermissionsManager;
import com.hyphenate.easeui.ui.EaseBaseActivity;

/**
 * Base activity of the call screens (CallActivity and its voice and video screens): hands the
 * user's answer to a permission request on to the PermissionsManager that asked.
 */
public class BaseActivity extends EaseBaseActivity {

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every result is passed on whatever its request code, after the base class has seen it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }
}
