/*
 * Shows the frames returned by AppUtils.getSavedFrames in a paged grid of nine image slots, opens
 * a tapped frame in ImageViewsActivity, and reloads the grid when that screen returns.
 * reloadFrames posts work to uiHandler that refills the shared frameList and then calls
 * changePage. changePage clears every slot, moves pageIndex, and lets loadPageImages fill slot k
 * with item pageIndex*9+k through the Universal Image Loader singleton. Each slot's FrameItem is
 * kept in its view tag, and the click listener reads it back. While imageCount is nonzero, the
 * next and previous buttons call showInterstitialAd and rotateAd on every press, and call
 * changePage only when a neighbouring page holds items.
 */
package com.teltator.rangers.megaforce.morpher.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.teltator.rangers.megaforce.morpher.R;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.Constants;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.dialog.FrameStore;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.helper.ImageUriHelper;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.model.FrameItem;

import java.util.ArrayList;

/** @noinspection ALL*/
public class MyWorksActivity extends BaseAdActivity {

    /**
     * Simple class name, passed to every Logger call in this class as the log tag.
     */
    private String tag = getClass().getSimpleName();
    private FrameStore frameStore = new FrameStore();
    /**
     * Built while the activity is being constructed on the main thread, so the no-argument
     * constructor binds it to that thread's looper. reloadFrames posts to it so that reloading
     * happens after the calling callback has returned.
     */
    private Handler uiHandler = new Handler();
    /**
     * Shared by all paging code: reloadFrames clears and refills it, and loadPageImages, the click
     * listener and the page buttons read it. It is cleared before the permission check, so it
     * stays empty whenever storage permission is missing.
     */
    private ArrayList<FrameItem> frameList = new ArrayList<>();

    /**
     * Slots 01 to 09 show items start to start+8 of the current page; the two icons sit inside the
     * next and previous button frames.
     */
    private ImageView imageView01, imageView02, imageView03, imageView04, imageView05, imageView06, imageView07, imageView08, imageView09, nextIcon, previousIcon;
    private TextView noMediaText, pageText;
    private FrameLayout nextButton, previousButton;
    private ProgressBar progressBar01, progressBar02, progressBar03, progressBar04, progressBar05, progressBar06, progressBar07, progressBar08, progressBar09;

    /**
     * Items per page. It must match the nine hard-coded slots in loadPageImages and the offsets 0
     * to 8 in imageClickListener, or items would be skipped or shown twice.
     */
    private int pageSize = 9;
    /**
     * Zero-based page number. The page label shows pageIndex+1, and the page's first item is at
     * pageIndex*pageSize.
     */
    private int pageIndex = 0;
    /**
     * Item count from the last non-empty load. It is sent to the viewer as the "total" extra and
     * used to find the last page. An empty reload does not reset it.
     */
    private int imageCount = 0;

    private void dimLastPage() {
        Color.parseColor("#4D4D4D");
    }

    private void resetTintNext() {
        Color.parseColor("#424242");
    }

    private void dimFirstPage() {
        Color.parseColor("#4D4D4D");
    }

    private void resetTintPrevious() {
        Color.parseColor("#424242");
    }

