// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads.InterstitialAd): the
// SDK is not served here. No network and nothing drawn: loadAd reports onAdLoaded through the
// listener on the main looper, or onAdFailedToLoad when the ad unit id is empty; show() of a loaded
// ad reports onAdOpened, then onAdClosed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** The listener set when a callback is delivered is the one told. */
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        loaded = false;
        final boolean hasUnit = adUnitId != null && adUnitId.length() > 0;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = hasUnit;
                if (adListener == null) {
                    return;
                }
                if (hasUnit) {
                    adListener.onAdLoaded();
                } else {
                    // 1: invalid request
                    adListener.onAdFailedToLoad(1);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    /** A loaded ad shows once; without one this does nothing. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdOpened();
                }
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
    }
}
