package com.dorrobex.vuieasechat.runtimepermissions;

/**
 * Told the outcome of a permission request: onGranted once every requested permission is
 * granted, onDenied with the first permission refused.
 */
public abstract class PermissionsResultAction {

    /**
     * Also called at once when nothing is missing or the device is below API 23.
     */
    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
