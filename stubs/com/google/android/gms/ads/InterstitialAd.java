// Stand-in for the ads SDK, which no registry here serves: there is no ad server, so no ad loads,
// isLoaded() answers false and the listener is never called. Like the SDK, loadAd() refuses an ad
// whose unit ID was not set.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null) {
            throw new IllegalStateException("loadAd needs the ad unit ID to be set first");
        }
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
