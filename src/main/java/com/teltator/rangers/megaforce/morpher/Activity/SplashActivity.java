/*
 * Runs the app's home screen, which sets up ads, places its buttons by screen size and fills a
 * horizontal list of other apps from a JSON POST response. The buttons lead, through storage
 * permission checks, to a camera or gallery pick, an idea category dialog or the saved works
 * screen. A picked or captured image is kept in photoFile, checked in cropCapturedPhoto and passed
 * to Edit_photo. onActivityResult routes each returning screen by request code: 191 camera, 292
 * gallery, 9824 editor, 111 network retry. onRequestPermissionsResult repeats the action that
 * asked for permission once it is granted.
 */
package com.teltator.rangers.megaforce.morpher.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.AppLinks;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.BackPressTimer;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.CacheCleaner;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.Constants;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.FilePathUtils;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.teltator.rangers.megaforce.morpher.Idea.AppInfo;
import com.teltator.rangers.megaforce.morpher.Idea.ideaGrid;
import com.teltator.rangers.megaforce.morpher.R;
import com.teltator.rangers.megaforce.morpher.adapter.MoreAppAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Click routing for the home buttons goes through onClick. Ads, permission helpers, handler,
 * logTag and toggleProgressView are inherited from BaseAdActivity.
 */
public class SplashActivity extends BaseAdActivity implements View.OnClickListener {
    RecyclerView moreAppsRecycler;
    ImageLoader imageLoader;
    private TextView advertisingText;
    /**
     * Set by openCamera or by a camera or gallery result, then read by cropCapturedPhoto. A stale
     * value from an earlier pick can remain until a new result replaces it.
     */
    File photoFile;
    /**
     * Set to true only by openEditPhoto. The code shown never clears it.
     */
    boolean isCropping = false;

    /**
     * Holds the current com.facebook.ads interstitial, whether created by loadInterstitialSafely
     * or by an idea button click, so that later code can destroy it.
     */
    public InterstitialAd facebookInterstitial;


    ImageView menuButton, startButton, whatsDpButton, savedPhotoButton,
            letsStartButton, ideasButton, savePhotoButton, moreAppButton, rateUsButton;

    ImageView menuLogo;
    /**
     * Screen size in pixels, filled by layoutViews and used there to size and place the buttons.
     */
    int screenWidth, screenHeight;
    private Activity activity;
    /**
     * Apps parsed from the more-apps response. The adapter and its click handler share this same
     * list.
     */
    private ArrayList<AppInfo> moreApps;

    private NativeAdsManager adLoader;
    private NativeAdScrollView nativeAdView;
    private com.google.android.gms.ads.InterstitialAd googleInterstitial;

    // Retries once the network is back
    Runnable networkRetryTask = new Runnable() {
        @Override
        public void run() {
            // Checks the network only once per run, with no reposting, so if the device is still
            // offline the more-apps list stays unloaded until request 111 returns again.
            if (AppUtils.isNetworkAvailable(getActivityContext())) {
                onNetworkAvailable();
            }
        }
    };

