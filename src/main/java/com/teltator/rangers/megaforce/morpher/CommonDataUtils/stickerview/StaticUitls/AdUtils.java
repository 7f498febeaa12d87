package com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;

import com.google.android.gms.ads.AdView;
import com.teltator.rangers.megaforce.morpher.Activity.MyApplication;

/**
 * The screens' way to MyApplication's cached banner: each call goes to the application's method
 * of the same name.
 */
public class AdUtils {

    private static MyApplication app(Context context) {
        return (MyApplication) context.getApplicationContext();
    }

    public static void loadAd(Context context) {
        app(context).loadAd(context);
    }

    public static AdView getAdView(Context context) {
        return app(context).getAdView(context);
    }

    public static boolean isAdLoaded(Context context) {
        return app(context).isAdLoaded();
    }

    /** True while the application holds a banner view, loaded or not. */
    public static boolean isAdInitialized(Context context) {
        return app(context).hasAdView();
    }

    public static void pauseAd(Context context) {
        app(context).pauseAd();
    }

    public static void resumeAd(Context context) {
        app(context).resumeAd();
    }

    public static void destroyAd(Context context) {
        app(context).destroyAd(context);
    }
}
