// Stand-in for Google Play services' GoogleApiClient, written for this app: a client of the
// in-process data layer. connect() never fails; it marks the client connected at once and posts
// the onConnected(null) callbacks to the main Looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final Set<Api> apis = new HashSet<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        /** The in-process layer is always available, so the API is always added. */
        public Builder addApiIfAvailable(Api api) {
            if (api != null) {
                apis.add(api);
            }
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            if (callbacks != null) {
                this.callbacks.add(callbacks);
            }
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            if (listener != null) {
                failedListeners.add(listener);
            }
            return this;
        }

        public GoogleApiClient build() {
            // Builds even when no API was added, while Play services' build throws
            // IllegalArgumentException in that case.
            return new GoogleApiClient(apis, callbacks, failedListeners);
        }
    }

    private final Set<Api> apis;
    private final List<ConnectionCallbacks> callbacks;
    // Kept for completeness; the in-process layer never fails to connect.
    private final List<OnConnectionFailedListener> failedListeners;
    private volatile boolean connected;

    private GoogleApiClient(Set<Api> apis, List<ConnectionCallbacks> callbacks,
                            List<OnConnectionFailedListener> failedListeners) {
        this.apis = new HashSet<>(apis);
        this.callbacks = new ArrayList<>(callbacks);
        this.failedListeners = new ArrayList<>(failedListeners);
    }

    /**
     * Marks the client connected immediately and posts one Runnable to the main Looper that calls
     * onConnected(null) on each callback, unless the client was disconnected in the meantime.
     * Does nothing if already connected.
     */
    public void connect() {
        if (connected) {
            return;
        }
        // Set before the callback runs, so isConnected is true at once, while in Play services it
        // stays false until onConnected.
        connected = true;
        final List<ConnectionCallbacks> snapshot = new ArrayList<>(callbacks);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    return;
                }
                for (ConnectionCallbacks c : snapshot) {
                    c.onConnected(null);
                }
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean hasApi(Api api) {
        return apis.contains(api);
    }
}
