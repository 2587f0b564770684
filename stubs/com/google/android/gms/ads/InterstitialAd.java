// Stand-in for Google Mobile Ads' InterstitialAd, written for this app: never loads or shows an
// ad. loadAd posts onAdFailedToLoad(ERROR_CODE_NO_FILL) to the main Looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Posts to the main Looper a call to the listener's onAdFailedToLoad(3, no fill); the listener
     * is read when the Runnable runs. onAdLoaded is never called.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        // Always false here, while in Google Mobile Ads it turns true once an ad has loaded.
        return false;
    }

    /** Does nothing: there is never an ad to show. */
    public void show() {
    }
}
