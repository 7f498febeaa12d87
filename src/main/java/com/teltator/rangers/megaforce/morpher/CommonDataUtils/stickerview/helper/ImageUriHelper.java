package com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.helper;

import android.content.Context;

import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.model.FrameItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The image addresses the screens show with Universal Image Loader's displayImage and, from
 * StickerActivity, hand to StikerEdit as "sticker_path" (as the path, which StikerEdit loads
 * with Glide and, prefixed with file://, with Universal Image Loader).
 * Both read a real file; no asset address works for both, so an asset is first copied into the
 * cache folder.
 */
public class ImageUriHelper {

    /**
     * The asset folder/name (for example "emoji/smiley/" and a file name), as a file:// address of
     * its copy under the cache folder. When the copy fails, the assets:// address is returned,
     * which only Universal Image Loader can show.
     */
    public static String getImageUri(Context context, String folder, String name) {
        String assetPath = new File(folder, name).getPath();
        File file = new File(context.getCacheDir(), assetPath);
        if (!file.exists()) {
            try {
                copyAsset(context, assetPath, file);
            } catch (IOException e) {
                Logger.logException(e);
                file.delete();
                return "assets://" + assetPath;
            }
        }
        return "file://" + file.getAbsolutePath();
    }

    /**
     * A saved work's file as a file:// address.
     */
    public static String getImageUri(Context context, FrameItem frameItem) {
        return "file://" + frameItem.path;
    }

    private static void copyAsset(Context context, String assetPath, File target) throws IOException {
        target.getParentFile().mkdirs();
        InputStream in = context.getAssets().open(assetPath);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
