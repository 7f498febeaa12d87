/*
 * Drives the ideas flow from the home screen through the storage permission and category dialog to
 * ideaGrid and IdeaWall. ideaGrid shows six pictures per page and wraps at both ends. IdeaWall
 * shows one picture and can download, delete, set it as and share it. Pictures come from the URL
 * in the system property morpher.idea.url, and assertions compare what is shown with bytes fetched
 * straight from key/1%20(n).jpg at that URL. Downloads are tracked through
 * AppUtils.getSavedFrames, which the download helper diffs before and after a tap. settle is
 * called after each page change, before any cell is read.
 */
package com.teltator.rangers.megaforce.morpher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.teltator.rangers.megaforce.morpher.Activity.SplashActivity;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.Constants;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.model.FrameItem;
import com.teltator.rangers.megaforce.morpher.Idea.IdeaWall;
import com.teltator.rangers.megaforce.morpher.Idea.ideaGrid;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdeasTest {

    /**
     * Three parallel arrays indexed by cell 0 to 5: the frame to tap, the image to read and that
     * cell's progress bar.
     */
    private static final int[] CELLS = {R.id.frmImage01, R.id.frmImage02, R.id.frmImage03, R.id.frmImage04, R.id.frmImage05, R.id.frmImage06};
    private static final int[] IMAGES = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06};
    private static final int[] BARS = {R.id.progressBar01, R.id.progressBar02, R.id.progressBar03, R.id.progressBar04, R.id.progressBar05, R.id.progressBar06};

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.freshGlide();
    }

    @Test
    public void ideasFromSplashToDownloadedWallpaper() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.img_ideas).performClick();
        // The interstitial loads, shows and is dismissed; without storage the dismissal asks for it.
        TestSupport.waitFor("storage request", 5000, () -> shadowOf(splash).getLastRequestedPermission() != null);
        assertEquals(Constants.REQUEST_IDEAS, shadowOf(splash).getLastRequestedPermission().requestCode);
        // No dialog has been shown yet; the category dialog appears only after the grant.
        assertNull(ShadowDialog.getLatestDialog());
        // Grants storage, delivers the permission result and returns the category dialog that then
        // shows.
        Dialog dialog = grantAndResult(splash);
        dialog.findViewById(R.id.ll_love).performClick();
        assertFalse(dialog.isShowing());
        Intent gridIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(ideaGrid.class.getName(), gridIntent.getComponent().getClassName());
        assertEquals("love", gridIntent.getStringExtra("url_path"));

        ideaGrid grid = Robolectric.buildActivity(ideaGrid.class, gridIntent).setup().get();
        settle(grid);
        // Page one of "love" fills all six cells, with cell i showing picture i + 1.
        assertEquals(6, loadedCells(grid));
        for (int cell = 0; cell < 6; cell++) {
            assertShows(grid, IMAGES[cell], "love", cell + 1);
        }
        // Cell 3 on the first page opens position 3.
        Intent wallIntent = open(grid, 3);
        assertEquals(3, wallIntent.getIntExtra("imgposition", -1));

        IdeaWall wall = Robolectric.buildActivity(IdeaWall.class, wallIntent).setup().get();
        ImageView photo = (ImageView) wall.findViewById(R.id.imgFullPhoto);
        TestSupport.waitFor("photo", 10000, () -> photo.getDrawable() != null
                && wall.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertShows(wall, R.id.imgFullPhoto, "love", 3);
        File file = download(wall, R.id.frmDownload);
        assertEquals(wall.getString(R.string.Downloaded_successfully), ShadowToast.getTextOfLatestToast());
        // The file name carries the index padded to two digits, and its bytes must equal the
        // server's picture.
        assertTrue(file.getName().endsWith("_03.jpg"));
        assertArrayEquals(serverImage("love", 3), Files.readAllBytes(file.toPath()));
        assertTrue(savedPaths().contains(file.getAbsolutePath()));
        // Once a picture is saved, Download hides and Delete shows.
        assertEquals(View.GONE, wall.findViewById(R.id.frmDownload).getVisibility());
        assertEquals(View.VISIBLE, wall.findViewById(R.id.frmdelete).getVisibility());
    }

    @Test
    public void eachCategoryOpensItsGridAfterStorage() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Storage is granted up front, so each option opens its grid directly, with keys matched
        // case-sensitively.
        TestSupport.grantStorage();
        int[] options = {R.id.ll_english, R.id.ll_hug, R.id.ll_hindi};
        String[] keys = {"English", "hug", "Hindi"};
        for (int i = 0; i < options.length; i++) {
            // ideaDialog waits for a dialog other than the last one, so each iteration works on
            // the freshly opened dialog.
            Dialog dialog = ideaDialog(splash);
            dialog.findViewById(options[i]).performClick();
            Intent intent = shadowOf(splash).getNextStartedActivity();
            assertEquals(ideaGrid.class.getName(), intent.getComponent().getClassName());
            assertEquals(keys[i], intent.getStringExtra("url_path"));
        }
        // Storage taken away while the dialog is open: the option asks first and then shows the dialog again.
        Dialog dialog = ideaDialog(splash);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        dialog.findViewById(R.id.ll_hug).performClick();
        // The permission request is recorded as a started activity, and nothing follows it, so the
        // hug grid is not opened.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(Constants.REQUEST_IDEAS, shadowOf(splash).getLastRequestedPermission().requestCode);
        Dialog again = grantAndResult(splash);
        // After the grant a new dialog object shows rather than the earlier one.
        assertNotSame(dialog, again);
    }

    @Test
    public void gridPagesBySix() throws Exception {
        ideaGrid grid = grid("love");
        settle(grid);
        assertEquals(6, loadedCells(grid));
        grid.findViewById(R.id.frm_next).performClick();
        // Right after Next, the cells' progress bars are visible while the next six pictures load.
        assertEquals(View.VISIBLE, grid.findViewById(R.id.progressBar06).getVisibility());
        settle(grid);
        assertEquals(6, loadedCells(grid));
        // Page two holds pictures 7 to 12: cell 2 shows 8, cell 1 opens 7 and cell 6 opens 12.
        assertShows(grid, R.id.image02, "love", 8);
        assertEquals(7, open(grid, 1).getIntExtra("imgposition", -1));
        assertEquals(12, open(grid, 6).getIntExtra("imgposition", -1));
        grid.findViewById(R.id.frm_previous).performClick();
        settle(grid);
        assertShows(grid, R.id.image01, "love", 1);
        assertEquals(1, open(grid, 1).getIntExtra("imgposition", -1));
    }

    @Test
    public void gridWrapsPastEitherEndOfEachCategory() throws Exception {
        String[] keys = {"love", "English", "hug", "Hindi"};
        // Picture counts per category. last / 6 - 1 Next taps reach the final page. For "love", 90
        // / 6 = 15 pages means 14 taps, and the page shows 85 to 90, so cell 6 shows 90.
        int[] last = {90, 144, 144, 60};
        for (int k = 0; k < keys.length; k++) {
            ideaGrid grid = grid(keys[k]);
            for (int page = 1; page < last[k] / 6; page++) {
                grid.findViewById(R.id.frm_next).performClick();
            }
            settle(grid);
            assertShows(grid, R.id.image06, keys[k], last[k]);
            assertEquals(last[k], open(grid, 6).getIntExtra("imgposition", -1));
            // Next on the last page shows the first page, and the cells open what they show.
            grid.findViewById(R.id.frm_next).performClick();
            settle(grid);
            assertShows(grid, R.id.image01, keys[k], 1);
            Intent first = open(grid, 1);
            assertEquals(1, first.getIntExtra("imgposition", -1));
            // imgurl_name is the base URL, the key and "/1%20(". It is the prefix to which the
            // index and ").jpg" are appended, as serverImage does.
            assertEquals(System.getProperty("morpher.idea.url") + keys[k] + "/1%20(", first.getStringExtra("imgurl_name"));
            // Previous on the first page shows the last page.
            grid.findViewById(R.id.frm_previous).performClick();
            settle(grid);
            // Wrapping back lands on the last page, whose first cell is last - 5, for example 85
            // for "love".
            assertShows(grid, R.id.image01, keys[k], last[k] - 5);
            assertEquals(last[k] - 5, open(grid, 1).getIntExtra("imgposition", -1));
        }
    }

    @Test
    public void offlineGridAndWallShowTheConnectionMessage() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no network at all, and the grid shows the connection dialog
        // on creation.
        shadowOf(cm).setActiveNetworkInfo(null);
        ideaGrid grid = grid("love");
        assertConnectionDialog(grid);
        TestSupport.idle();
        assertEquals(0, loadedCells(grid));
        for (int bar : BARS) {
            assertEquals(View.GONE, grid.findViewById(bar).getVisibility());
        }
        // No picture loads, and every progress bar, progressBar00 included, ends up hidden.
        assertEquals(View.GONE, grid.findViewById(R.id.progressBar00).getVisibility());

        IdeaWall wall = wall(5);
        // The wall shows the dialog on creation and again for each of its three actions.
        assertConnectionDialog(wall);
        int[] actions = {R.id.frmDownload, R.id.frmSetAsWallpaper, R.id.action_bar_icon_downloand};
        for (int action : actions) {
            // Clears the recorded dialogs so getLatestDialog reflects only the next click.
            ShadowDialog.reset();
            wall.findViewById(action).performClick();
            assertConnectionDialog(wall);
        }
        TestSupport.idle();
        assertNull(((ImageView) wall.findViewById(R.id.imgFullPhoto)).getDrawable());
        assertTrue(savedPaths().isEmpty());
    }

    @Test
    @Config(shadows = IdeasTest.ScannerShadow.class)
    public void wallMovesByOneDeletesSetsAsAndShares() throws Exception {
        IdeaWall wall = wall(3);
        // Next moves from picture 3 to 4. Delete then removes the file and its saved entry and
        // swaps the buttons back.
        wall.findViewById(R.id.img_next).performClick();
        File fourth = download(wall, R.id.frmDownload);
        assertArrayEquals(serverImage("hug", 4), Files.readAllBytes(fourth.toPath()));
        wall.findViewById(R.id.frmdelete).performClick();
        assertFalse(fourth.exists());
        assertTrue(savedPaths().isEmpty());
        assertEquals(wall.getString(R.string.Deleted_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, wall.findViewById(R.id.frmDownload).getVisibility());
        assertEquals(View.GONE, wall.findViewById(R.id.frmdelete).getVisibility());

        wall.findViewById(R.id.img_previous).performClick();
        // Set-as first downloads picture 3, then starts a chooser wrapping ATTACH_DATA with that
        // file's Uri.
        File third = download(wall, R.id.frmSetAsWallpaper);
        assertArrayEquals(serverImage("hug", 3), Files.readAllBytes(third.toPath()));
        Intent chooser = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(Uri.fromFile(third), attach.getData());

        // Another picture is not downloaded yet: Download shows again and Delete hides.
        wall.findViewById(R.id.img_next).performClick();
        assertEquals(View.VISIBLE, wall.findViewById(R.id.frmDownload).getVisibility());
        assertEquals(View.GONE, wall.findViewById(R.id.frmdelete).getVisibility());
        // Share saves picture 4 in the same folder as picture 3 and leaves 3 in place. The saved
        // list then holds these two, since the first copy of 4 was deleted.
        File shared = download(wall, R.id.action_bar_icon_downloand);
        assertTrue(shared.getName().endsWith("_04.jpg"));
        assertArrayEquals(serverImage("hug", 4), Files.readAllBytes(shared.toPath()));
        assertEquals(third.getParentFile(), shared.getParentFile());
        assertTrue(third.exists());
        chooser = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.getPath().endsWith(shared.getName()));
        assertEquals(2, savedPaths().size());

        // A picture the server does not have: the failure shows and Download stays.
        IdeaWall missing = wall(145);
        missing.findViewById(R.id.frmDownload).performClick();
        // Waits for the download progress bar to hide; no saved entry is expected, so the count
        // check used by download would never pass.
        TestSupport.waitFor("failed download", 10000, () -> missing.findViewById(R.id.progress00).getVisibility() == View.GONE);
        assertEquals(missing.getString(R.string.Fail_to_load_image), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, missing.findViewById(R.id.frmDownload).getVisibility());
        assertEquals(View.GONE, missing.findViewById(R.id.frmdelete).getVisibility());
        assertEquals(2, savedPaths().size());
    }

    /** Stands in for the device's media scanner, which Robolectric never calls back. */
    @Implements(MediaScannerConnection.class)
    public static class ScannerShadow {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener callback) {
            callback.onScanCompleted(paths[0], Uri.fromFile(new File(paths[0])));
        }
    }

    private static Dialog grantAndResult(SplashActivity splash) {
        TestSupport.grantStorage();
        // A single granted result for REQUEST_IDEAS, after which the category dialog must be
        // showing; ll_love identifies it.
        splash.onRequestPermissionsResult(Constants.REQUEST_IDEAS,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.ll_love));
        return dialog;
    }

    private static Dialog ideaDialog(SplashActivity splash) {
        // The previous dialog is captured by identity, and the wait of up to 5000 ms ends only
        // when a different dialog is showing.
        Dialog before = ShadowDialog.getLatestDialog();
        splash.findViewById(R.id.img_ideas).performClick();
        TestSupport.waitFor("idea dialog", 5000, () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static ideaGrid grid(String key) {
        // Builds the grid from the category key alone.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ideaGrid.class).putExtra("url_path", key);
        return Robolectric.buildActivity(ideaGrid.class, intent).setup().get();
    }

    private static IdeaWall wall(int position) {
        // Builds the wall on the hug category at the given 1-based position.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IdeaWall.class)
                .putExtra("imgposition", position)
                .putExtra("imgurl_name", System.getProperty("morpher.idea.url") + "hug/1%20(");
        return Robolectric.buildActivity(IdeaWall.class, intent).setup().get();
    }

    private static void settle(Activity grid) {
        // Done when all six cell bars are gone; progressBar00 is not checked here.
        TestSupport.waitFor("grid cells", 10000, () -> {
            for (int bar : BARS) {
                if (grid.findViewById(bar).getVisibility() != View.GONE) {
                    return false;
                }
            }
            return true;
        });
    }

    /** The image shows the server's picture n of the category (compared by its centre colour). */
    private static void assertShows(Activity activity, int imageId, String key, int n) throws Exception {
        android.graphics.drawable.Drawable drawable = ((ImageView) activity.findViewById(imageId)).getDrawable();
        // During a crossfade the view holds a TransitionDrawable, and layer 1 is the incoming
        // picture.
        if (drawable instanceof android.graphics.drawable.TransitionDrawable) {
            drawable = ((android.graphics.drawable.TransitionDrawable) drawable).getDrawable(1);
        }
        // Any drawable type other than a Glide bitmap drawable fails this cast.
        android.graphics.Bitmap shown = ((com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) drawable).getBitmap();
        byte[] bytes = serverImage(key, n);
        android.graphics.Bitmap expected = android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        int a = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        int b = expected.getPixel(expected.getWidth() / 2, expected.getHeight() / 2);
        // Compares the centre pixel's blue, green and red channels (shifts 0, 8 and 16), ignoring
        // alpha. Each channel may differ by at most 15, so 200 against 210 passes while 200
        // against 220 fails.
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Math.abs((a >> shift & 0xff) - (b >> shift & 0xff)) < 16);
        }
    }

    /**
     * Counts cells that hold any drawable, whichever picture it is.
     */
    private static int loadedCells(Activity grid) {
        int loaded = 0;
        for (int image : IMAGES) {
            if (((ImageView) grid.findViewById(image)).getDrawable() != null) {
                loaded++;
            }
        }
        return loaded;
    }

    private static Intent open(Activity grid, int cell) {
        // Cells are numbered from 1, so cell 1 taps CELLS[0].
        grid.findViewById(CELLS[cell - 1]).performClick();
        Intent intent = shadowOf(grid).getNextStartedActivity();
        assertEquals(IdeaWall.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the action and waits for its download to finish; returns the new file. */
    private static File download(IdeaWall wall, int action) {
        // The new file is found as the one entry added since the tap. The wait requires both a
        // hidden progress bar and exactly one extra saved path.
        java.util.List<String> before = savedPaths();
        wall.findViewById(action).performClick();
        TestSupport.waitFor("download", 10000, () -> wall.findViewById(R.id.progress00).getVisibility() == View.GONE
                && savedPaths().size() == before.size() + 1);
        java.util.List<String> after = savedPaths();
        after.removeAll(before);
        return new File(after.get(0));
    }

    private static java.util.List<String> savedPaths() {
        // A fresh list is built on each call, so download can safely remove entries from it.
        java.util.List<String> paths = new java.util.ArrayList<>();
        for (FrameItem item : AppUtils.getSavedFrames()) {
            paths.add(item.path);
        }
        return paths;
    }

    private static byte[] serverImage(String key, int n) throws Exception {
        // Reads picture n straight from the server, for example base + "love/1%20(3).jpg", where
        // %20 is an encoded space. The stream is closed by try-with-resources.
        try (java.io.InputStream in = new java.net.URL(System.getProperty("morpher.idea.url") + key + "/1%20(" + n + ").jpg").openStream()) {
            return in.readAllBytes();
        }
    }

    private static void assertConnectionDialog(Activity activity) {
        // The latest dialog's standard message view must show connection_not_available. The
        // activity is used only to look up that string.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        android.widget.TextView message = (android.widget.TextView) dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.connection_not_available), message.getText().toString());
    }
}
