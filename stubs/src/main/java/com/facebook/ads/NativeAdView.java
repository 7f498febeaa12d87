// Stand-in for Facebook Audience Network's NativeAdView (com.facebook.ads.NativeAdView): the SDK is
// not served here. Only its view type, which the app passes to NativeAdScrollView.
package com.facebook.ads;

public class NativeAdView {

    private NativeAdView() {
    }

    public enum Type {
        HEIGHT_120
    }
}
