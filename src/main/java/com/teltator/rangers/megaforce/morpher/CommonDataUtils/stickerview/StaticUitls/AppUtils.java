package com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.teltator.rangers.megaforce.morpher.Activity.MyApplication;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.model.FrameItem;
import com.teltator.rangers.megaforce.morpher.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Preferences, dates, device checks, saved pictures and the ad switches and counters.
 */
public class AppUtils {

    /** Where saved pictures and downloaded ideas go, under the external storage. */
    private static final String SAVE_FOLDER = "Morpher";
    /**
     * How the app names a finished work (MagicActivity's save, IdeaWall's download); the editors'
     * intermediate saves ("temp", "crop") in the same folder are not works.
     */
    private static final String WORK_PREFIX = "Power Rangers Morpher_";

    // Ad counters: a start ad, a rotation and an interstitial on every START_AD_INTERVAL-th /
    // ROTATE_AD_INTERVAL-th / INTERSTITIAL_INTERVAL-th call (so the starts between two due ones
    // preload the start ad again, also after a restart left the count pending).
    private static final int START_AD_INTERVAL = 3;
    private static final int ROTATE_AD_INTERVAL = 3;
    private static final int INTERSTITIAL_INTERVAL = 3;
    private static final String PREF_START_COUNT = "start_count";
    private static final String PREF_ROTATE_COUNT = "rotate_count";
    private static final String PREF_INTERSTITIAL_COUNT = "interstitial_count";
    private static final String PREF_INTERSTITIAL_SESSION = "interstitial_session";
    private static final String PREF_CLICK_COUNT = "click_count";
    private static final String PREF_AD_PROVIDER = "ad_provider";

    /** Called once by the application: turns the message log on or off. */
    public static void setup(boolean loggingEnabled, Context context) {
        Logger.enabled = loggingEnabled;
    }

    // ---- preferences ----

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getStringPreference(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void saveStringPreference(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void saveIntPreference(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void saveBooleanPreference(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    // ---- dates ----

    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /** The date rewritten from one pattern to another; a date that does not parse comes back as it was. */
    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        try {
            return new SimpleDateFormat(toPattern, Locale.US).format(new SimpleDateFormat(fromPattern, Locale.US).parse(date));
        } catch (Exception e) {
            Logger.logException(e);
            return date;
        }
    }

    /** Whole days from start to end, both yyyy-MM-dd; 0 when either does not parse. */
    public static int daysBetween(String startDate, String endDate) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            long millis = format.parse(endDate).getTime() - format.parse(startDate).getTime();
            return (int) (millis / (24L * 60 * 60 * 1000));
        } catch (Exception e) {
            Logger.logException(e);
            return 0;
        }
    }

    // ---- device ----

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean hasCamera(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
            return 0;
        }
    }

    // ---- files and pictures ----

    /** A new, not yet written file in the working folder for the camera to fill. */
    public static File createImageFile() {
        File dir = new File(AppLinks.STORAGE_PATH);
        dir.mkdirs();
        return new File(dir, "IMG_" + formatDate(System.currentTimeMillis(), "yyyyMMdd_HHmmss") + ".jpg");
    }

