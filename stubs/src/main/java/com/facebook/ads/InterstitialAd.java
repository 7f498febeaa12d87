// Stand-in for Facebook Audience Network's InterstitialAd (com.facebook.ads.InterstitialAd): the
// SDK is not served here. No network and nothing drawn: loadAd reports onAdLoaded through the
// listener on the main looper, whatever placement id the app gives (the empty one included); show()
// of a loaded ad reports onInterstitialDisplayed, then onInterstitialDismissed; destroy() ends the
// callbacks.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener adListener;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        loaded = false;
        post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                adListener.onAdLoaded(InterstitialAd.this);
            }
        });
    }

    /** A loaded ad shows once; without one this does nothing. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        post(new Runnable() {
            @Override
            public void run() {
                adListener.onInterstitialDisplayed(InterstitialAd.this);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                adListener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** Runs the callback on the main looper unless destroyed or nobody listens. */
    private void post(final Runnable callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && adListener != null) {
                    callback.run();
                }
            }
        });
    }
}
