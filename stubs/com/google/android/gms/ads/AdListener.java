// Stand-in for Google Mobile Ads' AdListener, written for this app: ad callbacks, all no-ops by
// default.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
