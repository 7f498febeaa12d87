/*
 * Robolectric tests that drive StickerList, SplashActivity, SharePhoto, ideaGrid and IdeaWall
 * through their banner and interstitial paths, and check the preference counters and switches that
 * gate them. Simulated time is moved forward in fixed spans with advance, or until no work is left
 * with TestSupport.idle, so each assertion sits after a known amount of scheduled main-looper
 * work. Ad failures are simulated by reaching private listeners through reflection and calling
 * them directly. Each test starts with the static preloaded interstitial cleared, so no ad state
 * carries over from an earlier test.
 */
package com.teltator.rangers.megaforce.morpher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.InterstitialAd;
import com.teltator.rangers.megaforce.morpher.Activity.BaseAdActivity;
import com.teltator.rangers.megaforce.morpher.Activity.MyApplication;
import com.teltator.rangers.megaforce.morpher.Activity.SharePhoto;
import com.teltator.rangers.megaforce.morpher.Activity.SplashActivity;
import com.teltator.rangers.megaforce.morpher.Activity.StickerList;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.Constants;
import com.teltator.rangers.megaforce.morpher.Idea.IdeaWall;
import com.teltator.rangers.megaforce.morpher.Idea.ideaGrid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

/** Job 14: banners and interstitials of BaseAdActivity and the screens, over the ad stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * The Robolectric application; preferences saved through it are the same ones the activities
     * read.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void noPreloadFromAnotherTest() throws Exception {
        TestSupport.freshGlide();
        // BaseAdActivity keeps the preloaded interstitial in a static field, which building new
        // activities does not reset, so it is nulled here; a preload left by one test would
        // otherwise change which start shows an ad in the next.
        Field preload = BaseAdActivity.class.getDeclaredField("preloadedInterstitialAd");
        preload.setAccessible(true);
        preload.set(null, null);
    }

    @Test
    public void bannerComesFromTheApplicationCacheThenRotates() {
        StickerList list = Robolectric.buildActivity(StickerList.class).setup().get();
        LinearLayout adLayout = (LinearLayout) list.findViewById(R.id.adLayout);
        MyApplication app = (MyApplication) list.getApplication();
        // Each 1500 ms span is one poll of the application's banner cache, so after this span the
        // banner has only been requested and the layout is still empty.
        advance(1500);
        // First poll: nothing cached yet, so the application's banner is requested; it loads.
        assertTrue(app.isAdLoaded());
        assertEquals(0, adLayout.getChildCount());
        advance(1500);
        // On the second poll the application's own banner view is attached to the layout, so it is
        // the same object and not a copy.
        assertSame(app.adView, adLayout.getChildAt(0));
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        advance(3000);
        list.rotateAd();
        list.rotateAd();
        TestSupport.idle();
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        // The third rotateAd call hides the layout; the two calls before it leave the banner
        // visible, and a further 3000 ms brings it back.
        list.rotateAd();
        TestSupport.idle();
        assertEquals(View.GONE, adLayout.getVisibility());
        advance(3000);
        assertEquals(View.VISIBLE, adLayout.getVisibility());

        // hideAdView(false) removes the banner and leaves the layout INVISIBLE rather than GONE,
        // and setupAdContainer then attaches the cached application banner again after one poll.
        list.hideAdView(false);
        assertEquals(0, adLayout.getChildCount());
        assertEquals(View.INVISIBLE, adLayout.getVisibility());
        list.setupAdContainer(R.id.adLayout);
        advance(1500);
        assertSame(app.adView, adLayout.getChildAt(0));
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        // clearAds drops the application's banner as well as hiding the layout.
        list.clearAds();
        assertNull(app.adView);
        assertEquals(View.GONE, adLayout.getVisibility());
    }

    @Test
    public void reloadedBannerFallsBackOnceToTheOtherNetwork() throws Exception {
        // The provider is saved before the activity is built so its first banner is chosen by
        // provider 2.
        AppUtils.saveIntPreference(ctx, "ad_provider", 2);
        ActivityController<StickerList> controller = Robolectric.buildActivity(StickerList.class).setup();
        StickerList list = controller.get();
        LinearLayout adLayout = (LinearLayout) list.findViewById(R.id.adLayout);
        advance(1500);
        // The application's banner fails (as the network may): the screens load their own.
        MyApplication app = (MyApplication) list.getApplication();
        ((com.google.android.gms.ads.AdListener) field(app.adView, "adListener")).onAdFailedToLoad(2);
        // The application banner's failure sets reload_ad_view, which makes the screen request a
        // banner of its own on the next poll.
        assertTrue(AppUtils.getBoolean(ctx, "reload_ad_view", false));
        advance(1500);
        // Provider 2: the Facebook banner loads.
        assertEquals(1, adLayout.getChildCount());
        com.facebook.ads.AdView facebook = (com.facebook.ads.AdView) adLayout.getChildAt(0);
        // adLoaded is read by walking up the class hierarchy, since the flag may be declared on a
        // superclass of StickerList.
        assertTrue((Boolean) field(list, "adLoaded"));
        // When it fails (as the network may), Google takes its place.
        ((com.facebook.ads.AdListener) field(list, "facebookBannerListener")).onError(facebook, new com.facebook.ads.AdError("No fill"));
        advance(1500);
        assertEquals(1, adLayout.getChildCount());
        assertTrue(adLayout.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        assertTrue((Boolean) field(list, "adLoaded"));
        // The fallback does not fall back again when Google fails too (the SDK's failure report).
        com.google.android.gms.ads.AdListener google = (com.google.android.gms.ads.AdListener) field(list, "googleBannerListener");
        google.onAdFailedToLoad(3);
        advance(1500);
        // After the fallback's own failure the Google banner stays in place, showing a fallback
        // happens at most once per request.
        assertTrue(adLayout.getChildAt(0) instanceof com.google.android.gms.ads.AdView);

        // Google first: its failure falls back to Facebook, which loads.
        AppUtils.saveIntPreference(ctx, "ad_provider", 1);
        list.setupAdContainer(R.id.adLayout);
        advance(1500);
        View banner = adLayout.getChildAt(0);
        assertTrue(banner instanceof com.google.android.gms.ads.AdView);
        assertTrue((Boolean) field(list, "adLoaded"));
        google.onAdFailedToLoad(3);
        // Twice the poll span is given here so the failure and the following Facebook load both
        // run before the checks.
        advance(3000);
        assertEquals(1, adLayout.getChildCount());
        assertTrue(adLayout.getChildAt(0) instanceof com.facebook.ads.AdView);
        assertTrue((Boolean) field(list, "adLoaded"));

        // A new banner is asked for; pause, resume and destroy act on it.
        list.setupAdContainer(R.id.adLayout);
        advance(1500);
        banner = adLayout.getChildAt(0);
        assertTrue(banner instanceof com.google.android.gms.ads.AdView);
        // Driving the full lifecycle to destroy must both clear googleBannerAd and mark the last
        // attached banner as destroyed.
        controller.pause().resume().stop().destroy();
        assertNull(field(list, "googleBannerAd"));
        assertTrue((Boolean) field(banner, "destroyed"));
    }

    @Test
    public void startActivityWithAdShowsTheDueAdAndStartsTheTargetOnItsClose() {
        StickerList list = Robolectric.buildActivity(StickerList.class).setup().get();
        Intent target = new Intent(list, SharePhoto.class);
        // The first two calls start the target at once; getNextStartedActivity also consumes the
        // intent, so each check sees only its own start.
        list.startActivityWithAd(list, target, 7);
        assertSame(target, shadowOf(list).getNextStartedActivity());
        // Lets queued main-looper work run between the starts before the third call.
        TestSupport.idle();
        list.startActivityWithAd(list, target, 7);
        assertSame(target, shadowOf(list).getNextStartedActivity());
        list.startActivityWithAd(list, target, 7);
        // Third start: the preloaded ad is shown; the target waits for its close.
        assertNull(shadowOf(list).getNextStartedActivity());
        // Showing the start ad sets start_count back to 0, so counting begins again.
        assertEquals(0, AppUtils.getInt(ctx, "start_count", -1));
        TestSupport.idle();
        // Idling lets the shown ad close, and only then is the held target started.
        assertSame(target, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void startAdsComeBackAfterARestartWithTheCountPending() {
        // An earlier run left two starts counted; this process has no preloaded ad yet.
        AppUtils.saveIntPreference(ctx, "start_count", 2);
        StickerList list = Robolectric.buildActivity(StickerList.class).setup().get();
        Intent target = new Intent(list, SharePhoto.class);
        boolean shown = false;
        // Up to six tries, stopping at the first call that starts nothing, which means an ad was
        // shown instead of the target.
        for (int n = 0; n < 6 && !shown; n++) {
            list.startActivityWithAd(list, target, 7);
            shown = shadowOf(list).getNextStartedActivity() == null;
            TestSupport.idle();
        }
        // Proves a start ad appears within six calls even though this process began with no
        // preloaded interstitial.
        assertTrue(shown);
    }

    @Test
    public void switchesStartTheTargetAtOnceWithoutCounting() {
        StickerList list = Robolectric.buildActivity(StickerList.class).setup().get();
        Intent target = new Intent(list, SharePhoto.class);
        ConnectivityManager cm = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        for (int i = 0; i < 5; i++) {
            // Clearing all preferences each round leaves exactly one switch active, so each round
            // tests that switch alone.
            PreferenceManager.getDefaultSharedPreferences(ctx).edit().clear().commit();
            if (i == 0) AppUtils.saveBooleanPreference(ctx, "show_progress", true);
            if (i == 1) AppUtils.saveIntPreference(ctx, "direct_position", 0);
            if (i == 2) AppUtils.saveBooleanPreference(ctx, Constants.PREF_ENABLE_ADS, false);
            if (i == 3) AppUtils.saveBooleanPreference(ctx, Constants.PREF_MODE_NO_SERVICE, true);
            // Removing the active network info makes the device look offline; it is restored after
            // the loop.
            if (i == 4) offline(list);
            for (int n = 0; n < 3; n++) {
                list.startActivityWithAd(list, target, 7);
                assertSame("switch " + i, target, shadowOf(list).getNextStartedActivity());
            }
            // None of the three starts was counted under this switch.
            assertEquals("switch " + i, 0, AppUtils.getInt(ctx, "start_count", 0));
            list.preloadInterstitialIfNeeded();
            // The preload is also refused under every switch, so the static field is still null.
            assertNull("switch " + i, staticField("preloadedInterstitialAd"));
        }
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().clear().commit();
        shadowOf(cm).setActiveNetworkInfo(online);
        // With every switch cleared and the network back, the same call does preload, showing the
        // earlier nulls came from the switches.
        list.preloadInterstitialIfNeeded();
        assertNotNull(staticField("preloadedInterstitialAd"));
    }

    @Test
    public void interstitialOnEveryThirdCountedCallUnderItsSwitches() throws Exception {
        StickerList list = Robolectric.buildActivity(StickerList.class).setup().get();
        // With neither direct_position nor show_progress saved, these calls are not counted.
        for (int n = 0; n < 3; n++) list.maybeShowInterstitial();
        assertEquals(0, AppUtils.getInt(ctx, "interstitial_count", 0));
        // direct_position 0: counted, the third call loads the ad, which shows once loaded.
        AppUtils.saveIntPreference(ctx, "direct_position", 0);
        for (int n = 0; n < 3; n++) list.maybeShowInterstitial();
        InterstitialAd ad = (InterstitialAd) field(list, "interstitialAd");
        assertNotNull(ad);
        // Without show_progress no progress dialog is shown while the ad loads.
        assertNull(ShadowDialog.getLatestDialog());
        TestSupport.idle();
        // Neither loaded nor loading after idling means the ad finished loading and was shown.
        assertFalse(ad.isLoaded() || ad.isLoading());
        // show_progress: counted whatever direct_position says, with a progress dialog while it loads.
        AppUtils.saveIntPreference(ctx, "direct_position", 5);
        AppUtils.saveBooleanPreference(ctx, "show_progress", true);
        for (int n = 0; n < 3; n++) list.maybeShowInterstitial();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // Each counted third call builds a new InterstitialAd rather than reusing the previous
        // one.
        assertTrue(field(list, "interstitialAd") != ad);
        TestSupport.idle();
        // The progress dialog is dismissed once the ad has loaded.
        assertFalse(progress.isShowing());
        // No-service mode and offline: not even counted.
        AppUtils.saveBooleanPreference(ctx, Constants.PREF_MODE_NO_SERVICE, true);
        list.showInterstitialAd();
        AppUtils.saveBooleanPreference(ctx, Constants.PREF_MODE_NO_SERVICE, false);
        offline(list);
        list.showInterstitialAd();
        // Six counted calls came from the two rounds of three; the two calls under no-service mode
        // and offline added none.
        assertEquals(6, AppUtils.getInt(ctx, "interstitial_count", 0));
    }

    @Test
    public void facebookAdsLoadOnSplashIdeasAndSharePhoto() throws Exception {
        // TestSupport prepares the server responses and storage permission the splash screen needs
        // before it is built.
        TestSupport.server();
        TestSupport.grantStorage();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.idle();
        LinearLayout nativeAd = (LinearLayout) splash.findViewById(R.id.native_ad);
        assertTrue(nativeAd.getChildAt(0) instanceof com.facebook.ads.NativeAdScrollView);

        // Ideas: the interstitial loads and shows; its dismissal opens the idea dialog.
        ShadowDialog.reset();
        splash.findViewById(R.id.img_ideas).performClick();
        // The idea dialog is held back until the interstitial is dismissed, so nothing is showing
        // right after the click.
        assertNull(ShadowDialog.getLatestDialog());
        TestSupport.idle();
        Dialog ideas = ShadowDialog.getLatestDialog();
        assertTrue(ideas.isShowing());
        ideas.dismiss();
        // When the interstitial fails (as the network may), the dialog opens all the same.
        splash.findViewById(R.id.img_ideas).performClick();
        // The interstitial is destroyed and its failure delivered by calling its listener
        // directly, so the failure path runs.
        splash.facebookInterstitial.destroy();
        ((com.facebook.ads.AdListener) field(splash.facebookInterstitial, "adListener")).onError(splash.facebookInterstitial, new com.facebook.ads.AdError("No fill"));
        TestSupport.idle();
        // A new dialog, not the dismissed one, is showing after the failure.
        assertTrue(ShadowDialog.getLatestDialog() != ideas && ShadowDialog.getLatestDialog().isShowing());

        // The love category loads the Google interstitial, shown as soon as it loads.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_love).performClick();
        InterstitialAd google = (InterstitialAd) field(splash, "googleInterstitial");
        // The love category click starts loading the Google interstitial at once; after idling it
        // is neither loaded nor loading, and ideaGrid is started.
        assertTrue(google.isLoading());
        TestSupport.idle();
        assertFalse(google.isLoaded() || google.isLoading());
        assertEquals(ideaGrid.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // SharePhoto's banner loads into its container, with no toast for the user.
        ShadowToast.reset();
        Intent intent = new Intent(ctx, SharePhoto.class).putExtra("image_uri", "/none.png");
        SharePhoto share = Robolectric.buildActivity(SharePhoto.class, intent).setup().get();
        TestSupport.idle();
        LinearLayout container = (LinearLayout) share.findViewById(R.id.banner_container);
        assertTrue(container.getChildAt(0) instanceof com.facebook.ads.AdView);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ideaScreensRequestAnInterstitialEveryFourthPageOrPress() throws Exception {
        TestSupport.server();
        Intent intent = new Intent(ctx, ideaGrid.class).putExtra("url_path", "love");
        ideaGrid grid = Robolectric.buildActivity(ideaGrid.class, intent).setup().get();
        // The first two next presses create no interstitial; the third creates the Facebook one.
        grid.findViewById(R.id.frm_next).performClick();
        grid.findViewById(R.id.frm_next).performClick();
        assertNull(grid.facebookInterstitial);
        grid.findViewById(R.id.frm_next).performClick();
        assertNotNull(grid.facebookInterstitial);

        grid.findViewById(R.id.frmImage01).performClick();
        // Clicking the first image starts IdeaWall; that intent is replayed to build the wall
        // screen.
        Intent wallIntent = shadowOf(grid).getNextStartedActivity();
        IdeaWall wall = Robolectric.buildActivity(IdeaWall.class, wallIntent).setup().get();
        // Next and previous presses alternate and both count toward the same total.
        for (int n = 0; n < 3; n++) {
            wall.findViewById(n % 2 == 0 ? R.id.img_next : R.id.img_previous).performClick();
        }
        assertNull(field(wall, "interstitialAd"));
        // The fourth press is the first to create an interstitial, which then loads and is shown
        // after idling.
        wall.findViewById(R.id.img_next).performClick();
        InterstitialAd ad = (InterstitialAd) field(wall, "interstitialAd");
        assertNotNull(ad);
        TestSupport.idle();
        assertFalse(ad.isLoaded() || ad.isLoading());
    }

    private static void advance(long ms) {
        // Runs every main-looper task that falls due within the given simulated milliseconds, and
        // leaves later ones queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void offline(Context context) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** A private field the ad stand-ins or the screens keep to themselves. */
    private static Object field(Object owner, String name) throws Exception {
        // Searches from the runtime class up to Object, so fields declared in a superclass such as
        // BaseAdActivity are found; the first match wins.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain declares the field.
        throw new NoSuchFieldException(name);
    }

    /**
     * Reads a static field of BaseAdActivity; any reflection error becomes an AssertionError, so
     * callers need no throws clause.
     */
    private static Object staticField(String name) {
        try {
            Field f = BaseAdActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
