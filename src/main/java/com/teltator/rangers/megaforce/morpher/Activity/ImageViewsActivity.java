/*
 * Shows saved frame images one at a time in a zoomable full-screen view, and lets the user step
 * between them, delete the shown file, share it, or hand it to the system "set as" flow. onCreate
 * reads a start index, a total and an optional JSON-encoded FrameItem from the intent, posts
 * reloadFrames(0) to refill frameList from AppUtils.getSavedFrames, and calls initViews to load
 * the first image. The state shared by all paths is currentIndex, totalCount, frameList and
 * currentFrame: the arrow buttons move currentIndex, loadCurrentFrame turns it into currentFrame,
 * and the action buttons act on currentFrame's path. After a delete, reloadFrames(1) recounts the
 * list and navigateAfterLoad picks the frame to show next. Images load asynchronously through
 * Universal Image Loader, and the action buttons are disabled while a load is in progress.
 */
package com.teltator.rangers.megaforce.morpher.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.teltator.rangers.megaforce.morpher.R;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.AppLinks;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.Constants;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.dialog.FrameStore;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.helper.ImageUriHelper;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.model.FrameItem;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.zoom.ImageZoomHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Extends BaseAdActivity; the permission, progress, ad and getActivityContext helpers called below
 * are not defined in this class and come from there or above.
 */
