// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads.AdListener): the SDK is
// not served here. Holds only the callbacks the app overrides; each does nothing by default.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }
}
