/*
 * Covers the emoji grid (StickerActivity) and the text screen (TextActivity) as MagicActivity uses
 * them. magic() opens MagicActivity on a 400x300 blue photo; taps on img_emoji and img_textplus
 * must start activities for result with request codes 333 and 444. The tests build those
 * activities from the captured intents and then hand their results back to MagicActivity with
 * receiveResult, in place of the framework. Counting the canvas's StickerView children before and
 * after shows whether a sticker was added. page() turns the grid's twelve thumbnail tags into a
 * comma-separated list of file names, which the paging test follows around the five categories.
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

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltator.rangers.megaforce.morpher.Activity.MagicActivity;
import com.teltator.rangers.megaforce.morpher.Activity.StickerActivity;
import com.teltator.rangers.megaforce.morpher.Activity.StikerEdit;
import com.teltator.rangers.megaforce.morpher.Activity.TextActivity;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.view.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmojiTextTest {

    /**
     * The twelve thumbnail slots of one grid page, in the order page() reads them; a full page
     * therefore lists twelve names.
     */
    private static final int[] THUMBS = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05,
            R.id.image06, R.id.image07, R.id.image08, R.id.image09, R.id.image10, R.id.image11, R.id.image12};

    @Before
    public void setUp() throws Exception {
        // Storage is granted before each test, because saving text and stickers writes files.
        TestSupport.grantStorage();
        TestSupport.freshGlide();
    }

    private MagicActivity magic() throws Exception {
        // The photo file is written again for every MagicActivity this helper opens.
        File photo = TestSupport.writeImage(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"), 400, 300, Color.BLUE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagicActivity.class).putExtra("image_uri", photo.getAbsolutePath());
        MagicActivity magic = Robolectric.buildActivity(MagicActivity.class, intent).setup().get();
        // Idling runs work posted during setup before the caller counts stickers.
        TestSupport.idle();
        return magic;
    }

    /**
     * Counts only StickerView children of canvasView; any other child is skipped.
     */
    private static int stickers(Activity magic) {
        ViewGroup canvas = (ViewGroup) magic.findViewById(R.id.canvasView);
        int n = 0;
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (canvas.getChildAt(i) instanceof StickerView) {
                n++;
            }
        }
        return n;
    }

    /** The file names on the shown page, empty slots left out. */
    private static String page(Activity grid) {
        StringBuilder names = new StringBuilder();
        for (int id : THUMBS) {
            Object tag = grid.findViewById(id).getTag();
            if (tag != null) {
                names.append(names.length() == 0 ? "" : ",").append(tag);
            }
        }
        return names.toString();
    }

    private static StickerActivity grid(Intent intent) {
        final StickerActivity grid = Robolectric.buildActivity(StickerActivity.class, intent).setup().get();
        // The names are not there straight after setup, so the helper waits until the page is
        // non-empty.
        TestSupport.waitFor("emoji names", 10000, () -> !page(grid).isEmpty());
        return grid;
    }

    /**
     * Idling after the click lets posted work run before the caller asserts.
     */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestSupport.idle();
    }

    @Test
    public void emojiPickedInStickerActivityLandsOnMagicCanvas() throws Exception {
        MagicActivity magic = magic();
        int before = stickers(magic);
        tap(magic, R.id.img_emoji);
        ShadowActivity.IntentForResult forGrid = shadowOf(magic).getNextStartedActivityForResult();
        assertEquals(StickerActivity.class.getName(), forGrid.intent.getComponent().getClassName());
        // The emoji grid is started for a result with request code 333.
        assertEquals(333, forGrid.requestCode);

        StickerActivity grid = grid(forGrid.intent);
        // The grid opens on the places category, whose only page holds three files.
        assertEquals("places_01.png,places_02.png,places_03.png", page(grid));
        tap(grid, R.id.image02);
        Intent toEdit = shadowOf(grid).getNextStartedActivity();
        assertTrue(grid.isFinishing());
        // The grid finishes and starts StikerEdit with FLAG_ACTIVITY_FORWARD_RESULT, so
        // StikerEdit's result goes back to MagicActivity.
        assertTrue((toEdit.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        String path = toEdit.getStringExtra("sticker_path");
        // image02 is the second slot, so the path is absolute and ends in places_02.png.
        assertTrue(path, path.startsWith("/") && path.endsWith("emoji/places/places_02.png"));

        final StikerEdit edit = Robolectric.buildActivity(StikerEdit.class, toEdit).setup().get();
        final ImageView shown = (ImageView) edit.findViewById(R.id.img_stiker);
        TestSupport.waitFor("sticker image", 10000, () -> shown.getDrawable() != null);
        tap(edit, R.id.btn_ok);
        TestSupport.waitFor("sticker saved", 10000, edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The framework hands the forwarded result of StikerEdit to MagicActivity.
        shadowOf(magic).receiveResult(forGrid.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(before + 1, stickers(magic));
        // Back from the emoji screen, the banner is set up as after the other screens.
        ViewGroup banner = (ViewGroup) magic.findViewById(R.id.adLayout);
        // Waits up to ten steps of 500 ms on the main looper until the banner has a child.
        for (int wait = 0; wait < 10 && banner.getChildCount() == 0; wait++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        }
        assertEquals(1, banner.getChildCount());
    }

    @Test
    public void pagingWrapsAcrossTheFiveCategories() {
        StickerActivity grid = grid(new Intent());
        // After places, Next steps through these four categories in this order, each time opening
        // on that category's first file.
        String[] order = {"objects", "symbols", "nature", "smiley"};
        for (String category : order) {
            tap(grid, R.id.frm_next);
            assertTrue(page(grid), page(grid).startsWith(category + "_01.png"));
        }
        // Smiley's first page is full, and the next page holds only 13 and 14, so smiley has
        // fourteen files.
        assertEquals(12, page(grid).split(",").length);
        tap(grid, R.id.frm_next);
        assertEquals("smiley_13.png,smiley_14.png", page(grid));
        tap(grid, R.id.frm_next);
        // Next from smiley's last page wraps around to places.
        assertEquals("places_01.png,places_02.png,places_03.png", page(grid));
        // Back before the first page opens the last page of the category before.
        tap(grid, R.id.frm_previous);
        // Previous on places' first page goes to smiley's last page.
        assertEquals("smiley_13.png,smiley_14.png", page(grid));
        tap(grid, R.id.frm_previous);
        assertTrue(page(grid).startsWith("smiley_01.png"));
        tap(grid, R.id.frm_previous);
        // Previous on smiley's first page goes to nature's only page of three.
        assertEquals("nature_01.png,nature_02.png,nature_03.png", page(grid));
        // A category tab opens its first page; an empty slot opens nothing.
        tap(grid, R.id.frm_smiley_emoji);
        assertTrue(page(grid).startsWith("smiley_01.png"));
        tap(grid, R.id.frm_symbols_emoji);
        assertEquals("symbols_01.png,symbols_02.png,symbols_03.png", page(grid));
        // On a three-item page image04 is empty, so clicking it starts nothing and the grid stays
        // open.
        tap(grid, R.id.image04);
        assertNull(shadowOf(grid).getNextStartedActivity());
        assertFalse(grid.isFinishing());
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match of the type, or null; used to reach the EditText inside the input dialog.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the latest dialog and fails the test unless one exists and is showing.
     */
    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void typedTextReturnsAPictureThatMagicShowsAsASticker() throws Exception {
        MagicActivity magic = magic();
        int before = stickers(magic);
        tap(magic, R.id.img_textplus);
        ShadowActivity.IntentForResult forText = shadowOf(magic).getNextStartedActivityForResult();
        // The text screen is started for a result with request code 444.
        assertEquals(444, forText.requestCode);
        TextActivity text = Robolectric.buildActivity(TextActivity.class, forText.intent).setup().get();
        TextView label = (TextView) text.findViewById(R.id.textView);

        tap(text, R.id.inputKet);
        AlertDialog input = (AlertDialog) dialog();
        // Text typed into the dialog's EditText reaches the label only after the positive button
        // is pressed, and the dialog then closes.
        find(input.getWindow().getDecorView(), EditText.class).setText("Hello");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("Hello", label.getText().toString());
        assertFalse(input.isShowing());

        tap(text, R.id.btn_ok);
        assertTrue(text.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        // The result carries the path of a PNG in "text_path"; the PNG is as wide as
        // textviewLayout.
        String path = shadowOf(text).getResultIntent().getStringExtra("text_path");
        Bitmap png = BitmapFactory.decodeFile(path);
        assertNotNull(path, png);
        assertEquals(text.findViewById(R.id.textviewLayout).getWidth(), png.getWidth());
        // Returning RESULT_OK with that intent adds exactly one sticker to MagicActivity.
        shadowOf(magic).receiveResult(forText.intent, Activity.RESULT_OK, shadowOf(text).getResultIntent());
        assertEquals(before + 1, stickers(magic));

        // Done saves as OK does.
        TextActivity done = Robolectric.buildActivity(TextActivity.class).setup().get();
        // Done returns RESULT_OK and the same text_path as OK, so a second save uses the same file
        // path.
        tap(done, R.id.btn_done);
        assertTrue(done.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
        assertEquals(path, shadowOf(done).getResultIntent().getStringExtra("text_path"));
    }

    /**
     * Reads the label shader's private mColorLongs through reflection and converts the first two
     * entries to ARGB ints; a single-colour label gives two equal entries.
     */
    private static int[] gradient(TextView label) {
        long[] colors = ReflectionHelpers.getField(label.getPaint().getShader(), "mColorLongs");
        return new int[]{Color.toArgb(colors[0]), Color.toArgb(colors[1])};
    }

    /**
     * Simulates a Gallery tap with a null view, passing the position as both position and id.
     */
    private static void pick(Activity activity, int galleryId, int position) {
        ((Gallery) activity.findViewById(galleryId)).performItemClick(null, position, position);
    }

    /**
     * Picks an entry from the style list by index (the test's checks show 0 normal, 1 bold, 2
     * italic) and expects the dialog to close.
     */
    private static void chooseStyle(TextActivity text, int which) {
        tap(text, R.id.btn_normal_bold_font);
        AlertDialog styles = (AlertDialog) dialog();
        styles.getListView().performItemClick(null, which, which);
        TestSupport.idle();
        assertFalse(styles.isShowing());
    }

    @Test
    public void textColoursShadowOpacitySizeFontAndStyle() {
        TextActivity text = Robolectric.buildActivity(TextActivity.class).setup().get();
        TextView label = (TextView) text.findViewById(R.id.textView);
        // Expected colours are parsed from the same colorArray resource the galleries use, so
        // indexes match gallery positions.
        String[] names = text.getResources().getStringArray(R.array.colorArray);
        int[] colors = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            colors[i] = Color.parseColor(names[i]);
        }
        // Before any choice, the label's gradient uses colour 10 at both ends.
        assertArrayEquals(new int[]{colors[10], colors[10]}, gradient(label));

        tap(text, R.id.btn_textColor);
        assertEquals(View.VISIBLE, text.findViewById(R.id.colorLayout).getVisibility());
        pick(text, R.id.colorGallery, 1);
        assertArrayEquals(new int[]{colors[1], colors[1]}, gradient(label));
        // In multicolour mode a picked colour is used only while colorCheckBox is checked, as the
        // second gradient stop; unchecking restores a single colour.
        tap(text, R.id.btn_multiColor);
        pick(text, R.id.colorGallery, 5);
        assertArrayEquals(new int[]{colors[1], colors[1]}, gradient(label));
        tap(text, R.id.colorCheckBox);
        assertArrayEquals(new int[]{colors[1], colors[5]}, gradient(label));
        tap(text, R.id.colorCheckBox);
        assertArrayEquals(new int[]{colors[1], colors[1]}, gradient(label));

        tap(text, R.id.btn_textStyle);
        assertEquals(View.VISIBLE, text.findViewById(R.id.textStyleLayout).getVisibility());
        assertEquals(View.GONE, text.findViewById(R.id.colorLayout).getVisibility());
        // Opening the style panel hides the colour panel; shadow colour 3 is picked next.
        pick(text, R.id.shadowcolorGallery, 3);
        ((SeekBar) text.findViewById(R.id.shadwoXYSeekBar)).setProgress(100);
        ((SeekBar) text.findViewById(R.id.shadowRadiosSeekBar)).setProgress(52);
        // Progress 100 gives offsets of 10 and progress 7 gives -9, and radius progress 52 gives
        // 10; these numbers fit progress / 5 - 10 and progress / 5 in integer arithmetic.
        assertEquals(colors[3], label.getShadowColor());
        assertEquals(10f, label.getShadowDx(), 0f);
        assertEquals(10f, label.getShadowDy(), 0f);
        assertEquals(10f, label.getShadowRadius(), 0f);
        ((SeekBar) text.findViewById(R.id.shadwoXYSeekBar)).setProgress(7);
        assertEquals(-9f, label.getShadowDx(), 0f);

        ((SeekBar) text.findViewById(R.id.textOpacitySeekBar)).setProgress(50);
        // Opacity progress 50 gives view alpha 0.5, and size progress 60 gives 60 sp converted to
        // px with scaledDensity.
        assertEquals(0.5f, label.getAlpha(), 0f);
        ((SeekBar) text.findViewById(R.id.seekBar)).setProgress(60);
        assertEquals(60 * text.getResources().getDisplayMetrics().scaledDensity, label.getTextSize(), 0.01f);

        // Font style: bold, then another font keeps it, then Normal undoes it.
        Typeface first = label.getTypeface();
        // Bold survives a change of font; italic then replaces bold, and Normal clears the style.
        chooseStyle(text, 1);
        assertTrue(label.getTypeface().isBold());
        tap(text, R.id.btn_font);
        pick(text, R.id.fontGallery, 2);
        assertNotSame(first, label.getTypeface());
        assertTrue(label.getTypeface().isBold());
        chooseStyle(text, 2);
        assertTrue(label.getTypeface().isItalic());
        assertFalse(label.getTypeface().isBold());
        chooseStyle(text, 0);
        assertEquals(Typeface.NORMAL, label.getTypeface().getStyle());

        // The saved picture shows the shadow in its picked colour, not in the text's.
        tap(text, R.id.btn_ok);
        // Counts pixels that are more than faintly opaque and within 8 of the shadow colour in
        // each channel; more than 1000 must be found.
        Bitmap png = BitmapFactory.decodeFile(shadowOf(text).getResultIntent().getStringExtra("text_path"));
        int shadowPixels = 0;
        for (int x = 0; x < png.getWidth(); x++) {
            for (int y = 0; y < png.getHeight(); y++) {
                int pixel = png.getPixel(x, y);
                if (Color.alpha(pixel) > 16 && Math.abs(Color.red(pixel) - Color.red(colors[3])) < 8
                        && Math.abs(Color.green(pixel) - Color.green(colors[3])) < 8
                        && Math.abs(Color.blue(pixel) - Color.blue(colors[3])) < 8) {
                    shadowPixels++;
                }
            }
        }
        assertTrue(String.valueOf(shadowPixels), shadowPixels > 1000);
    }

    @Test
    public void cancelledTextOrEmojiAddsNothing() throws Exception {
        // Styling and cancel need no storage permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Storage permission is denied for this first part.
        TextActivity text = Robolectric.buildActivity(TextActivity.class).setup().get();
        tap(text, R.id.btn_font);
        assertEquals(View.VISIBLE, text.findViewById(R.id.fontLayout).getVisibility());
        // Cancel finishes with RESULT_CANCELED and no result intent.
        tap(text, R.id.btn_cancel);
        assertTrue(text.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(text).getResultCode());
        assertNull(shadowOf(text).getResultIntent());

        // Storage is granted again before MagicActivity is opened.
        TestSupport.grantStorage();
        MagicActivity magic = magic();
        int before = stickers(magic);
        tap(magic, R.id.img_textplus);
        // A cancelled text result with null data must add no sticker; the same is then checked for
        // the emoji request.
        shadowOf(magic).receiveResult(shadowOf(magic).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // Back out of StikerEdit: its cancel is forwarded past StickerActivity.
        tap(magic, R.id.img_emoji);
        shadowOf(magic).receiveResult(shadowOf(magic).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // Neither cancelled request may change the sticker count.
        assertEquals(before, stickers(magic));
    }
}
