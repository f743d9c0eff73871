package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's listener (ad services are not rebuilt): every callback is empty.
 */
public abstract class AdListener {

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
