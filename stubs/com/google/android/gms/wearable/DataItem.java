// Stand-in for Google Play services' Wearable DataItem, written for this app: a stored item of
// the in-process data layer, holding its path and a copy of the DataMap taken at put time.
// Read its contents with DataMapItem.fromDataItem(item).getDataMap().
package com.google.android.gms.wearable;

import android.net.Uri;

public final class DataItem {
    private final String path;
    private final DataMap dataMap;

    DataItem(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap = dataMap;
    }

    public String getPath() {
        return path;
    }

    /** wear://local followed by the path. */
    public Uri getUri() {
        return new Uri.Builder().scheme("wear").authority("local").path(path).build();
    }

    DataMap copyDataMap() {
        return dataMap.copy();
    }
}
