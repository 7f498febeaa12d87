// Stand-in for Facebook Audience Network's NativeAdsManager (com.facebook.ads.NativeAdsManager) and
// its Listener: the SDK is not served here. No network: loadAds reports onAdsLoaded through the
// listener on the main looper, or onAdError when the placement id is empty.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
        this.placementId = placementId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds(NativeAd.MediaCacheFlag cacheFlag) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (placementId != null && placementId.length() > 0) {
                    listener.onAdsLoaded();
                } else {
                    listener.onAdError(new AdError("No placement id"));
                }
            }
        });
    }

    public interface Listener {

        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
