/*
 * Keeps one process-wide permission request state on a single instance.
 * requestAllManifestPermissionsIfNecessary collects the manifest's permissions not yet granted,
 * records them with the caller's action, and asks the system. The activity's result callback must
 * then forward the answer to notifyPermissionsChange, which removes each answered permission. Once
 * all pending permissions are answered, or any is refused, it runs and forgets every waiting
 * action. Both methods are synchronized on that instance, so the two pending lists change under
 * one lock.
 */
package com.dorrobex.vuieasechat.runtimepermissions;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the user for the permissions the manifest declares and that are not yet granted.
 * The outcome is told to the action once the answer is known: see {@link #notifyPermissionsChange}.
 */
public class PermissionsManager {

    /**
     * notifyPermissionsChange never checks this code, so every result forwarded to it is counted.
     */
    private static final int REQUEST_CODE = 1;
    private static final PermissionsManager instance = new PermissionsManager();

    /**
     * Permissions asked for and not yet answered, across overlapping requests; the check at the
     * add keeps each name once.
     */
    private final List<String> pendingPermissions = new ArrayList<String>();
    private final List<PermissionsResultAction> pendingActions = new ArrayList<PermissionsResultAction>();

    private PermissionsManager() {}

    public static PermissionsManager getInstance() {
        return instance;
    }

    public synchronized void requestAllManifestPermissionsIfNecessary(Activity activity, PermissionsResultAction action) {
        List<String> missing = new ArrayList<String>();
        try {
            // When the package lookup fails, missing stays empty and the action is told onGranted
            // at once.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Below API 23 permissions are granted at install, so the action is treated as granted
        // even if some check did not pass.
        if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (action != null) {
                action.onGranted();
            }
            return;
        }
        if (action != null) {
            // A null action still triggers the system request; nobody is told the outcome.
            pendingActions.add(action);
        }
        for (String permission : missing) {
            if (!pendingPermissions.contains(permission)) {
                pendingPermissions.add(permission);
            }
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
    }

    /**
     * Passes the user's answer (an activity's onRequestPermissionsResult) to the waiting actions.
     */
    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        String denied = null;
        // The loop is bounded by the shorter array, so a length mismatch drops the extra entries.
        for (int i = 0; i < permissions.length && i < results.length; i++) {
            pendingPermissions.remove(permissions[i]);
            // Only the first refusal is kept; for example, if both camera and microphone are
            // refused, onDenied gets the camera permission.
            if (denied == null && results[i] != PackageManager.PERMISSION_GRANTED) {
                denied = permissions[i];
            }
        }
        // Everything answered here was granted, but permissions from another request are still
        // pending, so the actions wait for that answer.
        if (denied == null && !pendingPermissions.isEmpty()) {
            return;
        }
        // The actions are copied and both lists cleared before any callback runs, so an action
        // that starts a new request fills fresh lists instead of the ones being iterated.
        List<PermissionsResultAction> actions = new ArrayList<PermissionsResultAction>(pendingActions);
        pendingActions.clear();
        pendingPermissions.clear();
        for (PermissionsResultAction action : actions) {
            if (denied == null) {
                action.onGranted();
            } else {
                action.onDenied(denied);
            }
        }
    }
}
