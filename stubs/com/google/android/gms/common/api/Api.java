// Stand-in for Google Play services' Api, written for this app: a marker naming an API that a
// GoogleApiClient can be asked to add.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Api[" + name + "]";
    }
}
