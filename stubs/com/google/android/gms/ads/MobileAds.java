// Stand-in for Google Mobile Ads' MobileAds entry point, written for this app: initialization does
// nothing and the rewarded video ad is an inert instance.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd() {
        };
    }
}
