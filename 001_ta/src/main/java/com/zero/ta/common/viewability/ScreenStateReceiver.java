/*
 * Tracks screen on and off from system broadcasts and tells one listener when the state flips.
 * start registers a new BroadcastReceiver on the app context and enables notifications.
 * unregisterReceiver removes it and resets the state and the listener, so setListener must be
 * called again before the next start. The screen counts as on after USER_PRESENT, or after
 * SCREEN_ON when the keyguard is not restricting input.
 */
package com.zero.ta.common.viewability;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.transsion.core.CoreUtil;

/**
 * {@hide }
 * Screen state change listener
 */

public class ScreenStateReceiver {

	private boolean screenOff; //dead screen or not.
	private boolean started;
	private StateListener listener;
	private BroadcastReceiver receiver;

	protected void start() {
		// Pair each start with unregisterReceiver: the field holds only the newest receiver, and
		// only that one gets unregistered.
		registerReceiver();
		started = true;
	}

	protected void setListener(StateListener listener) {
		this.listener = listener;
	}

	private void updateScreenState(boolean newScreenOff) {
		// Repeated states are dropped. For example, SCREEN_ON while locked changes nothing, and
		// the later USER_PRESENT reports the screen as on.
		if (screenOff != newScreenOff) {
			screenOff = newScreenOff;
			if (started && listener != null) {
				listener.onScreenStateChanged(isScreenOn());
			}
		}
	}

	private boolean isScreenOn() {
		return !screenOff;
	}

	private void registerReceiver() {
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null) {
					if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
						updateScreenState(true);
					} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
						updateScreenState(false);
					} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
						KeyguardManager km = (KeyguardManager)
								context.getSystemService(Context.KEYGUARD_SERVICE);
						// While the keyguard restricts input, SCREEN_ON is ignored, so a locked
						// screen stays off until the user unlocks it.
						if (km != null && !km.inKeyguardRestrictedInputMode()) {
							updateScreenState(false);
						}
					}
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_USER_PRESENT);
		CoreUtil.getContext().registerReceiver(receiver, intentFilter);
	}

	protected void unregisterReceiver() {
		if (receiver != null) {
			CoreUtil.getContext().unregisterReceiver(receiver);
			receiver = null;
		}
		started = false;
		// The state resets to on, so the first SCREEN_OFF after the next start is seen as a change
		// and reported.
		screenOff = false;
		listener = null;
	}

	interface StateListener {
		void onScreenStateChanged(boolean isScreenOn);
	}
}
