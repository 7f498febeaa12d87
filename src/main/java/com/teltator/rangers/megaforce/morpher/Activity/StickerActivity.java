/*
 * Shows emoji stickers from five asset folders in a grid of twelve image slots, one page at a
 * time, and passes a tapped sticker's file path to StikerEdit. Category taps and the next and
 * previous buttons go through the select methods and reloadCategory into changePage. changePage
 * fills stickerNames from the cached asset arrays, scanning the folders in a background task first
 * when they are empty, and then calls showPage to bind names to slots through ImageLoader. The
 * category flags, pageIndex, stickerCount, stickerNames and currentFolder are shared state that
 * these methods reset and read in that order.
 */
package com.teltator.rangers.megaforce.morpher.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltator.rangers.megaforce.morpher.R;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.helper.ImageUriHelper;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.dialog.FrameStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * showInterstitialAd, rotateAd, setupAdContainer, maybeShowInterstitial, hideAdView,
 * toggleProgressView and getActivityContext are not defined in this class, so they come from
 * BaseAdActivity or its ancestors. Each of the twelve slots is a trio of a thumbnail field, a
 * loadingBar field and a setLoading method that share one number.
 */
public class StickerActivity extends BaseAdActivity {

    /**
     * thumbnail01 to thumbnail12 show the names at offsets 0 to 11 from the page's first index,
     * and each carries its asset file name as its view tag while it shows a sticker.
     */
    private ImageView thumbnail01;
    private ImageView thumbnail02;
    private ImageView thumbnail03;
    private ImageView thumbnail04;
    private ImageView thumbnail05;
    private ImageView thumbnail06;
    private ImageView thumbnail07;
    private ImageView thumbnail08;
    private ImageView thumbnail09;
    private ImageView thumbnail10;
    private ImageView thumbnail11;
    private ImageView thumbnail12;
    /**
     * Only the icons inside the navigation frames are tinted. The frames receive the clicks, and
     * pageClickListener tells them apart by reference.
     */
    private ImageView previousIcon;
    private ImageView nextIcon;
    private FrameLayout previousFrame;
    private FrameLayout nextFrame;
    /**
     * applyCategoryTint paints the icon of the flagged category with the theme color and the other
     * four white.
     */
    private ImageView smileyIcon;
    private ImageView natureIcon;
    private ImageView objectsIcon;
    private ImageView placesIcon;
    private ImageView symbolsIcon;
    /**
     * categoryClickListener compares the clicked view with these five frames by reference, so each
     * frame must be registered with that listener in initViews.
     */
    private FrameLayout smileyFrame;
    private FrameLayout natureFrame;
    private FrameLayout objectsFrame;
    private FrameLayout placesFrame;
    private FrameLayout symbolsFrame;
    /**
     * One spinner per slot, shown while that slot's image loads. initViews hides all twelve before
     * the first page is requested.
     */
    private ProgressBar loadingBar01;
    private ProgressBar loadingBar02;
    private ProgressBar loadingBar03;
    private ProgressBar loadingBar04;
    private ProgressBar loadingBar05;
    private ProgressBar loadingBar06;
    private ProgressBar loadingBar07;
    private ProgressBar loadingBar08;
    private ProgressBar loadingBar09;
    private ProgressBar loadingBar10;
    private ProgressBar loadingBar11;
    private ProgressBar loadingBar12;
    /**
     * Log tag for the Logger calls, read from the runtime class when the activity is created.
     */
    private String tag = this.getClass().getSimpleName();
    private FrameStore frameStore = new FrameStore();
    /**
     * Set in onCreate by initImageLoader before initViews runs. clearThumbnails cancels pending
     * loads through it and showPage starts loads through it.
     */
    ImageLoader imageLoader;


