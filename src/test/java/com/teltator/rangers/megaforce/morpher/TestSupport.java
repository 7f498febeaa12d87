package com.teltator.rangers.megaforce.morpher;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Looper;

import com.bumptech.glide.manager.RequestManagerRetriever;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Shared test plumbing: the stub server, waiting on the main looper, storage permission, images. */
public final class TestSupport {

    private static StubServer server;

    private TestSupport() {
    }

    /** Starts the stub server once per JVM on 127.0.0.1 and points the app's addresses at it. */
    public static synchronized StubServer server() throws IOException {
        if (server == null) {
            server = new StubServer(new File("stubs/server"));
            server.start(0);
        }
        server.publishAddresses();
        return server;
    }

    /** Runs the main looper until the condition holds, failing after timeoutMs. */
    public static void waitFor(String what, long timeoutMs, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Drops Glide's process-wide instance and its application-wide request manager, as a new app
     * process would. Otherwise a load whose result was still queued on the main looper when an
     * earlier test ended stays pending in Glide's engine, and a later load of the same address
     * joins it and never reports back.
     */
    public static void freshGlide() throws Exception {
        java.lang.reflect.Method tearDown = com.bumptech.glide.Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        java.lang.reflect.Field manager = RequestManagerRetriever.class.getDeclaredField("applicationManager");
        manager.setAccessible(true);
        manager.set(RequestManagerRetriever.get(), null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Writes a solid-colour PNG of the given size and returns the file. */
    public static File writeImage(File file, int width, int height, int color) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
