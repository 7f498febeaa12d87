// Stand-in for Google Mobile Ads' banner AdView (com.google.android.gms.ads.AdView): the SDK is not
// served here. No network: the banner is an empty view; loadAd reports onAdLoaded through the
// listener on the main looper, or onAdFailedToLoad when the ad unit id is empty; destroy() ends
// the callbacks.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean loading;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The listener set when the result is delivered is the one told. */
    public void loadAd(AdRequest request) {
        loading = true;
        final boolean hasUnit = adUnitId != null && adUnitId.length() > 0;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                loading = false;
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

    public boolean isLoading() {
        return loading;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        loading = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** Empty: takes no room in its container. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
