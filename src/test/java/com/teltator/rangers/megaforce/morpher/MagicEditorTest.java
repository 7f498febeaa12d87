/*
 * Drives MagicActivity under Robolectric with native graphics, feeding it small solid-colour PNGs
 * written to the app cache and checking the bitmap that ends up in the main background ImageView.
 * Each test starts with open, which writes an 80x60 picture, grants storage through TestSupport,
 * builds the activity with the file path as the "image_uri" extra, and waits for the background
 * drawable. Helpers click views and then idle the main looper for 600 ms so posted work runs.
 * Others read the centre pixel of the shown or freshly drawn bitmap, or force a RecyclerView into
 * a fixed layout so its children exist. The tests cover crop, photo pick, lookup effects,
 * adjustments, the brush overlay, text stickers, saving, back handling and the update broadcast.
 */
package com.teltator.rangers.megaforce.morpher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltator.rangers.megaforce.morpher.Activity.CropActivity;
import com.teltator.rangers.megaforce.morpher.Activity.MagicActivity;
import com.teltator.rangers.megaforce.morpher.Activity.SharePhoto;
import com.teltator.rangers.megaforce.morpher.Activity.TextActivity;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.Constants;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.view.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagicEditorTest {

    /**
     * Opaque test colours. A solid picture keeps the same centre pixel after scaling, so tests can
     * compare these values exactly.
     */
    private static final int RED = 0xFFC04020, BLUE = 0xFF2040C0;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshGlide();
    }

    /**
     * Writes a solid w x h PNG called name.png into the application's cache directory through
     * TestSupport and returns the file.
     */
    private File image(String name, int w, int h, int color) throws Exception {
        return TestSupport.writeImage(new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png"), w, h, color);
    }

    /** MagicActivity opened as CropActivity opens it with an 80x60 picture, once it shows. */
    private MagicActivity open(String name, int color) throws Exception {
        File file = image(name, 80, 60, color);
        TestSupport.grantStorage();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagicActivity.class).putExtra("image_uri", file.getAbsolutePath());
        MagicActivity magic = Robolectric.buildActivity(MagicActivity.class, intent).setup().get();
        // The bitmap can arrive after setup returns, so this polls for a non-null drawable for up
        // to 10 s. The settle that follows lets work posted after that first bitmap run before any
        // assertion.
        until(() -> shown(magic) != null);
        settle();
        return magic;
    }

    private static void until(Callable<Boolean> condition) {
        // Polls condition for up to 10000 ms through TestSupport.waitFor, passing "the screen" as
        // the label.
        TestSupport.waitFor("the screen", 10000, condition);
    }

    private static int shows(Activity a, int id) {
        // Returns View.VISIBLE, INVISIBLE or GONE for the view with that id. It throws
        // NullPointerException if the id is not in the activity's layout.
        return a.findViewById(id).getVisibility();
    }

    private static void settle() {
        // Advances the paused main looper by 600 ms of fake time, running every message that falls
        // due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static Bitmap shown(Activity a) {
        // Returns null while the background has no drawable. The cast assumes any drawable set
        // there is a BitmapDrawable.
        ImageView picture = a.findViewById(R.id.img_main_background);
        BitmapDrawable d = (BitmapDrawable) picture.getDrawable();
        return d == null ? null : d.getBitmap();
    }

    private static int centre(Bitmap b) {
        // For an 80x60 bitmap this reads (40,30). With even sizes, integer division picks the
        // right and lower of the two middle pixels.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static void click(Activity a, int id) {
        // performClick runs the listener synchronously, and settle then lets anything it posted
        // run.
        a.findViewById(id).performClick();
        settle();
    }

    private static Bitmap draw(View v) {
        // Renders the view, including any ColorFilter on an ImageView, into a new ARGB bitmap of
        // its current size. The view must already be laid out, since a zero width or height makes
        // createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static RecyclerView list(Activity a, int id, int count) {
        RecyclerView list = a.findViewById(id);
        // Waits until an adapter is set and holds exactly count items, then lays the list out so
        // getChildAt returns bound item views.
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return layout(list);
    }

    private static RecyclerView layout(RecyclerView list) {
        // Measures and lays out at exactly 4000 by 100 px. The tests rely on this width binding
        // every item of the horizontal lists, so that child i is adapter position i.
        list.measure(MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 100);
        return list;
    }

    @Test
    public void opensPictureScaledToScreenWidthAndFinishesWithoutOne() throws Exception {
        MagicActivity magic = open("open", RED);
        // The opened picture is expected to be scaled to this display width.
        int width = magic.getWindowManager().getDefaultDisplay().getWidth();
        assertEquals(width, shown(magic).getWidth());
        // The height keeps the 80:60 aspect, using integer division. For a 480 px wide display
        // this is 480*60/80 = 360.
        assertEquals(width * 60 / 80, shown(magic).getHeight());
        assertEquals(RED, centre(shown(magic)));

        // Without an "image_uri" extra the activity finishes itself during setup.
        MagicActivity none = Robolectric.buildActivity(MagicActivity.class).setup().get();
        assertTrue(none.isFinishing());
    }

    @Test
    public void cropWorksOnThePictureOnScreenThenOnItsCrop() throws Exception {
        MagicActivity magic = open("crop0", RED);
        click(magic, R.id.img_crop);
        // The crop screen receives the same path under a different key, "image-path".
        Intent crop = shadowOf(magic).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(magic.getIntent().getStringExtra("image_uri"), crop.getStringExtra("image-path"));

        // Confirming with the untouched crop bounds finishes CropActivity with RESULT_OK and a
        // "cropp_path" extra naming the written file.
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        cropper.findViewById(R.id.img_crop_done).performClick();
        assertTrue(cropper.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Intent result = shadowOf(cropper).getResultIntent();
        File cropped = new File(result.getStringExtra("cropp_path"));
        assertTrue(cropped.isFile());
        // The reload puts in a new bitmap, so the wait compares instances rather than pixels.
        Bitmap before = shown(magic);
        shadowOf(magic).receiveResult(crop, Activity.RESULT_OK, result);
        until(() -> shown(magic) != before);
        assertEquals(magic.getWindowManager().getDefaultDisplay().getWidth(), shown(magic).getWidth());
        // After a crop, the next crop starts from the cropped file, not the original path.
        click(magic, R.id.img_crop);
        assertEquals(cropped.getAbsolutePath(), shadowOf(magic).getNextStartedActivity().getStringExtra("image-path"));

        // A picture whose file is gone is not cropped.
        assertTrue(cropped.delete());
        click(magic, R.id.img_crop);
        assertEquals(magic.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(magic).getNextStartedActivity());
    }

    @Test
    public void pickedPhotoReplacesTheBackground() throws Exception {
        MagicActivity magic = open("bg0", RED);
        // The add-photo button starts an ACTION_PICK gallery request.
        click(magic, R.id.img_add_photo);
        Intent pick = shadowOf(magic).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A picked picture is shown at its own 50x70 size, not scaled to the screen width like the
        // opening picture.
        shadowOf(magic).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("bg1", 50, 70, BLUE))));
        until(() -> centre(shown(magic)) == BLUE);
        assertEquals(50, shown(magic).getWidth());
        assertEquals(70, shown(magic).getHeight());
        // A pick that cannot be read shows the message, not the earlier pick.
        click(magic, R.id.img_add_photo);
        // A content URI under the app's own provider authority that points at a file never
        // written, so it cannot be opened.
        Uri unreadable = Uri.parse("content://" + magic.getPackageName() + ".provider/cache/none.png");
        shadowOf(magic).receiveResult(shadowOf(magic).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(unreadable));
        assertEquals(magic.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void effectEntryAppliesItsLookupAndEntryZeroRestores() throws Exception {
        MagicActivity magic = open("fx", RED);
        Bitmap original = shown(magic);
        click(magic, R.id.img_effect);
        // The effect strip holds 21 entries. Entry 0 restores the picture, and entry n renders
        // through drawable lookup(n-1), as the expected value below shows.
        RecyclerView effects = list(magic, R.id.effects_layout, 21);
        assertEquals(View.VISIBLE, shows(magic, R.id.effects_hor));

        // Entry 5 maps to table lookup4. The two checks below require that this table visibly
        // changes the red centre and differs from table lookup5, so an index off by one would
        // fail.
        int n = 5;
        final int expected = lookup(magic, original, n - 1);
        assertNotEquals(RED, expected);
        assertNotEquals(lookup(magic, original, n), expected);

        effects.getChildAt(n).performClick();
        // Waits until the centre pixel equals GPUImage's own offscreen rendering through the same
        // table.
        until(() -> centre(shown(magic)) == expected);
        // Lays the list out again, because the click can rebind its items.
        layout(effects);
        // Only the tapped entry shows its selection mark; every other entry's mark is GONE.
        for (int i = 0; i < 21; i++) {
            View mark = effects.getChildAt(i).findViewById(R.id.iv_selected);
            assertEquals("mark " + i, i == n ? View.VISIBLE : View.GONE, mark.getVisibility());
        }

        // Entry 0 brings back the very bitmap instance shown before any effect.
        effects.getChildAt(0).performClick();
        until(() -> shown(magic) == original);
    }

    /** The centre of picture through table lookup(k), as GPUImage renders it. */
    private static int lookup(Activity a, Bitmap picture, int k) {
        // Renders the picture offscreen through a lookup filter whose table is the drawable named
        // "lookup" plus k, then reads the centre of the result.
        GPUImage gpu = new GPUImage(a);
        GPUImageLookupFilter table = new GPUImageLookupFilter();
        table.setBitmap(BitmapFactory.decodeResource(a.getResources(), a.getResources().getIdentifier("lookup" + k, "drawable", a.getPackageName())));
        gpu.setImage(picture);
        gpu.setFilter(table);
        return centre(gpu.getBitmapWithFilterApplied());
    }

    @Test
    public void adjustPreviewsSavesAndCancels() throws Exception {
        // Mid-grey with equal channels, so a brightness change moves all three channels by the
        // same amount.
        MagicActivity magic = open("adj", Color.rgb(100, 100, 100));
        Bitmap original = shown(magic);
        ImageView picture = magic.findViewById(R.id.img_main_background);
        SeekBar bar = magic.findViewById(R.id.seekbar_adjust);
        click(magic, R.id.img_adj);
        assertEquals(View.VISIBLE, shows(magic, R.id.ll_adj));

        click(magic, R.id.ll_img_brightness);
        assertEquals(View.VISIBLE, shows(magic, R.id.ll_adjustSeekbar));
        // The slider runs from 0 to 200, with 100 as the neutral point.
        assertEquals(200, bar.getMax());
        assertEquals(100, bar.getProgress());
        // Moving the slider only previews: it sets a ColorFilter on the ImageView and leaves the
        // bitmap unchanged.
        bar.setProgress(150);
        assertNotNull(picture.getColorFilter());
        // Save bakes the filter into the bitmap and clears the ColorFilter. Progress 150 is 50
        // above neutral, which takes grey 100 to 150 in each channel.
        click(magic, R.id.img_saveEffect);
        assertNull(picture.getColorFilter());
        assertEquals(View.GONE, shows(magic, R.id.ll_adjustSeekbar));
        assertEquals(Color.rgb(150, 150, 150), centre(shown(magic)));

        Bitmap baked = shown(magic);
        // Contrast at 20, which is 80 below neutral, changes the drawn pixel compared with the
        // baked bitmap.
        click(magic, R.id.ll_img_contrast);
        bar.setProgress(20);
        assertNotNull(picture.getColorFilter());
        assertNotEquals(centre(baked), centre(draw(picture)));
        // Cancel drops the preview and resets the slider to 100, so the drawn output matches the
        // baked bitmap again.
        click(magic, R.id.img_cancel);
        assertEquals(View.GONE, shows(magic, R.id.ll_adjustSeekbar));
        assertEquals(100, bar.getProgress());
        assertEquals(centre(baked), centre(draw(picture)));

        // Temperature has its own slider, and the shared slider is hidden while it shows.
        click(magic, R.id.ll_img_temp);
        SeekBar temp = magic.findViewById(R.id.seekbar_adjustTemp);
        assertEquals(View.VISIBLE, temp.getVisibility());
        assertEquals(View.GONE, bar.getVisibility());
        // Saving temperature at its maximum of 100 must leave the grey centre with more red than
        // blue.
        temp.setProgress(100);
        click(magic, R.id.img_saveEffect);
        int warm = centre(shown(magic));
        assertTrue(Color.red(warm) > Color.blue(warm));
        assertNotSame(original, shown(magic));
    }

    @Test
    public void adjustmentsLeaveThePictureAsItIsAtTheirNeutralPoint() throws Exception {
        // Three distinct channels, so a tint or channel swap by any filter shows up in the exact
        // comparison.
        MagicActivity magic = open("neutral", Color.rgb(100, 150, 200));
        ImageView picture = magic.findViewById(R.id.img_main_background);
        int[] tabs = {R.id.ll_img_brightness, R.id.ll_img_contrast, R.id.ll_img_saturation, R.id.ll_img_exposure, R.id.ll_img_hue};
        SeekBar bar = magic.findViewById(R.id.seekbar_adjust);
        click(magic, R.id.img_adj);
        // For each tab the slider goes to 160 and back to 100. The drawing must then equal the
        // unfiltered picture, so every filter is the identity at 100 rather than keeping its last
        // value.
        for (int tab : tabs) {
            click(magic, tab);
            bar.setProgress(160);
            bar.setProgress(100);
            assertEquals("tab " + tab, Color.rgb(100, 150, 200), centre(draw(picture)));
        }
        // Temperature's neutral point is 50. Tapping its tab a second time resets the slider from
        // 90 to 50 and leaves the drawing unchanged.
        click(magic, R.id.ll_img_temp);
        SeekBar temp = magic.findViewById(R.id.seekbar_adjustTemp);
        temp.setProgress(90);
        click(magic, R.id.ll_img_temp);
        assertEquals(50, temp.getProgress());
        assertEquals(Color.rgb(100, 150, 200), centre(draw(picture)));
    }

    @Test
    public void magicBrushPaintsUndoesClearsAndIsDone() throws Exception {
        MagicActivity magic = open("brush", RED);
        // Brush mode swaps the bottom menu for the brush panel.
        click(magic, R.id.img_magic_brush);
        assertEquals(View.VISIBLE, shows(magic, R.id.ll_bursh));
        assertEquals(View.GONE, shows(magic, R.id.bottom_menu));
        // Ten brush thumbnails. The test waits for the third one's image to load before selecting
        // it.
        RecyclerView thumbs = list(magic, R.id.brush_effects_layout, 10);
        until(() -> ((ImageView) thumbs.getChildAt(2).findViewById(R.id.iv_main_gallery)).getDrawable() != null);

        thumbs.getChildAt(2).performClick();
        settle();
        // Two separate strokes along the overlay's vertical middle: the first from x=10 to the
        // centre, the second from the centre to 10 px short of the right edge. Pixels right of
        // centre+20 can only come from the second stroke.
        View overlay = magic.findViewById(R.id.brushoverlay);
        float y = overlay.getHeight() / 2f;
        drag(overlay, y, 10, overlay.getWidth() / 2f);
        drag(overlay, y, overlay.getWidth() / 2f, overlay.getWidth() - 10);
        assertTrue(painted(draw(overlay), overlay.getWidth() / 2 + 20) > 0);

        // Undo removes only the last stroke: nothing is left right of centre+20, while the first
        // stroke still shows.
        click(magic, R.id.layMagicBrushUndo);
        assertEquals(0, painted(draw(overlay), overlay.getWidth() / 2 + 20));
        assertTrue(painted(draw(overlay), 0) > 0);
        // Delete clears all strokes from the overlay.
        click(magic, R.id.layMagicBrushDelete);
        assertEquals(0, painted(draw(overlay), 0));

        // Done hides the panel and brings the menu back. A stroke drawn afterwards paints nothing
        // on the overlay.
        click(magic, R.id.layMagicBrushDone);
        assertEquals(View.GONE, shows(magic, R.id.ll_bursh));
        assertEquals(View.VISIBLE, shows(magic, R.id.bottom_menu));
        drag(overlay, y, 10, overlay.getWidth() - 10);
        assertEquals(0, painted(draw(overlay), 0));
    }

    private static void drag(View v, float y, float from, float to) {
        // Sends one single-pointer gesture at a fixed y: DOWN at from, a MOVE every 5 px up to to,
        // then UP at to. Every event carries time 0, and if from is greater than to only DOWN and
        // UP are sent.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, y, 0));
        for (float x = from; x <= to; x += 5) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, y, 0));
    }

    /** Non-transparent pixels right of x. */
    private static int painted(Bitmap b, int fromX) {
        // Reads the strip from fromX to the right edge, using a stride of w so the rows pack
        // tightly. If fromX equals the width the array is empty and the count is 0.
        int w = b.getWidth() - fromX, count = 0;
        int[] pixels = new int[w * b.getHeight()];
        b.getPixels(pixels, 0, w, fromX, 0, w, b.getHeight());
        for (int p : pixels) {
            if (Color.alpha(p) != 0) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void textStickerLandsAndRemoveRestoresTheOriginal_lockTogglesTouch() throws Exception {
        MagicActivity magic = open("remove", RED);
        Bitmap original = shown(magic);
        // The container that sticker views are added to.
        ViewGroup canvas = magic.findViewById(R.id.canvasView);
        // TextActivity returns a PNG path under "text_path", and MagicActivity adds exactly one
        // StickerView for it.
        click(magic, R.id.img_textplus);
        Intent text = shadowOf(magic).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), text.getComponent().getClassName());
        File sticker = image("text", 30, 10, Color.GREEN);
        shadowOf(magic).receiveResult(text, Activity.RESULT_OK, new Intent().putExtra("text_path", sticker.getAbsolutePath()));
        assertEquals(1, canvas.getChildCount());
        assertTrue(canvas.getChildAt(0) instanceof StickerView);

        // Applies effect entry 3 so the picture differs from the original before removal.
        click(magic, R.id.img_effect);
        list(magic, R.id.effects_layout, 21).getChildAt(3).performClick();
        until(() -> shown(magic) != original);
        // Remove clears the stickers and also restores the original bitmap instance, undoing the
        // effect.
        click(magic, R.id.img_emojiremove);
        assertEquals(0, canvas.getChildCount());
        assertSame(original, shown(magic));

        // Lock toggles a touch listener on the background picture: none at the start, one after
        // the first tap, none after the second.
        ImageView picture = magic.findViewById(R.id.img_main_background);
        assertNull(shadowOf(picture).getOnTouchListener());
        click(magic, R.id.img_lock);
        assertNotNull(shadowOf(picture).getOnTouchListener());
        click(magic, R.id.img_lock);
        assertNull(shadowOf(picture).getOnTouchListener());
    }

    @Test
    public void saveWritesThePngAndOpensSharePhoto() throws Exception {
        MagicActivity magic = open("save", RED);
        // Saving ends by finishing the activity, so the test polls for that before reading the
        // started intent.
        click(magic, R.id.img_save);
        until(magic::isFinishing);
        Intent share = shadowOf(magic).getNextStartedActivity();
        assertEquals(SharePhoto.class.getName(), share.getComponent().getClassName());
        // The saved PNG has the size of the main frame view, not of the picture, and keeps the red
        // centre.
        String path = share.getStringExtra("image_uri");
        assertTrue(path.endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        View frame = magic.findViewById(R.id.layout_main_frame);
        assertEquals(frame.getWidth(), saved.getWidth());
        assertEquals(frame.getHeight(), saved.getHeight());
        assertEquals(RED, centre(saved));
    }

    @Test
    public void backWithChangesAsksThenSavesOrDiscards() throws Exception {
        MagicActivity magic = open("back", RED);
        // The folder that a save on back is expected to write into.
        String folder = AppUtils.getSaveFolder(magic, true);
        // Back shows a dialog and keeps the activity open until the user answers.
        magic.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(magic.isFinishing());
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        until(magic::isFinishing);
        assertNull(shadowOf(magic).getNextStartedActivity());
        File[] files = new File(folder).listFiles((d, name) -> name.startsWith("Power Rangers Morpher_"));
        assertEquals(1, files.length);

        MagicActivity other = open("back2", RED);
        // The negative answer finishes the activity once the looper idles.
        click(other, R.id.img_back);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertTrue(other.isFinishing());
    }

    @Test
    public void updateBroadcastSetsPreferencesAndShowsTheDialogs() throws Exception {
        MagicActivity magic = open("update", RED);
        // Sets no-service to true first, so the broadcast clearing it can be seen.
        AppUtils.saveBooleanPreference(magic, Constants.PREF_MODE_NO_SERVICE, true);
        // Status 1 with adsStatus 0 and update data at versionCode 99 clears no-service, stores
        // ads as off, and shows a non-cancelable dialog carrying the message text.
        send(magic, "{status:1, adsStatus:0, update:{updateType:2, versionCode:99, message:'Please update'}}");
        assertFalse(AppUtils.getBoolean(magic, Constants.PREF_MODE_NO_SERVICE, true));
        assertFalse(AppUtils.getBoolean(magic, Constants.PREF_ENABLE_ADS, true));
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertFalse(shadowOf(update).isCancelable());
        assertEquals("Please update", message(update));
        update.dismiss();

        // adsStatus 1 turns ads on. With versionCode 1 no new dialog appears, so the latest dialog
        // is still the dismissed one.
        send(magic, "{status:1, adsStatus:1, update:{updateType:1, versionCode:1, message:'old'}}");
        assertTrue(AppUtils.getBoolean(magic, Constants.PREF_ENABLE_ADS, false));
        assertSame(update, ShadowDialog.getLatestDialog());

        // Status 3 sets no-service and shows the no_service_available message.
        send(magic, "{status:3}");
        assertTrue(AppUtils.getBoolean(magic, Constants.PREF_MODE_NO_SERVICE, false));
        Dialog service = ShadowDialog.getLatestDialog();
        assertTrue(service.isShowing());
        assertEquals(magic.getString(R.string.no_service_available), message(service));
    }

    /**
     * Builds the action and the extra key from the package name. LocalBroadcastManager delivers
     * through the main looper, so the idle is what runs the receiver.
     */
    private static void send(Activity a, String json) {
        String pkg = a.getPackageName();
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent(pkg + ".UPDATE_ACTION").putExtra(pkg + ".SPLASH_DATA", json));
        TestSupport.idle();
    }

    /**
     * Reads the message text of a dialog through android.R.id.message. It throws if the dialog has
     * no such view.
     */
    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }
}
