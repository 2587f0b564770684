// Stand-in for Google Play services' Wearable PutDataRequest, written for this app: an immutable
// path plus DataMap snapshot passed to the in-process DataApi.putDataItem, which delivers it as
// the DataItem itself.
package com.google.android.gms.wearable;

public final class PutDataRequest extends DataItem {
    PutDataRequest(String path, DataMap dataMap) {
        super(path, dataMap);
    }
}
