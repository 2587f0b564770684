// Stand-in for Google Mobile Ads' AdView, written for this app: a banner view that never shows an
// ad and measures to 0 x 0.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Does nothing: no ad is ever loaded. */
    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always measures 0 by 0, while the Google Mobile Ads AdView measures to the size of its
        // ad.
        setMeasuredDimension(0, 0);
    }
}
