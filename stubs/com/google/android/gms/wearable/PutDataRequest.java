// Stand-in for Google Play services' Wearable PutDataRequest, written for this app: an immutable
// path plus DataMap snapshot passed to the in-process DataApi.putDataItem.
package com.google.android.gms.wearable;

public final class PutDataRequest {
    private final String path;
    private final DataMap dataMap;

    PutDataRequest(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap = dataMap;
    }

    public String getPath() {
        return path;
    }

    DataMap copyDataMap() {
        return dataMap.copy();
    }
}
