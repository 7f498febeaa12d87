/*
 * Shows a grid of six remote images for one category named by the launching intent, and pages
 * through them six at a time with wrap-around at both ends. onCreate turns the "url_path" extra
 * into an upper image number and a URL prefix, and Glide fetches image n from prefix + n +
 * ").jpg". The six index fields are the shared state: onClick either moves them one page and calls
 * loadImages, or hands one of them and the prefix to IdeaWall. loadImages counts its calls and on
 * every fourth call asks for an interstitial, which loadInterstitialSafely shows once it has
 * loaded.
 */
package com.teltator.rangers.megaforce.morpher.Idea;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.teltator.rangers.megaforce.morpher.R;
import com.teltator.rangers.megaforce.morpher.Activity.BaseAdActivity;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.Logger;

public class ideaGrid extends BaseAdActivity implements View.OnClickListener {

    /**
     * A new instance replaces this on every loadInterstitialSafely call, and the onAdLoaded
     * callback shows whichever instance this field holds when it runs.
     */
    public com.facebook.ads.InterstitialAd facebookInterstitial;
    private TextView noMediaText;

    /**
     * Highest image number for the category, and 90 when url_path matches none of the four known
     * names. Next wraps once index6 reaches it, and previous wraps to the six numbers that end at
     * it.
     */
    int maxIndex = 90;
    /**
     * Holds the raw category only briefly in onCreate, then the full prefix. For the category
     * English the prefix ends in "English/1%20(", and image 7 is requested as that prefix +
     * "7).jpg".
     */
    String urlPrefix;
    FrameLayout nextFrame, previousFrame;
    FrameLayout frameImage01;
    FrameLayout frameImage02;
    FrameLayout frameImage03;
    FrameLayout frameImage04;
    FrameLayout frameImage05;
    FrameLayout frameImage06;

    /**
     * loadingBar00 is hidden at the end of onCreate and is never shown again; loadingBar01 to
     * loadingBar06 belong one-to-one to the six image slots.
     */
    ProgressBar loadingBar00;
    ProgressBar loadingBar01;
    ProgressBar loadingBar02;
    ProgressBar loadingBar03;
    ProgressBar loadingBar04;
    ProgressBar loadingBar05;
    ProgressBar loadingBar06;
    ImageView image01;
    ImageView image02;
    ImageView image03;
    ImageView image04;
    ImageView image05;
    ImageView image06;


    /**
     * firstIndex is the lowest image number. pageSize is the step for both next and previous, and
     * it matches the six slots.
     */
    int firstIndex = 1, pageSize = 6;
    /**
     * The six numbers on screen. Every path that sets them (onCreate, next, previous and both
     * wraps) keeps them consecutive, so indexK equals index1 + K - 1.
     */
    int index1, index2, index3, index4, index5, index6;

