// Stand-in for Google Play services' Wearable DataApi, written for this app: an in-process data
// layer. Every put is delivered to the listeners added at that moment, in a Runnable posted to
// the main Looper.
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DataApi {

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    private final List<DataListener> listeners = new CopyOnWriteArrayList<>();

    DataApi() {
    }

    /**
     * Posts to the main Looper one Runnable that gives each listener added at put time, and still
     * added at dispatch time, its own DataEventBuffer holding one TYPE_CHANGED event for this
     * item. The client is not consulted. Returns the item.
     */
    public DataItem putDataItem(GoogleApiClient client, PutDataRequest request) {
        // Every put notifies listeners here and the item comes back at once, while the Wearable
        // data layer returns a PendingResult and raises a change event only when the item's data
        // differs.
        final DataItem item = request;
        final List<DataListener> snapshot = new ArrayList<>(listeners);
        if (!snapshot.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (DataListener listener : snapshot) {
                        if (listeners.contains(listener)) {
                            listener.onDataChanged(new DataEventBuffer(Collections.singletonList(
                                    new DataEvent(DataEvent.TYPE_CHANGED, item))));
                        }
                    }
                }
            });
        }
        return item;
    }

    /** Adds the listener once; adding the same listener again has no effect. */
    public void addListener(GoogleApiClient client, DataListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(GoogleApiClient client, DataListener listener) {
        listeners.remove(listener);
    }
}
