/*
 * Drives the photo-editing flow under Robolectric and checks what is actually drawn or saved, not
 * only view state. Before each test it grants storage, resets Glide and writes a 200x300 solid
 * blue photo into the cache. Most tests then open Edit_photo on that photo and wait until it is
 * shown and the sticker archive is unpacked under AppLinks.STORAGE_PATH. From there each test
 * follows one user path: sticker buttons to StickerList to StikerEdit, the celebrity emoji dialog,
 * tinting and saving back to the editor by broadcast, stickers on the canvas, the lock brush, save
 * and crop into MagicActivity, and the unzip routine. Helpers lay views out at a fixed size, wait
 * for Glide images, send touch gestures and read drawn pixels.
 */
package com.teltator.rangers.megaforce.morpher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.teltator.rangers.megaforce.morpher.Activity.CropActivity;
import com.teltator.rangers.megaforce.morpher.Activity.Edit_photo;
import com.teltator.rangers.megaforce.morpher.Activity.MagicActivity;
import com.teltator.rangers.megaforce.morpher.Activity.StickerList;
import com.teltator.rangers.megaforce.morpher.Activity.StikerEdit;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.AppLinks;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.touch.ImageTouchListener;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.view.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * NATIVE graphics mode makes Canvas drawing produce real pixels, which the centre-pixel checks and
 * the saved-PNG checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DressingTest {

    /**
     * Recreated before every test by setUp; its absolute path is passed as the "image_uri" extra
     * wherever an editor is opened.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        // Storage is granted before any activity starts, because the tests read and write files
        // under AppLinks.STORAGE_PATH.
        TestSupport.grantStorage();
        TestSupport.freshGlide();
        // A single solid colour means any pixel of the shown or saved photo, the centre included,
        // should read Color.BLUE.
        photo = TestSupport.writeImage(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"), 200, 300, Color.BLUE);
    }

    /** Edit_photo on the test photo, waited until the photo shows and the stickers are unpacked. */
    private Edit_photo openEditor() {
        // The editor reads the photo path from "image_uri"; the first test shows that without this
        // extra the editor finishes at once.
        Intent intent = new Intent().putExtra("image_uri", photo.getAbsolutePath());
        final Edit_photo editor = Robolectric.buildActivity(Edit_photo.class, intent).setup().get();
        final ImageView main = (ImageView) editor.findViewById(R.id.img_main);
        // waitFor polls for up to 10000 ms until a drawable is set, since an assertion made
        // straight after setup could find an empty view.
        TestSupport.waitFor("photo", 10000, () -> main.getDrawable() != null);
        final File zip = new File(AppLinks.STORAGE_PATH + "sticker.zip");
        final File sticker = new File(AppLinks.STORAGE_PATH + "sticker/men/hair_style/hair_style_1.png");
        // Unpacking counts as done only when a known sticker file exists and sticker.zip is gone;
        // the file alone could appear while extraction is still running.
        TestSupport.waitFor("stickers unpacked", 10000, () -> sticker.isFile() && !zip.exists());
        return editor;
    }

    /**
     * Measures and lays out the view at exactly 1080x1600 px, so that a RecyclerView creates its
     * cells and getChildAt returns a view.
     */
    private static void layout(View view) {
        int exactly = View.MeasureSpec.EXACTLY;
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(1600, exactly));
        view.layout(0, 0, 1080, 1600);
    }

    /** Waits until Glide has put the loaded picture (not a placeholder) into the view. */
    private static void waitShown(View view) {
        final ImageView image = (ImageView) view;
        // Glide sets a GlideDrawable, or a TransitionDrawable while it cross-fades; any other
        // drawable counts as a placeholder and the wait goes on.
        TestSupport.waitFor("cell image", 10000, () -> image.getDrawable() instanceof GlideDrawable || image.getDrawable() instanceof TransitionDrawable);
    }

    /** A finger down at (x, y), moved by (dx, dy), then lifted. */
    private static void drag(View view, float x, float y, float dx, float dy) {
        // All three events share the down time t and are 10 ms apart, so the view receives them as
        // one gesture; a (0, 0) offset makes the gesture a tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** The view's centre pixel as the screen shows it (colour filter included). */
    private static int drawnCentre(View view) {
        // Drawing the view into a new bitmap, instead of reading its drawable, includes the colour
        // filter and alpha set on the view.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static StikerEdit openStikerEdit(String path) {
        // StikerEdit takes a file path or an asset path as "sticker_path"; the wait ends only on a
        // BitmapDrawable, which the celebrity test later casts to.
        final StikerEdit edit = Robolectric.buildActivity(StikerEdit.class, new Intent().putExtra("sticker_path", path)).setup().get();
        final ImageView view = (ImageView) edit.findViewById(R.id.img_stiker);
        TestSupport.waitFor("sticker " + path, 10000, () -> view.getDrawable() instanceof BitmapDrawable);
        return edit;
    }

    /**
     * Counts regular files recursively, so folders add only their contents; dir must exist,
     * because listFiles returns null otherwise and the loop throws NullPointerException.
     */
    private static int countFiles(File dir) {
        int n = 0;
        for (File f : dir.listFiles()) {
            n += f.isDirectory() ? countFiles(f) : 1;
        }
        return n;
    }

    /**
     * Filters every broadcast the application has sent, as recorded by Robolectric's shadow, down
     * to the given action; used to count ACTION_DASH and ACTION_LIST sends.
     */
    private static List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                found.add(i);
            }
        }
        return found;
    }

    @Test
    public void editorShowsPhotoUnpacksStickersAndNeedsImage() {
        Edit_photo editor = openEditor();
        ImageView main = (ImageView) editor.findViewById(R.id.img_main);
        Bitmap shown = Bitmap.createBitmap(main.getWidth(), main.getHeight(), Bitmap.Config.ARGB_8888);
        main.draw(new Canvas(shown));
        // The centre of the drawn img_main must be the photo's blue, which proves the photo itself
        // is shown and not a placeholder.
        assertEquals(Color.BLUE, shown.getPixel(main.getWidth() / 2, main.getHeight() / 2));
        // Each of the four sticker groups must hold at least one unpacked file.
        for (String group : new String[]{"men", "women", "other", "kids"}) {
            assertTrue(group, countFiles(new File(AppLinks.STORAGE_PATH + "sticker/" + group)) > 0);
        }
        // Started with no "image_uri" extra, the editor is expected to finish during setup.
        assertTrue(Robolectric.buildActivity(Edit_photo.class).setup().get().isFinishing());
    }

    @Test
    public void stickerButtonsOpenStickerListWhichOpensStikerEdit() {
        Edit_photo editor = openEditor();
        // buttons and first are matched by index; the kids button, index 3, sends sticker_type
        // "kid" in place of a "c1" folder, hence the branch below.
        int[] buttons = {R.id.img_men, R.id.img_women, R.id.img_other, R.id.img_kids};
        String[] first = {"sticker/men/hair_style/", "sticker/women/hairstyle/", "sticker/other/birthday/", "sticker/kids/"};
        for (int i = 0; i < buttons.length; i++) {
            editor.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(editor).getNextStartedActivity();
            assertEquals(StickerList.class.getName(), intent.getComponent().getClassName());
            if (i == 3) {
                assertEquals("kid", intent.getStringExtra("sticker_type"));
            } else {
                assertEquals(first[i], intent.getStringExtra("c1"));
            }
            StickerList list = Robolectric.buildActivity(StickerList.class, intent).setup().get();
            RecyclerView rv = (RecyclerView) list.findViewById(R.id.rv_sticker_list);
            // Every folder the button names is listed, the NO/NO/NO slots add nothing.
            File group = new File(AppLinks.STORAGE_PATH + "sticker/" + first[i].split("/")[1]);
            // For i = 0, first[0].split("/") gives ["sticker", "men", "hair_style"], so the group
            // is sticker/men and the adapter must show every file under it.
            assertEquals(group.getName(), countFiles(group), rv.getAdapter().getItemCount());
            layout(rv);
            // The first cell must show its loaded image before it is clicked.
            waitShown(((ViewGroup) rv.getChildAt(0)).getChildAt(0));
            rv.getChildAt(0).performClick();
            Intent edit = shadowOf(list).getNextStartedActivity();
            assertEquals(StikerEdit.class.getName(), edit.getComponent().getClassName());
            File picked = new File(edit.getStringExtra("sticker_path"));
            // Clicking the first cell picks a file that sits directly in the first folder the
            // button names, for example sticker/men/hair_style/.
            assertEquals(new File(AppLinks.STORAGE_PATH + first[i]).getAbsolutePath(), picked.getParent());
            assertTrue(picked.isFile());
        }
    }

    @Test
    public void celebrityDialogShowsEmojiAndOpensStikerEditOnTheAsset() throws Exception {
        Edit_photo editor = openEditor();
        editor.findViewById(R.id.img_celebrity).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView rv = (RecyclerView) dialog.findViewById(R.id.recyclerViewEmojie);
        // The dialog lists one cell per file in the emoji1 asset folder.
        String[] assets = editor.getAssets().list("emoji1");
        assertEquals(assets.length, rv.getAdapter().getItemCount());
        layout(rv);
        // Cell 1 is used, so the expected path below is built from assets[1].
        waitShown(rv.getChildAt(1).findViewById(R.id.imageview));
        rv.getChildAt(1).performClick();
        Intent edit = shadowOf(editor).getNextStartedActivity();
        assertEquals(StikerEdit.class.getName(), edit.getComponent().getClassName());
        // Asset stickers are passed with the "/android_asset/emoji1/" prefix, not as a real file
        // path.
        assertEquals("/android_asset/emoji1/" + assets[1], edit.getStringExtra("sticker_path"));
        // Picking a cell also closes the dialog.
        assertFalse(dialog.isShowing());
        StikerEdit stikerEdit = openStikerEdit(edit.getStringExtra("sticker_path"));
        Bitmap asset = BitmapFactory.decodeStream(editor.getAssets().open("emoji1/" + assets[1]));
        Bitmap loaded = ((BitmapDrawable) ((ImageView) stikerEdit.findViewById(R.id.img_stiker)).getDrawable()).getBitmap();
        // sameAs compares pixels, so StikerEdit must show exactly the asset as BitmapFactory
        // decodes it.
        assertTrue(asset.sameAs(loaded));
    }

    @Test
    public void stikerEditTintsFadesShiftsHueAndSavesToEditor() throws Exception {
        Edit_photo editor = openEditor();
        // This StickerList stays open so the test can check that saving the sticker also finishes
        // it.
        StickerList list = Robolectric.buildActivity(StickerList.class, new Intent().putExtra("sticker_type", "kid")).setup().get();
        // A 60x60 red sticker is written into the kids folder and opened in StikerEdit.
        File file = TestSupport.writeImage(new File(AppLinks.STORAGE_PATH + "sticker/kids/red.png"), 60, 60, Color.RED);
        StikerEdit edit = openStikerEdit(file.getAbsolutePath());
        ImageView view = (ImageView) edit.findViewById(R.id.img_stiker);
        assertEquals(Color.RED, drawnCentre(view));
        // Swatch c6 tints the sticker, and the drawn centre must turn into the colour parsed on
        // the next line.
        edit.findViewById(R.id.c6).performClick();
        int brown = Color.parseColor("#8d5524");
        assertEquals(brown, drawnCentre(view));
        SeekBar hueBar = (SeekBar) edit.findViewById(R.id.seekbar_adjust_color);
        // At progress 160 the hue must move by more than 60 degrees; min(turn, 360 - turn)
        // measures around the wheel, so 350 against 10 gives 340 and then 20.
        hueBar.setProgress(160);
        float[] was = new float[3], now = new float[3];
        Color.colorToHSV(brown, was);
        Color.colorToHSV(drawnCentre(view), now);
        float turn = Math.abs(now[0] - was[0]);
        assertTrue("hue turned " + turn, Math.min(turn, 360 - turn) > 60);
        // Progress 100 counts as no shift, so the hue must return to the tint's hue within 3
        // degrees.
        hueBar.setProgress(100);
        Color.colorToHSV(drawnCentre(view), now);
        assertEquals(was[0], now[0], 3);
        // img_default drops the tint and the sticker draws red again.
        edit.findViewById(R.id.img_default).performClick();
        assertEquals(Color.RED, drawnCentre(view));
        edit.findViewById(R.id.img_color_pk).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the colour picker with its starting colour tints the sticker white.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(Color.WHITE, drawnCentre(view));
        ((SeekBar) edit.findViewById(R.id.seekbar_color)).setProgress(128);
        // seekbar_color sets opacity: progress 128 gives a drawn alpha of about 128, within a
        // tolerance of 2.
        assertEquals(128, Color.alpha(drawnCentre(view)), 2);
        hueBar.setProgress(40);

        edit.findViewById(R.id.btn_ok).performClick();
        // Saving runs asynchronously, so the test polls until StikerEdit finishes.
        TestSupport.waitFor("saved", 10000, edit::isFinishing);
        assertTrue(list.isFinishing());
        // A save sends exactly one ACTION_LIST and one ACTION_DASH; the ACTION_DASH carries the
        // saved file in "sticker_path".
        assertEquals(1, broadcasts("ACTION_LIST").size());
        List<Intent> dash = broadcasts("ACTION_DASH");
        assertEquals(1, dash.size());
        Bitmap saved = BitmapFactory.decodeFile(dash.get(0).getStringExtra("sticker_path"));
        // The saved PNG is as wide as the sticker view.
        assertEquals(view.getWidth(), saved.getWidth());
        // Only the sticker is saved: around it the PNG stays clear.
        assertEquals(0, Color.alpha(saved.getPixel(1, 1)));
        // The centre keeps the 128 opacity, within 3, so opacity is part of the saved picture.
        assertEquals(128, Color.alpha(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)), 3);
        final ViewGroup canvas = (ViewGroup) editor.findViewById(R.id.canvasView);
        // Receiving ACTION_DASH, the editor adds exactly one StickerView to canvasView.
        TestSupport.waitFor("sticker on canvas", 10000, () -> canvas.getChildCount() == 1);
        assertTrue(canvas.getChildAt(0) instanceof StickerView);
    }

    @Test
    public void stikerEditOkWithoutStickerAndBackSaveNothing() throws Exception {
        // The path points at no file, so nothing is loaded into the view.
        StikerEdit missing = Robolectric.buildActivity(StikerEdit.class, new Intent().putExtra("sticker_path", "/nowhere/none.png")).setup().get();
        // OK with no sticker loaded neither saves nor closes the screen.
        missing.findViewById(R.id.btn_ok).performClick();
        TestSupport.idle();
        assertFalse(missing.isFinishing());
        StikerEdit edit = openStikerEdit(TestSupport.writeImage(new File(AppLinks.STORAGE_PATH + "b.png"), 40, 40, Color.RED).getAbsolutePath());
        // A tint followed by Back must discard the change: no broadcasts are sent and no temp.png
        // is left in the save folder.
        edit.findViewById(R.id.c1).performClick();
        edit.findViewById(R.id.btn_back).performClick();
        TestSupport.idle();
        assertTrue(edit.isFinishing());
        assertTrue(broadcasts("ACTION_DASH").isEmpty());
        assertTrue(broadcasts("ACTION_LIST").isEmpty());
        assertFalse(new File(AppUtils.getSaveFolder(edit, false), "temp.png").exists());
    }

    @Test
    public void stickersOnCanvasOneInEditAndDeleteRemoves() throws Exception {
        Edit_photo editor = openEditor();
        File png = TestSupport.writeImage(new File(AppLinks.STORAGE_PATH + "s.png"), 80, 80, Color.GREEN);
        final ViewGroup canvas = (ViewGroup) editor.findViewById(R.id.canvasView);
        for (int n = 1; n <= 2; n++) {
            // Each ACTION_DASH adds one sticker, so the test waits for the child count to reach n
            // after each send.
            editor.sendBroadcast(new Intent("ACTION_DASH").putExtra("sticker_path", png.getAbsolutePath()));
            // The lambda needs an effectively final copy of the loop counter.
            final int count = n;
            TestSupport.waitFor("sticker " + n, 10000, () -> canvas.getChildCount() == count);
        }
        StickerView first = (StickerView) canvas.getChildAt(0), second = (StickerView) canvas.getChildAt(1);
        // Only the newest sticker is in edit mode; the private inEdit field is read through
        // reflection.
        assertFalse((Boolean) ReflectionHelpers.getField(first, "inEdit"));
        assertTrue((Boolean) ReflectionHelpers.getField(second, "inEdit"));
        canvas.draw(new Canvas(Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888)));
        // Mapping the bitmap origin through the second sticker's matrix gives its top-left corner
        // on the canvas; a tap there removes the sticker in edit and leaves the first one.
        float[] topLeft = {0, 0};
        ((Matrix) ReflectionHelpers.getField(second, "matrix")).mapPoints(topLeft);
        drag(canvas, topLeft[0], topLeft[1], 0, 0);
        assertEquals(1, canvas.getChildCount());
        assertSame(first, canvas.getChildAt(0));
    }

    @Test
    public void lockTogglesBrushAndBackAsksOnlyAfterAChange() {
        Edit_photo editor = openEditor();
        ImageView main = (ImageView) editor.findViewById(R.id.img_main);
        View lock = editor.findViewById(R.id.img_lock);
        // img_main has no touch listener until lock is pressed; each press toggles an
        // ImageTouchListener on or off.
        assertNull(shadowOf(main).getOnTouchListener());
        lock.performClick();
        assertTrue(shadowOf(main).getOnTouchListener() instanceof ImageTouchListener);
        lock.performClick();
        assertNull(shadowOf(main).getOnTouchListener());

        // An editor left unchanged finishes on Back without asking.
        Edit_photo untouched = Robolectric.buildActivity(Edit_photo.class, new Intent().putExtra("image_uri", photo.getAbsolutePath())).setup().get();
        untouched.onBackPressed();
        assertTrue(untouched.isFinishing());

        // A click on img_main counts as a change, after which Back shows a dialog instead of
        // finishing.
        main.performClick();
        editor.onBackPressed();
        assertFalse(editor.isFinishing());
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The negative button of that dialog is expected to finish the editor.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void nextSavesFrameAndCropOpensMagic() {
        final Edit_photo editor = openEditor();
        View frame = editor.findViewById(R.id.layout_main_frame);
        editor.findViewById(R.id.img_next).performClick();
        // peekNextStartedActivity waits without consuming the intent; getNextStartedActivity then
        // takes it.
        TestSupport.waitFor("crop", 10000, () -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent crop = shadowOf(editor).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(crop.getStringExtra("image_uri"));
        // The saved picture has the frame's exact size and the photo's blue at its centre.
        assertEquals(frame.getWidth(), saved.getWidth());
        assertEquals(frame.getHeight(), saved.getHeight());
        assertEquals(Color.BLUE, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));

        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        View cropView = cropper.findViewById(R.id.crop_view);
        // Dragging the top-left corner of the crop box 40 px right and down shrinks it in both
        // directions.
        RectF box = ((CropActivity.CropView) cropView).getCropRect();
        drag(cropView, box.left, box.top, 40, 40);
        cropper.findViewById(R.id.img_crop_done).performClick();
        Intent magic = shadowOf(cropper).getNextStartedActivity();
        assertEquals(MagicActivity.class.getName(), magic.getComponent().getClassName());
        Bitmap cropped = BitmapFactory.decodeFile(magic.getStringExtra("image_uri"));
        // The cropped picture handed to MagicActivity must be smaller than the saved frame in both
        // width and height.
        assertTrue(cropped.getWidth() < saved.getWidth() && cropped.getHeight() < saved.getHeight());
        assertTrue(cropper.isFinishing());
    }

    @Test
    public void unzipKeepsEntriesInsideTheFolder() throws Exception {
        Edit_photo editor = openEditor();
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // One entry name climbs to the parent folder and one is nested; each holds three
            // bytes.
            for (String name : new String[]{"../escaped.png", "inside/kept.png"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(new byte[]{1, 2, 3});
                out.closeEntry();
            }
        }
        File dest = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dest");
        // dest is not created by the test, so the kept.png check passes only if unzipFile creates
        // the folders it writes into.
        editor.unzipFile(zip.getAbsolutePath(), dest.getAbsolutePath());
        assertTrue(new File(dest, "inside/kept.png").isFile());
        // The parent-climbing entry must not have been written beside dest.
        assertFalse(new File(dest.getParentFile(), "escaped.png").exists());
    }
}
