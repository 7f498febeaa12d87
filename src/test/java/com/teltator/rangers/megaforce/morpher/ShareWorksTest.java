/*
 * Checks the share screen, the My Works gallery with its pages of nine, and the full-screen viewer
 * against real PNG files in AppUtils' save folder. The works helper writes n solid-coloured files
 * with falling modification times, so index 0 is newest, and colour(i) gives each file a distinct
 * centre pixel that waitShown matches. The Scanner shadow replaces MediaScannerConnection.scanFile
 * and records each path and listener. setUp clears those lists and FileProvider's static root
 * cache before every test. Installed apps are faked through the shadow package manager, and every
 * outgoing share is checked for ACTION_SEND, an image type and a content URI.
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
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.teltator.rangers.megaforce.morpher.Activity.ImageViewsActivity;
import com.teltator.rangers.megaforce.morpher.Activity.MyWorksActivity;
import com.teltator.rangers.megaforce.morpher.Activity.SharePhoto;
import com.teltator.rangers.megaforce.morpher.Activity.SplashActivity;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.model.FrameItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShareWorksTest.Scanner.class)
public class ShareWorksTest {

    /**
     * Package names paired by index with the share buttons below: APPS[i] belongs to BUTTONS[i].
     */
    private static final String[] APPS = {"com.facebook.katana", "com.whatsapp", "com.instagram.android",
            "com.google.android.apps.plus", "com.twitter.android"};
    private static final int[] BUTTONS = {R.id.share_facebook, R.id.share_whatup, R.id.share_instagram,
            R.id.share_gplus, R.id.share_twitter};

    /** The host's media scanner: records each scan and its listener, so a test can complete it. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        /**
         * Static, so they outlive a single test; setUp empties both. Entry i of listeners belongs
         * to entry i of paths.
         */
        static final List<String> paths = new ArrayList<>();
        static final List<MediaScannerConnection.OnScanCompletedListener> listeners = new ArrayList<>();

        @Implementation
        protected static void scanFile(Context context, String[] scanPaths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // Only the first path of each call is kept. The callback is never run here, so a test
            // completes a scan by calling the stored listener itself.
            paths.add(scanPaths[0]);
            listeners.add(callback);
        }
    }

    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshGlide();
        context = RuntimeEnvironment.getApplication();
        // FileProvider keeps its roots across tests, but each test has its own storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Scanner.paths.clear();
        Scanner.listeners.clear();
    }

    // ---- job 11: SharePhoto ----

    @Test
    public void sharePhotoPreviewsAndSharesToInstalledAppsOrAny() throws Exception {
        TestSupport.grantStorage();
        // Installs every listed package except the third, so its button should be hidden.
        String path = works("share", 1).get(0).getPath();
        for (String app : APPS) {
            if (!app.equals("com.instagram.android")) {
                install(app);
            }
        }
        Intent start = new Intent(context, SharePhoto.class).putExtra("image_uri", path);
        SharePhoto share = Robolectric.buildActivity(SharePhoto.class, start).setup().get();
        final ImageView preview = share.findViewById(R.id.img_share);
        // Waits for the preview to load, then drains the starts made during setup, so each later
        // getNextStartedActivity returns only what a click started.
        TestSupport.waitFor("preview", 10000, () -> preview.getDrawable() != null);
        drain(share);

        // Every visible button sends straight to its own package.
        for (int i = 0; i < APPS.length; i++) {
            View button = share.findViewById(BUTTONS[i]);
            if (APPS[i].equals("com.instagram.android")) {
                assertEquals(View.GONE, button.getVisibility());
                continue;
            }
            assertEquals(APPS[i], View.VISIBLE, button.getVisibility());
            button.performClick();
            assertSharedImage(shadowOf(share).getNextStartedActivity(), APPS[i]);
        }
        // The Other button shows a progress dialog and starts a chooser around a SEND intent that
        // names no package.
        share.findViewById(R.id.share_other).performClick();
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertSharedImage((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT), null);
        // Coming back from the chooser takes the spinner away.
        shadowOf(share).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertFalse(spinner.isShowing());

        // Home restarts SplashActivity in a new, cleared task and finishes the share screen.
        share.findViewById(R.id.imgHome).performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), home.getComponent().getClassName());
        int cleared = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(cleared, home.getFlags() & cleared);
        assertTrue(share.isFinishing());

        // A second instance checks that the back button simply finishes.
        SharePhoto again = Robolectric.buildActivity(SharePhoto.class, start).setup().get();
        again.findViewById(R.id.imgBack).performClick();
        assertTrue(again.isFinishing());
    }

    // ---- job 12: MyWorksActivity and ImageViewsActivity ----

    @Test
    public void myWorksPagesByNineOpensViewerAndKeepsPageOnReturn() throws Exception {
        TestSupport.grantStorage();
        // Twenty works plus a temp.png in the same folder. Page 3 later holds only indices 18 and
        // 19, so temp.png is left out of the list.
        List<File> works = works("page", 20);
        TestSupport.writeImage(new File(works.get(0).getParentFile(), "temp.png"), 40, 40, Color.BLACK);
        // The first page shows works 0 to 8, newest first. Each slot's view tag is a FrameItem
        // holding the path.
        MyWorksActivity my = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
        TestSupport.idle();
        TextView page = my.findViewById(R.id.txt_page);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("1", page.getText().toString());
        assertEquals(works.get(0).getPath(), slot(my, R.id.image01));
        assertEquals(works.get(8).getPath(), slot(my, R.id.image09));
        assertEquals(View.GONE, my.findViewById(R.id.imgNoMedia).getVisibility());

        // Twenty items give pages of 9, 9 and 2. Page 3 slot 2 is index 19, slot 3 is empty, and
        // next on the last page stays put.
        View next = my.findViewById(R.id.frm_next);
        View previous = my.findViewById(R.id.frm_previous);
        next.performClick();
        next.performClick();
        assertEquals("3", page.getText().toString());
        assertEquals(works.get(19).getPath(), slot(my, R.id.image02));
        assertNull(slot(my, R.id.image03));
        next.performClick();
        assertEquals("3", page.getText().toString());
        previous.performClick();
        assertEquals("2", page.getText().toString());

        // On page 2 the fourth slot is index 9+3 = 12. Position and total travel as strings, and
        // the viewer is started for result with request code 555.
        my.findViewById(R.id.image04).performClick();
        Intent open = shadowOf(my).getNextStartedActivity();
        assertEquals(ImageViewsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("12", open.getStringExtra("start"));
        assertEquals("20", open.getStringExtra("total"));
        assertEquals(works.get(12).getPath(), new Gson().fromJson(open.getStringExtra("FrameCategory"), FrameItem.class).path);
        assertEquals(555, shadowOf(my).getNextStartedActivityForResult().requestCode);

        // The viewer steps forward and back. Delete removes the file and then shows index 11, the
        // one before it.
        ImageViewsActivity viewer = Robolectric.buildActivity(ImageViewsActivity.class, open).setup().get();
        ImageView photo = viewer.findViewById(R.id.imgFullPhoto);
        waitShown(photo, 12);
        viewer.findViewById(R.id.frm_next).performClick();
        waitShown(photo, 13);
        viewer.findViewById(R.id.frm_previous).performClick();
        waitShown(photo, 12);
        viewer.findViewById(R.id.frmDownload).performClick();
        TestSupport.idle();
        assertFalse(works.get(12).exists());
        waitShown(photo, 11);

        // Coming back reloads the list on the same page. Slot 4 now holds index 13, since index 12
        // is gone.
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
        shadowOf(my).receiveResult(open, Activity.RESULT_CANCELED, null);
        TestSupport.idle();
        assertEquals("2", page.getText().toString());
        assertEquals(works.get(13).getPath(), slot(my, R.id.image04));
    }

    // ---- rules the jobs rest on ----

    @Test
    public void withoutPermissionListStaysEmptyAndTapAsks_emptyFolderShowsText() throws Exception {
        // Without permission the files exist but the list stays empty. A tap asks for
        // WRITE_EXTERNAL_STORAGE, which Robolectric records as a started activity with the
        // REQUEST_PERMISSIONS action, and nothing else starts.
        works("perm", 3);
        MyWorksActivity my = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
        TestSupport.idle();
        assertEquals(View.VISIBLE, my.findViewById(R.id.imgNoMedia).getVisibility());
        assertNull(slot(my, R.id.image01));
        my.findViewById(R.id.image01).performClick();
        assertTrue(Arrays.asList(shadowOf(my).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(my).getNextStartedActivity().getAction());
        assertNull(shadowOf(my).getNextStartedActivity());

        // With permission but an emptied folder, the no-media view shows and a tap opens nothing.
        TestSupport.grantStorage();
        for (File f : new File(AppUtils.getSaveFolder(context, true)).listFiles()) {
            f.delete();
        }
        MyWorksActivity empty = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
        TestSupport.idle();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.imgNoMedia).getVisibility());
        empty.findViewById(R.id.image01).performClick();
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    @Test
    public void returnAfterEmptyingLastPageStepsBack_exactNineStaysOnOnePage() throws Exception {
        TestSupport.grantStorage();
        // Ten works put only index 9 on page 2, in slot 1, at start position "9".
        List<File> works = works("nine", 10);
        MyWorksActivity my = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
        TestSupport.idle();
        TextView page = my.findViewById(R.id.txt_page);
        my.findViewById(R.id.frm_next).performClick();
        assertEquals("2", page.getText().toString());
        my.findViewById(R.id.image01).performClick();
        Intent open = shadowOf(my).getNextStartedActivity();
        assertEquals("9", open.getStringExtra("start"));

        ImageViewsActivity viewer = Robolectric.buildActivity(ImageViewsActivity.class, open).setup().get();
        ImageView photo = viewer.findViewById(R.id.imgFullPhoto);
        waitShown(photo, 9);
        // Deleting the only item on page 2 shows index 8. On return nine items fit one page, so
        // the page steps back to 1, slot 9 holds index 8, and next stays on 1.
        viewer.findViewById(R.id.frmDownload).performClick();
        TestSupport.idle();
        waitShown(photo, 8);
        shadowOf(my).receiveResult(open, Activity.RESULT_CANCELED, null);
        TestSupport.idle();
        assertEquals("1", page.getText().toString());
        assertEquals(works.get(8).getPath(), slot(my, R.id.image09));
        my.findViewById(R.id.frm_next).performClick();
        assertEquals("1", page.getText().toString());
    }

    @Test
    public void deleteAtFirstShowsNextNeighbourThenClosesWhenNoneLeft() throws Exception {
        TestSupport.grantStorage();
        List<File> works = works("del", 3);
        // Starts the viewer at index 0, which has no earlier neighbour.
        ImageViewsActivity viewer = Robolectric.buildActivity(ImageViewsActivity.class, viewerIntent(works, 0)).setup().get();
        ImageView photo = viewer.findViewById(R.id.imgFullPhoto);
        waitShown(photo, 0);
        View delete = viewer.findViewById(R.id.frmDownload);
        // Deleting the first item shows the next one, and the deleted path is passed to the media
        // scanner.
        delete.performClick();
        TestSupport.idle();
        waitShown(photo, 1);
        assertTrue(Scanner.paths.contains(works.get(0).getAbsolutePath()));
        delete.performClick();
        TestSupport.idle();
        waitShown(photo, 2);
        assertFalse(viewer.isFinishing());
        // Deleting the last remaining item finishes the viewer.
        delete.performClick();
        TestSupport.idle();
        assertFalse(works.get(2).exists());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void viewerSetsAsWallpaperSharesAndZooms() throws Exception {
        TestSupport.grantStorage();
        // Only the second listed package is installed.
        install("com.whatsapp");
        List<File> works = works("act", 2);
        ImageViewsActivity viewer = Robolectric.buildActivity(ImageViewsActivity.class, viewerIntent(works, 1)).setup().get();
        ImageView photo = viewer.findViewById(R.id.imgFullPhoto);
        waitShown(photo, 1);
        drain(viewer);

        // Set-as-wallpaper first scans the file. Completing the scan with a media URI starts a
        // chooser around ACTION_ATTACH_DATA on that URI.
        Scanner.paths.clear();
        viewer.findViewById(R.id.frmSetAsWallpaper).performClick();
        assertEquals(works.get(1).getPath(), Scanner.paths.get(0));
        Uri media = Uri.parse("content://media/external/images/media/7");
        Scanner.listeners.get(0).onScanCompleted(works.get(1).getPath(), media);
        TestSupport.idle();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(media, setAs.getData());

        // Share opens a dialog that shows buttons only for installed packages. A button click
        // closes the dialog and sends to that package.
        viewer.findViewById(R.id.frmShare).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.share_facebook).getVisibility());
        View whatsapp = dialog.findViewById(R.id.share_whatup);
        assertEquals(View.VISIBLE, whatsapp.getVisibility());
        whatsapp.performClick();
        assertFalse(dialog.isShowing());
        assertSharedImage(shadowOf(viewer).getNextStartedActivity(), "com.whatsapp");

        // A spread of two fingers must raise the image matrix's x scale by more than 10%.
        float before = scale(photo);
        pinch(photo);
        assertTrue("zoomed " + before + " -> " + scale(photo), scale(photo) > before * 1.1f);
    }

    // ---- helpers ----

    /** n saved works in AppUtils' save folder, as MagicActivity names them, newest (index 0) first. */
    private List<File> works(String tag, int n) throws Exception {
        // Files are 120x90 and carry the saved-work name prefix. Their times are 1e12 ms minus i
        // seconds, so a newest-first sort keeps index order.
        File folder = new File(AppUtils.getSaveFolder(context, true));
        List<File> files = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            File f = TestSupport.writeImage(new File(folder, "Power Rangers Morpher_" + tag + i + ".png"), 120, 90, colour(i));
            f.setLastModified(1_000_000_000_000L - i * 1000L);
            files.add(f);
        }
        return files;
    }

    private static int colour(int i) {
        // Examples: i=0 gives (10,220,90) and i=19 gives (200,87,90). Red stays within 255 up to
        // i=24, so colours stay distinct and valid for these counts.
        return Color.rgb(10 + 10 * i, 220 - 7 * i, 90);
    }

    private Intent viewerIntent(List<File> works, int start) {
        // Position and total go in as strings, the same form MyWorksActivity sends.
        return new Intent(context, ImageViewsActivity.class).putExtra("start", "" + start)
                .putExtra("total", "" + works.size())
                .putExtra("FrameCategory", new Gson().toJson(new FrameItem(works.get(start).getPath())));
    }

    private void install(String app) {
        // Registering a bare PackageInfo is enough for the package manager to report the package
        // as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = app;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private static void drain(Activity activity) {
        // Pops started intents until the queue is empty.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }

    private static String slot(Activity activity, int id) {
        // Returns null for a slot that has no FrameItem tag.
        FrameItem item = (FrameItem) activity.findViewById(id).getTag();
        return item == null ? null : item.path;
    }

    private static void assertSharedImage(Intent send, String app) {
        // A null app means the intent must name no package, as inside a chooser. The stream must
        // be a content URI rather than a file path.
        assertNotNull(send);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app, send.getPackage());
        assertTrue(send.getType().startsWith("image/"));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
    }

    private static void waitShown(final ImageView view, final int index) {
        // Waits until the centre pixel equals colour(index). This needs the loaded bitmap to keep
        // the file's solid colour.
        TestSupport.waitFor("work " + index, 10000, () -> {
            Drawable d = view.getDrawable();
            if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) {
                return false;
            }
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == colour(index);
        });
    }

    private static float scale(ImageView view) {
        // Reads the horizontal scale factor of the view's current image matrix.
        float[] v = new float[9];
        view.getImageMatrix().getValues(v);
        return v[Matrix.MSCALE_X];
    }

    /** Two fingers 200 px apart across the photo's middle, spread to 300 px. */
    private static void pinch(ImageView view) {
        // Fingers start at cx minus and plus 100. Each of five moves widens both sides by 10 px,
        // ending at plus and minus 150. The second pointer's index 1 is encoded into the
        // POINTER_DOWN and POINTER_UP actions.
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, cy, cx - 100));
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cy, cx - 100, cx + 100));
        for (int step = 1; step <= 5; step++) {
            view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, cy, cx - 100 - 10 * step, cx + 100 + 10 * step));
        }
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cy, cx - 150, cx + 150));
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, cy, cx - 150));
    }

    private static MotionEvent touch(long down, int action, float y, float... xs) {
        // Builds a finger event with pointer ids 0 to n-1, all at the same y and pressure 1. The
        // down time is the one passed in, and the event time is now.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
            coords[i].pressure = 1;
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
