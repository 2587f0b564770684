// Stand-in for Google Mobile Ads' RewardedVideoAd, written for this app: the app only keeps a
// reference, so the interface is empty.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAd {
}
