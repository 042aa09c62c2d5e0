// Stand-in for Google Mobile Ads' InterstitialAd (not served in any registry here): no ad is ever loaded.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoading() {
        return false;
    }

    /**
     * Always false, unlike the real SDK.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
