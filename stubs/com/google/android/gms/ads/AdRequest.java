// Stand-in for Google Mobile Ads' AdRequest, written for this app: an empty ad request. No ad is
// ever served.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The error code InterstitialAd reports to onAdFailedToLoad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
