// Stand-in for Google Play services' Wearable DataClient, written for this app: only carries the
// OnDataChangedListener interface, which the in-process DataApi accepts as a DataListener.
package com.google.android.gms.wearable;

public final class DataClient {

    public interface OnDataChangedListener extends DataApi.DataListener {
    }

    private DataClient() {
    }
}