public class ImageViewsActivity extends BaseAdActivity {
    private String tag = this.getClass().getSimpleName();
    private ImageView nextImageView;
    private ImageView previousImageView;
    private ImageView shareImageView;
    private ImageView deleteImageView;
    private ImageView wallpaperImageView;
    private AlertDialog shareDialog;
    /**
     * Used here only for its showMessage calls, which report a missing path or a failed load.
     */
    private FrameStore toaster = new FrameStore();
    private boolean imageLoaded = false;
    private FrameLayout nextFrame;
    private FrameLayout previousFrame;
    private FrameLayout shareFrame;
    private FrameLayout deleteFrame;
    private FrameLayout wallpaperFrame;
    /**
     * Holds the saved frames in the order AppUtils.getSavedFrames returns them, and that order
     * defines the positions currentIndex walks through. reloadFrames is the only code that refills
     * it.
     */
    private ArrayList<FrameItem> frameList = new ArrayList<FrameItem>();
    private ImageView fullPhotoView;
    /**
     * Position in frameList. It starts at the intent's "start" value, or 0. It equals totalCount
     * only briefly, after the last frame in the list has been deleted and navigateAfterLoad has
     * not yet stepped back.
     */
    private int currentIndex = 0;
    /**
     * Holds the intent's "total" value at first, then frameList.size() once a posted reloadFrames
     * run has finished.
     */
    private int totalCount = 0;
    private ImageZoomHelper zoomController;
    /**
     * The frame on screen, whose path every action uses. It is null until readIntentExtras decodes
     * one or loadCurrentFrame picks one, which is why the action listener checks it.
     */
    private FrameItem currentFrame;
    ImageLoader imageLoader;
    /**
     * Shared by the share, delete and wallpaper buttons; the navigation arrows use
     * navClickListener instead.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean hasAllPermissions = true;
            // Without storage permission the click only triggers a permission request. Nothing
            // here replays the action, so the user has to tap again once permission is granted.
            if (!hasStoragePermissions()) {
                requestStoragePermissions(Constants.STORAGE_PERMISSION_REQUEST_CODE);
                hasAllPermissions = false;
            }
            if (hasAllPermissions == true && currentFrame != null) {
                // The deleteFrame button deletes the file (initViews gives it the ic_delete
                // icon). Mode 1 then moves the view to a neighbouring frame.
                if (view == deleteFrame) {
                    // An empty or null path means there is no file on storage to delete, so only a
                    // message is shown and the list is left as it is.
                    if (currentFrame.path != null && currentFrame.path.length() > 0) {
                        File oldFile = new File(currentFrame.path);
                        AppUtils.deleteImage(getActivityContext(), oldFile);
                        reloadFrames(1);
                    } else {
                        toaster.showMessage(getActivityContext(), getString(R.string.Picture_not_exist_in_memory_card));
                    }
                } else if (view == wallpaperFrame) {
                    setAsWallpaper();
                } else if (view == shareFrame) {
                    shareCurrentImage();
                }
            }
        }
    };

    /**
     * Handles only the next and previous arrow frames; a click from any other view does nothing.
     */
    View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == nextFrame) {
                showNextFrame();
            } else if (view == previousFrame) {
                showPreviousFrame();
            }
        }
    };

    /**
     * Runs after each successful load. With a single frame (totalCount 1, currentIndex 0) both
     * branches run.
     */
    private void updateNavButtons() {
        if (currentIndex == totalCount - 1) {
            dimNextArrow();
        }
        if (currentIndex == 0) {
            dimPreviousArrow();
        }
    }

    private void dimNextArrow() {
        Color.parseColor("#4D4D4D");
    }

    private void brightenNextArrow() {
        Color.parseColor("#FFFFFF");
    }

    private void dimPreviousArrow() {
        Color.parseColor("#4D4D4D");
    }

    private void brightenPreviousArrow() {
        Color.parseColor("#FFFFFF");
    }

    /**
     * Example: with totalCount 5, index 3 moves to 4 and that frame is loaded. At index 4 the
     * index stays put and nothing reloads. The two ad calls run in both branches, so a tap at the
     * end of the list still reaches them.
     */
    private void showNextFrame() {
        if (currentIndex < totalCount - 1) {
            currentIndex = currentIndex + 1;
            brightenNextArrow();
            brightenPreviousArrow();
            loadCurrentFrame();
            rotateAd();
            preloadInterstitialIfNeeded();
        } else {
            dimNextArrow();
            rotateAd();
            preloadInterstitialIfNeeded();
        }
    }

    /**
     * Mirrors showNextFrame: index 0 is the lower bound. navigateAfterLoad also calls this to step
     * back after a deletion.
     */
    private void showPreviousFrame() {
        if (currentIndex > 0) {
            currentIndex = currentIndex - 1;
            brightenNextArrow();
            brightenPreviousArrow();
            loadCurrentFrame();
            rotateAd();
            preloadInterstitialIfNeeded();
        } else {
            dimPreviousArrow();
            rotateAd();
            preloadInterstitialIfNeeded();
        }
    }

    /**
     * The size check turns an index past the end into a no-op, and currentFrame keeps its old
     * value. A negative index makes get throw, and the catch only logs it.
     */
    private void loadCurrentFrame() {
        try {
            if (frameList.size() > currentIndex) {
                currentFrame = frameList.get(currentIndex);
                loadImageIntoView();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Clearing the view first keeps the previous frame's bitmap from staying on screen while the
     * new URI loads. ImageUriHelper builds that URI from currentFrame.
     */
    private void loadImageIntoView() {
        fullPhotoView.setImageResource(android.R.color.transparent);
        fullPhotoView.setImageBitmap(null);
        imageLoader.displayImage(ImageUriHelper.getImageUri(getActivityContext(), currentFrame), fullPhotoView, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                // Buttons are disabled here so delete, share or wallpaper can't act while the
                // shown image and currentFrame don't yet match.
                toggleProgressView(true);
                disableActionButtons();
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                try {
                    toggleProgressView(false);
                    // The zoom helper is updated for the new bitmap before its zoom is reset, so a
                    // new image does not open at the previous frame's zoom.
                    zoomController.update();
                    zoomController.resetZoom();
                    imageLoaded = true;
                    // This is the only callback that re-enables the action buttons. After a failed
                    // or cancelled load they stay disabled until a later load completes.
                    enableActionButtons();
                    updateNavButtons();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                try {
                    toggleProgressView(false);
                    // Only the progress view and a message change here; currentFrame and
                    // currentIndex keep the frame that failed to load.
                    toaster.showMessage(getActivityContext(), getString(R.string.Fail_to_load_image));
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                try {
                    toggleProgressView(false);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }

    private void enableActionButtons() {
        deleteFrame.setEnabled(true);
        wallpaperFrame.setEnabled(true);
        shareFrame.setEnabled(true);
    }

    private void disableActionButtons() {
        deleteFrame.setEnabled(false);
        wallpaperFrame.setEnabled(false);
        shareFrame.setEnabled(false);
    }

    /**
     * With no dialog open, the null check makes this do nothing. Otherwise it closes the dialog
     * and drops the reference, so the next showShareDialog starts from a fresh builder.
     */
    private void dismissShareDialog() {
        try {
            if (shareDialog != null) {
                if (shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
                shareDialog.cancel();
                shareDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Requires a non-empty path. The file's existence is checked later, in setWallpaperFromFile.
     */
    private void setAsWallpaper() {
        if (currentFrame.path != null && currentFrame.path.length() > 0) {
            setWallpaperFromFile(currentFrame.path);
        } else {
            toaster.showMessage(getActivityContext(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * With no extras, currentIndex and totalCount stay 0 and currentFrame stays null.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        if (extras.containsKey("start")) {
            // "start" and "total" are read as strings and parsed. They must be decimal integer
            // strings: parseInt throws NumberFormatException otherwise, and no catch surrounds
            // these calls.
            currentIndex = Integer.parseInt(extras.getString("start"));
        }
        if (extras.containsKey("total")) {
            totalCount = Integer.parseInt(extras.getString("total"));
        }
        if (extras.containsKey("FrameCategory")) {
            String frameJson = extras.getString("FrameCategory");
            Logger.logMessage(tag, "FrameCategory Image Deatails::" + frameJson);
            currentFrame = new FrameItem();
            // The decoded frame becomes currentFrame, so initViews shows it directly instead of
            // looking up frameList by index.
            currentFrame = new Gson().fromJson(frameJson, FrameItem.class);
        }
    }

    /**
     * ImageLoader.getInstance returns the library's shared instance. A failure is only logged.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void initViews() {
        nextImageView = findViewById(R.id.img_next);
        nextFrame = findViewById(R.id.frm_next);
        nextFrame.setOnClickListener(navClickListener);
        previousImageView = findViewById(R.id.img_previous);
        previousFrame = findViewById(R.id.frm_previous);
        previousFrame.setOnClickListener(navClickListener);
        shareImageView = findViewById(R.id.imgShare);
        shareFrame = findViewById(R.id.frmShare);
        shareFrame.setOnClickListener(actionClickListener);
        deleteImageView = findViewById(R.id.imgDownload);
        deleteImageView.setImageResource(R.drawable.ic_delete);
        deleteFrame = findViewById(R.id.frmDownload);
        deleteFrame.setOnClickListener(actionClickListener);
        wallpaperImageView = findViewById(R.id.imgSetAsWallpaper);
        wallpaperFrame = findViewById(R.id.frmSetAsWallpaper);
        wallpaperFrame.setOnClickListener(actionClickListener);
        fullPhotoView = findViewById(R.id.imgFullPhoto);
        // Created before any load starts, because onLoadingComplete calls update and resetZoom on
        // it.
        zoomController = new ImageZoomHelper(fullPhotoView);
        zoomController.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        initArrowColors();
        // A frame passed in the intent takes priority over the index-based lookup.
        if (currentFrame != null) {
            loadImageIntoView();
        } else {
            loadCurrentFrame();
        }
    }

    /**
     * Called after a deletion with currentIndex still pointing at the deleted frame's old position
     * and totalCount already the new size. Examples: deleting index 2 of 3 gives totalCount 2 with
     * currentIndex 2, which steps back to index 1. Deleting index 1 of 3 gives currentIndex 1 and
     * totalCount 2, so the else branch steps back to index 0. Deleting the only frame gives 0 and
     * 0, which closes the screen.
     */
    private void navigateAfterLoad() {
        if (currentIndex == totalCount) {
            if (totalCount == 0) {
                // No saved frames remain, so the viewer is closed instead of showing an empty
                // view.
                getActivityContext().onBackPressed();
            } else {
                showPreviousFrame();
            }
        } else {
            // At index 0 the next frame has moved up into the deleted one's place, so it is
            // loaded in place.
            if (totalCount == 1 && currentIndex == 0) {
                loadCurrentFrame();
            } else if (totalCount > 1 && currentIndex == 0) {
                loadCurrentFrame();
            } else {
                showPreviousFrame();
            }
        }
    }

    /**
     * Created while the activity is being built, so it is bound to the main thread's Looper, and
     * reloadFrames' posted work runs on the main thread.
     */
    Handler uiHandler = new Handler();

    /**
     * Any open share dialog is closed first. The dialog shows a preview of filePath and one button
     * per target app package. Each such button closes the dialog, shows the progress view and
     * passes the path to AppLinks.shareToApp with that package; the "other" button uses
     * AppLinks.shareToAny. onActivityResult hides the progress view again.
     */
    public void showShareDialog(Activity context, final String filePath) {
        try {
            dismissShareDialog();
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                    AppUtils.getDialogContext(getActivityContext()));
            LayoutInflater inflater = getActivityContext().getLayoutInflater();
            final View shareView = inflater.inflate(R.layout.dialog_share_photo_layout, null);
            dialogBuilder.setView(shareView);
            ImageView cropPhoto = shareView.findViewById(R.id.crop_photo);
            // Drop cached copies so the preview shows the current file
            com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache("file://" + filePath, imageLoader.getMemoryCache());
            com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache("file://" + filePath, imageLoader.getDiskCache());
            imageLoader.displayImage("file://" + filePath, cropPhoto);
            ImageView shareFacebook = shareView.findViewById(R.id.share_facebook);
            shareFacebook.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                dismissShareDialog();
                                toggleProgressView(true);
                                AppLinks.shareToApp(
                                        getActivityContext(),
                                        filePath,
                                        getString(R.string.app_name),
                                        "com.facebook.katana");
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    });
            ImageView shareWhatUp = shareView.findViewById(R.id.share_whatup);
            shareWhatUp.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                dismissShareDialog();
                                toggleProgressView(true);
                                AppLinks.shareToApp(
                                        getActivityContext(),
                                        filePath,
                                        getString(R.string.app_name),
                                        "com.whatsapp");
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    });
            ImageView shareInstagram = shareView.findViewById(R.id.share_instagram);
            shareInstagram.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                dismissShareDialog();
                                toggleProgressView(true);
                                AppLinks.shareToApp(
                                        getActivityContext(),
                                        filePath,
                                        getString(R.string.app_name),
                                        "com.instagram.android");
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    });
            ImageView shareGplus = shareView.findViewById(R.id.share_gplus);
            shareGplus.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                dismissShareDialog();
                                toggleProgressView(true);
                                AppLinks.shareToApp(
                                        getActivityContext(),
                                        filePath,
                                        getString(R.string.app_name),
                                        "com.google.android.apps.plus");
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    });
            ImageView shareTwitter = shareView.findViewById(R.id.share_twitter);
            shareTwitter.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                dismissShareDialog();
                                toggleProgressView(true);
                                AppLinks.shareToApp(
                                        getActivityContext(),
                                        filePath,
                                        getString(R.string.app_name),
                                        "com.twitter.android");
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    });
            ImageView shareOthers = shareView.findViewById(R.id.share_other);
            shareOthers.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                dismissShareDialog();
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                            toggleProgressView(true);
                            // Unlike the package buttons, this one is never hidden by the
                            // isAppInstalled checks below.
                            AppLinks.shareToAny(
                                    getActivityContext(), filePath, getString(R.string.app_name));
                        }
                    });
            // Buttons for packages that AppUtils.isAppInstalled reports as absent are set to GONE,
            // so they take no space in the dialog layout.
            if (AppUtils.isAppInstalled(getActivityContext(), "com.facebook.katana")) {
                shareFacebook.setVisibility(View.VISIBLE);
            } else {
                shareFacebook.setVisibility(View.GONE);
            }
            if (AppUtils.isAppInstalled(getActivityContext(), "com.whatsapp")) {
                shareWhatUp.setVisibility(View.VISIBLE);
            } else {
                shareWhatUp.setVisibility(View.GONE);
            }
            if (AppUtils.isAppInstalled(getActivityContext(), "com.instagram.android")) {
                shareInstagram.setVisibility(View.VISIBLE);
            } else {
                shareInstagram.setVisibility(View.GONE);
            }
            if (AppUtils.isAppInstalled(getActivityContext(), "com.google.android.apps.plus")) {
                shareGplus.setVisibility(View.VISIBLE);
            } else {
                shareGplus.setVisibility(View.GONE);
            }
            if (AppUtils.isAppInstalled(getActivityContext(), "com.twitter.android")) {
                shareTwitter.setVisibility(View.VISIBLE);
            } else {
                shareTwitter.setVisibility(View.GONE);
            }
            // Every listener and visibility is set before create and show, so the dialog never
            // appears half-configured.
            shareDialog = dialogBuilder.create();
            shareDialog.show();
            int themeColor;
            // The theme color comes from the "APP_COLOR_THEME" preference, default "#424242". A
            // string parseColor cannot read throws, and the outer catch logs it after the dialog
            // is already showing.
            themeColor = Color.parseColor(AppUtils.getStringPreference(getActivityContext(), "APP_COLOR_THEME", "#424242"));
            shareDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(themeColor);
            shareDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(themeColor);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Acts only when path names an existing regular file; otherwise nothing happens and no message
     * is shown. The media scan is there to obtain a content URI for the file, which the intent
     * below needs.
     */
    public void setWallpaperFromFile(final String path) {
        try {
            File imageFile = new File(path);
            if (imageFile.isFile()) {
                MediaScannerConnection.scanFile(
                        getActivityContext(),
                        new String[]{imageFile.toString()},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {

                            @Override
                            public void onScanCompleted(String path, final Uri uri) {
                                try {
                                    // The scan callback does not run on the main thread, so the
                                    // intent work is moved there with runOnUiThread.
                                    getActivityContext()
                                            .runOnUiThread(
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            toggleProgressView(false);
                                                            Logger.logMessage(tag, "picUri : " + uri);
                                                            try {
                                                                // ATTACH_DATA through a chooser lets the user pick
                                                                // which app receives the image. If starting it
                                                                // throws, a plain ACTION_VIEW on the same URI is
                                                                // tried instead, and a second failure is only
                                                                // logged.
                                                                Intent setAs = new Intent("android.intent.action.ATTACH_DATA");
                                                                setAs.addCategory(Intent.CATEGORY_DEFAULT);
                                                                setAs.setDataAndType(uri, "image/*");
                                                                setAs.putExtra("mimeType", "image/*");
                                                                startActivity(Intent.createChooser(setAs,
                                                                        "Set as:"));
                                                            } catch (Exception e) {
                                                                Logger.logException(e);
                                                                try {
                                                                    Intent intent = new Intent();
                                                                    intent.setAction(Intent.ACTION_VIEW);
                                                                    intent.setDataAndType(uri, "image/*");
                                                                    startActivity(intent);
                                                                } catch (Exception e1) {
                                                                    Logger.logException(e1);
                                                                }
                                                            }
                                                        }
                                                    });
                                } catch (Exception e) {
                                    Logger.logException(e);
                                    toggleProgressView(false);
                                    toaster.showMessage(getActivityContext(), getString(R.string.Fail_to_load_image));
                                }
                            }
                        });
            }
        } catch (Exception e) {
            Logger.logException(e);
            toggleProgressView(false);
            toaster.showMessage(getActivityContext(), getString(R.string.Fail_to_load_image));
        }
    }

    /**
     * Posting means the list is rebuilt on a later pass of the main loop, not during this call.
     * Without storage permission the list stays empty and totalCount becomes 0. Mode 1, used after
     * a delete, also runs navigateAfterLoad; any other mode only refreshes the list and count.
     */
    public void reloadFrames(final int mode) {
        uiHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        frameList.clear();
                        if (hasStoragePermissions() == true) {
                            frameList.addAll(AppUtils.getSavedFrames());
                        }
                        totalCount = frameList.size();
                        if (mode == 1) {
                            navigateAfterLoad();
                        }
                    }
                });
    }

    public void initArrowColors() {
        try {
            Color.parseColor("#FFFFFF");
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Requires a non-empty path, the same check used by the delete and wallpaper actions.
     */
    public void shareCurrentImage() {
        if (currentFrame.path != null && currentFrame.path.length() > 0) {
            showShareDialog(getActivityContext(), currentFrame.path);
        } else {
            toaster.showMessage(getActivityContext(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hides the progress view that the share buttons show before handing off to another app.
        toggleProgressView(false);
    }

    /**
     * readIntentExtras must run before initViews so currentFrame and currentIndex are set, and
     * initImageLoader must too, since initViews may call loadImageIntoView, which uses
     * imageLoader.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_views);
        readIntentExtras();
        initImageLoader();
        // reloadFrames only posts its work to uiHandler, so frameList is refilled on a later pass
        // of the main loop, after initViews has already run. The intent's "total" stays in
        // totalCount until that posted work replaces it with the list size.
        reloadFrames(0);
        initViews();
        // The ad container and the interstitial are set up only when AppUtils.shouldShowAds allows
        // it.
        if (AppUtils.shouldShowAds(getActivityContext())) {
            setupAdContainer(R.id.adLayout);
            maybeShowInterstitial();
        }
    }

    @Override
    public void onDestroy() {
        // An exception from hideAdView is caught and logged, so super.onDestroy is still called.
        try {
            hideAdView(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }
}
