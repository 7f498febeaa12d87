/*
 * Application object that prepares shared services at startup and holds one banner ad view and one
 * toast for the activities to reuse. onCreate stores a user-agent string, configures the image
 * loader and creates the toast in advance. The banner lives in adView, and its load state lives in
 * adLoaded. loadAd creates and requests the banner, getAdView hands it out detached from any
 * earlier parent, pauseAd and resumeAd act only once it has loaded, and destroyAd releases it.
 * refreshGallery and scanGalleryFile ask the media scanner to index a saved file.
 */
package com.teltator.rangers.megaforce.morpher.Activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.AppLinks;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.Logger;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends Application {
    /**
     * Single toast reused by showToast, so a new message replaces the current text instead of
     * queueing another toast.
     */
    Toast toast;
    public AdView adView;
    private String tag = getClass().getSimpleName();
    private ArrayList<Object> pendingObjects = new ArrayList<Object>();
    private int counter = 0;
    /**
     * Set true only by the listener's onAdLoaded, and reset to false by loadAd, by a failed load
     * and by destroyAd.
     */
    public boolean adLoaded = false;

    /**
     * Must run before the loader displays any image; onCreate calls it once at startup. Any
     * failure during setup is logged and swallowed, which leaves the loader uninitialised.
     */
    public void initImageLoader() {
        try {
            // The true flag prefers external storage for the cache directory when it is usable.
            File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext(), true);
            Logger.logMessage(tag, "cacheDir:" + cacheDir.getAbsolutePath());
            // Defaults for every display call: cache in memory and on disk, follow EXIF
            // orientation, decode to 32-bit ARGB and scale to the exact target size.
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .imageScaleType(ImageScaleType.EXACTLY).build();
            // Three loader threads, a weak-reference memory cache that the garbage collector may
            // clear, and a disk cache with no size limit in the directory chosen above.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    getApplicationContext())
                    .threadPoolSize(3)
                    .writeDebugLogs()
                    .memoryCache(new WeakMemoryCache()).diskCache(new UnlimitedDiskCache(cacheDir))
                    .defaultDisplayImageOptions(defaultOptions).build();
            ImageLoader.getInstance().init(config);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Posts the work to the UI thread because a Toast must be touched there, so callers on worker
     * threads can use this method too.
     */
    public void showToast(final Activity context, final String text) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // onCreate normally creates the toast already; this check covers the case
                    // where it is still null.
                    if (toast == null) {
                        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
                    }
                    toast.setText(text);
                    // Texts longer than 40 characters stay up longer: a 41-character message gets
                    // LENGTH_LONG, while a 40-character one gets LENGTH_SHORT.
                    toast.setDuration(text.length() > 40 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                    toast.show();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * Replaces adView with a new smart-banner view and starts loading it. The result arrives later
     * through the listener, so adLoaded is still false when this returns.
     */
    public void loadAd(final Context context) {
        try {
            adLoaded = false;
            adView = new AdView(context);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adView.setAdSize(AdSize.SMART_BANNER);
            AdRequest.Builder requestBuilder = new AdRequest.Builder();
            // The listed test devices receive test ads instead of live ones.
            AdRequest request = requestBuilder
                    .addTestDevice(AppLinks.TEST_DEVICE_1)
                    .addTestDevice(AppLinks.TEST_DEVICE_2)
                    .addTestDevice(AppLinks.TEST_DEVICE_3).build();
            adView.loadAd(request);
            AdListener adListener = new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    try {
                        // On failure the view is destroyed but the field still points to it, so
                        // hasAdView stays true. The saved reload_ad_view preference records that a
                        // new load is wanted.
                        adLoaded = false;
                        try {
                            if (adView != null) {
                                adView.destroy();
                            }
                            AppUtils.saveBooleanPreference(context, "reload_ad_view", true);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adLoaded = true;

                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }
            };
            adView.setAdListener(adListener);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Works like scanGalleryFile, but when the scan returns a content URI it also deletes that
     * entry through the content resolver and sends a media-mounted broadcast for the URI. Any
     * failure is only logged.
     */
    public void refreshGallery(File file) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{
                            file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Logger.logMessage(tag, "Gallery Refreshed Successfully");
                            try {
                                if (path != null) {
                                    Logger.logMessage(tag, "Gallery Refreshed path:" + path);
                                }
                                if (uri != null) {
                                    Logger.logMessage(tag, "Gallery Refreshed uri:" + uri);
                                    getApplicationContext().getContentResolver()
                                            .delete(uri, null, null);
                                    getApplicationContext().sendBroadcast(
                                            new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Returns the shared banner ready to be added to a layout. An Android view can have only one
     * parent, so an existing banner is first removed from its old container. If there is no
     * banner, loadAd starts one and that not-yet-loaded view is returned.
     */
    public AdView getAdView(final Context context) {
        if (adView != null) {
            Logger.logMessage(tag, "getAdView:!null");
            try {
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            Logger.logMessage(tag, "getAdView:null");
            loadAd(context);
        }
        return adView;
    }

    /**
     * Asks the media scanner to index the file so gallery apps can see it; the callback only logs
     * the path and URI.
     */
    public void scanGalleryFile(File file) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{
                            file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Logger.logMessage(tag, "Gallery Refreshed Successfully");
                            try {
                                if (uri != null) {
                                    Logger.logMessage(tag, "Gallery Refreshed uri:" + uri);
                                }
                                if (path != null) {
                                    Logger.logMessage(tag, "Gallery Refreshed path:" + path);
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public boolean hasAdView() {
        return (adView != null);
    }

    /**
     * Detaches the banner from its parent, destroys it and clears both adView and adLoaded, so the
     * next getAdView call builds a new one.
     */
    public void destroyAd(Context context) {
        try {
            Logger.logMessage(tag, "call:addDestory");
            if (adView != null) {
                try {
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
                adView.destroy();
            }
            adView = null;
            adLoaded = false;
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * True when a banner exists and has either finished loading or is still loading. False when
     * there is no banner, or when its load ended without success.
     */
    public boolean isAdLoading() {
        boolean adloading = false;
        if (adView != null && adLoaded) {
            adloading = true;
            Logger.logMessage(tag, "isAdloading:true");
        } else {
            if (adView != null && adView.isLoading()) {
                Logger.logMessage(tag, "isAdloading:true");
                adloading = true;
            } else {
                Logger.logMessage(tag, "isAdloading:false");
            }
        }
        return adloading;
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    /**
     * Both resume and pause skip a banner that has not loaded yet or has been released.
     */
    public void resumeAd() {
        if (adView != null && adLoaded) {
            adView.resume();
        }
    }

    public void pauseAd() {
        if (adView != null && adLoaded) {
            adView.pause();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        /** Global Context */
        AppUtils.setup(true, getApplicationContext());
        try {
            // The version suffix is added to the system http.agent value. For versionCode 12 and
            // versionName 1.4, the stored value ends in (12;1.4). The result is saved under
            // User_Agent for later reads.
            String userAgent = System.getProperty("http.agent");
            // Append the app's version so it can be identified
            PackageInfo pInfo = getApplicationContext().getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), 0);
            // Format: "(versionCode;versionName)"
            final String appVersionName = "(" + pInfo.versionCode + ";" + pInfo.versionName + ")";
            userAgent += appVersionName;
            AppUtils.saveStringPreference(getApplicationContext(), "User_Agent", userAgent);
            Logger.logMessage("onCreate", "http.agent:" + AppUtils.getStringPreference(getApplicationContext(), "User_Agent", ""));
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, no user agent is stored and startup continues.
            Logger.logException(e);
        }
        /** IMAGE LOADER */
        initImageLoader();
        /** TOAST */
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
    }
}
