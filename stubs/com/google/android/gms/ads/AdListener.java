// Stand-in for the ads SDK, which no registry here serves: there is no ad server, so no ad loads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
