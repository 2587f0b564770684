// Stand-in for Google Play services' Wearable entry point, written for this app: exposes the
// in-process data layer (one DataApi per process) and the Api token for GoogleApiClient.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {
    public static final Api API = new Api("Wearable.API");

    public static final DataApi DataApi = new DataApi();

    private Wearable() {
    }
}
