// Stand-in for Facebook Audience Network's NativeAdScrollView (com.facebook.ads.NativeAdScrollView):
// the SDK is not served here. The stand-in native ads hold nothing to show: an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdScrollView extends View {

    public NativeAdScrollView(Context context, NativeAdsManager manager, NativeAdView.Type type) {
        super(context);
    }

    /** Empty: takes no room in its container. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
