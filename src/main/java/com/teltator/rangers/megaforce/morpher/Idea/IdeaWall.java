/*
 * Shows one numbered picture at a time from a remote set, steps to neighbouring pictures and can
 * save, delete, share or set as wallpaper the picture on screen. Each picture's address is
 * imageUrlBase followed by imagePosition and ").jpg". onClick changes imagePosition, then rebuilds
 * that address for loadImage or startDownload. startDownload fixes the target file in fields and
 * runs DownloadTask. When the task finishes, onPostExecute swaps Download for Delete and then acts
 * on pendingAction, which the click handler sets right after starting the task. The Download and
 * Delete layouts are toggled by loadImage, onPostExecute and the delete branch, so the bar tracks
 * whether the picture on screen has been saved.
 */
package com.teltator.rangers.megaforce.morpher.Idea;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.teltator.rangers.megaforce.morpher.Activity.BaseAdActivity;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.AppLinks;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.teltator.rangers.megaforce.morpher.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IdeaWall extends BaseAdActivity implements View.OnClickListener {
    FrameLayout deleteLayout, downloadLayout, setWallpaperLayout;
    ProgressBar progressBar;
    String currentImageUrl;
    ImageView shareView, downloadView, setWallpaperView, fullPhotoView, previousView, nextView, actionDownloadView;
    /**
     * Position of the picture on screen: it comes from the "imgposition" extra (default 0) and
     * moves by one on each previous or next click.
     */
    int imagePosition = 0;
    /**
     * All four are set by startDownload; the delete branch also treats a non-null imageDir as the
     * sign that a download has started.
     */
    String imageDir, imageUrlBase, savedFilePath, fileName;
    /**
     * Size used for the set, chosen in onCreate from keywords in imageUrlBase; it stays 90 when no
     * keyword matches.
     */
    int maxPosition = 90;
    /**
     * What onPostExecute does after the file is saved: 0 nothing more, 1 open the set-as chooser,
     * 2 share the file.
     */
    int pendingAction = 0;
    /**
     * Counts previous and next clicks together to pace interstitial ads.
     */
    int clickCount = 0;
    File imageFile;

    /**
     * Loads a picture URL into fullPhotoView with Glide and shows the R.id.progress spinner until
     * Glide reports success or failure.
     */
    private void loadImage(String imageUrl) {
        final ProgressBar loading = findViewById(R.id.progress);
        loading.setVisibility(View.VISIBLE);
        // A picture just shown is not downloaded yet, so the bar offers Download, not Delete.
        downloadLayout.setVisibility(View.VISIBLE);
        deleteLayout.setVisibility(View.GONE);
        Glide.with(getApplicationContext())
                .load(imageUrl)
                .fitCenter()
                .crossFade()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        loading.setVisibility(View.GONE);

                        // Returning false lets Glide still put the drawable into the view; true
                        // would mean the listener had handled that itself.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String resource, Target<GlideDrawable> target,
                                               boolean isFirstResource) {
                        loading.setVisibility(View.GONE);

                        // False here leaves failure handling to Glide, so hiding the spinner is
                        // the only change this listener makes.
                        return false;
                    }
                })
                .into(fullPhotoView);

    }

    private void checkPosition(int position) {
        if (position == 0) {
            position = maxPosition;
        }

        if (position == maxPosition) {
        }
    }

    /**
     * Fixes the target path for the picture at imagePosition and starts DownloadTask on url.
     */
    private void startDownload(String url) {
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        imageDir = AppUtils.getSaveFolder(getActivityContext(), true);
        // The name joins a seconds timestamp with "_0" and the position, so position 7 ends the
        // name in "_07.jpg" and position 12 in "_012.jpg".
        fileName = "Power Rangers Morpher_" + timeStamp + "_0" + imagePosition + ".jpg";
        // imageFile and savedFilePath name the same file: DownloadTask copies imageFile when it is
        // made, while onPostExecute reads savedFilePath.
        imageFile = new File(imageDir + "/" + fileName);
        savedFilePath = imageDir + "/" + fileName;
        // Must run after the fields above are set, because the task takes imageFile in its field
        // initializer.
        new DownloadTask().execute(url);
    }

    /**
     * Registers the saved file with the media scanner and, once the scan returns a content Uri,
     * offers that Uri through a "Set as:" chooser of apps handling ATTACH_DATA. If that launch
     * throws, the picture opens with ACTION_VIEW instead; a path that is not a file does nothing.
     */
    public void setAsWallpaper(final String filePath) {
        try {
            final File file = new File(filePath);
            if (file.isFile()) {
                MediaScannerConnection.scanFile(getActivityContext(), new String[]{file.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(final String path, final Uri picUri) {
                                try {
                                    // The scan callback does not arrive on the main thread, so
                                    // starting an activity is posted back to it.
                                    getActivityContext().runOnUiThread(new Runnable() {
                                        public void run() {
                                            Logger.logMessage(logTag, "picUri : " + String.valueOf(picUri));
                                            try {
                                                Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                                                intent.addCategory("android.intent.category.DEFAULT");
                                                intent.setDataAndType(picUri, "image/*");
                                                intent.putExtra("mimeType", "image/*");
                                                startActivity(Intent
                                                        .createChooser(intent, "Set as:"));
                                            } catch (Exception e) {
                                                Logger.logException(e);
                                                try {
                                                    Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_VIEW);
                                                    intent.setDataAndType(picUri, "image/*");
                                                    startActivity(intent);
                                                } catch (Exception e2) {
                                                    Logger.logException(e2);
                                                }


                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    Logger.logException(e);
                                    permissionHelper.showMessage(getActivityContext(), getString(R.string.Fail_to_load_image));
                                }
                            }
                        });
            }
        } catch (Exception e) {
            Logger.logException(e);
            permissionHelper.showMessage(getActivityContext(), getString(R.string.Fail_to_load_image));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Frees Glide's memory cache of the large pictures loaded here; Glide requires this call
        // on the main thread, where onBackPressed runs.
        Glide.get(getApplicationContext()).clearMemory();
        this.finish();
    }

    @Override
    public void onClick(View v) {
        Logger.logMessage("imgposition", "imgposition-PUB------>" + imagePosition);
        switch (v.getId()) {

            // Previous and next share clickCount, so the 4th, 8th and every later fourth step in
            // either direction asks for an interstitial before the picture loads.
            case R.id.img_previous:
                clickCount++;
                if (clickCount % 4 == 0) {
                    loadInterstitialSafely();
                }
                checkPosition(imagePosition);
                // The address follows the new position: from 5, previous gives 4 and the URL ends
                // in "4).jpg".
                imagePosition--;
                currentImageUrl = imageUrlBase + imagePosition + ").jpg";
                loadImage(currentImageUrl);
                Logger.logMessage("imgposition", "imgposition------->" + imagePosition);
                break;
            case R.id.img_next:
                clickCount++;
                if (clickCount % 4 == 0) {
                    loadInterstitialSafely();
                }
                checkPosition(imagePosition);
                // Next works the same way upward: from 5 the URL ends in "6).jpg".
                imagePosition++;
                currentImageUrl = imageUrlBase + imagePosition + ").jpg";
                loadImage(currentImageUrl);
                Logger.logMessage("imgposition", "imgposition-+------>" + imagePosition);
                break;
            // The three save buttons all download the picture on screen and differ only in the
            // pendingAction each sets, which onPostExecute reads.
            case R.id.frmSetAsWallpaper:
                // With no network, nothing is downloaded and pendingAction is left as it was.
                if (AppUtils.isNetworkAvailable(getActivityContext())) {
                    currentImageUrl = imageUrlBase + imagePosition + ").jpg";
                    startDownload(currentImageUrl);
                    pendingAction = 1;
                } else {
                    permissionHelper.showMessage(IdeaWall.this.getActivityContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                }
                break;

            case R.id.frmDownload:
                if (AppUtils.isNetworkAvailable(getActivityContext())) {
                    currentImageUrl = imageUrlBase + imagePosition + ").jpg";
                    startDownload(currentImageUrl);
                    pendingAction = 0;
                } else {
                    permissionHelper.showMessage(IdeaWall.this.getActivityContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                }
                break;
            // The action bar icon downloads and then shares, through pendingAction 2.
            case R.id.action_bar_icon_downloand:
                if (AppUtils.isNetworkAvailable(getActivityContext())) {
                    currentImageUrl = imageUrlBase + imagePosition + ").jpg";
                    startDownload(currentImageUrl);
                    pendingAction = 2;
                } else {
                    permissionHelper.showMessage(IdeaWall.this.getActivityContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                }
                break;
            case R.id.frmdelete:
                // imageDir is set only by startDownload, so once it is non-null imageFile also
                // refers to the most recent download. Delete shows only until loadImage shows
                // another picture, so the file removed is the picture on screen.
                if (imageDir != null) {
                    imageFile.delete();
                    downloadLayout.setVisibility(View.VISIBLE);
                    deleteLayout.setVisibility(View.GONE);
                    permissionHelper.showMessage(IdeaWall.this.getActivityContext(), getString(R.string.Deleted_successfully));
                }
                break;
        }
    }

    /**
     * Reads which set and position to show, sizes the set, binds the views and their click
     * handling, then shows the first picture and ads when a network is present.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.idea_wall);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // The position is taken as given; the URL for it is built further down.
            imagePosition = extras.getInt("imgposition", 0);
            imageUrlBase = getIntent().getExtras().getString("imgurl_name");
        }


        // The first matching keyword wins, so a base containing both "Hindi" and "love" gets 60.
        if (imageUrlBase.contains("English")) {
            maxPosition = 144;
        } else if (imageUrlBase.contains("Hindi")) {
            maxPosition = 60;
        } else if (imageUrlBase.contains("hug")) {
            maxPosition = 144;
        } else if (imageUrlBase.contains("love")) {
            maxPosition = 90;
        }

        int app_icon_background_color = Color.parseColor("#424242");
        int transparent_color = Color.parseColor("#77777777");

        fullPhotoView = findViewById(R.id.imgFullPhoto);
        // Adds pinch and drag zoom to the full picture.
        fullPhotoView.setOnTouchListener(new ImageMatrixTouchHandler(this));
        setWallpaperView = findViewById(R.id.imgSetAsWallpaper);
        downloadView = findViewById(R.id.imgDownload);
        shareView = findViewById(R.id.imgShare);
        previousView = findViewById(R.id.img_previous);
        nextView = findViewById(R.id.img_next);

        actionDownloadView = findViewById(R.id.action_bar_icon_downloand);
        actionDownloadView.setOnClickListener(IdeaWall.this);
        setWallpaperLayout = findViewById(R.id.frmSetAsWallpaper);
        downloadLayout = findViewById(R.id.frmDownload);
        deleteLayout = findViewById(R.id.frmdelete);
        deleteLayout.setOnClickListener(IdeaWall.this);
        // Delete starts hidden and appears only after a download succeeds.
        deleteLayout.setVisibility(View.GONE);

        nextView.setOnClickListener(IdeaWall.this);
        previousView.setOnClickListener(IdeaWall.this);

        setWallpaperLayout.setOnClickListener(IdeaWall.this);
        downloadLayout.setOnClickListener(IdeaWall.this);

        // This spinner is for downloads; loadImage uses the separate R.id.progress one.
        progressBar = findViewById(R.id.progress00);
        checkPosition(imagePosition);

        currentImageUrl = imageUrlBase + imagePosition + ").jpg";
        // The views are bound before this point because loadImage toggles downloadLayout and
        // deleteLayout and draws into fullPhotoView.
        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            currentImageUrl = imageUrlBase + imagePosition + ").jpg";
            loadImage(currentImageUrl);
        } else {
            // Without a network no picture loads, but the buttons stay wired; each save button
            // checks the network again itself.
            permissionHelper.showMessage(IdeaWall.this.getActivityContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }
        // Nothing has been saved from this screen yet; startDownload sets the path before
        // onPostExecute checks it.
        savedFilePath = null;

        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            // Ads are set up only when a network is present at creation.
            setupAdContainer(R.id.adLayout);
            maybeShowInterstitial();
        }
    }

    /**
     * Copies the bytes at one URL into its file off the main thread and hands the path, or null on
     * failure, back to the main thread.
     */
    class DownloadTask extends AsyncTask<String, String, String> {
        // Taken when the task is made, so a later download's file does not replace this one's.
        private final File file = imageFile;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so touching the view is allowed here.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                // Only the first URL passed to execute is used.
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();

                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                int lenghtOfFile = connection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(),
                        8192);

                // Output stream
                OutputStream output = new FileOutputStream(file);

                // Copies in 1024-byte chunks from an 8192-byte buffered stream; the length comes
                // from the first connection, while the bytes come from the second one that
                // openStream opens.
                byte data[] = new byte[1024];

                try {
                    long total = 0;
                    // Each chunk publishes total * 100 divided by the content length, so 2048 of
                    // 8192 bytes gives 25; onProgressUpdate ignores it.
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        // After this onProgressUpdate will be called
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                        // writing data to file
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();
                } finally {
                    // closing streams, also when the copy fails
                    output.close();
                    // The finally block closes both streams before the path is returned or an
                    // exception moves to the catch.
                    input.close();
                }
                // The absolute path is what tells onPostExecute the download worked.
                return file.getAbsolutePath();

            } catch (Exception e) {
                // Any failure, from a bad URL to a failed write, lands here and returns null.
                Log.e("Error: ", String.valueOf(e.getMessage()));
                return null;
            }

        }

        /**
         * Progress is not shown.
         */
        @Override
        protected void onProgressUpdate(String... progress) {

        }

        /**
         * Hides the progress bar and runs the pending action once the download is done.
         **/
        @Override
        protected void onPostExecute(String filePath) {
            // filePath is the saved file's path, or null when the download failed: then only the
            // failure is shown and Download stays.
            progressBar.setVisibility(View.GONE);
            if (filePath == null) {
                permissionHelper.showMessage(IdeaWall.this.getActivityContext(), getString(R.string.Fail_to_load_image));
                return;
            }
            // Success also shows Delete in place of Download, so the picture on screen can be
            // removed.
            permissionHelper.showMessage(IdeaWall.this.getActivityContext(), getString(R.string.Downloaded_successfully));
            downloadLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.VISIBLE);

            // Runs on the main thread after the click handler that started the download has
            // returned, so the pendingAction value set after execute() is already in place here. 0
            // only saves the file, 1 opens the set-as chooser and 2 passes the file to AppLinks.shareToAny;
            // each branch resets it to 0 so the action runs once.
            if (savedFilePath != null) {
                if (pendingAction == 1) {
                    pendingAction = 0;
                    setAsWallpaper(savedFilePath);

                }
                if (pendingAction == 2) {
                    pendingAction = 0;
                    // fileName goes along with the path, both taken from the most recent
                    // startDownload.
                    AppLinks.shareToAny(IdeaWall.this.getActivityContext(), savedFilePath, fileName);
                }
            }

        }

    }
}
