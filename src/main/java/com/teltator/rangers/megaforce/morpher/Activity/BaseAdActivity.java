/*
 * Base activity that subclasses extend to get banner ads, interstitial ads, a progress indicator
 * and storage-permission helpers. Banners run from setupAdContainer through delayedAdLoader into
 * refreshAd and loadAdView. That path either attaches the view supplied by AdUtils or builds a
 * Google or Facebook banner; when a retry load fails, its listener falls back once to the other
 * network. Every scheduled step runs on one Handler, and its three Runnables are removed together
 * in hideAdView, clearAds and onDestroy. Interstitials come either from a static preloaded
 * instance used by startActivityWithAd or from a per-activity instance loaded on demand behind a
 * progress dialog. setupAdContainer looks views up with findViewById, so it must be called after
 * the layout is set.
 */
package com.teltator.rangers.megaforce.morpher.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.AdUtils;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.AppLinks;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.permission.PermissionHelper;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.progressview.ProgressLoader;
import com.teltator.rangers.megaforce.morpher.R;

public class BaseAdActivity extends AppCompatActivity {

    /**
     * Resolved on first need by setupAdContainer or the banner loaders, and never reassigned
     * afterwards. Every use is null-checked because findViewById returns null when the current
     * layout lacks the id.
     */
    protected LinearLayout adContainer;
    /**
     * Created on the first show and set back to null on dismiss, so the next show builds a fresh
     * dialog that reads the current preference values.
     */
    private ProgressDialog progressDialog;
    public String logTag = "LocalBaseActivity";
    public PermissionHelper permissionHelper = new PermissionHelper();
    /**
     * The no-argument Handler binds to the looper of the constructing thread, normally the main
     * thread. It runs delayedAdLoader, refreshRunnable and rotateRunnable, which change view
     * visibility.
     */
    public Handler handler = new Handler();
    protected InterstitialAd interstitialAd;
    /**
     * Static, so one preloaded ad is shared by every instance of every subclass: a preload
     * requested on one screen can be shown from another.
     */
    private static InterstitialAd preloadedInterstitialAd;
    ProgressLoader progressView;
    private AdView googleBannerAd;
    private com.facebook.ads.AdView facebookBannerAd;

