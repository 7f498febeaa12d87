/*
 * clearCache hands the cache folder to deleteContents, which recurses into each subfolder before
 * deleting it, so everything under the folder goes but the folder passed in is kept.
 */
package com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;

import java.io.File;

/**
 * Empties the app's internal cache folder (the folder itself stays).
 */
public class CacheCleaner {

    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Emptied first because File.delete fails on a folder that still has entries.
                deleteContents(file);
            }
            file.delete();
        }
    }
}
