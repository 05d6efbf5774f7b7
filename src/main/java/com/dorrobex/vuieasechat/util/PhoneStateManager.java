/*
 * A single shared instance, built on the application context, passes TelephonyManager call-state
 * changes to a list of callbacks. addStateCallback registers the one shared listener when the list
 * goes from empty to one entry. removeStateCallback unregisters it when the last entry leaves.
 * Each add should therefore be paired with a remove of the same callback.
 */
package com.dorrobex.vuieasechat.util;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the phone's own (cellular) call state through TelephonyManager and passes each change
 * to the callbacks added. The phone is listened to only while at least one callback is added.
 */
public class PhoneStateManager {

    public interface PhoneStateCallback {
        void onCallStateChanged(int state, String number);
    }

    private static PhoneStateManager instance;

    private final Context context;
    private final TelephonyManager telephonyManager;
    /**
     * Copy-on-write, so the listener's loop walks a snapshot and is not disturbed by callbacks
     * added or removed during a dispatch.
     */
    private final List<PhoneStateCallback> callbacks = new CopyOnWriteArrayList<PhoneStateCallback>();
    private final PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String number) {
            for (PhoneStateCallback callback : callbacks) {
                callback.onCallStateChanged(state, number);
            }
        }
    };

    private PhoneStateManager(Context context) {
        this.context = context;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static synchronized PhoneStateManager get(Context context) {
        // Compares with the application context, so contexts from different activities of one app
        // get the same instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PhoneStateManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void addStateCallback(PhoneStateCallback callback) {
        if (callback == null || callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
        // A size of 1 means the list was empty before this add, because null and duplicates return
        // early. The listener is registered once per change from empty to non-empty.
        if (callbacks.size() == 1) {
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    public synchronized void removeStateCallback(PhoneStateCallback callback) {
        // remove returns false for a callback never added, so an unknown or null callback never
        // unregisters the listener.
        if (callbacks.remove(callback) && callbacks.isEmpty()) {
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        }
    }
}
