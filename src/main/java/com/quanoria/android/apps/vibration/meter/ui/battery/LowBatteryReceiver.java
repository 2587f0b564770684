/*
 * Stops the vibration service when a battery-low broadcast arrives. This happens only if the
 * stop-on-low-battery setting in local storage is on and the current activity, if any, is not at
 * least STARTED. The three fields must be set before onReceive runs; a null field that is read
 * ends in j_2.l and then throw null.
 */
package com.quanoria.android.apps.vibration.meter.ui.battery;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import com.quanoria.android.apps.lifecycle.manager.lib.android.LifecycleManager;

import service.VibrationServiceHelper;

import storage.LocalStorage;

import oh.j_2;

import receiver.Hilt_LowBatteryReceiver;

public final class LowBatteryReceiver extends Hilt_LowBatteryReceiver {

    public LifecycleManager lifecycleManager;

    public LocalStorage localStorage;

    public VibrationServiceHelper vibrationServiceHelper;

    @Override // receiver.Hilt_LowBatteryReceiver, android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        // The base class's onReceive runs before any field is read.
        super.onReceive(context, intent);
        j_2.f(context, "context");
        j_2.f(intent, "intent");
        boolean shouldStop = false;
        // Any other action leaves shouldStop false, so the method does nothing.
        if (j_2.a(intent.getAction(), "android.intent.action.BATTERY_LOW")) {
            LocalStorage localStorage = this.localStorage;
            if (localStorage == null) {
                j_2.l("localStorage");
                throw null;
            }
            if (true == localStorage.isStopOnLowBatteryEnabled()) {
                LifecycleManager lifecycleManager = this.lifecycleManager;
                if (lifecycleManager == null) {
                    j_2.l("lifecycleManager");
                    throw null;
                }
                n.j_2 currentActivity = lifecycleManager.getCurrentActivity();
                // Stop only while no activity is at least started
                shouldStop = true;
                // With no current activity the stop goes ahead.
                if (currentActivity != null) {
                    LifecycleRegistry lifecycleRegistry = currentActivity.d;
                    if (lifecycleRegistry != null) {
                        Lifecycle.State state = lifecycleRegistry.d;
                        // isAtLeast(STARTED) also holds for RESUMED, so a visible activity cancels
                        // the stop; a null registry or null state keeps it.
                        if (state != null && state.isAtLeast(Lifecycle.State.STARTED)) {
                            shouldStop = false;
                        }
                    }
                }
            }
        }
        if (shouldStop) {
            VibrationServiceHelper vibrationServiceHelper = this.vibrationServiceHelper;
            // Reached only when every condition above allowed the stop.
            if (vibrationServiceHelper != null) {
                vibrationServiceHelper.stop();
            } else {
                j_2.l("vibrationServiceHelper");
                throw null;
            }
        }
    }
}
