// Stand-in for Google Play services' Wearable DataMapItem, written for this app: reads the
// DataMap carried by a DataItem of the in-process data layer.
package com.google.android.gms.wearable;

public final class DataMapItem {
    private final DataMap dataMap;

    private DataMapItem(DataMap dataMap) {
        this.dataMap = dataMap;
    }

    /** The returned map is a copy, so changing it does not change the stored item. */
    public static DataMapItem fromDataItem(DataItem item) {
        return new DataMapItem(item.copyDataMap());
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
