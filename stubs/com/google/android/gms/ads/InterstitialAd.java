// Stand-in for Google Mobile Ads' interstitial. Nothing in this app creates one.
package com.google.android.gms.ads;

public class InterstitialAd {
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
