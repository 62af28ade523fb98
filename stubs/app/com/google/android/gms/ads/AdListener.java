/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): ad events.
 */
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