    /**
     * One listener serves all twelve slots. The tag is the asset file name that showPage set on
     * the slot. A slot emptied by clearThumbnails, or left empty on a short last page, has a null
     * tag, so a tap on it only writes a log line.
     */
    View.OnClickListener thumbClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View thumbView) {
            String imageName = (String) thumbView.getTag();
            if (imageName != null) {
                openSticker(imageName);
            } else {
                Logger.logMessage(tag, "No photo");
            }
        }
    };

    /**
     * The interstitial call comes before the switch. The -2 direction leaves pageIndex as it is in
     * changePage, and reloadCategory has just set it to 0, so a category tap always opens the
     * first page of that category.
     */
    View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showInterstitialAd();
            if (v == smileyFrame) {
                selectSmiley(-2);
            } else if (v == natureFrame) {
                selectNature(-2);
            } else if (v == objectsFrame) {
                selectObjects(-2);
            } else if (v == placesFrame) {
                selectPlaces(-2);
            } else if (v == symbolsFrame) {
                selectSymbols(-2);
            }
        }
    };

    /**
     * Next and previous wrap across categories instead of stopping. pageIndex == (stickerCount - 1) /
     * pageSize marks the last page and 0 marks the first. Moving past either end opens another
     * category.
     */
    View.OnClickListener pageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // stickerCount is 0 until the current category's names are in the list, for example while
            // the asset scan runs. A tap in that state only asks for the first page again.
            if (stickerCount != 0) {
                // The logged value is the integer quotient of names by pageSize, for example 30 /
                // 12 = 2. It is not the current pageIndex.
                Logger.logMessage(tag, "page number:" + stickerCount / pageSize);
                if (v == nextFrame) {
                    // With 30 names on pageIndex 1, (30 - 1) / 12 = 2 does not match, so the else
                    // branch runs changePage(+1). That moves to page 2, where 30 >= 36 fails and
                    // the partial-page branch shows names 24 to 29.
                    if (pageIndex == (stickerCount - 1) / pageSize) {
                        resetNextButton();
                        showNextCategory();
                        showInterstitialAd();
                        rotateAd();
                    } else {
                        // Both icons go back to white before paging. showPage then runs
                        // refreshNavButtons again for the new pageIndex.
                        resetPreviousButton();
                        resetNextButton();
                        changePage(+1);
                        showInterstitialAd();
                        rotateAd();
                    }
                } else if (v == previousFrame) {
                    // On the first page, previous goes to the preceding category instead of
                    // stopping there. goToLastPage passes -3, so showPage works out that
                    // category's last page once its names are loaded.
                    if (pageIndex == 0) {
                        goToLastPage();
                        showInterstitialAd();
                        rotateAd();
                    } else {
                        resetNextButton();
                        resetPreviousButton();
                        changePage(-1);
                        showInterstitialAd();
                        rotateAd();
                    }
                }
            } else {
                Logger.logMessage(tag, "total page is " + stickerCount);
                changePage(0);
            }
        }
    };

    /**
     * This matches the twelve slots. showPage fills offsets 0 to 11 whatever this value is, so
     * changing it alone changes only which names a page starts with.
     */
    private int pageSize = 12;
    /**
     * Zero-based. changePage steps or resets it, showPage sets it for -3, and reloadCategory puts
     * it back to 0 on each category switch.
     */
    private int pageIndex = 0;
    /**
     * 0 means the current category's names are not in the list yet. pageClickListener and both
     * branch tests in changePage rely on that meaning.
     */
    private int stickerCount = 0;
    /**
     * Holds the current category's file names in the order the asset listing returned them.
     * reloadCategory empties it and changePage refills it from one of the five cached arrays.
     */
    private ArrayList<String> stickerNames = new ArrayList<>();
    /**
     * Folder prefix that ImageUriHelper combines with each name. changePage replaces this starting
     * value with the flagged category's folder before any name is shown.
     */
    private String currentFolder = "emoji/smiley";
    /**
     * Each select method sets exactly one flag to true, and so does initViews. changePage,
     * applyCategoryTint, showNextCategory and goToLastPage all branch on them and take the first
     * true flag they test.
     */
    private boolean isSmileyCategory = false;
    private boolean isPlacesCategory = false;
    private boolean isObjectsCategory = false;
    private boolean isSymbolsCategory = false;
    private boolean isNatureCategory = false;
    /**
     * These cached file lists, one per folder, are filled together by loadEmojiFiles. changePage
     * reads a length of 0 as "not scanned yet" and starts the scan instead of copying.
     */
    private String[] smileyFiles = {};
    private String[] symbolsFiles = {};
    private String[] placesFiles = {};
    private String[] objectsFiles = {};
    private String[] natureFiles = {};

    /**
     * Looks up every view and wires the three listeners. It then hides and tints the spinners and
     * opens the places category on its first page. applyThemeColors must come after the lookups
     * because it tints the icons and bars found here. The flag assignments followed by
     * reloadCategory(-2) have the same effect as selectPlaces(-2).
     */
    private void initViews() {
        smileyIcon = findViewById(R.id.img_smiley_emoji);
        smileyFrame = findViewById(R.id.frm_smiley_emoji);
        smileyFrame.setOnClickListener(categoryClickListener);
        natureIcon = findViewById(R.id.img_nature_emoji);
        natureFrame = findViewById(R.id.frm_nature_emoji);
        natureFrame.setOnClickListener(categoryClickListener);
        objectsIcon = findViewById(R.id.img_objects_emoji);
        objectsFrame = findViewById(R.id.frm_objects_emoji);
        objectsFrame.setOnClickListener(categoryClickListener);
        placesIcon = findViewById(R.id.img_places_emoji);
        placesFrame = findViewById(R.id.frm_places_emoji);
        placesFrame.setOnClickListener(categoryClickListener);
        symbolsIcon = findViewById(R.id.img_symbols_emoji);
        symbolsFrame = findViewById(R.id.frm_symbols_emoji);
        symbolsFrame.setOnClickListener(categoryClickListener);
        nextIcon = findViewById(R.id.img_next);
        nextFrame = findViewById(R.id.frm_next);
        nextFrame.setOnClickListener(pageClickListener);
        previousIcon = findViewById(R.id.img_previous);
        previousFrame = findViewById(R.id.frm_previous);
        previousFrame.setOnClickListener(pageClickListener);
        thumbnail01 = findViewById(R.id.image01);
        thumbnail01.setOnClickListener(thumbClickListener);
        thumbnail02 = findViewById(R.id.image02);
        thumbnail02.setOnClickListener(thumbClickListener);
        thumbnail03 = findViewById(R.id.image03);
        thumbnail03.setOnClickListener(thumbClickListener);
        thumbnail04 = findViewById(R.id.image04);
        thumbnail04.setOnClickListener(thumbClickListener);
        thumbnail05 = findViewById(R.id.image05);
        thumbnail05.setOnClickListener(thumbClickListener);
        thumbnail06 = findViewById(R.id.image06);
        thumbnail06.setOnClickListener(thumbClickListener);
        thumbnail07 = findViewById(R.id.image07);
        thumbnail07.setOnClickListener(thumbClickListener);
        thumbnail08 = findViewById(R.id.image08);
        thumbnail08.setOnClickListener(thumbClickListener);
        thumbnail09 = findViewById(R.id.image09);
        thumbnail09.setOnClickListener(thumbClickListener);
        thumbnail10 = findViewById(R.id.image10);
        thumbnail10.setOnClickListener(thumbClickListener);
        thumbnail11 = findViewById(R.id.image11);
        thumbnail11.setOnClickListener(thumbClickListener);
        thumbnail12 = findViewById(R.id.image12);
        thumbnail12.setOnClickListener(thumbClickListener);

        loadingBar01 = findViewById(R.id.progressBar01);
        loadingBar01.setVisibility(View.GONE);
        loadingBar02 = findViewById(R.id.progressBar02);
        loadingBar02.setVisibility(View.GONE);
        loadingBar03 = findViewById(R.id.progressBar03);
        loadingBar03.setVisibility(View.GONE);
        loadingBar04 = findViewById(R.id.progressBar04);
        loadingBar04.setVisibility(View.GONE);
        loadingBar05 = findViewById(R.id.progressBar05);
        loadingBar05.setVisibility(View.GONE);
        loadingBar06 = findViewById(R.id.progressBar06);
        loadingBar06.setVisibility(View.GONE);
        loadingBar07 = findViewById(R.id.progressBar07);
        loadingBar07.setVisibility(View.GONE);
        loadingBar08 = findViewById(R.id.progressBar08);
        loadingBar08.setVisibility(View.GONE);
        loadingBar09 = findViewById(R.id.progressBar09);
        loadingBar09.setVisibility(View.GONE);
        loadingBar10 = findViewById(R.id.progressBar10);
        loadingBar10.setVisibility(View.GONE);
        loadingBar11 = findViewById(R.id.progressBar11);
        loadingBar11.setVisibility(View.GONE);
        loadingBar12 = findViewById(R.id.progressBar12);
        loadingBar12.setVisibility(View.GONE);
        applyThemeColors();
        isSmileyCategory = false;
        isPlacesCategory = true;
        isObjectsCategory = false;
        isSymbolsCategory = false;
        isNatureCategory = false;
        reloadCategory(-2);
    }

    /**
     * showPage calls this after pageIndex is final for the page. Both calls apply the white
     * multiply filter, which leaves the icon's colors unchanged, so the matching button is
     * restored on the last or first page. With 30 names, pageIndex 2 equals (30 - 1) / 12 = 2, so
     * next is reset. With stickerCount 0 the test is against -1 / 12, which Java truncates to 0.
     */
    private void refreshNavButtons() {
        if (pageIndex == (stickerCount - 1) / pageSize) {
            resetNextButton();
        }
        if (pageIndex == 0) {
            resetPreviousButton();
        }
    }

    /**
     * Multiplying by #4D4D4D scales each color channel of the icon to about 30 percent. Only
     * showNextCategory calls this, and only when no category flag is set.
     */
    private void dimNextButton() {
        String strColorCode = "#4D4D4D";
        int intColorCode = Color.parseColor(strColorCode);
        nextIcon.setColorFilter(intColorCode, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * White is the identity for MULTIPLY, so this undoes an earlier dim without changing the
     * icon's own colors.
     */
    private void resetNextButton() {
        String strColorCode = "#FFFFFF";
        int intColorCode = Color.parseColor(strColorCode);
        nextIcon.setColorFilter(intColorCode, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Gives the previous icon the same darkening as dimNextButton. Only goToLastPage calls it, and
     * only when no category flag is set.
     */
    private void dimPreviousButton() {
        String strColorCode = "#4D4D4D";
        int intColorCode = Color.parseColor(strColorCode);
        previousIcon.setColorFilter(intColorCode, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * The white multiply restores the previous icon's own colors after dimPreviousButton.
     */
    private void resetPreviousButton() {
        String strColorCode = "#FFFFFF";
        int intColorCode = Color.parseColor(strColorCode);
        previousIcon.setColorFilter(intColorCode, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Empties every slot before a new page is drawn and again on destroy. Each slot gets a
     * transparent placeholder and a null tag, so a tap on it only logs. Its pending ImageLoader
     * task is cancelled so an image requested for the old page does not land in the slot later.
     * Everything runs in one try, so an exception in one slot skips the remaining slots and
     * spinner resets and is only logged.
     */
    private void clearThumbnails() {
        //remove thumbnails
        try {
            if (thumbnail01 != null) {
                thumbnail01.invalidate();
                thumbnail01.setImageBitmap(null);
                thumbnail01.setImageResource(R.drawable.transperent_full);
                thumbnail01.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail01);
            }
            if (thumbnail02 != null) {
                thumbnail02.invalidate();
                thumbnail02.setImageBitmap(null);
                thumbnail02.setImageResource(R.drawable.transperent_full);
                thumbnail02.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail02);
            }
            if (thumbnail03 != null) {
                thumbnail03.invalidate();
                thumbnail03.setImageBitmap(null);
                thumbnail03.setImageResource(R.drawable.transperent_full);
                thumbnail03.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail03);
            }
            if (thumbnail04 != null) {
                thumbnail04.invalidate();
                thumbnail04.setImageBitmap(null);
                thumbnail04.setImageResource(R.drawable.transperent_full);
                thumbnail04.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail04);
            }
            if (thumbnail05 != null) {
                thumbnail05.invalidate();
                thumbnail05.setImageBitmap(null);
                thumbnail05.setImageResource(R.drawable.transperent_full);
                thumbnail05.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail05);
            }
            if (thumbnail06 != null) {
                thumbnail06.invalidate();
                thumbnail06.setImageBitmap(null);
                thumbnail06.setImageResource(R.drawable.transperent_full);
                thumbnail06.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail06);
            }
            if (thumbnail07 != null) {
                thumbnail07.invalidate();
                thumbnail07.setImageBitmap(null);
                thumbnail07.setImageResource(R.drawable.transperent_full);
                thumbnail07.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail07);
            }
            if (thumbnail08 != null) {
                thumbnail08.invalidate();
                thumbnail08.setImageBitmap(null);
                thumbnail08.setImageResource(R.drawable.transperent_full);
                thumbnail08.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail08);
            }
            if (thumbnail09 != null) {
                thumbnail09.invalidate();
                thumbnail09.setImageBitmap(null);
                thumbnail09.setImageResource(R.drawable.transperent_full);
                thumbnail09.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail09);
            }
            if (thumbnail10 != null) {
                thumbnail10.invalidate();
                thumbnail10.setImageBitmap(null);
                thumbnail10.setImageResource(R.drawable.transperent_full);
                thumbnail10.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail10);
            }
            if (thumbnail11 != null) {
                thumbnail11.invalidate();
                thumbnail11.setImageBitmap(null);
                thumbnail11.setImageResource(R.drawable.transperent_full);
                thumbnail11.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail11);
            }
            if (thumbnail12 != null) {
                thumbnail12.invalidate();
                thumbnail12.setImageBitmap(null);
                thumbnail12.setImageResource(R.drawable.transperent_full);
                thumbnail12.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail12);
            }
            // All twelve spinners are hidden too, so none stays visible over a slot that was just
            // emptied.
            if (loadingBar01 != null) {
                setLoading01Visible(false);
            }
            if (loadingBar02 != null) {
                setLoading02Visible(false);
            }
            if (loadingBar03 != null) {
                setLoading03Visible(false);
            }
            if (loadingBar04 != null) {
                setLoading04Visible(false);
            }
            if (loadingBar05 != null) {
                setLoading05Visible(false);
            }
            if (loadingBar06 != null) {
                setLoading06Visible(false);
            }
            if (loadingBar07 != null) {
                setLoading07Visible(false);
            }
            if (loadingBar08 != null) {
                setLoading08Visible(false);
            }
            if (loadingBar09 != null) {
                setLoading09Visible(false);
            }
            if (loadingBar10 != null) {
                setLoading10Visible(false);
            }
            if (loadingBar11 != null) {
                setLoading11Visible(false);
            }
            if (loadingBar12 != null) {
                setLoading12Visible(false);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Opens StikerEdit with the sticker's path in the "sticker_path" extra and finishes this
     * activity, so the grid is not left on the back stack; StikerEdit's result goes on to the
     * caller (MagicActivity, 333). Any exception is logged and the grid stays open.
     */
    private void openSticker(String imageName) {
        try {
            Intent intent = new Intent(getApplicationContext(), StikerEdit.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            String fileUri = ImageUriHelper.getImageUri(this.getActivityContext(), currentFolder, imageName);
            // getPath keeps only the path part of the URI string built by ImageUriHelper, so the
            // extra carries a plain file path.
            intent.putExtra("sticker_path", Uri.parse(fileUri).getPath());
            startActivity(intent);
            finish();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * The five select methods differ only in which flag they set. They pass direction through
     * reloadCategory to changePage, where -2 keeps the first page that reloadCategory set and -3
     * asks showPage for the last page.
     */
    private void selectSmiley(int direction) {
        isSmileyCategory = true;
        isPlacesCategory = false;
        isObjectsCategory = false;
        isSymbolsCategory = false;
        isNatureCategory = false;
        reloadCategory(direction);
    }

    /**
     * Sets only the nature flag, then reloads with the given direction.
     */
    private void selectNature(int direction) {
        isSmileyCategory = false;
        isPlacesCategory = false;
        isObjectsCategory = false;
        isSymbolsCategory = false;
        isNatureCategory = true;
        reloadCategory(direction);
    }

    /**
     * Sets only the objects flag, then reloads with the given direction.
     */
    private void selectObjects(int direction) {
        isSmileyCategory = false;
        isPlacesCategory = false;
        isObjectsCategory = true;
        isSymbolsCategory = false;
        isNatureCategory = false;
        reloadCategory(direction);
    }

    /**
     * Sets only the places flag. initViews repeats these same assignments inline for the first
     * page.
     */
    private void selectPlaces(int direction) {
        isSmileyCategory = false;
        isPlacesCategory = true;
        isObjectsCategory = false;
        isSymbolsCategory = false;
        isNatureCategory = false;
        reloadCategory(direction);
    }

    /**
     * Sets only the symbols flag, then reloads with the given direction.
     */
    private void selectSymbols(int direction) {
        isSmileyCategory = false;
        isPlacesCategory = false;
        isObjectsCategory = false;
        isSymbolsCategory = true;
        isNatureCategory = false;
        reloadCategory(direction);
    }

    /**
     * Returns paging to a blank state so that changePage takes its loading branch. The empty list
     * fails the full-page test, and stickerCount 0 fails the partial-page test. The flags must
     * already be set, because applyCategoryTint and changePage read them here.
     */
    private void reloadCategory(int direction) {
        pageIndex = 0;
        stickerCount = 0;
        stickerNames.clear();
        resetPreviousButton();
        resetNextButton();
        // The category tint follows the flags that the select method has just set.
        applyCategoryTint();
        changePage(direction);
    }

    /**
     * Lists all five asset folders on a background thread, so one scan serves every later category
     * switch in this activity. The progress view is shown before the scan and hidden after it. The
     * same direction is then replayed through changePage once the arrays are set.
     */
    private void loadEmojiFiles(final int direction) {
        new AsyncTask<Void, Void, Void>() {
            // Runs off the main thread. The five lists are read in a fixed order. An IOException
            // stops at the failing folder, the arrays after it keep their previous contents, and
            // the error is only logged.
            protected Void loadAssetLists(Void... params) {
                try {
                    smileyFiles = getAssets().list("emoji/smiley");
                    symbolsFiles = getAssets().list("emoji/symbols");
                    placesFiles = getAssets().list("emoji/places");
                    objectsFiles = getAssets().list("emoji/objects");
                    natureFiles = getAssets().list("emoji/nature");
                } catch (IOException ex) {
                    Logger.logException(ex);
                }
                return null;
            }

            // Runs on the main thread through onPostExecute. Replaying direction keeps a -3
            // request aimed at the last page of the newly listed category, and a -2 request on its
            // first page.
            protected void finishLoading(Void result) {
                super.onPostExecute(result);
                toggleProgressView(false);
                changePage(direction);
            }

            // The AsyncTask overrides only delegate to the two helpers above, so the scan and the
            // follow-up live in loadAssetLists and finishLoading.
            @Override
            protected Void doInBackground(Void... params) {
                return loadAssetLists(params);
            }

            @Override
            protected void onPostExecute(Void result) {
                finishLoading(result);
            }

            // The progress view appears before the background work starts and stays until
            // finishLoading hides it.
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                toggleProgressView(true);
            }
        }.execute();
    }

    /**
     * Binds the current page's names to the slots, so the list must already hold the category's
     * names. With an empty list it does nothing. It sets pageIndex itself only for -3, because
     * changePage has already applied every other direction.
     */
    private void showPage(int direction) {
        if (this.stickerNames.size() > 0) {
            // -3 comes from goToLastPage. stickerCount holds the name count, so dividing the last
            // name's index by pageSize gives the last page index: 30 names give 29 / 12 = 2, the
            // page holding names 24 to 29, and 24 names give 23 / 12 = 1.
            if (direction == -3) {
                this.pageIndex = (this.stickerCount - 1) / this.pageSize;
                Logger.logMessage(tag, "page number:" + this.pageIndex);
            }
            // position is final because every listener below captures it. With 30 names on page 2,
            // position is 24: slots 1 to 6 get names 24 to 29, and the size tests skip slots 7 to
            // 12, which clearThumbnails has already emptied.
            final int position = this.pageIndex * this.pageSize;
            // Runs after any -3 update so the first and last page tests see the final pageIndex.
            refreshNavButtons();
            if (this.stickerNames.size() > position) {
                // The tag is set before the display call, so a tap opens the sticker even while
                // its image is still loading.
                thumbnail01.setTag(this.stickerNames.get(position));
                // The overrides in this listener drive only loadingBar01. onLoadingStarted shows
                // the bar and the other three hide it. The one taking a failReason also requests
                // the same image again without a listener, so it runs at most once for this slot
                // on this page. The other eleven slots repeat this pattern with offsets 1 to 11.
                imageLoader.displayImage(ImageUriHelper.getImageUri(this.getActivityContext(), currentFolder, this.stickerNames.get(position)), thumbnail01, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        setLoading01Visible(false);
                    }

                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                        setLoading01Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoading01Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        setLoading01Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getActivityContext(), currentFolder, stickerNames.get(position)), thumbnail01);
                    }
                });
            }
            // With 25 names on page 2, position is 24 and 25 > 25 is false here, so only slot 1
            // shows a sticker.
            if (this.stickerNames.size() > (position + 1)) {
                thumbnail02.setTag(this.stickerNames.get(position + 1));
                imageLoader.displayImage(ImageUriHelper.getImageUri(this.getActivityContext(), currentFolder, this.stickerNames.get(position + 1)), thumbnail02, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        setLoading02Visible(false);
                    }

                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                        setLoading02Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoading02Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        setLoading02Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getActivityContext(), currentFolder, stickerNames.get(position + 1)), thumbnail02);
                    }
                });
            }
            // Each remaining slot repeats the size test with its own offset, so a short last page
            // stops filling at its first missing name.
            if (this.stickerNames.size() > (position + 2)) {
                thumbnail03.setTag(this.stickerNames.get(position + 2));
                imageLoader.displayImage(ImageUriHelper.getImageUri(this.getActivityContext(), currentFolder, this.stickerNames.get(position + 2)), thumbnail03, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        setLoading03Visible(false);
                    }

                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                        setLoading03Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoading03Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        setLoading03Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getActivityContext(), currentFolder, stickerNames.get(position + 2)), thumbnail03);
                    }
                });
            }
            if (this.stickerNames.size() > (position + 3)) {
                thumbnail04.setTag(this.stickerNames.get(position + 3));
                imageLoader.displayImage(ImageUriHelper.getImageUri(this.getActivityContext(), currentFolder, this.stickerNames.get(position + 3)), thumbnail04, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        setLoading04Visible(false);
                    }

                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                        setLoading04Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoading04Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        setLoading04Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getActivityContext(), currentFolder, stickerNames.get(position + 3)), thumbnail04);
                    }
                });
            }
            if (this.stickerNames.size() > (position + 4)) {
                thumbnail05.setTag(this.stickerNames.get(position + 4));
                imageLoader.displayImage(ImageUriHelper.getImageUri(this.getActivityContext(), currentFolder, this.stickerNames.get(position + 4)), thumbnail05, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        setLoading05Visible(false);
                    }

                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                        setLoading05Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoading05Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        setLoading05Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getActivityContext(), currentFolder, stickerNames.get(position + 4)), thumbnail05);
                    }
                });
            }
            if (this.stickerNames.size() > (position + 5)) {
                thumbnail06.setTag(this.stickerNames.get(position + 5));
                imageLoader.displayImage(ImageUriHelper.getImageUri(this.getActivityContext(), currentFolder, this.stickerNames.get(position + 5)), thumbnail06, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        setLoading06Visible(false);
                    }

                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                        setLoading06Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoading06Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        setLoading06Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getActivityContext(), currentFolder, stickerNames.get(position + 5)), thumbnail06);
                    }
                });
            }
            if (this.stickerNames.size() > (position + 6)) {
                thumbnail07.setTag(this.stickerNames.get(position + 6));
                imageLoader.displayImage(ImageUriHelper.getImageUri(this.getActivityContext(), currentFolder, this.stickerNames.get(position + 6)), thumbnail07, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        setLoading07Visible(false);
                    }

                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                        setLoading07Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoading07Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        setLoading07Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getActivityContext(), currentFolder, stickerNames.get(position + 6)), thumbnail07);
                    }
                });
            }
            if (this.stickerNames.size() > (position + 7)) {
                thumbnail08.setTag(this.stickerNames.get(position + 7));
                imageLoader.displayImage(ImageUriHelper.getImageUri(this.getActivityContext(), currentFolder, this.stickerNames.get(position + 7)), thumbnail08, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        setLoading08Visible(false);
                    }

                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                        setLoading08Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoading08Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        setLoading08Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getActivityContext(), currentFolder, stickerNames.get(position + 7)), thumbnail08);
                    }
                });
            }
            if (this.stickerNames.size() > (position + 8)) {
                thumbnail09.setTag(this.stickerNames.get(position + 8));
                imageLoader.displayImage(ImageUriHelper.getImageUri(this.getActivityContext(), currentFolder, this.stickerNames.get(position + 8)), thumbnail09, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        setLoading09Visible(false);
                    }

                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                        setLoading09Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoading09Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        setLoading09Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getActivityContext(), currentFolder, stickerNames.get(position + 8)), thumbnail09);
                    }
                });
            }
            if (this.stickerNames.size() > (position + 9)) {
                thumbnail10.setTag(this.stickerNames.get(position + 9));
                imageLoader.displayImage(ImageUriHelper.getImageUri(this.getActivityContext(), currentFolder, this.stickerNames.get(position + 9)), thumbnail10, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        setLoading10Visible(false);
                    }

                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                        setLoading10Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoading10Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        setLoading10Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getActivityContext(), currentFolder, stickerNames.get(position + 9)), thumbnail10);
                    }
                });
            }
            if (this.stickerNames.size() > (position + 10)) {
                thumbnail11.setTag(this.stickerNames.get(position + 10));
                imageLoader.displayImage(ImageUriHelper.getImageUri(this.getActivityContext(), currentFolder, this.stickerNames.get(position + 10)), thumbnail11, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        setLoading11Visible(false);
                    }

                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                        setLoading11Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoading11Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        setLoading11Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getActivityContext(), currentFolder, stickerNames.get(position + 10)), thumbnail11);
                    }
                });
            }
            // position + 11 is the last index a page can hold. With 24 names on page 1 that is 23,
            // the final name, so a list whose size is a multiple of twelve fills its last page
            // exactly.
            if (this.stickerNames.size() > (position + 11)) {
                thumbnail12.setTag(this.stickerNames.get(position + 11));
                imageLoader.displayImage(ImageUriHelper.getImageUri(this.getActivityContext(), currentFolder, this.stickerNames.get(position + 11)), thumbnail12, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                        setLoading12Visible(false);
                    }

                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                        setLoading12Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        setLoading12Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        setLoading12Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getActivityContext(), currentFolder, stickerNames.get(position + 11)), thumbnail12);
                    }
                });
            }
        }
    }

    /**
     * ImageLoader.getInstance returns the library's shared loader. No configuration is applied in
     * this class, and a failure is only logged, which leaves imageLoader null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * The central page loader, called by the listeners, by reloadCategory and by the scan task.
     * direction 1 and -1 step pageIndex, 0 goes back to the first page, and other values such as
     * -2 and -3 leave it unchanged. It shows the page at once if the list already holds it.
     * Otherwise it fills the list from the flagged category's array, starting the scan when that
     * array is empty.
     */
    public void changePage(final int direction) {
        try {
            // The slots are emptied first, so slots that the new page leaves unused show nothing
            // from the previous page.
            clearThumbnails();
            if (direction == 1) {
                this.pageIndex++;
            } else if (direction == -1) {
                this.pageIndex--;
            } else if (direction == 0) {
                this.pageIndex = 0;
            }
            // position is the index of the first name on the page and endPosition is one past its
            // last. With pageIndex 2 they are 24 and 36.
            int position = this.pageIndex * this.pageSize;
            int endPosition = position + this.pageSize;
            // A full page is already in the list. With 30 names, page 1 needs 24 and 30 >= 24
            // holds.
            if (this.stickerNames.size() >= endPosition) {
                showPage(direction);
            } else if (this.stickerCount != 0 && this.stickerCount == this.stickerNames.size()) {
                showPage(direction);
            } else {
                // Reached after a category switch, because reloadCategory empties stickerNames and
                // zeroes stickerCount. This is the only place currentFolder is set, so it follows the
                // flagged category before any of its names are shown.
                if (isSmileyCategory) {
                    currentFolder = "emoji/smiley/";
                    // An empty array has not been scanned, so the scan starts and the list stays
                    // empty for now. Otherwise the cached names are copied in the order they were
                    // listed.
                    if (smileyFiles != null && smileyFiles.length == 0) {
                        loadEmojiFiles(direction);
                    } else {
                        Collections.addAll(this.stickerNames, smileyFiles);
                    }
                } else if (isPlacesCategory) {
                    // Same handling as smiley. The places folder is the one initViews opens first,
                    // so this is where the first scan starts.
                    currentFolder = "emoji/places/";
                    if (placesFiles != null && placesFiles.length == 0) {
                        loadEmojiFiles(direction);
                    } else {
                        Collections.addAll(this.stickerNames, placesFiles);
                    }
                } else if (isObjectsCategory) {
                    currentFolder = "emoji/objects/";
                    if (objectsFiles != null && objectsFiles.length == 0) {
                        loadEmojiFiles(direction);
                    } else {
                        Collections.addAll(this.stickerNames, objectsFiles);
                    }
                } else if (isSymbolsCategory) {
                    currentFolder = "emoji/symbols/";
                    if (symbolsFiles != null && symbolsFiles.length == 0) {
                        loadEmojiFiles(direction);
                    } else {
                        Collections.addAll(this.stickerNames, symbolsFiles);
                    }
                } else if (isNatureCategory) {
                    currentFolder = "emoji/nature/";
                    if (natureFiles != null && natureFiles.length == 0) {
                        loadEmojiFiles(direction);
                    } else {
                        Collections.addAll(this.stickerNames, natureFiles);
                    }
                }
                // stickerCount stores the number of names, not pages. While the asset scan is pending
                // the list stays empty, so stickerCount stays 0 and nothing is shown until the task
                // calls changePage again.
                this.stickerCount = this.stickerNames.size();
                // stickerCount was just set from the list size, so this shows the page whenever the
                // list is not empty.
                if (this.stickerCount != 0 && this.stickerCount == this.stickerNames.size()) {
                    showPage(direction);
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * GONE takes the spinner out of layout while it is hidden. Slot 1's listener and
     * clearThumbnails are its callers, and the other eleven setters do the same for their own
     * slots.
     */
    public void setLoading01Visible(boolean visible) {
        if (visible) {
            loadingBar01.setVisibility(View.VISIBLE);
        } else {
            loadingBar01.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the slot 2 spinner only. Slot 2's listener and clearThumbnails call it.
     */
    public void setLoading02Visible(boolean visible) {
        if (visible) {
            loadingBar02.setVisibility(View.VISIBLE);
        } else {
            loadingBar02.setVisibility(View.GONE);
        }
    }

    public void setLoading03Visible(boolean visible) {
        if (visible) {
            loadingBar03.setVisibility(View.VISIBLE);
        } else {
            loadingBar03.setVisibility(View.GONE);
        }
    }

    public void setLoading04Visible(boolean visible) {
        if (visible) {
            loadingBar04.setVisibility(View.VISIBLE);
        } else {
            loadingBar04.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the white filter on both navigation icons. It then tints all twelve spinners with
     * the color that AppUtils returns for APP_COLOR_THEME, given #424242 as the default argument.
     * If the stored string cannot be parsed, parseColor throws, the spinners keep their previous
     * tint, and the exception is only logged.
     */
    public void applyThemeColors() {
        try {
            String strColorCode = "#FFFFFF";
            int intColorCode = Color.parseColor(strColorCode);
            nextIcon.setColorFilter(intColorCode, PorterDuff.Mode.MULTIPLY);
            previousIcon.setColorFilter(intColorCode, PorterDuff.Mode.MULTIPLY);

            String strColorCodeCircle = AppUtils.getStringPreference(getActivityContext(), "APP_COLOR_THEME", "#424242");
            intColorCode = Color.parseColor(strColorCodeCircle);

            loadingBar01.getIndeterminateDrawable().setColorFilter(intColorCode, PorterDuff.Mode.MULTIPLY);
            loadingBar02.getIndeterminateDrawable().setColorFilter(intColorCode, PorterDuff.Mode.MULTIPLY);
            loadingBar03.getIndeterminateDrawable().setColorFilter(intColorCode, PorterDuff.Mode.MULTIPLY);
            loadingBar04.getIndeterminateDrawable().setColorFilter(intColorCode, PorterDuff.Mode.MULTIPLY);
            loadingBar05.getIndeterminateDrawable().setColorFilter(intColorCode, PorterDuff.Mode.MULTIPLY);
            loadingBar06.getIndeterminateDrawable().setColorFilter(intColorCode, PorterDuff.Mode.MULTIPLY);
            loadingBar07.getIndeterminateDrawable().setColorFilter(intColorCode, PorterDuff.Mode.MULTIPLY);
            loadingBar08.getIndeterminateDrawable().setColorFilter(intColorCode, PorterDuff.Mode.MULTIPLY);
            loadingBar09.getIndeterminateDrawable().setColorFilter(intColorCode, PorterDuff.Mode.MULTIPLY);
            loadingBar10.getIndeterminateDrawable().setColorFilter(intColorCode, PorterDuff.Mode.MULTIPLY);
            loadingBar11.getIndeterminateDrawable().setColorFilter(intColorCode, PorterDuff.Mode.MULTIPLY);
            loadingBar12.getIndeterminateDrawable().setColorFilter(intColorCode, PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows or hides the slot 5 spinner. Like every setter, it touches only its own bar.
     */
    public void setLoading05Visible(boolean visible) {
        if (visible) {
            loadingBar05.setVisibility(View.VISIBLE);
        } else {
            loadingBar05.setVisibility(View.GONE);
        }
    }

    /**
     * Paints all five category icons white, then paints the flagged one with the theme color, so
     * only the current category stands out. There is no try here, so a theme string that
     * parseColor cannot read throws out of this method to reloadCategory.
     */
    public void applyCategoryTint() {
        String strColorCode = "#FFFFFF";
        int intColorCode = Color.parseColor(strColorCode);
        smileyIcon.setColorFilter(intColorCode, PorterDuff.Mode.MULTIPLY);
        symbolsIcon.setColorFilter(intColorCode, PorterDuff.Mode.MULTIPLY);
        objectsIcon.setColorFilter(intColorCode, PorterDuff.Mode.MULTIPLY);
        placesIcon.setColorFilter(intColorCode, PorterDuff.Mode.MULTIPLY);
        natureIcon.setColorFilter(intColorCode, PorterDuff.Mode.MULTIPLY);
        String strColorCodeCircle = AppUtils.getStringPreference(getActivityContext(), "APP_COLOR_THEME", "#424242");
        intColorCode = Color.parseColor(strColorCodeCircle);
        if (isSmileyCategory) {
            smileyIcon.setColorFilter(intColorCode, PorterDuff.Mode.MULTIPLY);
        } else if (isPlacesCategory) {
            placesIcon.setColorFilter(intColorCode, PorterDuff.Mode.MULTIPLY);
        } else if (isObjectsCategory) {
            objectsIcon.setColorFilter(intColorCode, PorterDuff.Mode.MULTIPLY);
        } else if (isSymbolsCategory) {
            symbolsIcon.setColorFilter(intColorCode, PorterDuff.Mode.MULTIPLY);
        } else if (isNatureCategory) {
            natureIcon.setColorFilter(intColorCode, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Shows or hides the slot 6 spinner for its listener and for clearThumbnails.
     */
    public void setLoading06Visible(boolean visible) {
        if (visible) {
            loadingBar06.setVisibility(View.VISIBLE);
        } else {
            loadingBar06.setVisibility(View.GONE);
        }
    }

    // Past the last page: switch to the following category
    public void showNextCategory() {
        // The cycle runs places, objects, symbols, nature, smiley and back to places, and each
        // switch opens on the first page with -2. Each branch only logs and switches.
        // dimNextButton is reached only when no flag is set.
        if (isPlacesCategory) {
            Logger.logMessage(tag, "places_emojis_loaded:");
            selectObjects(-2);
        } else if (isObjectsCategory) {
            Logger.logMessage(tag, "objects_emojis_loaded:");
            selectSymbols(-2);
        } else if (isSymbolsCategory) {
            Logger.logMessage(tag, "symbols_emojis_loaded:");
            selectNature(-2);
        } else if (isNatureCategory) {
            Logger.logMessage(tag, "nature_emojis_loaded:");
            selectSmiley(-2);
        } else if (isSmileyCategory) {
            Logger.logMessage(tag, "smiley_emojis_loaded:");
            selectPlaces(-2);
        } else {
            dimNextButton();
        }
    }

    /**
     * Shows or hides the slot 7 spinner for its listener and for clearThumbnails.
     */
    public void setLoading07Visible(boolean visible) {
        if (visible) {
            loadingBar07.setVisibility(View.VISIBLE);
        } else {
            loadingBar07.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the slot 8 spinner for its listener and for clearThumbnails.
     */
    public void setLoading08Visible(boolean visible) {
        if (visible) {
            loadingBar08.setVisibility(View.VISIBLE);
        } else {
            loadingBar08.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the slot 9 spinner for its listener and for clearThumbnails.
     */
    public void setLoading09Visible(boolean visible) {
        if (visible) {
            loadingBar09.setVisibility(View.VISIBLE);
        } else {
            loadingBar09.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the slot 10 spinner for its listener and for clearThumbnails.
     */
    public void setLoading10Visible(boolean visible) {
        if (visible) {
            loadingBar10.setVisibility(View.VISIBLE);
        } else {
            loadingBar10.setVisibility(View.GONE);
        }
    }

    /**
     * Whatever the request code or result, only the progress view is hidden here. The intent is
     * passed to the base class and not read in this class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        toggleProgressView(false);
    }

    /**
     * setContentView has to come before initViews, whose lookups need the layout. initImageLoader
     * has to come before initViews too, because initViews loads the first page and clearThumbnails
     * calls imageLoader. The ad container and the first interstitial are set up only when
     * AppUtils.shouldShowAds returns true.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        initImageLoader();
        initViews();
        if (AppUtils.shouldShowAds(getActivityContext())) {
            setupAdContainer(R.id.adLayout);
            maybeShowInterstitial();
        }
    }

    /**
     * The ad view is hidden first. clearThumbnails then cancels the slots' pending image loads,
     * and releaseImages drops their drawables before the base class finishes teardown.
     */
    @Override
    public void onDestroy() {
        hideAdView(true);
        this.clearThumbnails();
        releaseImages();
        super.onDestroy();
    }

    /**
     * Shows or hides the slot 11 spinner for its listener and for clearThumbnails.
     */
    public void setLoading11Visible(boolean visible) {
        if (visible) {
            loadingBar11.setVisibility(View.VISIBLE);
        } else {
            loadingBar11.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the slot 12 spinner for its listener and for clearThumbnails.
     */
    public void setLoading12Visible(boolean visible) {
        if (visible) {
            loadingBar12.setVisibility(View.VISIBLE);
        } else {
            loadingBar12.setVisibility(View.GONE);
        }
    }

    // Before the first page: switch to the last page of the preceding category
    public void goToLastPage() {
        // This is the reverse of showNextCategory: places goes to smiley, smiley to nature, nature
        // to symbols, and so on. Each passes -3, so showPage lands on the last page. With 30
        // smiley names, previous on places page 0 opens smiley page 2, names 24 to 29.
        if (isPlacesCategory) {
            Logger.logMessage(tag, "places_emojis_loaded:");
            selectSmiley(-3);
        } else if (isObjectsCategory) {
            Logger.logMessage(tag, "objects_emojis_loaded:");
            selectPlaces(-3);
        } else if (isSymbolsCategory) {
            Logger.logMessage(tag, "symbols_emojis_loaded:");
            selectObjects(-3);
        } else if (isNatureCategory) {
            Logger.logMessage(tag, "nature_emojis_loaded:");
            selectSymbols(-3);
        } else if (isSmileyCategory) {
            Logger.logMessage(tag, "smiley_emojis_loaded:");
            selectNature(-3);
        } else {
            dimPreviousButton();
        }
    }

    /**
     * Clears each slot's image in three passes, each in its own try, so an exception in one pass
     * is logged and the next pass still runs. onDestroy calls it after clearThumbnails has
     * cancelled the pending loads.
     */
    public void releaseImages() {
        try {
            thumbnail01.setImageBitmap(null);
            thumbnail02.setImageBitmap(null);
            thumbnail03.setImageBitmap(null);
            thumbnail04.setImageBitmap(null);
            thumbnail05.setImageBitmap(null);
            thumbnail06.setImageBitmap(null);
            thumbnail07.setImageBitmap(null);
            thumbnail08.setImageBitmap(null);
            thumbnail09.setImageBitmap(null);
            thumbnail10.setImageBitmap(null);
            thumbnail11.setImageBitmap(null);
            thumbnail12.setImageBitmap(null);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        // Resource id 0 names no drawable, so this pass leaves each view without an image
        // resource.
        try {
            thumbnail01.setImageResource(0);
            thumbnail02.setImageResource(0);
            thumbnail03.setImageResource(0);
            thumbnail04.setImageResource(0);
            thumbnail05.setImageResource(0);
            thumbnail06.setImageResource(0);
            thumbnail07.setImageResource(0);
            thumbnail08.setImageResource(0);
            thumbnail09.setImageResource(0);
            thumbnail10.setImageResource(0);
            thumbnail11.setImageResource(0);
            thumbnail12.setImageResource(0);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        // The last pass clears whatever drawable the views still hold, including the transparent
        // placeholder that clearThumbnails set.
        try {
            thumbnail01.setImageDrawable(null);
            thumbnail02.setImageDrawable(null);
            thumbnail03.setImageDrawable(null);
            thumbnail04.setImageDrawable(null);
            thumbnail05.setImageDrawable(null);
            thumbnail06.setImageDrawable(null);
            thumbnail07.setImageDrawable(null);
            thumbnail08.setImageDrawable(null);
            thumbnail09.setImageDrawable(null);
            thumbnail10.setImageDrawable(null);
            thumbnail11.setImageDrawable(null);
            thumbnail12.setImageDrawable(null);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }
}