    /** The folder where pictures are saved (no trailing separator), made first when create is set. */
    public static String getSaveFolder(Context context, boolean create) {
        File dir = saveFolder();
        if (create) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    private static File saveFolder() {
        return new File(Environment.getExternalStorageDirectory(), SAVE_FOLDER);
    }

    /** The view drawn into a new bitmap of its size; null while it has no size. */
    public static Bitmap getBitmapFromView(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the bitmap into the save folder as name.png or, for "jpg"/"jpeg", name.jpg at the
     * given quality, replacing a file of that name. Returns the file's path.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String name, int quality, String format) throws IOException {
        boolean jpeg = "jpg".equalsIgnoreCase(format) || "jpeg".equalsIgnoreCase(format);
        File file = new File(getSaveFolder(context, true), name + (jpeg ? ".jpg" : ".png"));
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, quality, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    /** The saved works (pictures named WORK_PREFIX...) in the save folder, newest first. */
    public static ArrayList<FrameItem> getSavedFrames() {
        ArrayList<FrameItem> frames = new ArrayList<FrameItem>();
        File[] files = saveFolder().listFiles();
        if (files == null) {
            return frames;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.US);
            boolean picture = name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg");
            if (file.isFile() && picture && file.getName().startsWith(WORK_PREFIX)) {
                frames.add(new FrameItem(file.getAbsolutePath()));
            }
        }
        return frames;
    }

    /** Deletes the file and lets the gallery drop it (MyApplication.refreshGallery). */
    public static void deleteImage(Context context, File file) {
        file.delete();
        ((MyApplication) context.getApplicationContext()).refreshGallery(file);
    }

    /** Hands the file to the media scanner (MyApplication.scanGalleryFile). */
    public static void scanFile(Context context, File file) {
        ((MyApplication) context.getApplicationContext()).scanGalleryFile(file);
    }

    /**
     * Makes the working and save folders once storage may be written; with scan set, the save
     * folder also goes to the media scanner.
     */
    public static void updateStorageState(Context context, boolean scan) {
        new File(AppLinks.STORAGE_PATH).mkdirs();
        File dir = new File(getSaveFolder(context, true));
        if (scan) {
            scanFile(context, dir);
        }
    }

    // ---- look ----

    public static Typeface getTitleTypeface(Context context) {
        return Typeface.DEFAULT_BOLD;
    }

    public static Typeface getTextTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    /** The context for building dialogs: the given one with the app's AppCompat theme. */
    public static Context getDialogContext(Context context) {
        return new ContextThemeWrapper(context, R.style.AppTheme);
    }

    /** MyApplication's single toast. */
    public static void showToast(Activity activity, String text) {
        ((MyApplication) activity.getApplication()).showToast(activity, text);
    }

    // ---- ads ----

    public static void updateClickCount(Context context) {
        saveIntPreference(context, PREF_CLICK_COUNT, getInt(context, PREF_CLICK_COUNT, 0) + 1);
    }

    /** Ads are on unless the server turned them off (Constants.PREF_ENABLE_ADS). */
    public static boolean isAdsEnabled(Context context) {
        return getBoolean(context, Constants.PREF_ENABLE_ADS, true);
    }

    /** No purchase exists behind this: never ad-free. */
    public static boolean isAdFree(Context context) {
        return false;
    }

    /** Ads are held back while the server's no-service mode is on. */
    public static boolean isAdSuppressed(Context context) {
        return getBoolean(context, Constants.PREF_MODE_NO_SERVICE, false);
    }

    /** Enabled, not ad-free and not suppressed; the network is checked where an ad loads. */
    public static boolean shouldShowAds(Context context) {
        return isAdsEnabled(context) && !isAdFree(context) && !isAdSuppressed(context);
    }

    /** 1 Google, 2 Facebook; Google unless set. */
    public static int getAdProvider(Context context) {
        return getInt(context, PREF_AD_PROVIDER, 1);
    }

    public static void increaseStartCount(Context context) {
        increaseCount(context, PREF_START_COUNT);
    }

    public static boolean canShowStartAd(Context context) {
        return isCountDue(context, PREF_START_COUNT, START_AD_INTERVAL);
    }

    public static void resetStartCount(Context context) {
        saveIntPreference(context, PREF_START_COUNT, 0);
    }

    public static void increaseRotateCount(Context context) {
        increaseCount(context, PREF_ROTATE_COUNT);
    }

    public static boolean canShowRotateAd(Context context) {
        return isCountDue(context, PREF_ROTATE_COUNT, ROTATE_AD_INTERVAL);
    }

    /** A new day starts a new session: the interstitial count goes back to 0. */
    public static void updateInterstitialSession(Context context) {
        String today = formatDate(System.currentTimeMillis(), "dd-MM-yyyy");
        if (!today.equals(getStringPreference(context, PREF_INTERSTITIAL_SESSION, ""))) {
            saveStringPreference(context, PREF_INTERSTITIAL_SESSION, today);
            saveIntPreference(context, PREF_INTERSTITIAL_COUNT, 0);
        }
    }

    public static void increaseInterstitialCount(Context context) {
        increaseCount(context, PREF_INTERSTITIAL_COUNT);
    }

    public static boolean canShowInterstitial(Context context) {
        return isCountDue(context, PREF_INTERSTITIAL_COUNT, INTERSTITIAL_INTERVAL);
    }

    private static void increaseCount(Context context, String key) {
        saveIntPreference(context, key, getInt(context, key, 0) + 1);
    }

    /** Every interval-th count is due: with 3, counts 3, 6, 9... */
    private static boolean isCountDue(Context context, String key, int interval) {
        int count = getInt(context, key, 0);
        return count > 0 && count % interval == 0;
    }
}
