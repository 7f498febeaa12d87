package com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.util.Log;

/**
 * The app's log. Messages are written only while logging is on (AppUtils.setup turns it on or
 * off); exceptions are always written.
 */
public class Logger {

    private static final String TAG = "Morpher";

    /** Set by AppUtils.setup. */
    static boolean enabled = false;

    public static void logMessage(String tag, String message) {
        if (enabled) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void logException(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    /** The same, under the caller's tag; the context is not needed for writing the log. */
    public static void logException(Context context, String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }
}
