package com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls;

import android.os.SystemClock;

/**
 * A window after a back press: start(ms) opens it, isActive() tells whether it is still open.
 */
public class BackPressTimer {

    private static long activeUntil = 0L;

    public static void start(long durationMillis) {
        activeUntil = SystemClock.uptimeMillis() + durationMillis;
    }

    public static boolean isActive() {
        return SystemClock.uptimeMillis() < activeUntil;
    }
}