    /**
     * Counts loadImages calls for the every-fourth interstitial, and the first load from onCreate
     * is included.
     */
    int adCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.idea_grid);
        // The three nested checks finish the activity when the intent, its extras or the url_path
        // key is missing.
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("url_path")) {
                    urlPrefix = getIntent().getExtras().getString("url_path");
                    // Sets the upper bound per category: English and hug give 144, Hindi gives 60
                    // and love gives 90.
                    if (urlPrefix.equals("English")) {
                        maxIndex = 144;
                    } else if (urlPrefix.equals("Hindi")) {
                        maxIndex = 60;
                    } else if (urlPrefix.equals("hug")) {
                        maxIndex = 144;
                    }else if (urlPrefix.equals("love")) {
                        maxIndex = 90;
                    }

                    // The base URL comes from the morpher.idea.url system property, or the default
                    // given here when it is unset, and the category becomes a path segment under
                    // it.
                    urlPrefix = System.getProperty("morpher.idea.url", "http://images.example/idea/") + urlPrefix + "/1%20(";
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }

        // Starts on the first page, images 1 to 6.
        index1 = 1;
        index2 = 2;
        index3 = 3;
        index4 = 4;
        index5 = 5;
        index6 = 6;

        noMediaText = findViewById(R.id.imgNoMedia);
        nextFrame = findViewById(R.id.frm_next);
        previousFrame = findViewById(R.id.frm_previous);

        frameImage01 = findViewById(R.id.frmImage01);
        frameImage02 = findViewById(R.id.frmImage02);
        frameImage03 = findViewById(R.id.frmImage03);
        frameImage04 = findViewById(R.id.frmImage04);
        frameImage05 = findViewById(R.id.frmImage05);
        frameImage06 = findViewById(R.id.frmImage06);

        loadingBar00 = findViewById(R.id.progressBar00);
        loadingBar01 = findViewById(R.id.progressBar01);
        loadingBar02 = findViewById(R.id.progressBar02);
        loadingBar03 = findViewById(R.id.progressBar03);
        loadingBar04 = findViewById(R.id.progressBar04);
        loadingBar05 = findViewById(R.id.progressBar05);
        loadingBar06 = findViewById(R.id.progressBar06);
        image01 = findViewById(R.id.image01);
        image02 = findViewById(R.id.image02);
        image03 = findViewById(R.id.image03);
        image04 = findViewById(R.id.image04);
        image05 = findViewById(R.id.image05);
        image06 = findViewById(R.id.image06);

        // All eight frames share this activity as their listener, and onClick tells them apart by
        // view id.
        nextFrame.setOnClickListener(this);
        previousFrame.setOnClickListener(this);
        frameImage01.setOnClickListener(this);
        frameImage02.setOnClickListener(this);
        frameImage03.setOnClickListener(this);
        frameImage04.setOnClickListener(this);
        frameImage05.setOnClickListener(this);
        frameImage06.setOnClickListener(this);

        // Without a network the grid stays empty and a dialog says why. A later next or previous
        // tap still loads a page, because onClick does not check the network.
        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            loadImages(index1, index2, index3, index4, index5, index6);
        } else {
            permissionHelper.showMessage(getActivityContext(), getString(R.string.connection_title),
                    getString(R.string.connection_not_available));
        }

        loadingBar00.setVisibility(View.GONE);
        // Banner setup and rotation in the base class run only when a network is available at
        // creation.
        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            setupAdContainer(R.id.adLayout);
            rotateAd();
        }
    }

    /**
     * Shows all six spinners, then starts one Glide request per slot. Each slot's listener hides
     * only its own spinner, so the slots finish independently and in any order.
     */
    private void loadImages(int imageNumber1, int imageNumber2, int imageNumber3, int imageNumber4, int imageNumber5, int imageNumber6) {

        // The counter is incremented before the test, so counts 4, 8, 12 and so on trigger an ad.
        // With the first load from onCreate counted, the third page change asks for the first
        // interstitial.
        adCounter++;
        if (adCounter % 4 == 0)
            loadInterstitialSafely();

        loadingBar01.setVisibility(View.VISIBLE);
        loadingBar02.setVisibility(View.VISIBLE);
        loadingBar03.setVisibility(View.VISIBLE);
        loadingBar04.setVisibility(View.VISIBLE);
        loadingBar05.setVisibility(View.VISIBLE);
        loadingBar06.setVisibility(View.VISIBLE);

        Glide
                .with(getApplicationContext())
                .load(urlPrefix + imageNumber1 + ").jpg")
                .centerCrop()
                .listener(new RequestListener<String, GlideDrawable>() {

                    // Returning false from both callbacks keeps Glide's default handling, so the
                    // loaded drawable is still set into image01. The spinner is hidden whether the
                    // load fails or succeeds.
                    @Override
                    public boolean onException(Exception e, String model,
                                     Target<GlideDrawable> target, boolean isFirstResource) {
                        loadingBar01.setVisibility(View.GONE);

                        return false;
                    }

                    // Fires for cache hits as well as network loads, so a page seen before also
                    // clears its spinner here.
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model,
                                     Target<GlideDrawable> target,
                                     boolean isFromMemoryCache, boolean isFirstResource) {
                        loadingBar01.setVisibility(View.GONE);

                        return false;
                    }
                }).into(image01);
        Glide
                .with(getApplicationContext())
                .load(urlPrefix + imageNumber2 + ").jpg")
                .centerCrop()
                .listener(new RequestListener<String, GlideDrawable>() {

                    @Override
                    public boolean onException(Exception e, String model,
                                     Target<GlideDrawable> target, boolean isFirstResource) {
                        loadingBar02.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model,
                                     Target<GlideDrawable> target,
                                     boolean isFromMemoryCache, boolean isFirstResource) {
                        loadingBar02.setVisibility(View.GONE);

                        return false;
                    }
                }).into(image02);
        // Slots 3 to 6 repeat the same pattern. Each listener must stay paired with its own bar
        // and image, or one spinner stays visible while another hides early.
        Glide
                .with(getApplicationContext())
                .load(urlPrefix + imageNumber3 + ").jpg")
                .centerCrop()
                .listener(new RequestListener<String, GlideDrawable>() {

                    @Override
                    public boolean onException(Exception e, String model,
                                     Target<GlideDrawable> target, boolean isFirstResource) {
                        loadingBar03.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model,
                                     Target<GlideDrawable> target,
                                     boolean isFromMemoryCache, boolean isFirstResource) {
                        loadingBar03.setVisibility(View.GONE);
                        return false;
                    }
                }).into(image03);
        Glide
                .with(getApplicationContext())
                .load(urlPrefix + imageNumber4 + ").jpg")
                .centerCrop()
                .listener(new RequestListener<String, GlideDrawable>() {

                    @Override
                    public boolean onException(Exception e, String model,
                                     Target<GlideDrawable> target, boolean isFirstResource) {
                        loadingBar04.setVisibility(View.GONE);

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model,
                                     Target<GlideDrawable> target,
                                     boolean isFromMemoryCache, boolean isFirstResource) {
                        loadingBar04.setVisibility(View.GONE);
                        return false;
                    }
                }).into(image04);
        Glide
                .with(getApplicationContext())
                .load(urlPrefix + imageNumber5 + ").jpg")
                .centerCrop()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model,
                                     Target<GlideDrawable> target, boolean isFirstResource) {
                        loadingBar05.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model,
                                     Target<GlideDrawable> target,
                                     boolean isFromMemoryCache, boolean isFirstResource) {
                        loadingBar05.setVisibility(View.GONE);
                        return false;
                    }
                }).into(image05);
        Glide
                .with(getApplicationContext())
                .load(urlPrefix + imageNumber6 + ").jpg")
                .centerCrop()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model,
                                     Target<GlideDrawable> target, boolean isFirstResource) {
                        loadingBar06.setVisibility(View.GONE);

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model,
                                     Target<GlideDrawable> target,
                                     boolean isFromMemoryCache, boolean isFirstResource) {
                        loadingBar06.setVisibility(View.GONE);
                        return false;
                    }
                }).into(image06);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the base back handling and clears only Glide's in-memory cache, which drops
        // the grid's decoded images when leaving. The disk cache is untouched.
        Glide.get(getApplicationContext()).clearMemory();

        finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {

            case R.id.frm_next:
                // Advances only while the last shown number is below maxIndex. With maxIndex 90
                // the pages run from 1..6 to 85..90; at 85..90 index6 equals 90, so the else
                // branch wraps to 1..6.
                if (index6 < maxIndex) {
                    index1 += pageSize;
                    index2 += pageSize;
                    index3 += pageSize;
                    index4 += pageSize;
                    index5 += pageSize;
                    index6 += pageSize;
                    // Every page move goes through loadImages, so paging also advances adCounter.
                    loadImages(index1, index2, index3, index4, index5, index6);

                } else {
                    // Wraps to the first page and loads it.
                    index1 = 1;
                    index2 = 2;
                    index3 = 3;
                    index4 = 4;
                    index5 = 5;
                    index6 = 6;
                    loadImages(index1, index2, index3, index4, index5, index6);
                }
                break;
            case R.id.frm_previous:
                // Logs index1 before the move so it can be compared with the value logged after
                // it.
                Logger.logMessage(logTag, "im1ooo-->" + index1);
                // Moves back one page unless the first page (1..6) is showing.
                if (index1 > firstIndex) {

                    // Example: from 7..12 this goes back to 1..6, after which index1 equals
                    // firstIndex and the next tap takes the wrap branch.
                    index1 -= pageSize;
                    index2 -= pageSize;
                    index3 -= pageSize;
                    index4 -= pageSize;
                    index5 -= pageSize;
                    index6 -= pageSize;

                    loadImages(index1, index2, index3, index4, index5, index6);
                    Logger.logMessage(logTag, "im1OUT-->" + index1);
                } else {
                    // Wraps to the final page and loads it. firstIndex + 4 is 5, so maxIndex 90
                    // gives 85..90, and 60 gives 55..60.
                    index1 = maxIndex - (firstIndex + 4);
                    // The remaining slots follow one apart, which keeps the six numbers
                    // consecutive.
                    index2 = index1 + 1;
                    index3 = index2 + 1;
                    index4 = index3 + 1;
                    index5 = index4 + 1;
                    index6 = index5 + 1;
                    loadImages(index1, index2, index3, index4, index5, index6);

                    Logger.logMessage(logTag, "im1IN-->" + index1);
                }
                break;
            // Each image frame opens IdeaWall with the number shown in that slot and the full URL
            // prefix (not the category name), under imgposition and imgurl_name.
            case R.id.frmImage01:
                intent = new Intent(getBaseContext(), IdeaWall.class);
                intent.putExtra("imgposition", index1);
                intent.putExtra("imgurl_name", urlPrefix);

                startActivity(intent);
                break;

            case R.id.frmImage02:
                intent = new Intent(getBaseContext(), IdeaWall.class);
                intent.putExtra("imgposition", index2);
                intent.putExtra("imgurl_name", urlPrefix);
                startActivity(intent);
                break;
            case R.id.frmImage03:
                intent = new Intent(getBaseContext(), IdeaWall.class);
                intent.putExtra("imgposition", index3);
                intent.putExtra("imgurl_name", urlPrefix);
                startActivity(intent);
                break;
            case R.id.frmImage04:
                intent = new Intent(getBaseContext(), IdeaWall.class);
                intent.putExtra("imgposition", index4);
                intent.putExtra("imgurl_name", urlPrefix);
                startActivity(intent);
                break;
            case R.id.frmImage05:
                intent = new Intent(getBaseContext(), IdeaWall.class);
                intent.putExtra("imgposition", index5);
                intent.putExtra("imgurl_name", urlPrefix);
                startActivity(intent);
                break;
            case R.id.frmImage06:
                intent = new Intent(getBaseContext(), IdeaWall.class);
                intent.putExtra("imgposition", index6);
                intent.putExtra("imgurl_name", urlPrefix);
                startActivity(intent);
                break;

            default:
                break;

        }

    }

    @Override
    public void loadInterstitialSafely() {
        // Creates a new ad object on each call and overwrites the field, so earlier instances are
        // no longer referenced from here.
        facebookInterstitial = new com.facebook.ads.InterstitialAd(this, "");
        // Only onAdLoaded acts. Errors, impressions, clicks and dismissals are ignored, so a
        // failed load shows nothing and the grid carries on.
        facebookInterstitial.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError baseAdError) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // show() is called only from this callback and never right after the loadAd() request
                // below.
                facebookInterstitial.show();
            }


        });
        // Starts the asynchronous load and returns at once; the ad appears later, when onAdLoaded
        // runs.
        facebookInterstitial.loadAd();
    }

}