    /**
     * The preference is written only when the launching intent carries extras: 1 if notify_open is
     * among them, otherwise 0. With no extras the stored value is left unchanged.
     */
    private void handleNotificationExtra() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().hasExtra("notify_open")) {
                AppUtils.saveIntPreference(getActivityContext(), "notification_open", 1);
            } else {
                AppUtils.saveIntPreference(getActivityContext(), "notification_open", 0);
            }
        }
    }

    /**
     * Finds the home screen views and attaches this activity as click listener to seven of them.
     * moreAppButton and rateUsButton are found but get no listener here. It must run after
     * setContentView, or every findViewById returns null.
     */
    private void bindViews() {
        menuButton = findViewById(R.id.imgMenu);
        menuButton.setOnClickListener(this);
        letsStartButton = findViewById(R.id.img_lets_start);
        letsStartButton.setOnClickListener(this);
        startButton = findViewById(R.id.imgStart);
        startButton.setOnClickListener(this);
        whatsDpButton = findViewById(R.id.imgWhatsDp);
        whatsDpButton.setOnClickListener(this);
        savedPhotoButton = findViewById(R.id.imgSavedPhoto);
        savedPhotoButton.setOnClickListener(this);
        ideasButton = findViewById(R.id.img_ideas);
        ideasButton.setOnClickListener(this);
        savePhotoButton = findViewById(R.id.img_save_photo);
        savePhotoButton.setOnClickListener(this);
        moreAppButton = findViewById(R.id.img_more_app);
        rateUsButton = findViewById(R.id.img_rate_us);
        menuLogo = findViewById(R.id.menu_logo);
    }

    /**
     * Sizes come from width and height percentages, while every X and Y position comes from
     * screenWidth, so placement follows the screen width only. Integer division truncates. For
     * example, on a 1080 by 1920 screen the logo is 216 by 384 pixels at x = y = 324.
     */
    private void layoutViews() {
        Display d = getWindowManager().getDefaultDisplay();
        screenWidth = d.getWidth();
        screenHeight = d.getHeight();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth * 20 / 100, screenHeight * 20 / 100);
        menuLogo.setLayoutParams(layoutParams);
        menuLogo.setX(screenWidth * 30 / 100);
        menuLogo.setY(screenWidth * 30 / 100);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(screenWidth * 20 / 100, screenHeight * 20 / 100);

        // The literal 07 is octal and equals 7. On a 1920 pixel tall screen the height here is
        // 1920 * 7 / 100 = 134 after truncation, and the width on a 1080 screen is 108.
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(screenWidth * 10 / 100, screenHeight * 07 / 100);
        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(screenWidth * 12 / 100, screenHeight * 6 / 100);

        RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(screenWidth * 12 / 100, screenHeight * 8 / 100);
        RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(screenWidth * 12 / 100, screenHeight * 7 / 100);


        letsStartButton.setLayoutParams(layoutParams3);
        ideasButton.setLayoutParams(layoutParams3);
        savePhotoButton.setLayoutParams(layoutParams5);
        moreAppButton.setLayoutParams(layoutParams7);

        rateUsButton.setLayoutParams(layoutParams6);

        // Each Y value is a share of the width, and it can pass 100 percent. On a 1080 wide screen
        // rateUsButton lands at y = 1080 * 107 / 100 = 1155.
        rateUsButton.setX(screenWidth * 28 / 100);
        rateUsButton.setY(screenWidth * 107 / 100);
        savePhotoButton.setX(screenWidth * 18 / 100);
        savePhotoButton.setY(screenWidth * 78 / 100);
        ideasButton.setX(screenWidth * 71 / 100);
        ideasButton.setY(screenWidth * 77 / 100);
        letsStartButton.setX(screenWidth * 45 / 100);
        letsStartButton.setY(screenWidth * 57 / 100);
        moreAppButton.setX(screenWidth * 60 / 100);
        moreAppButton.setY(screenWidth * 108 / 100);


    }

    /**
     * Sends a plain text share through the system chooser. The subject is the app name and the
     * text is the store page address built from this app's package name.
     */
    private void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT,
                getString(R.string.app_name));
        String shareMessage = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        startActivity(Intent.createChooser(intent, "Share via"));
    }


    /**
     * A market: URI needs an installed app that handles it. If none does, startActivity throws
     * ActivityNotFoundException and a toast is shown instead of a crash.
     */
    private void openMarket() {
        System.out.println("launchMarket........................." + getPackageName());
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * If getInstance throws, the error is logged and imageLoader stays null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Builds a full screen dialog with four category rows. Each row starts ideaGrid with its own
     * url_path value under request code REQUEST_IDEAS. If getWindow returns null, nothing is
     * inflated or shown.
     */
    private void showIdeaDialog() {

        final Dialog dialog = new Dialog(AppUtils.getDialogContext(getActivityContext()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_idea, null);

            ImageView imgBack = dialogView.findViewById(R.id.iv_close_dialog);
            LinearLayout ll_love = dialogView.findViewById(R.id.ll_love);
            LinearLayout ll_english = dialogView.findViewById(R.id.ll_english);
            LinearLayout ll_hug = dialogView.findViewById(R.id.ll_hug);
            LinearLayout ll_hindi = dialogView.findViewById(R.id.ll_hindi);

            dialog.setContentView(dialogView);
            dialog.show();

            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Only the love and English rows also start an AdMob interstitial load before opening
            // the grid.
            ll_love.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadGoogleInterstitial();
                    dialog.dismiss();

                    // Permission is checked again at tap time. A request made here is answered in
                    // onRequestPermissionsResult with showIdeaDialogIfAllowed, which reopens this
                    // dialog instead of the chosen category.
                    if (!hasStoragePermissions()) {
                        requestStoragePermissions(Constants.REQUEST_IDEAS);
                    } else {
                        Intent idea = null;
                        try {
                            idea = new Intent(getActivityContext(), ideaGrid.class);
                            idea.putExtra("url_path", "love");
                            startActivityForResult(idea, Constants.REQUEST_IDEAS);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            });

            ll_english.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadGoogleInterstitial();
                    dialog.dismiss();

                    if (!hasStoragePermissions()) {
                        requestStoragePermissions(Constants.REQUEST_IDEAS);
                    } else {

                        Intent idea = null;
                        try {
                            idea = new Intent(getActivityContext(), ideaGrid.class);
                            idea.putExtra("url_path", "English");
                            startActivityForResult(idea, Constants.REQUEST_IDEAS);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }

                }
            });

            ll_hug.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    if (!hasStoragePermissions()) {
                        requestStoragePermissions(Constants.REQUEST_IDEAS);
                    } else {
                        Intent idea = null;
                        try {
                            idea = new Intent(getActivityContext(), ideaGrid.class);
                            idea.putExtra("url_path", "hug");
                            startActivityForResult(idea, Constants.REQUEST_IDEAS);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            });

            ll_hindi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    if (!hasStoragePermissions()) {
                        requestStoragePermissions(Constants.REQUEST_IDEAS);
                    } else {
                        Intent idea = null;
                        try {
                            idea = new Intent(getActivityContext(), ideaGrid.class);
                            idea.putExtra("url_path", "Hindi");
                            startActivityForResult(idea, Constants.REQUEST_IDEAS);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * What onCreate does when it finds itself online: loads the more-apps strip and shows its
     * label.
     */
    private void onNetworkAvailable() {
        loadMoreApps();
        advertisingText.setVisibility(View.VISIBLE);
    }

    /**
     * Sends a POST to the address in the morpher.moreapps.url system property, falling back to the
     * built-in default. The response is parsed on success. Errors are only printed, so the list
     * stays empty and is not shown.
     */
    private void loadMoreApps() {
        // The list is replaced before the request is sent. The click handler in showMoreAppsList
        // indexes this same list by adapter position.
        moreApps = new ArrayList<AppInfo>();
        com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(Request.Method.POST, System.getProperty("morpher.moreapps.url", "https://apps.example/moreapps/apps.php"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            System.out.println("response -->  " + response);
                            JSONObject json = null;
                            json = new JSONObject(response);
                            JSONArray jsonArray = json.optJSONArray("FontView");
                            System.out.println("jsonArray -->  " + jsonArray);
                            // optJSONArray returns null when "FontView" is absent. length() then
                            // throws, the catch logs it, and showMoreAppsList is not called. Missing
                            // keys in an item become empty strings through optString.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                moreApps.add(new AppInfo(jsonObject.optString("name"), jsonObject.optString("logo"), jsonObject.optString("package"), jsonObject.optString("image")));
                            }

                            showMoreAppsList();
                        } catch (Exception e) {
                            System.out.println("response --> " + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("response --> " + error.getMessage());
                    }
                }
        ) {

        };
        // Volley's DefaultRetryPolicy: 60000 ms initial timeout, one retry, backoff 1.0. The
        // retry's timeout grows by timeout times multiplier, to 120000 ms.
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(60000, 1, 1.0f));
        // A new request queue is built on every call. It needs activity to be set first, which
        // onCreate does.
        Volley.newRequestQueue(activity).add(stringRequest);
    }

    /**
     * Shows the label and binds a new adapter over moreApps. It is called only after a response
     * has been parsed into the list.
     */
    private void showMoreAppsList() {
        advertisingText.setVisibility(View.VISIBLE);
        MoreAppAdapter moreAppAdapter = new MoreAppAdapter(activity, moreApps);
        moreAppsRecycler.setAdapter(moreAppAdapter);
        moreAppAdapter.setOnItemClickListener(new MoreAppAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes moreApps, which is the list the adapter was built from, so
                // the two stay in step unless loadMoreApps replaces the list afterwards.
                String packageName = moreApps.get(position).getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                startActivity(intent);
            }
        });
    }

    /**
     * The menu is anchored to menuButton whatever view is passed in. Returning true marks every
     * item, known or not, as handled.
     */
    private void showPopupMenu(View view) {
        PopupMenu popup = new PopupMenu(this, menuButton);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_more, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.m_share:
                        shareApp();
                        break;
                    case R.id.m_rate:
                        openMarket();
                        break;
                    case R.id.m_more:
                        try {
                            toggleProgressView(true);
                            AppLinks.openMoreApps(getActivityContext());
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * A null or empty path shows the missing-picture message and goes no further. Otherwise the
     * path goes to Edit_photo under request code 9824, whose result onActivityResult handles.
     */
    private void openEditPhoto(String cropp_path) {
        if (cropp_path == null || cropp_path.length() == 0) {
            permissionHelper.showMessage(getActivityContext(), getString(R.string.Picture_not_exist_in_memory_card));
            return;
        }
        Logger.logMessage(logTag, "cropp_path::" + cropp_path);
        isCropping = true;
        Intent intent = new Intent(getActivityContext(), Edit_photo.class);
        intent.putExtra("image_uri", cropp_path);
        startActivityForResult(intent, 9824);

    }

    /**
     * Used by the idea button ad callbacks and by the REQUEST_IDEAS permission result. Without
     * permission it asks again with the same code, so each grant comes back here.
     */
    public void showIdeaDialogIfAllowed() {
        if (!hasStoragePermissions()) {
            requestStoragePermissions(Constants.REQUEST_IDEAS);
        } else {
            try {
                showIdeaDialog();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Init GoogleAdMob interstitial, shown once loaded
     */
    public void loadGoogleInterstitial() {
        googleInterstitial= new com.google.android.gms.ads.InterstitialAd(this);
        googleInterstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        AdRequest adRequest = new AdRequest.Builder().build();
        googleInterstitial.loadAd(adRequest);

        // A new AdMob interstitial is created on each call and shown from onAdLoaded. No failure
        // callback is set, so a failed load shows nothing.
        googleInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                googleInterstitial.show();
            }

        });

    }

    /**
     * Creates the target image file first and hands it to the camera as EXTRA_OUTPUT, then waits
     * for request 191. The progress view turned on here is turned off at the top of
     * onActivityResult.
     */
    public void openCamera() {
        try {
            // Intent to start camera
            toggleProgressView(true);
            Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePicture.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            takePicture.putExtra("android.intent.extra.finishOnCompletion", true);
            photoFile = AppUtils.createImageFile();
            // Compat for SDK >= N
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Logger.logMessage(logTag, "SDK >= N 24");
                takePicture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(),
                        getApplicationContext().getPackageName() + ".provider", photoFile));
            } else {
                Logger.logMessage(logTag, "SDK: " + Build.VERSION.SDK_INT);
                takePicture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            }
            startActivityForResult(takePicture, 191);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void openGallery() {
        try {
            toggleProgressView(true);
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT); // Open Image
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, 292);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Goes on to the editor only if photoFile is set and exists on disk. A file that was deleted,
     * or a path that never resolved, ends in the missing-picture message.
     */
    public void cropCapturedPhoto() {

        if (photoFile != null && photoFile.exists()) {
            String file_path = photoFile.getAbsolutePath();
            Logger.logMessage(logTag, "file_path::" + file_path);
            openEditPhoto(file_path);
        } else {
            permissionHelper.showMessage(getActivityContext(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * Requests up to 5 native ads. When they load, they replace whatever the native_ad container
     * holds. Errors are ignored and the container is left as it is.
     */
    public void loadNativeAds() {
        adLoader = new NativeAdsManager(activity, "", 5);
        adLoader.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdError(com.facebook.ads.AdError error) {
            }

            @Override
            public void onAdsLoaded() {
                nativeAdView = new NativeAdScrollView(activity, adLoader, NativeAdView.Type.HEIGHT_120);
                LinearLayout nativeAdContainer = findViewById(R.id.native_ad);
                // Add the ad view to your activity layout
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(nativeAdView);
            }
        });
        // Request an ad
        adLoader.loadAds(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);
    }

    /**
     * Builds a full screen dialog offering camera or gallery. Each choice dismisses the dialog
     * first and then goes through the matching permission wrapper. If getWindow returns null,
     * nothing is shown.
     */
    public void showPickPhotoDialog() {
        final Dialog dialog = new Dialog(AppUtils.getDialogContext(getActivityContext()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_pick_photo, null);

            TextView tvTitle = dialogView.findViewById(R.id.tvTitleText);

            tvTitle.setTypeface(AppUtils.getTitleTypeface(getActivityContext()));

            ImageView imgBack = dialogView.findViewById(R.id.iv_close_dialog);
            LinearLayout ll_camera = dialogView.findViewById(R.id.ll_select_from_camera);
            LinearLayout ll_gallery = dialogView.findViewById(R.id.ll_select_from_gallery);

            TextView tvcamera = dialogView.findViewById(R.id.tvcamera);
            TextView tvgallery = dialogView.findViewById(R.id.tvgallery);

            tvcamera.setTypeface(AppUtils.getTextTypeface(getActivityContext()));
            tvgallery.setTypeface(AppUtils.getTextTypeface(getActivityContext()));

            dialog.setContentView(dialogView);

            dialog.show();

            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ll_gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    startGalleryWithPermission();
                }
            });
            // Devices without a camera get a message and skip the permission request entirely.
            ll_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (AppUtils.hasCamera(getActivityContext()) == false) {
                        permissionHelper.showMessage(getActivityContext(), getString(R.string.camera_not_found));
                    } else {
                        startCameraWithPermission();
                    }
                }
            });
        }
    }

    /**
     * Clears the image loader's disk and memory caches when more than 7 days have passed since the
     * stored date. For example, 10 days clears them and 7 days does not. Before the first save,
     * the stored default date makes the first run count as stale.
     */
    public void checkDailyUpdate() {
        String last_update = AppUtils.getStringPreference(getApplicationContext(), "last_user_update", "01-01-2016");
        String current_update = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
        // Both dates are stored as dd-MM-yyyy and converted to yyyy-MM-dd before daysBetween
        // compares them.
        int day_different = AppUtils.daysBetween(AppUtils.convertDateFormat(last_update, "dd-MM-yyyy", "yyyy-MM-dd"),
                AppUtils.convertDateFormat(current_update, "dd-MM-yyyy", "yyyy-MM-dd"));
        Logger.logMessage(logTag, "last_update:" + last_update);
        Logger.logMessage(logTag, "current_update:" + current_update);
        Logger.logMessage(logTag, "day_different:" + day_different);
        if (day_different > 7) {
            try {
                ImageLoader imageLoader = ImageLoader.getInstance();
                if (imageLoader != null) {
                    imageLoader.clearDiskCache();
                    imageLoader.clearDiscCache();
                    imageLoader.clearMemoryCache();
                    // The new date is saved only after the caches are cleared. If getInstance
                    // returns null, the date is not updated and the check runs again next time.
                    AppUtils.saveStringPreference(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Turns off the progress view that openCamera, openGallery or the link helpers turned on
        // before leaving this screen, whatever the result.
        toggleProgressView(false);

        try {
            // If the editor returns OK, this activity finishes. If it is cancelled or fails, an
            // interstitial is shown and the home screen stays.
            if (requestCode == 9824) {
                if (resultCode == Activity.RESULT_OK) {
                    getActivityContext().finish();
                } else {
                    showInterstitialAd();
                }
            } else if (requestCode == 111) {
                // Removing the task first keeps at most one retry pending, so repeated 111 results
                // do not stack. The network is checked again 2000 ms later.
                handler.removeCallbacks(networkRetryTask);
                handler.postDelayed(networkRetryTask, 2000);
            } else if (requestCode == 191) { // camera
                if (resultCode == Activity.RESULT_OK) {
                    // A file prepared by openCamera is preferred. The returned URI is used only
                    // when that file is missing, and only if it resolves to a non-empty path;
                    // otherwise photoFile stays as it was.
                    if ((photoFile == null || photoFile.exists() == false)
                            && data != null && data.getData() != null) {
                        Uri uri = (data.getData());
                        Logger.logMessage(logTag, "fileUri Temp : " + uri.getPath());
                        String final_path = FilePathUtils.getPath(getActivityContext(), uri);
                        if (final_path == null || final_path.length() == 0) {
                        } else {
                            photoFile = new File(final_path);
                            Logger.logMessage(logTag, "fileUri : " + photoFile.getAbsolutePath());
                        }
                    }
                    // Runs for every OK camera result, even when no usable file was found. In that
                    // case cropCapturedPhoto shows the missing-picture message.
                    cropCapturedPhoto();
                }
            } else if (requestCode == 292) { // gallery
                if (resultCode == Activity.RESULT_OK) {
                    // With no data or an empty path, photoFile stays null and cropCapturedPhoto
                    // shows the missing-picture message rather than an earlier photo.
                    photoFile = null;
                    if (data != null && data.getData() != null) {
                        Uri uri = (data.getData());
                        Logger.logMessage(logTag, "tmp_fileUri : " + uri.getPath());
                        String selectedImagePath = FilePathUtils.getPath(getActivityContext(), uri);
                        if (selectedImagePath == null || selectedImagePath.length() == 0) {
                        } else {
                            Logger.logMessage(logTag, "selectedImagePath : " + selectedImagePath);
                            photoFile = new File(selectedImagePath);
                            Logger.logMessage(logTag, "fileUri : " + photoFile.getAbsolutePath());
                        }
                    }
                    cropCapturedPhoto();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onBackPressed() {
        toggleProgressView(false);
        // BackPressTimer.start(3000L) runs only when the timer is not active. In both branches, an
        // online device opens ExitMoreApp and finishes this activity, while offline the default
        // back handling runs. The slide animation is applied after each transition starts.
        if (BackPressTimer.isActive()) {
            if (AppUtils.isNetworkAvailable(this)) {
                startActivity(new Intent(this, ExitMoreApp.class));
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        } else {
            BackPressTimer.start(3000L);
            if (AppUtils.isNetworkAvailable(this)) {
                startActivity(new Intent(this, ExitMoreApp.class));
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        }
    }

    @Override
    public void onClick(View v) {

        try {
            // Reset click counter
            AppUtils.saveIntPreference(getActivityContext(), "Common_Counter", 0);
            AppUtils.updateClickCount(getActivityContext());
        } catch (Exception e) {
            Logger.logException(e);
        }

        // Any view without a case here, such as advertisingText, updates the click counters and
        // does nothing else.
        switch (v.getId()) {
            case R.id.imgStart:
            case R.id.img_lets_start:
                showPickPhotoDialog();
                break;

            case R.id.imgWhatsDp:
            case R.id.img_ideas:

                // Each click destroys the previous instance, the one from onCreate included, and
                // creates a new one; onDestroy destroys the latest. The load callback shows it. The
                // callback receiving adError and onInterstitialDismissed() both open the idea dialog.
                if (facebookInterstitial != null) {
                    facebookInterstitial.destroy();
                }
                facebookInterstitial = new InterstitialAd(this, "");

                facebookInterstitial.setAdListener(new com.facebook.ads.InterstitialAdListener() {
                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {
                        facebookInterstitial.show();
                    }

                    @Override
                    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                        showIdeaDialogIfAllowed();
                    }

                    @Override
                    public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                        showIdeaDialogIfAllowed();
                    }

                    @Override
                    public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

                    }
                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {

                    }
                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {

                    }
                });
                facebookInterstitial.loadAd();
                break;

            case R.id.imgSavedPhoto:
            case R.id.img_save_photo:
                openMyWorks();
                break;

            case R.id.imgMenu:
                showPopupMenu(v);
                break;

        }
    }

    /**
     * Needs a network connection; offline it only shows a toast. When online it shows progress,
     * which onActivityResult hides, before opening the more-apps link.
     */
    public void onClickMoreApps(View v) {
        try {
            if (!AppUtils.isNetworkAvailable(getActivityContext())) {
                AppUtils.showToast(getActivityContext(), getString(R.string.connection_not_available));
            } else {
                toggleProgressView(true);
                AppLinks.openMoreApps(getActivityContext());
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void onClickRateUs(View v) {
        try {
            if (!AppUtils.isNetworkAvailable(getActivityContext())) {
                AppUtils.showToast(getActivityContext(), getString(R.string.connection_not_available));
            } else {
                // Stores -1 under app_open_count before sending the user to rate the app.
                AppUtils.saveIntPreference(getActivityContext(), "app_open_count", -1);
                toggleProgressView(true);
                AppLinks.rateApp(getActivityContext());
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Needs a network connection like the other link handlers; offline it shows a toast and starts
     * no share.
     */
    public void onClickShareApp(View v) {
        try {
            if (!AppUtils.isNetworkAvailable(getActivityContext())) {
                AppUtils.showToast(getActivityContext(), getString(R.string.connection_not_available));
            } else {
                toggleProgressView(true);
                AppLinks.shareApp(getActivityContext());
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * setContentView must precede every findViewById. activity must be assigned before
     * loadNativeAds, which passes it on. bindViews must precede layoutViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_spalsh);

        activity = this;

        loadNativeAds();
        loadInterstitialSafely();

        handleNotificationExtra();
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // On a 1080 by 1920 screen at 480 dpi this stores " (1080 X 1920 Dpi-480)".
            String resolution = " (" + dm.widthPixels + " X " + dm.heightPixels + " Dpi-" + dm.densityDpi + ")";
            AppUtils.saveStringPreference(getActivityContext(), "screen_information", resolution);
            String last_update_date = AppUtils.getStringPreference(getActivityContext(), "last_user_ad_update_date", "");
            // Saved only when no date has been stored yet, so the first run's date is kept on
            // later launches.
            if (last_update_date.length() == 0) {
                AppUtils.saveStringPreference(getApplicationContext(), "last_user_ad_update_date",
                        AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

        initImageLoader();
        bindViews();
        layoutViews();
        // Only runs when permission is already granted; this launch does not ask for it.
        if (hasStoragePermissions()) {
            AppUtils.updateStorageState(getActivityContext(), false);
        }
        checkDailyUpdate();
        AppUtils.saveBooleanPreference(getActivityContext(), "show_progress", true);
        AppUtils.saveIntPreference(getActivityContext(), "direct_position", 5);

        moreAppsRecycler = findViewById(R.id.recyclerView);
        advertisingText = findViewById(R.id.tvAdvertising);
        advertisingText.setOnClickListener(this);

        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(SplashActivity.this);
        horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        moreAppsRecycler.setLayoutManager(horizontalLayoutManager);
        moreAppsRecycler.setItemAnimator(new DefaultItemAnimator());

        // The network is checked once here. Offline, the label is hidden and nothing is loaded
        // until a request 111 result schedules networkRetryTask.
        if (AppUtils.isNetworkAvailable(activity)) {
            loadMoreApps();
            advertisingText.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(activity, "Please cheked your internet connection!!", Toast.LENGTH_SHORT).show();
            advertisingText.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDestroy() {
        try {
            CacheCleaner.clearCache(getActivityContext());
            // Removes any pending retry so that networkRetryTask does not touch views after this
            // activity is gone. Errors from cache clearing are logged and teardown carries on.
            handler.removeCallbacks(networkRetryTask);
        } catch (Exception e) {
            Logger.logException(e);
        }

        // Destroys only the latest interstitial. Earlier ones were destroyed when onClick replaced
        // them.
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Each branch reruns the action that made the request, but only if permission is now held.
        // A denial ends the flow silently.
        if (requestCode == Constants.REQUEST_MY_WORKS) {
            if (hasStoragePermissions()) {
                openMyWorks();
            }
        } else if (requestCode == Constants.REQUEST_GALLERY) {
            if (hasStoragePermissions()) {
                startGalleryWithPermission();
            }
        } else if (requestCode == Constants.REQUEST_CAMERA) {
            if (hasStoragePermissions()) {
                startCameraWithPermission();
            }
        } else if (requestCode == Constants.REQUEST_IDEAS) {
            if (hasStoragePermissions()) {
                showIdeaDialogIfAllowed();
            }
        }
    }


    @Override
    public void loadInterstitialSafely() {
        // Replaces facebookInterstitial and shows the ad as soon as it loads. Errors and dismissal
        // do nothing here, unlike the idea button's listener, which opens the idea dialog.
        facebookInterstitial = new InterstitialAd(this, "");

        facebookInterstitial.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                facebookInterstitial.show();
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {

            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

            }
            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }
            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }
        });
        facebookInterstitial.loadAd();
    }

    /**
     * Camera capture also asks for storage permission, under REQUEST_CAMERA, so that a grant
     * reruns this method.
     */
    public void startCameraWithPermission() {
        if (!hasStoragePermissions()) {
            requestStoragePermissions(Constants.REQUEST_CAMERA);
        } else {
            try {
                openCamera();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * The same pattern as the camera, under REQUEST_GALLERY: ask when permission is missing,
     * otherwise open the picker and log any failure.
     */
    public void startGalleryWithPermission() {
        if (!hasStoragePermissions()) {
            requestStoragePermissions(Constants.REQUEST_GALLERY);
        } else {
            try {
                openGallery();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Opens MyWorksActivity under REQUEST_MY_WORKS. onActivityResult has no case for this code, so
     * its result only hides the progress view.
     */
    public void openMyWorks() {
        if (!hasStoragePermissions()) {
            requestStoragePermissions(Constants.REQUEST_MY_WORKS);
        } else {
            try {
                Intent intent = new Intent(getActivityContext(), MyWorksActivity.class);
                startActivityForResult(intent, Constants.REQUEST_MY_WORKS);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

}
