/*
 * Tracks whether the screen is off or usable from system screen broadcasts, and tells one listener
 * when that state flips. startListening registers a new receiver on the application context from
 * CoreUtil. stopListening unregisters it and resets the state to screen-on with no listener, so
 * setListener must be called again after each stop. Screen-on alone counts as usable only when the
 * keyguard is not restricting input; otherwise the user-present broadcast after unlock marks it
 * on.
 */
package com.zero.ta.common.impression;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.transsion.core.CoreUtil;

public class ScreenStateReceiver {

    private boolean screenOff;
    private ScreenStateListener listener;

    private boolean registered;

    private BroadcastReceiver receiver;

    protected void startListening() {
        // PollingMonitor.start calls stopListening before this, so only one receiver is held at a
        // time.
        registerScreenReceiver();
        registered = true;
    }

    protected void setListener(ScreenStateListener listener) {
        this.listener = listener;
    }

    /**
     * A repeated broadcast for the same state changes nothing, and no change is reported unless
     * listening is registered and a listener is set.
     */
    private void updateScreenState(boolean off) {
        if (screenOff != off) {
            screenOff = off;
            if (registered && listener != null) {
                listener.onScreenStateChanged(isScreenOn());
            }
        }
    }

    private boolean isScreenOn() {
        return !screenOff;
    }

    private void registerScreenReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                        updateScreenState(true);
                    } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                        //解锁
                        updateScreenState(false);
                    } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                        //亮屏
                        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                        // If the keyguard service is unavailable or input is restricted, screen-on
                        // leaves the state off until ACTION_USER_PRESENT arrives.
                        if (keyguardManager != null && !keyguardManager.inKeyguardRestrictedInputMode()) {
                            //无需解锁
                            updateScreenState(false);
                        }
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        CoreUtil.getContext().registerReceiver(receiver, filter);
    }

    protected void stopListening() {
        if (receiver != null) {
            CoreUtil.getContext().unregisterReceiver(receiver);
            receiver = null;
        }
        registered = false;
        // Starting the next listening period as screen-on means a later screen-off broadcast is
        // reported as a change.
        this.screenOff = false;
        this.listener = null;
    }

    /**
     * 屏幕变化监听
     */
    interface ScreenStateListener {
        /**
         * screenOn is true after unlock or after a screen-on without keyguard, and false after
         * screen-off.
         */
        void onScreenStateChanged(boolean screenOn);
    }
}
