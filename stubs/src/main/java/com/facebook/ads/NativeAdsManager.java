// Stand-in for Facebook Audience Network's NativeAdsManager (com.facebook.ads.NativeAdsManager) and
// its Listener: the SDK is not served here. No network: loadAds reports onAdsLoaded through the
// listener on the main looper, whatever placement id the app gives (the empty one included).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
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
                listener.onAdsLoaded();
            }
        });
    }

    public interface Listener {

        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
