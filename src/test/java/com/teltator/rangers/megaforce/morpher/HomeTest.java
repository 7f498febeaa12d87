/*
 * Drives the home screen activity under Robolectric, after TestSupport.server and
 * TestSupport.freshGlide have run before each test. The tests cover the start buttons, the
 * more-apps strip, the menu, the layout's share, rate and more buttons, picking a photo from the
 * gallery or camera, the storage permission and the back path. Each test builds a fresh activity
 * and drives it through clicks, activity results and looper time. It then reads back started
 * intents, toasts, dialogs and preferences through shadows. Network state comes from setOnline,
 * which replaces the active network info, so a test must go offline before the step whose reaction
 * it checks.
 */
package com.teltator.rangers.megaforce.morpher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltator.rangers.megaforce.morpher.Activity.Edit_photo;
import com.teltator.rangers.megaforce.morpher.Activity.ExitMoreApp;
import com.teltator.rangers.megaforce.morpher.Activity.SplashActivity;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.AppLinks;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    /**
     * The app's package id. The expected share text, the rate link and the file provider authority
     * are all built from it.
     */
    private static final String PKG = "com.teltator.rangers.megaforce.morpher";
    /**
     * Store page prefix. A tapped more-apps entry is expected to open this prefix followed by that
     * app's package.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    /**
     * Runs before every test, so each test starts with the server and image-loading state that
     * TestSupport prepares.
     */
    @Before
    public void server() throws Exception {
        TestSupport.server();
        TestSupport.freshGlide();
    }

    @Test
    public void startShowsButtonsAndMoreAppsFromServer() {
        Context app = RuntimeEnvironment.getApplication();
        // Checked on the application alone, before any activity is built, so the user agent and
        // the image loader are both set up at application start.
        assertTrue(AppUtils.getStringPreference(app, "User_Agent", "").endsWith("(1;1.0)"));
        assertTrue(ImageLoader.getInstance().isInited());
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.imgStart).getVisibility());
        // Placement is derived from the display width only, including the vertical offset. With w
        // = 1080 the image sits at x 486, y 615 (61560 / 100 truncated) and is 108 wide. The test
        // casts getX and getY to int to match that integer rounding.
        int w = splash.getWindowManager().getDefaultDisplay().getWidth();
        View letsStart = splash.findViewById(R.id.img_lets_start);
        assertEquals(w * 45 / 100, (int) letsStart.getX());
        assertEquals(w * 57 / 100, (int) letsStart.getY());
        assertEquals(w * 10 / 100, letsStart.getLayoutParams().width);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.tvAdvertising).getVisibility());
        RecyclerView strip = (RecyclerView) splash.findViewById(R.id.recyclerView);
        // The feed holds three apps, and tapping the first must open its store page.
        tapFirstApp(strip, 3);
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE + "com.example.photoframes", store.getDataString());
    }

    @Test
    public void offlineHidesStripUntilNetworkReturns() {
        // Going offline before the activity is built means the strip has nothing to load on
        // creation.
        setOnline(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, splash.findViewById(R.id.tvAdvertising).getVisibility());
        assertEquals("Please cheked your internet connection!!", ShadowToast.getTextOfLatestToast());
        RecyclerView strip = (RecyclerView) splash.findViewById(R.id.recyclerView);
        // Back from the network settings (request 111): the retry runs 2 s later, only when online.
        shadowOf(splash).callOnActivityResult(111, Activity.RESULT_CANCELED, null);
        // Still offline, so after the delay the advertising label stays hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.GONE, splash.findViewById(R.id.tvAdvertising).getVisibility());
        setOnline(true);
        shadowOf(splash).callOnActivityResult(111, Activity.RESULT_CANCELED, null);
        // The adapter is still null right after the second result, which shows that the load waits
        // for the 2 s delay rather than running at once.
        assertNull(strip.getAdapter());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        tapFirstApp(strip, 3);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.tvAdvertising).getVisibility());
        assertEquals(STORE + "com.example.photoframes", shadowOf(splash).getNextStartedActivity().getDataString());
    }

    @Test
    public void launchSetsNotificationFlagAndClearsCachesAfterAWeek() {
        Context app = RuntimeEnvironment.getApplication();
        // A date exactly 7 days old is kept as it is, while an 8-day-old date is rewritten to
        // today. The notify_open extra set to true stores notification_open 1, and an intent
        // without it stores 0.
        String week = daysAgo(7);
        AppUtils.saveStringPreference(app, "last_user_update", week);
        Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("notify_open", true)).setup();
        assertEquals(week, AppUtils.getStringPreference(app, "last_user_update", ""));
        assertEquals(1, AppUtils.getInt(app, "notification_open", -1));
        AppUtils.saveStringPreference(app, "last_user_update", daysAgo(8));
        Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("other", 1)).setup();
        assertEquals(daysAgo(0), AppUtils.getStringPreference(app, "last_user_update", ""));
        assertEquals(0, AppUtils.getInt(app, "notification_open", -1));
    }

    @Test
    public void menuSharesRatesAndOpensMoreApps() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        // pickMenu goes through the popup's list, so the real item-click path runs instead of
        // calling the menu handler directly.
        pickMenu(splash, R.id.m_share);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent whose text is this app's own store page.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(STORE + PKG, send.getStringExtra(Intent.EXTRA_TEXT));
        pickMenu(splash, R.id.m_rate);
        assertEquals("market://details?id=" + PKG, shadow.getNextStartedActivity().getDataString());
        pickMenu(splash, R.id.m_more);
        Intent more = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        // Only the developer page prefix is pinned, not the id that follows it.
        assertTrue(more.getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
        // No app handles market: the toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        pickMenu(splash, R.id.m_rate);
        // With checkActivities on, nothing resolves the market intent, so no activity is recorded
        // and only the toast shows.
        assertNull(shadow.getNextStartedActivity());
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void layoutHandlersOnlineAndOffline() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        // buttonWithText requires exactly one view showing "Share", so adding a second view with
        // that text makes the lookup fail here.
        View share = buttonWithText(splash, "Share");
        splash.findViewById(R.id.img_more_app).performClick();
        assertTrue(shadow.getNextStartedActivity().getDataString().contains("/store/apps/developer?id="));
        share.performClick();
        // Sharing from the layout first shows a progress dialog, which stays up until a result
        // comes back.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(STORE + PKG, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Started for a result, so coming back from the other app takes the spinner away.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        // Any non-negative request code is accepted here; the exact value is not pinned.
        assertTrue(started.requestCode >= 0);
        // The cancelled result is routed back by its intent, and handling it must dismiss the
        // spinner.
        shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertFalse(spinner.isShowing());
        splash.findViewById(R.id.img_rate_us).performClick();
        assertEquals("market://details?id=" + PKG, shadow.getNextStartedActivity().getDataString());
        // After a rate tap the stored app_open_count is -1. The default of 0 in the read tells the
        // written value apart from a missing key.
        assertEquals(-1, AppUtils.getInt(splash, "app_open_count", 0));
        // No market app but a browser: the store page opens in the browser.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE + PKG));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "com.example.browser";
        // Only this web intent resolves, so once checkActivities is on the market intent fails and
        // the browser intent becomes the next started activity.
        shadowOf(splash.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        splash.findViewById(R.id.img_rate_us).performClick();
        assertEquals(STORE + PKG, shadow.getNextStartedActivity().getDataString());

        // Offline after setup: each of the three buttons must show the connection message and
        // start nothing.
        setOnline(false);
        String noConnection = splash.getString(R.string.connection_not_available);
        for (View v : new View[]{splash.findViewById(R.id.img_more_app), share, splash.findViewById(R.id.img_rate_us)}) {
            // Clearing the last toast makes each iteration check only the toast from its own
            // click.
            ShadowToast.reset();
            v.performClick();
            // Lets posted work run before the toast is read.
            TestSupport.idle();
            assertEquals(noConnection, ShadowToast.getTextOfLatestToast());
            assertNull(shadow.getNextStartedActivity());
        }
    }

    @Test
    public void pickFromGalleryOrCameraOpensEditor() throws Exception {
        // Storage is granted and a camera reported before the activity is built, so both options
        // go straight to their intents without a permission request.
        TestSupport.grantStorage();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        // A 40 by 30 red picture in the cache directory that the gallery result points to.
        File photo = TestSupport.writeImage(new File(splash.getCacheDir(), "pick.png"), 40, 30, Color.RED);

        splash.findViewById(R.id.imgStart).performClick();
        choose(R.id.ll_select_from_gallery);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // Gallery picks use request code 292, and the editor then receives the picture's absolute
        // file path as image_uri.
        assertEquals(292, gallery.requestCode);
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEditor(shadow, photo.getAbsolutePath());
        // A gallery's content Uri without a file path: the picture is copied and the copy edited.
        splash.findViewById(R.id.imgStart).performClick();
        choose(R.id.ll_select_from_gallery);
        // This Uri names the same pick.png written above, under the app's provider authority.
        Uri content = Uri.parse("content://" + PKG + ".provider/cache/pick.png");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(content));
        // image_uri here is the path of the copy, and the test checks only that its byte length
        // equals the original's.
        String copy = shadow.getNextStartedActivityForResult().intent.getStringExtra("image_uri");
        assertEquals(photo.length(), new File(copy).length());

        // The lets-start image opens the same picker dialog as the start button.
        splash.findViewById(R.id.img_lets_start).performClick();
        choose(R.id.ll_select_from_camera);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Camera captures use request code 191, with an output Uri under the app's own provider.
        assertEquals(191, camera.requestCode);
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", out.getScheme());
        assertEquals(PKG + ".provider", out.getAuthority());
        // The test writes the camera's picture itself, in AppLinks.STORAGE_PATH under the output
        // Uri's last segment. The result with null data must then find it there.
        File shot = TestSupport.writeImage(new File(AppLinks.STORAGE_PATH, out.getLastPathSegment()), 30, 40, Color.BLUE);
        // The data is null, so the activity has to rely on the output location it chose when it
        // started the camera.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEditor(shadow, shot.getAbsolutePath());
        // A gallery pick that cannot be read opens nothing, not the earlier camera shot.
        splash.findViewById(R.id.imgStart).performClick();
        choose(R.id.ll_select_from_gallery);
        Uri unreadable = Uri.parse("content://" + PKG + ".provider/cache/none.png");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(unreadable));
        assertNull(shadow.getNextStartedActivityForResult());
        assertEquals(splash.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionRequestResumesTheSameChoice() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        splash.findViewById(R.id.imgStart).performClick();
        choose(R.id.ll_select_from_gallery);
        // Robolectric records the permission request as a started activity with this action.
        // Consuming it here lets the later check see the gallery intent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivityForResult().intent.getAction());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Constants.REQUEST_GALLERY, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        TestSupport.grantStorage();
        // Two grant results of 0, which is PERMISSION_GRANTED. The activity must then carry on
        // with the gallery choice and start request 292.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        assertEquals(292, shadow.getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void noCameraAndMissingPictureShowMessages() {
        TestSupport.grantStorage();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // With neither a back nor a front camera reported, the camera option only shows
        // camera_not_found.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        splash.findViewById(R.id.imgStart).performClick();
        choose(R.id.ll_select_from_camera);
        assertNull(shadow.getNextStartedActivityForResult());
        assertEquals(splash.getString(R.string.camera_not_found), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        splash.findViewById(R.id.imgStart).performClick();
        choose(R.id.ll_select_from_gallery);
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        // This file is never created, so the gallery result points at a missing picture.
        File gone = new File(splash.getCacheDir(), "gone.jpg");
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        assertNull(shadow.getNextStartedActivityForResult());
        assertEquals(splash.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOnlineShowsExitMoreAppsOfflineLeaves() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Online, going back both finishes the home screen and starts the exit screen.
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
        Intent exit = shadowOf(splash).getNextStartedActivity();
        assertEquals(ExitMoreApp.class.getName(), exit.getComponent().getClassName());
        ExitMoreApp more = Robolectric.buildActivity(ExitMoreApp.class, exit).setup().get();
        // The exit screen loads the same three-app feed, and tapping its first entry opens that
        // app's store page.
        tapFirstApp((RecyclerView) more.findViewById(R.id.rv_exit_more_apps), 3);
        assertEquals(STORE + "com.example.photoframes", shadowOf(more).getNextStartedActivity().getDataString());
        more.onBackPressed();
        assertTrue(more.isFinishing());

        // Offline, going back only finishes and starts nothing.
        setOnline(false);
        SplashActivity offline = Robolectric.buildActivity(SplashActivity.class).setup().get();
        offline.onBackPressed();
        assertTrue(offline.isFinishing());
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    /**
     * Steps the calendar back by the given number of days, where add rolls across month and year
     * ends, and formats the result as dd-MM-yyyy, the format compared against the stored date. A
     * value of 0 gives today.
     */
    private static String daysAgo(int days) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DAY_OF_YEAR, -days);
        return AppUtils.formatDate(c.getTimeInMillis(), "dd-MM-yyyy");
    }

    /**
     * Replaces the active network with a Wi-Fi network info whose detailed and plain states are
     * both connected or both disconnected. The availability flag is true either way, so only the
     * state differs.
     */
    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Waits for the feed, lays the list out and taps its first app. */
    private static void tapFirstApp(final RecyclerView list, final int count) {
        // Polls for up to 10000 ms until the adapter holds exactly count items, so a feed of any
        // other size times out. Measuring at 1080 by 600 and laying out makes the list create its
        // child views; without that step getChildAt(0) would be null.
        TestSupport.waitFor("more apps", 10000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        list.getChildAt(0).performClick();
    }

    private static void choose(int option) {
        // The picker dialog must be showing before the tap and dismissed by it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(option).performClick();
        assertFalse(dialog.isShowing());
    }

    private static void assertEditor(ShadowActivity shadow, String path) {
        // The next for-result start must open Edit_photo with the given path as image_uri.
        ShadowActivity.IntentForResult edit = shadow.getNextStartedActivityForResult();
        assertEquals(Edit_photo.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(path, edit.intent.getStringExtra("image_uri"));
    }

    /** Opens the home menu and picks the item through its popup's list, as a tap would. */
    private static void pickMenu(SplashActivity splash, int itemId) {
        splash.findViewById(R.id.imgMenu).performClick();
        TestSupport.idle();
        // The popup is not in the activity's view tree, so the window manager's list of root views
        // is read by reflection. The last root, the most recently added window, is searched for
        // the menu list.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView list = findList(roots.get(roots.size() - 1));
        assertNotNull("menu popup", list);
        // Clicks every entry whose MenuItem id matches. If no entry matches, nothing is clicked
        // and the later intent checks fail.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
            }
        }
        TestSupport.idle();
    }

    /**
     * Depth-first search that returns the first ListView found, or null when the subtree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View buttonWithText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole decor view for views whose text matches, then requires a single hit.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        return found.get(0);
    }
}
