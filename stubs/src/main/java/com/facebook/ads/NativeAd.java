// Stand-in for Facebook Audience Network's NativeAd (com.facebook.ads.NativeAd): the SDK is not
// served here. Only its media cache flag, which the app passes to NativeAdsManager.loadAds.
package com.facebook.ads;

public class NativeAd {

    private NativeAd() {
    }

    public enum MediaCacheFlag {
        ALL
    }
}