    /**
     * Fills the current page's slots from frameList. It relies on changePage having cleared them
     * first, so slots past the end of the list keep the transparent placeholder. Example: with 20
     * items on pageIndex 2, start is 18; slots 01 and 02 get items 18 and 19, and every later
     * index check fails. With an empty list nothing here runs, so imageCount and the page label
     * keep their earlier values.
     */
    private void loadPageImages() {
        int size = frameList.size();
        if (size > 0) {
            this.imageCount = size;
            Logger.logMessage(tag, "total images :" + imageCount);
            pageText.setText("" + (pageIndex + 1));
            pageText.setVisibility(View.VISIBLE);

            // start is never reassigned, so it is effectively final and each anonymous listener
            // below can capture it for its retry.
            int start = pageIndex * this.pageSize;

            // Runs after imageCount is updated, because it compares pageIndex against
            // imageCount/pageSize.
            tintEdgePages();

            if (frameList.size() > start) {
                // imageClickListener reads this FrameItem back from the tag; a slot with no tag is
                // treated as empty.
                imageView01.setTag(frameList.get(start));
                // Each slot's listener toggles only that slot's own progress bar; here that is
                // progressBar01, through setProgress01Visible. The slots 02 to 09 below follow the
                // same pattern with their own bars.
                imageLoader.displayImage(ImageUriHelper.getImageUri(getActivityContext(), frameList.get(start)), imageView01, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress01Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                        setProgress01Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        setProgress01Visible(false);
                        // On failure the same URI is requested once more without a listener. This
                        // retry shows no progress bar, and if it fails too, nothing further
                        // happens.
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getActivityContext(), frameList.get(start)), imageView01);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress01Visible(false);
                    }
                });
            }

            // Slots 02 to 09 repeat slot 01 with offsets 1 to 8. Each size check keeps
            // frameList.get within the list on a short last page.
            if (frameList.size() > (start + 1)) {
                imageView02.setTag(frameList.get(start + 1));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getActivityContext(), frameList.get(start + 1)), imageView02, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress02Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                        setProgress02Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        setProgress02Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getActivityContext(), frameList.get(start + 1)), imageView02);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress02Visible(false);
                    }
                });
            }

            if (frameList.size() > (start + 2)) {
                imageView03.setTag(frameList.get(start + 2));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getActivityContext(), frameList.get(start + 2)), imageView03, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress03Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                        setProgress03Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        setProgress03Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getActivityContext(), frameList.get(start + 2)), imageView03);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress03Visible(false);
                    }
                });
            }

            if (frameList.size() > (start + 3)) {
                imageView04.setTag(frameList.get(start + 3));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getActivityContext(), frameList.get(start + 3)), imageView04, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress04Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                        setProgress04Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        setProgress04Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getActivityContext(), frameList.get(start + 3)), imageView04);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress04Visible(false);
                    }
                });
            }

            if (frameList.size() > (start + 4)) {
                imageView05.setTag(frameList.get(start + 4));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getActivityContext(), frameList.get(start + 4)), imageView05, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress05Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                        setProgress05Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        setProgress05Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getActivityContext(), frameList.get(start + 4)), imageView05);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress05Visible(false);
                    }
                });
            }

            if (frameList.size() > (start + 5)) {
                imageView06.setTag(frameList.get(start + 5));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getActivityContext(), frameList.get(start + 5)), imageView06, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress06Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                        setProgress06Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        setProgress06Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getActivityContext(), frameList.get(start + 5)), imageView06);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress06Visible(false);
                    }
                });
            }

            if (frameList.size() > (start + 6)) {
                imageView07.setTag(frameList.get(start + 6));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getActivityContext(), frameList.get(start + 6)), imageView07, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress07Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                        setProgress07Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        setProgress07Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getActivityContext(), frameList.get(start + 6)), imageView07);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress07Visible(false);
                    }
                });
            }

            if (frameList.size() > (start + 7)) {
                imageView08.setTag(frameList.get(start + 7));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getActivityContext(), frameList.get(start + 7)), imageView08, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress08Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                        setProgress08Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        setProgress08Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getActivityContext(), frameList.get(start + 7)), imageView08);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress08Visible(false);
                    }
                });
            }

            if (frameList.size() > (start + 8)) {
                imageView09.setTag(frameList.get(start + 8));
                imageLoader.displayImage(ImageUriHelper.getImageUri(getActivityContext(), frameList.get(start + 8)), imageView09, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        setProgress09Visible(true);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                        setProgress09Visible(false);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        setProgress09Visible(false);
                        imageLoader.displayImage(ImageUriHelper.getImageUri(getActivityContext(), frameList.get(start + 8)), imageView09);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        setProgress09Visible(false);
                    }
                });
            }
        }
    }

    /**
     * Resets every slot to the transparent placeholder and hides every spinner before a page is
     * loaded or the screen is torn down. Clearing the tag makes a tap on a now-empty slot log "No
     * photo" instead of opening a stale item. cancelDisplayTask stops a pending load from the
     * previous page from landing in the slot later. An exception is logged and skips the remaining
     * steps.
     */
    private void clearImageViews() {
        try {
            if (imageView01 != null) {
                imageView01.invalidate();
                imageView01.setImageBitmap(null);
                imageView01.setImageResource(R.drawable.transperent_full);
                imageView01.setTag(null);
                imageLoader.cancelDisplayTask(imageView01);
            }
            if (imageView02 != null) {
                imageView02.invalidate();
                imageView02.setImageBitmap(null);
                imageView02.setImageResource(R.drawable.transperent_full);
                imageView02.setTag(null);
                imageLoader.cancelDisplayTask(imageView02);
            }
            if (imageView03 != null) {
                imageView03.invalidate();
                imageView03.setImageBitmap(null);
                imageView03.setImageResource(R.drawable.transperent_full);
                imageView03.setTag(null);
                imageLoader.cancelDisplayTask(imageView03);
            }
            if (imageView04 != null) {
                imageView04.invalidate();
                imageView04.setImageBitmap(null);
                imageView04.setImageResource(R.drawable.transperent_full);
                imageView04.setTag(null);
                imageLoader.cancelDisplayTask(imageView04);
            }
            if (imageView05 != null) {
                imageView05.invalidate();
                imageView05.setImageBitmap(null);
                imageView05.setImageResource(R.drawable.transperent_full);
                imageView05.setTag(null);
                imageLoader.cancelDisplayTask(imageView05);
            }
            if (imageView06 != null) {
                imageView06.invalidate();
                imageView06.setImageBitmap(null);
                imageView06.setImageResource(R.drawable.transperent_full);
                imageView06.setTag(null);
                imageLoader.cancelDisplayTask(imageView06);
            }
            if (imageView07 != null) {
                imageView07.invalidate();
                imageView07.setImageBitmap(null);
                imageView07.setImageResource(R.drawable.transperent_full);
                imageView07.setTag(null);
                imageLoader.cancelDisplayTask(imageView07);
            }
            if (imageView08 != null) {
                imageView08.invalidate();
                imageView08.setImageBitmap(null);
                imageView08.setImageResource(R.drawable.transperent_full);
                imageView08.setTag(null);
                imageLoader.cancelDisplayTask(imageView08);
            }
            if (imageView09 != null) {
                imageView09.invalidate();
                imageView09.setImageBitmap(null);
                imageView09.setImageResource(R.drawable.transperent_full);
                imageView09.setTag(null);
                imageLoader.cancelDisplayTask(imageView09);
            }
            // The spinners are hidden here directly, so a load cancelled above does not leave its
            // bar showing on the new page.
            if (progressBar01 != null) {
                setProgress01Visible(false);
            }
            if (progressBar02 != null) {
                setProgress02Visible(false);
            }
            if (progressBar03 != null) {
                setProgress03Visible(false);
            }
            if (progressBar04 != null) {
                setProgress04Visible(false);
            }
            if (progressBar05 != null) {
                setProgress05Visible(false);
            }
            if (progressBar06 != null) {
                setProgress06Visible(false);
            }
            if (progressBar07 != null) {
                setProgress07Visible(false);
            }
            if (progressBar08 != null) {
                setProgress08Visible(false);
            }
            if (progressBar09 != null) {
                setProgress09Visible(false);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Opens the tapped slot's frame only when storage permission is already held. Otherwise it
     * requests permission with Constants.STORAGE_PERMISSION_REQUEST_CODE and stops, so the user
     * must tap again after granting it.
     */
    View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean permissionRequested = false;

            if (!hasStoragePermissions()) {
                permissionRequested = true;
                requestStoragePermissions(Constants.STORAGE_PERMISSION_REQUEST_CODE);
            }

            if (!permissionRequested) {
                FrameItem frameCategory = null;
                // Turns the slot into an index into frameList: page start plus slot offset.
                // Example: on pageIndex 1, tapping imageView04 gives 9 + 3 = 12. A view that
                // matches no slot keeps the page start.
                int start = (pageIndex * pageSize);
                frameCategory = (FrameItem) v.getTag();
                // A null tag means the slot was cleared and not refilled, as on a last page with
                // fewer than nine items.
                if (frameCategory != null) {
                    if (v == imageView01) {
                        start = start + 0;
                    } else if (v == imageView02) {
                        start = start + 1;
                    } else if (v == imageView03) {
                        start = start + 2;
                    } else if (v == imageView04) {
                        start = start + 3;
                    } else if (v == imageView05) {
                        start = start + 4;
                    } else if (v == imageView06) {
                        start = start + 5;
                    } else if (v == imageView07) {
                        start = start + 6;
                    } else if (v == imageView08) {
                        start = start + 7;
                    } else if (v == imageView09) {
                        start = start + 8;
                    }
                    openFrameCategory(frameCategory, start);
                } else {
                    Logger.logMessage(tag, "No photo");
                }
            }
        }
    };

    /**
     * Launches ImageViewsActivity for a result with request code 555, which onActivityResult
     * matches in order to reload the grid. The frame goes as Gson JSON under "FrameCategory". The
     * absolute index and imageCount go as decimal strings rather than ints, so they must be read
     * back as strings. Any exception is logged and nothing is launched.
     */
    private void openFrameCategory(FrameItem frameItem, int start) {
        try {
            Gson gson = new Gson();
            String frameJson = gson.toJson(frameItem);
            Logger.logMessage(tag, "FrameCategory::" + frameJson);

            Intent intent = new Intent(this, ImageViewsActivity.class);
            intent.putExtra("start", "" + start);
            intent.putExtra("total", "" + imageCount);
            intent.putExtra("FrameCategory", frameJson);
            startActivityForResult(intent, 555);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
    /**
     * Universal Image Loader singleton, set by initImageLoader and used for every slot load and
     * cancel.
     */
    ImageLoader imageLoader;

    private void initImageLoader() {
        try {
            // Takes the library's shared instance; if this throws, the exception is logged and the
            // field stays null.
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Finds the views in activity_gallary, wires both page buttons to pageButtonListener and all
     * nine slots to imageClickListener, hides the spinners and the empty message, and then queues
     * the first load. It must run after setContentView, because each lookup is used immediately.
     */
    private void initViews() {
        noMediaText = findViewById(R.id.imgNoMedia);
        noMediaText.setBackgroundResource(R.drawable.bg_white);
        noMediaText.setText(R.string.no_download);
        noMediaText.setVisibility(View.GONE);
        pageText = findViewById(R.id.txt_page);
        // INVISIBLE keeps the label's space in the layout until loadPageImages shows the first
        // page number.
        pageText.setVisibility(View.INVISIBLE);
        nextIcon = findViewById(R.id.img_next);
        nextButton = findViewById(R.id.frm_next);
        nextButton.setOnClickListener(pageButtonListener);
        previousIcon = findViewById(R.id.img_previous);
        previousButton = findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(pageButtonListener);

        imageView01 = findViewById(R.id.image01);
        imageView01.setOnClickListener(imageClickListener);
        imageView02 = findViewById(R.id.image02);
        imageView02.setOnClickListener(imageClickListener);
        imageView03 = findViewById(R.id.image03);
        imageView03.setOnClickListener(imageClickListener);
        imageView04 = findViewById(R.id.image04);
        imageView04.setOnClickListener(imageClickListener);
        imageView05 = findViewById(R.id.image05);
        imageView05.setOnClickListener(imageClickListener);
        imageView06 = findViewById(R.id.image06);
        imageView06.setOnClickListener(imageClickListener);
        imageView07 = findViewById(R.id.image07);
        imageView07.setOnClickListener(imageClickListener);
        imageView08 = findViewById(R.id.image08);
        imageView08.setOnClickListener(imageClickListener);
        imageView09 = findViewById(R.id.image09);
        imageView09.setOnClickListener(imageClickListener);

        progressBar01 = findViewById(R.id.progressBar01);
        progressBar01.setVisibility(View.GONE);
        progressBar02 = findViewById(R.id.progressBar02);
        progressBar02.setVisibility(View.GONE);
        progressBar03 = findViewById(R.id.progressBar03);
        progressBar03.setVisibility(View.GONE);
        progressBar04 = findViewById(R.id.progressBar04);
        progressBar04.setVisibility(View.GONE);
        progressBar05 = findViewById(R.id.progressBar05);
        progressBar05.setVisibility(View.GONE);
        progressBar06 = findViewById(R.id.progressBar06);
        progressBar06.setVisibility(View.GONE);
        progressBar07 = findViewById(R.id.progressBar07);
        progressBar07.setVisibility(View.GONE);
        progressBar08 = findViewById(R.id.progressBar08);
        progressBar08.setVisibility(View.GONE);
        progressBar09 = findViewById(R.id.progressBar09);
        progressBar09.setVisibility(View.GONE);

        // Must come after all nine bars are found, since it uses each one.
        tintProgressBars();

        // -2 matches no branch in changePage, so pageIndex keeps its value (0 on first creation)
        // and that page is loaded. The work is posted to uiHandler, so it runs after onCreate
        // returns.
        reloadFrames(-2);
    }

    /**
     * Shows the no-download message only when the freshly loaded list is empty, which includes the
     * case with no storage permission, and hides it otherwise. It runs last inside the posted
     * reload, after changePage.
     */
    private void updateEmptyView() {
        if (frameList != null && frameList.isEmpty()) {
            if (noMediaText.getVisibility() == View.GONE) {
                noMediaText.setVisibility(View.VISIBLE);
            }
            dimFirstPage();
            dimLastPage();
        } else {
            if (noMediaText.getVisibility() == View.VISIBLE) {
                noMediaText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Treats imageCount/pageSize as the last page. Example: 20 items give 20/9 = 2, the page
     * holding items 18 and 19. An exact multiple such as 18 items also gives 2, a page with no
     * items, so pageButtonListener separately checks whether the next page would start at the list
     * size.
     */
    private void tintEdgePages() {
        if (pageIndex == (this.imageCount / this.pageSize)) {
            dimLastPage();
        }
        if (pageIndex == 0) {
            dimFirstPage();
        }
    }

    /**
     * Posts the reload to uiHandler, so it runs on the main thread after the caller returns, and
     * the requested action applies to the new list. The list is refilled before changePage reads
     * it, and updateEmptyView runs last on the final list. Without storage permission changePage
     * is skipped, so the slots are neither cleared nor refilled; only the empty message appears.
     */
    public void reloadFrames(final int action) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                frameList.clear();
                if (hasStoragePermissions()) {
                    frameList.addAll(AppUtils.getSavedFrames());
                    changePage(action);
                }
                updateEmptyView();
            }
        });
    }

    // 1: next page, -1: previous page, 0: first page,
    // 2: keep the current page, going back one if it has no items left
    public void changePage(int action) {
        // Clears every slot first, so loadPageImages always starts from placeholders. pageIndex is
        // not range-checked here; the page buttons call this with 1 or -1 only when a neighbouring
        // page has items. Any other action, such as -2, leaves pageIndex unchanged. Exceptions are
        // logged, not rethrown.
        try {
            clearImageViews();
            if (action == 1) {
                pageIndex++;
            } else if (action == -1) {
                pageIndex--;
            } else if (action == 0) {
                pageIndex = 0;
            } else if (action == 2) {
                // Example: 10 items on pageIndex 1, and the viewer deletes one, leaving 9. start
                // is 9, so the page is empty, and previousButton.performClick runs
                // pageButtonListener. That calls changePage(-1) and loads page 0, and then this
                // call goes on to load page 0 again. Because the step goes through the click
                // listener, its ad calls run too, and it relies on imageCount still holding the
                // old nonzero count. With an empty list nothing moves.
                if (frameList.size() > 0) {
                    int start = (pageIndex * pageSize);
                    Logger.logMessage(tag, "frameData.size():" + frameList.size());
                    Logger.logMessage(tag, "start:" + start);
                    if (frameList.size() > start) {
                        Logger.logMessage(tag, "No Need previous click");
                    } else {
                        Logger.logMessage(tag, "Need previous click");
                        previousButton.performClick();
                    }
                }
            }
            loadPageImages();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * While imageCount is zero a press is only logged. Otherwise every press ends with
     * showInterstitialAd and rotateAd, and changePage runs only when the neighbouring page exists.
     */
    View.OnClickListener pageButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (imageCount != 0) {
                if (v == nextButton) {
                    Logger.logMessage(tag, "page number:" + (imageCount / pageSize));
                    // Same last-page test as tintEdgePages: integer division of imageCount by
                    // pageSize.
                    if (pageIndex == (imageCount / pageSize)) {
                        dimLastPage();
                        showInterstitialAd();
                        rotateAd();
                    } else {
                        // Covers counts that are an exact multiple of nine. Example: 18 items on
                        // pageIndex 1 give start 18, which equals the size, so there is no next
                        // page even though 18/9 = 2 differs from pageIndex.
                        int start = (pageIndex + 1) * pageSize;
                        if (frameList.size() == start) {
                            dimLastPage();
                            showInterstitialAd();
                            rotateAd();
                        } else {
                            resetTintNext();
                            resetTintPrevious();
                            changePage(1);
                            // showInterstitialAd and rotateAd run on every branch,
                            // whether or not the page changed.
                            showInterstitialAd();
                            rotateAd();
                        }
                    }
                } else if (v == previousButton) {
                    // Page 0 has no previous page, so only the ad calls run.
                    if (pageIndex == 0) {
                        dimFirstPage();
                        showInterstitialAd();
                        rotateAd();
                    } else {
                        resetTintNext();
                        resetTintPrevious();
                        changePage(-1);
                        showInterstitialAd();
                        rotateAd();
                    }
                }
            } else {
                Logger.logMessage(tag, "total page is " + imageCount);
            }
        }
    };

    /**
     * Shows or hides slot 01's spinner. It is called from slot 01's loading listener and from
     * clearImageViews; setters 02 to 09 do the same for their own bars.
     */
    public void setProgress01Visible(boolean isShow) {
        if (isShow) {
            progressBar01.setVisibility(View.VISIBLE);
        } else {
            progressBar01.setVisibility(View.GONE);
        }
    }

    public void setProgress02Visible(boolean isShow) {
        if (isShow) {
            progressBar02.setVisibility(View.VISIBLE);
        } else {
            progressBar02.setVisibility(View.GONE);
        }
    }

    public void setProgress03Visible(boolean isShow) {
        if (isShow) {
            progressBar03.setVisibility(View.VISIBLE);
        } else {
            progressBar03.setVisibility(View.GONE);
        }
    }

    public void setProgress04Visible(boolean isShow) {
        if (isShow) {
            progressBar04.setVisibility(View.VISIBLE);
        } else {
            progressBar04.setVisibility(View.GONE);
        }
    }

    /**
     * Colours the nine spinners with the string stored under the APP_COLOR_THEME preference,
     * defaulting to "#424242", by putting a MULTIPLY filter on each indeterminate drawable. If the
     * stored string cannot be parsed, Color.parseColor throws; the exception is logged and no bar
     * is tinted.
     */
    public void tintProgressBars() {
        try {
            Color.parseColor("#424242");
            String color_str = AppUtils.getStringPreference(getActivityContext(), "APP_COLOR_THEME", "#424242");
            int color_int = Color.parseColor(color_str);
            progressBar01.getIndeterminateDrawable().setColorFilter(color_int, PorterDuff.Mode.MULTIPLY);
            progressBar02.getIndeterminateDrawable().setColorFilter(color_int, PorterDuff.Mode.MULTIPLY);
            progressBar03.getIndeterminateDrawable().setColorFilter(color_int, PorterDuff.Mode.MULTIPLY);
            progressBar04.getIndeterminateDrawable().setColorFilter(color_int, PorterDuff.Mode.MULTIPLY);
            progressBar05.getIndeterminateDrawable().setColorFilter(color_int, PorterDuff.Mode.MULTIPLY);
            progressBar06.getIndeterminateDrawable().setColorFilter(color_int, PorterDuff.Mode.MULTIPLY);
            progressBar07.getIndeterminateDrawable().setColorFilter(color_int, PorterDuff.Mode.MULTIPLY);
            progressBar08.getIndeterminateDrawable().setColorFilter(color_int, PorterDuff.Mode.MULTIPLY);
            progressBar09.getIndeterminateDrawable().setColorFilter(color_int, PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void setProgress05Visible(boolean isShow) {
        if (isShow) {
            progressBar05.setVisibility(View.VISIBLE);
        } else {
            progressBar05.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the image from all nine slots in three ways. Each way has its own try, so a failure
     * in one stage is logged and the later stages still run. There are no null checks here, so if
     * the views were never found each stage throws and is logged. onDestroy calls this after
     * clearImageViews has cancelled pending loads.
     */
    public void clearBitmaps() {
        try {
            imageView01.setImageBitmap(null);
            imageView02.setImageBitmap(null);
            imageView03.setImageBitmap(null);
            imageView04.setImageBitmap(null);
            imageView05.setImageBitmap(null);
            imageView06.setImageBitmap(null);
            imageView07.setImageBitmap(null);
            imageView08.setImageBitmap(null);
            imageView09.setImageBitmap(null);
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            imageView01.setImageResource(0);
            imageView02.setImageResource(0);
            imageView03.setImageResource(0);
            imageView04.setImageResource(0);
            imageView05.setImageResource(0);
            imageView06.setImageResource(0);
            imageView07.setImageResource(0);
            imageView08.setImageResource(0);
            imageView09.setImageResource(0);
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            imageView01.setImageDrawable(null);
            imageView02.setImageDrawable(null);
            imageView03.setImageDrawable(null);
            imageView04.setImageDrawable(null);
            imageView05.setImageDrawable(null);
            imageView06.setImageDrawable(null);
            imageView07.setImageDrawable(null);
            imageView08.setImageDrawable(null);
            imageView09.setImageDrawable(null);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void setProgress06Visible(boolean isShow) {
        if (isShow) {
            progressBar06.setVisibility(View.VISIBLE);
        } else {
            progressBar06.setVisibility(View.GONE);
        }
    }

    public void setProgress07Visible(boolean isShow) {
        if (isShow) {
            progressBar07.setVisibility(View.VISIBLE);
        } else {
            progressBar07.setVisibility(View.GONE);
        }
    }

    public void setProgress08Visible(boolean isShow) {
        if (isShow) {
            progressBar08.setVisibility(View.VISIBLE);
        } else {
            progressBar08.setVisibility(View.GONE);
        }
    }

    public void setProgress09Visible(boolean isShow) {
        if (isShow) {
            progressBar09.setVisibility(View.VISIBLE);
        } else {
            progressBar09.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every returning request code, before the 555 check.
        toggleProgressView(false);
        // 555 is the code openFrameCategory uses. Action 2 keeps the current page but steps back
        // one page if the viewer left it empty. The reload is posted, so its work happens after
        // this method returns, and its exceptions are caught inside changePage, not by this try.
        if (requestCode == 555) {
            try {
                reloadFrames(2);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before initViews, which looks up each view and uses it at once.
        setContentView(R.layout.activity_gallary);
        initImageLoader();
        initViews();
        // The ad container and the interstitial are set up only when AppUtils.isAdsEnabled returns
        // true.
        if (AppUtils.isAdsEnabled(getActivityContext())) {
            setupAdContainer(R.id.adLayout);
            maybeShowInterstitial();
        }
    }

    @Override
    public void onDestroy() {
        // Tears down the ad view, cancels pending image loads and empties every slot, and only
        // then calls super.onDestroy.
        hideAdView(true);
        clearImageViews();
        clearBitmaps();
        super.onDestroy();
    }
}