    /**
     * True only while a banner load started with isRetry is in flight. Each failure listener
     * clears it before loading the other network with isRetry false, so a failed fallback ends the
     * chain instead of bouncing back.
     */
    private boolean retryPending = false;
    /**
     * On failure, destroys the Google banner and falls back to Facebook when retryPending is set.
     * On success, sets adLoaded, which stops loadAdView from reloading.
     */
    private AdListener googleBannerListener = new AdListener() {
        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            try {
                adLoaded = false;
                if (googleBannerAd != null) {
                    googleBannerAd.destroy();
                    googleBannerAd = null;
                }
                Logger.logMessage("LocalBaseActivity", "isRetry: " + retryPending);
                // Example: loadGoogleBannerAd(true) fails, the flag is cleared and
                // loadFacebookBannerAd(false) runs. If that also fails, its listener sees false
                // and stops.
                if (retryPending) {
                    retryPending = false;
                    loadFacebookBannerAd(false);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            try {
                adLoaded = true;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    /**
     * Mirrors googleBannerListener for the Facebook banner; a failed retry falls back to a Google
     * banner loaded with isRetry false.
     */
    com.facebook.ads.AdListener facebookBannerListener = new com.facebook.ads.AdListener() {
        @Override
        public void onAdClicked(com.facebook.ads.Ad ad) {

        }

        @Override
        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
            try {
                adLoaded = false;
                if (facebookBannerAd != null) {
                    facebookBannerAd.destroy();
                    facebookBannerAd = null;
                }
                if (retryPending) {
                    retryPending = false;
                    loadGoogleBannerAd(false);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad) {
            try {
                adLoaded = true;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onLoggingImpression(com.facebook.ads.Ad ad) {

        }
    };

    /**
     * Starts intent for a result from the given activity, sometimes after a preloaded
     * interstitial. On every path except a shown ad, the target starts at once; after a shown ad,
     * it starts from onAdClosed. A null intent only skips the launch, and the counting and
     * preloading still happen. Exceptions are logged and swallowed, so a failure before
     * startActivityForResult leaves the target unopened.
     */
    public void startActivityWithAd(final Activity activity, final Intent intent, final int requestCode) {
        try {
            // When show_progress is true, every ad check is bypassed and the target opens
            // directly.
            if (AppUtils.getBoolean(getActivityContext(), "show_progress", false)) {
                if (intent != null) {
                    activity.startActivityForResult(intent, requestCode);
                }
            } else {
                if (AppUtils.isAdsEnabled(getActivityContext())) {
                    if (!AppUtils.isAdFree(getActivityContext()) && !AppUtils.isAdSuppressed(getActivityContext()) && AppUtils.isNetworkAvailable(getActivityContext())) {
                        // A direct_position of 0 (default 5) opens the target directly. In that
                        // mode maybeShowInterstitial is the path that shows interstitials, and
                        // preloadInterstitialIfNeeded does nothing.
                        if (AppUtils.getInt(getActivityContext(), "direct_position", 5) == 0) {
                            if (intent != null) {
                                activity.startActivityForResult(intent, requestCode);
                            }
                        } else {
                            // The start count is increased on every call that reaches here and is
                            // reset only when a ready ad is shown. When canShowStartAd passes but
                            // no ad is ready, the count is left as it is.
                            AppUtils.increaseStartCount(getActivityContext());
                            if (AppUtils.canShowStartAd(getActivityContext())) {
                                if (preloadedInterstitialAd != null && preloadedInterstitialAd.isLoaded()) {
                                    Logger.logMessage(logTag, "interstitialAd Already Loaded");
                                    AppUtils.resetStartCount(getActivityContext());
                                    // When a ready ad is used, the target is started from the
                                    // replacement listener's onAdClosed() callback rather than here, and a
                                    // new preload is requested at that point.
                                    preloadedInterstitialAd.show();
                                    // This listener replaces the one set in preloadInterstitialAd.
                                    // The preload it triggers on close assigns a new instance to
                                    // the static field.
                                    preloadedInterstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            preloadInterstitialAd();
                                            if (intent != null) {
                                                activity.startActivityForResult(intent, requestCode);
                                            }
                                        }
                                    });
                                } else if (intent != null) {
                                    // A start ad is due but none is ready, so the target opens
                                    // directly without requesting a preload here.
                                    activity.startActivityForResult(intent, requestCode);
                                }
                            } else {
                                // When no start ad is due, a new preload is requested if none
                                // exists or if the current one returns false from both isLoaded() and
                                // isLoading(); otherwise the existing one is kept.
                                if (preloadedInterstitialAd != null && (!preloadedInterstitialAd.isLoaded() && !preloadedInterstitialAd.isLoading())) {
                                    preloadInterstitialAd();
                                } else if (preloadedInterstitialAd == null) {
                                    preloadInterstitialAd();
                                }
                                if (intent != null) {
                                    activity.startActivityForResult(intent, requestCode);
                                }
                            }
                        }
                    } else {
                        if (intent != null) {
                            activity.startActivityForResult(intent, requestCode);
                        }
                    }
                } else {
                    if (intent != null) {
                        activity.startActivityForResult(intent, requestCode);
                    }
                }

            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Clears adLoaded, records isRetry in retryPending, builds a new AdView and makes it the
     * container's only child. A retry uses the fixed BANNER size and a first attempt uses
     * SMART_BANNER. The view is attached before the load finishes, so the container becomes
     * visible while the ad is still loading.
     */
    private void loadGoogleBannerAd(boolean isRetry) {
        Logger.logMessage(logTag, "loadGoogleBannerAdd Call");
        adLoaded = false;
        retryPending = isRetry;
        // loadAdView only calls this with a non-null container, so this lookup of R.id.adLayout
        // runs only when a failure listener or direct caller reaches here first.
        if (adContainer == null) {
            adContainer = findViewById(R.id.adLayout);
            try {
                int sdk = Build.VERSION.SDK_INT;
                boolean hasNexusBug = false;
                // Matches API 21 exactly, unlike the >= check in setupAdContainer. Example: API 23
                // on a model without "nexus" in its name keeps the hardware layer here.
                if (sdk == Build.VERSION_CODES.LOLLIPOP) {
                    hasNexusBug = true;
                }
                String deviceName = Build.MODEL;
                if (deviceName.toLowerCase().contains("nexus")) {
                    hasNexusBug = true;
                }
                if (hasNexusBug) {
                    // Software layer on Lollipop and Nexus devices
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        googleBannerAd = new AdView(getActivityContext());
        googleBannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        if (isRetry) {
            googleBannerAd.setAdSize(AdSize.BANNER);
        } else {
            googleBannerAd.setAdSize(AdSize.SMART_BANNER);
        }
        // The listener is set before loadAd, so an early failure still reaches the fallback logic.
        googleBannerAd.setAdListener(googleBannerListener);
        googleBannerAd.loadAd(new AdRequest.Builder().build());
        // With no container in the layout, the banner still loads but is never attached.
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(googleBannerAd);
            if (adContainer.getVisibility() == View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same flow as loadGoogleBannerAd for a Facebook banner. It is public, so a subclass call can
     * reach the container lookup below.
     */
    public void loadFacebookBannerAd(boolean isRetry) {
        Logger.logMessage(logTag, "loadFacebookBannerAdd Call");
        adLoaded = false;
        retryPending = isRetry;
        if (adContainer == null) {
            adContainer = findViewById(R.id.adLayout);
            try {
                int sdk = Build.VERSION.SDK_INT;
                boolean hasNexusBug = false;
                if (sdk == Build.VERSION_CODES.LOLLIPOP) {
                    hasNexusBug = true;
                }
                String deviceName = Build.MODEL;
                if (deviceName.toLowerCase().contains("nexus")) {
                    hasNexusBug = true;
                }
                if (hasNexusBug) {
                    // Software layer on Lollipop and Nexus devices
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        Logger.logMessage("LocalBaseActivity", "isRetry: " + isRetry);
        if (isRetry) {
            facebookBannerAd = new com.facebook.ads.AdView(getActivityContext(), "", (isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_50 : com.facebook.ads.AdSize.BANNER_HEIGHT_50));
        } else {
            facebookBannerAd = new com.facebook.ads.AdView(getActivityContext(), "", (isTablet ? com.facebook.ads.AdSize.BANNER_HEIGHT_50 : com.facebook.ads.AdSize.BANNER_HEIGHT_50));
        }
        // The listener is attached before loadAd, so the failure fallback and the adLoaded update
        // are not missed.
        facebookBannerAd.setAdListener(facebookBannerListener);
        facebookBannerAd.loadAd();
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(facebookBannerAd);
            if (adContainer.getVisibility() == View.GONE) {
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows a dialog only when the show_progress preference is true; otherwise the call does
     * nothing, even when asked to show. A dialog that exists but is not showing is left alone on
     * hide. With rotate_data true the dialog cannot be cancelled by the user.
     */
    private void showProgressDialog(boolean show) {
        if (show) {
            try {
                if (AppUtils.getBoolean(getActivityContext(), "show_progress", false)) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(AppUtils.getDialogContext(getActivityContext()));
                        progressDialog.setMessage(getString(R.string.please_wait));
                        progressDialog.setTitle("");
                        progressDialog.setIndeterminate(true);
                        if (AppUtils.getBoolean(getActivityContext(), "rotate_data", false)) {
                            progressDialog.setCancelable(false);
                        } else {
                            progressDialog.setCancelable(true);
                        }
                    }
                    progressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests only the write permission when a rationale is due for it, which is checked first,
     * or else only the read permission when a rationale is due for that. With no rationale, the
     * first call (firstTimePermission defaults to true) requests both. Every later call opens
     * PermissionHelper's dialog instead. Results arrive in onRequestPermissionsResult with
     * permissionId as the request code.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestStoragePermissions(int permissionId) {
        boolean firstTime = AppUtils.getBoolean(getActivityContext(), "firstTimePermission", true);
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivityContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivityContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionId);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivityContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivityContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionId);
        } else if (firstTime) {
            // The flag is saved before the request, so the two-permission request is made once
            // even if the user dismisses it.
            AppUtils.saveBooleanPreference(getActivityContext(), "firstTimePermission", false);
            ActivityCompat.requestPermissions(getActivityContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, permissionId);
        } else {
            permissionHelper.showPermissionDialog(getActivityContext());
        }
    }

    /**
     * Reuses one ProgressLoader and recolours it on each show. A malformed APP_COLOR_THEME value
     * makes Color.parseColor throw IllegalArgumentException, which is logged, and run() is then
     * skipped, so nothing appears.
     */
    public void toggleProgressView(boolean showProgress) {
        try {
            if (showProgress) {
                if (progressView == null) {
                    progressView = new ProgressLoader(getActivityContext());
                }
                int themeColor = Color.parseColor(AppUtils.getStringPreference(getActivityContext(), "APP_COLOR_THEME", "#424242"));
                progressView.setColor(themeColor);
                progressView.run();
            } else {
                if (progressView != null) {
                    progressView.hide();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Below API 23 this returns true, because permissions are granted at install time. From API 23
     * on, both permissions must be granted; write is checked first, and either one missing gives
     * false.
     */
    public boolean hasStoragePermissions() {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivityContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            } else if (ContextCompat.checkSelfPermission(getActivityContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        return granted;
    }

    /**
     * Returns this activity; every AppUtils and AdUtils call in the class receives it as the
     * context.
     */
    public FragmentActivity getActivityContext() {
        return this;
    }

    /**
     * Posted by setupAdContainer with a 1500 ms delay. It checks the network again at run time
     * because connectivity may change during the delay.
     */
    protected Runnable delayedAdLoader = new Runnable() {
        @Override
        public void run() {
            if (AppUtils.isNetworkAvailable(getActivityContext())) {
                refreshAd();
            }
        }
    };
    /**
     * Reposted by refreshAd every 1500 ms while AdUtils reports no loaded ad, polling until one is
     * ready.
     */
    protected Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshAd();
        }
    };
    /**
     * Written by both banner listeners and by refreshAd. rotateAd acts only when it is true, and
     * in reload mode loadAdView requests a new banner when it is false.
     */
    protected boolean adLoaded = false;
    protected boolean rotateAdShown = true;
    protected boolean rotateEnabled = false;
    /**
     * With rotation disabled, each run toggles rotateAdShown. Example: rotateAd sets it false and
     * posts; the first run hides the container and reposts after 3000 ms; the second run shows it
     * again and stops. With rotation enabled, a run only makes the container visible and never
     * reposts.
     */
    protected Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            if (rotateEnabled) {
                rotateAdShown = false;
                if (adContainer != null && adContainer.getVisibility() == View.GONE) {
                    adContainer.setVisibility(View.VISIBLE);
                }
            } else {
                if (!rotateAdShown) {
                    rotateAdShown = true;
                    if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
                        adContainer.setVisibility(View.GONE);
                    }
                    handler.postDelayed(rotateRunnable, 3000L);
                } else {
                    rotateAdShown = false;
                    if (adContainer != null && adContainer.getVisibility() == View.GONE) {
                        adContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    protected void setRotateEnabled(boolean value) {
        rotateEnabled = value;
    }

    /**
     * Removing delayedAdLoader before posting keeps repeated calls from stacking loads. When the
     * AppUtils checks fail, clearAds hides and empties the container instead. A later call with a
     * different resId keeps the container found first, because the lookup runs only while
     * adContainer is null.
     */
    public void setupAdContainer(int resId) {
        setRotateEnabled(AppUtils.getBoolean(getActivityContext(), "rotate_data", false));
        if (adContainer == null) {
            adContainer = findViewById(resId);
            try {
                int sdk = Build.VERSION.SDK_INT;
                boolean hasNexusBug = false;
                // Unlike the banner loaders, which match API 21 only, this applies to every device
                // from API 21 on. Example: API 29 gets the software layer here.
                if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                    hasNexusBug = true;
                }
                String deviceName = Build.MODEL;
                if (deviceName.toLowerCase().contains("nexus")) {
                    hasNexusBug = true;
                }
                if (hasNexusBug) {
                    // Software layer from Lollipop on and on Nexus devices
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        try {
            if (AppUtils.isAdsEnabled(getActivityContext())) {
                if (!AppUtils.isAdFree(getActivityContext()) && !AppUtils.isAdSuppressed(getActivityContext()) && AppUtils.isNetworkAvailable(getActivityContext())) {
                    handler.removeCallbacks(delayedAdLoader);
                    handler.postDelayed(delayedAdLoader, 1500L);
                } else {
                    clearAds();
                }
            } else {
                clearAds();
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Cancels all scheduled ad work first. The container is emptied only when reload_ad_view is
     * false: isPermanent uses GONE, which frees the layout space, and otherwise INVISIBLE keeps
     * the space. In reload mode the current banner stays on screen but is no longer refreshed or
     * rotated.
     */
    public void hideAdView(boolean isPermanent) {
        try {
            handler.removeCallbacks(delayedAdLoader);
            handler.removeCallbacks(refreshRunnable);
            handler.removeCallbacks(rotateRunnable);
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            if (!AppUtils.getBoolean(getActivityContext(), "reload_ad_view", false)) {
                if (adContainer != null) {
                    adContainer.removeAllViews();
                    if (isPermanent) {
                        if (adContainer.getVisibility() == View.VISIBLE) {
                            adContainer.setVisibility(View.GONE);
                        }
                    } else {
                        if (adContainer.getVisibility() == View.VISIBLE) {
                            adContainer.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Does nothing without a network or a container. In reload mode, provider 1 loads Google,
     * provider 2 loads Facebook and any other value loads Google. Each load is a retry, so one
     * failure falls back to the other network. Otherwise the container's content is replaced with
     * the view returned by AdUtils.getAdView.
     */
    protected void loadAdView() {
        if (AppUtils.isNetworkAvailable(getActivityContext()) && adContainer != null) {
            try {
                if (AppUtils.getBoolean(getActivityContext(), "reload_ad_view", false)) {
                    if (googleBannerAd == null || !adLoaded) {
                        if (AppUtils.getAdProvider(getApplicationContext()) == 1) {
                            loadGoogleBannerAd(true);
                        } else if (AppUtils.getAdProvider(getApplicationContext()) == 2) {
                            loadFacebookBannerAd(true);
                        } else {
                            loadGoogleBannerAd(true);
                        }
                    }
                } else {
                    Logger.logMessage(logTag, "AddUtils.getAdView Call");
                    adContainer.removeAllViews();
                    adContainer.setVisibility(View.VISIBLE);
                    // If the returned view still has a parent, addView throws
                    // IllegalStateException. The exception is logged, leaving the container empty
                    // but visible.
                    adContainer.addView(AdUtils.getAdView(getActivityContext()));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * In reload mode this goes straight to loadAdView. Otherwise a ready AdUtils ad is attached
     * and rotateRunnable is scheduled for 3000 ms; with no ready ad, the container is hidden,
     * AdUtils.loadAd is called again and a recheck is posted. Example: an ad ready after 4 s is
     * attached at the 4.5 s poll, after loadAd has been called at 0, 1.5 and 3 s. With no network,
     * nothing is rescheduled and polling stops.
     */
    protected void refreshAd() {
        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            // Removed first so that at most one refreshRunnable is pending, even when refreshAd is
            // called from several places.
            handler.removeCallbacks(refreshRunnable);
            if (AppUtils.getBoolean(getActivityContext(), "reload_ad_view", false)) {
                loadAdView();
            } else {
                if (AdUtils.isAdLoaded(getActivityContext())) {
                    loadAdView();
                    adLoaded = true;
                    handler.removeCallbacks(rotateRunnable);
                    handler.postDelayed(rotateRunnable, 3000L);
                } else {
                    adLoaded = false;
                    if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
                        adContainer.setVisibility(View.GONE);
                    }
                    AdUtils.loadAd(getActivityContext());
                    handler.postDelayed(refreshRunnable, 1500L);
                }
            }
        }
    }

    /**
     * Removes the runnables before destroying the banners, so no queued callback touches destroyed
     * views or keeps the activity referenced after it ends. super.onDestroy runs last.
     */
    @Override
    protected void onDestroy() {
        try {
            handler.removeCallbacks(delayedAdLoader);
            handler.removeCallbacks(refreshRunnable);
            handler.removeCallbacks(rotateRunnable);
            if (googleBannerAd != null) {
                googleBannerAd.destroy();
                googleBannerAd = null;
            }
            if (facebookBannerAd != null) {
                facebookBannerAd.destroy();
                facebookBannerAd = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }

    /**
     * The shared AdUtils ad is paused only when it is both initialized and loaded. The Google
     * banner is paused before super.onPause.
     */
    @Override
    protected void onPause() {
        try {
            if (AdUtils.isAdInitialized(getActivityContext())) {
                if (AdUtils.isAdLoaded(getActivityContext())) {
                    AdUtils.pauseAd(getActivityContext());
                }
            }
            if (googleBannerAd != null) {
                googleBannerAd.pause();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onPause();
    }

    /**
     * Calls super first, then resumes the same two ads that onPause paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (AdUtils.isAdInitialized(getActivityContext())) {
                if (AdUtils.isAdLoaded(getActivityContext())) {
                    AdUtils.resumeAd(getActivityContext());
                }
            }
            if (googleBannerAd != null) {
                googleBannerAd.resume();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Each call with a container and a loaded banner increases the rotate count. When AppUtils
     * allows a rotation, rotate_data is read again and rotateRunnable runs at once with
     * rotateAdShown false. Any pending run is removed first, so only one hide-and-show cycle is
     * active.
     */
    public void rotateAd() {
        try {
            Logger.logMessage(logTag, "rotateAd Call");
            if (adContainer != null && adLoaded) {
                Logger.logMessage(logTag, "rotateAd Call with add loaded");
                AppUtils.increaseRotateCount(getActivityContext());
                if (AppUtils.canShowRotateAd(getActivityContext())) {
                    setRotateEnabled(AppUtils.getBoolean(getActivityContext(), "rotate_data", false));
                    Logger.logMessage(logTag, "canShowRotateAd Now");
                    rotateAdShown = false;
                    handler.removeCallbacks(rotateRunnable);
                    handler.post(rotateRunnable);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The container is hidden before the ads are destroyed. The inner try means a failure in
     * AdUtils is logged while the container is already empty and adLoaded may still be true.
     */
    public void clearAds() {
        try {
            handler.removeCallbacks(delayedAdLoader);
            handler.removeCallbacks(refreshRunnable);
            handler.removeCallbacks(rotateRunnable);
            if (adContainer != null) {
                adContainer.removeAllViews();
                if (adContainer.getVisibility() == View.VISIBLE) {
                    adContainer.setVisibility(View.GONE);
                }
            }
            try {
                if (AdUtils.isAdInitialized(getActivityContext())) {
                    if (AdUtils.isAdLoaded(getActivityContext())) {
                        AdUtils.destroyAd(getActivityContext());
                    }
                }
                adLoaded = false;
                if (googleBannerAd != null) {
                    googleBannerAd.destroy();
                    googleBannerAd = null;
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows only in show_progress mode or when direct_position is 0. preloadInterstitialIfNeeded
     * covers the opposite case, so for a given set of preferences at most one of the two acts.
     * showInterstitialAd repeats the AppUtils checks, so they still apply in show_progress mode.
     */
    public void maybeShowInterstitial() {
        if (AppUtils.getBoolean(getActivityContext(), "show_progress", false)) {
            showInterstitialAd();
        } else {
            if (AppUtils.isAdsEnabled(getActivityContext())) {
                if (!AppUtils.isAdFree(getActivityContext()) && !AppUtils.isAdSuppressed(getActivityContext()) && AppUtils.isNetworkAvailable(getActivityContext())) {
                    if (AppUtils.getInt(getActivityContext(), "direct_position", 5) == 0) {
                        showInterstitialAd();
                    }
                }
            }
        }
    }

    /**
     * Preloads only under conditions that match startActivityWithAd's ad path: show_progress
     * false, the AppUtils checks passing and direct_position not 0.
     */
    public void preloadInterstitialIfNeeded() {
        if (!AppUtils.getBoolean(getActivityContext(), "show_progress", false) && AppUtils.isAdsEnabled(getActivityContext())
                && !AppUtils.isAdFree(getActivityContext()) && !AppUtils.isAdSuppressed(getActivityContext()) && AppUtils.isNetworkAvailable(getActivityContext())
                && AppUtils.getInt(getActivityContext(), "direct_position", 5) != 0) {
            preloadInterstitialAd();
        }
    }

    /**
     * Unconditionally replaces the static preloaded ad with a new instance. Its listener only
     * logs, so startActivityWithAd later sets the listener that opens the target. The request
     * names three test devices taken from AppLinks.
     */
    private void preloadInterstitialAd() {
        Logger.logMessage(logTag, "preloadGoogleInterstitialAd  Call");
        preloadedInterstitialAd = new InterstitialAd(getActivityContext());
        preloadedInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        preloadedInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    Logger.logMessage(logTag, "preloadGoogleInterstitialAd New onAdLoaded");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
        Logger.logMessage(logTag, "preloadGoogleInterstitialAd  New Request");
        preloadedInterstitialAd.loadAd(new AdRequest.Builder()
                .addTestDevice(AppLinks.FINGERPRINT_ID1)
                .addTestDevice(AppLinks.FINGERPRINT_ID2)
                .addTestDevice(AppLinks.FINGERPRINT_ID3).build());
    }

    /**
     * The session update and the count increase happen on every call that passes the checks,
     * whether or not canShowInterstitial then allows an ad.
     */
    public void showInterstitialAd() {
        try {
            if (AppUtils.isAdsEnabled(getActivityContext())) {
                if (!AppUtils.isAdFree(getActivityContext()) && !AppUtils.isAdSuppressed(getActivityContext()) && AppUtils.isNetworkAvailable(getActivityContext())) {
                    AppUtils.updateInterstitialSession(getActivityContext());
                    AppUtils.increaseInterstitialCount(getActivityContext());
                    if (AppUtils.canShowInterstitial(getActivityContext())) {
                        loadInterstitialSafely();
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Any exception thrown while loading or showing is logged, so the caller continues normally.
     */
    protected void loadInterstitialSafely() {
        try {
            loadInterstitialAd();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * A loaded instance from an earlier call is shown at once. Otherwise a new instance is loaded
     * and shown from onAdLoaded. The progress dialog is dismissed on open, on failure and on load,
     * so it does not outlive the request.
     */
    protected void loadInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            Logger.logMessage(logTag, "interstitialAd Loaded");
            interstitialAd.show();
        } else {
            Logger.logMessage(logTag, "interstitialAd Load");
            // The dialog appears only when show_progress is true; otherwise the load runs with no
            // visible indicator.
            showProgressDialog(true);
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            interstitialAd.loadAd(new AdRequest.Builder()
                    .addTestDevice(AppLinks.FINGERPRINT_ID1)
                    .addTestDevice(AppLinks.FINGERPRINT_ID2)
                    .addTestDevice(AppLinks.FINGERPRINT_ID3).build());
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    try {
                        showProgressDialog(false);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    try {
                        showProgressDialog(false);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try {
                        showProgressDialog(false);
                        // show() is called only if isLoaded() returns true at this point.
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        }
    }
}
