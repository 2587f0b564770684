// Stand-in for Google Play services' WearableListenerService, written for this app: a plain
// Service that nothing binds to; the host calls onMessageReceived directly.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null here, where the library returns its listener binder.
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
