// Stand-in for Google Play services' Wearable DataItem, written for this app: a stored item of
// the in-process data layer, holding its path and a copy of the DataMap taken at put time.
// Read its contents with DataMapItem.fromDataItem(item).getDataMap().
package com.google.android.gms.wearable;

/**
 * A class that gives a path, where the library's DataItem is an interface that gives a Uri.
 */
public class DataItem {
    private final String path;
    private final DataMap dataMap;

    DataItem(String path, DataMap dataMap) {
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
