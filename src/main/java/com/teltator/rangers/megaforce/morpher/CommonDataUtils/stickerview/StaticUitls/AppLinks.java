package com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Store links, sharing, the app's working folder and the ad test ids.
 */
public class AppLinks {

    /** The working folder (copied and unzipped stickers); ends with a separator. */
    public static final String STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + ".morpher" + File.separator;

    // Ad test device ids: the banner of MyApplication and the interstitials of BaseAdActivity.
    public static final String TEST_DEVICE_1 = "00000000000000000000000000000001";
    public static final String TEST_DEVICE_2 = "00000000000000000000000000000002";
    public static final String TEST_DEVICE_3 = "00000000000000000000000000000003";
    public static final String FINGERPRINT_ID1 = "00000000000000000000000000000011";
    public static final String FINGERPRINT_ID2 = "00000000000000000000000000000012";
    public static final String FINGERPRINT_ID3 = "00000000000000000000000000000013";

    /** The request code of the other apps started here; no screen branches on it. */
    private static final int REQUEST_OTHER_APP = 7001;

    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";
    private static final String MORE_APPS_PAGE = "https://play.google.com/store/apps/developer?id=Teltator";

    public static void openMoreApps(Context context) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(MORE_APPS_PAGE)));
    }

    /** The app's page in the market app, or in the browser when no market app is there. */
    public static void rateApp(Context context) {
        try {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + context.getPackageName())));
        }
    }

    /** Shares the app's store link as text through the chooser. */
    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, STORE_PAGE + context.getPackageName());
        start(context, Intent.createChooser(intent, "Share via"));
    }

    /** Sends the image file at path to the app of packageName. */
    public static void shareToApp(Context context, String path, String title, String packageName) {
        Intent intent = imageIntent(context, path, title);
        intent.setPackage(packageName);
        start(context, intent);
    }

    /** Sends the image file at path to an app the user picks. */
    public static void shareToAny(Context context, String path, String title) {
        start(context, Intent.createChooser(imageIntent(context, path, title), title));
    }

    /**
     * An activity starts the other app for a result, so that its onActivityResult (which hides the
     * progress view) runs when the user comes back; any other context starts it plainly.
     */
    private static void start(Context context, Intent intent) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_OTHER_APP);
        } else {
            context.startActivity(intent);
        }
    }

    private static Intent imageIntent(Context context, String path, String title) {
        File file = new File(path);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
