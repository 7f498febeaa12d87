/*
 * Screen that shows a saved image and offers ways to share it, reading the image location from the
 * image_uri intent extra. onCreate wires back and home navigation, shows the image with Glide,
 * sets up ads and attaches a click handler to each share button. Each direct share button passes
 * one package name to AppLinks.shareToApp and is hidden when that package is not installed. The
 * generic share button shows a progress view, which onActivityResult hides again. The Audience
 * Network banner made in loadBannerAd is destroyed in onDestroy.
 */
package com.teltator.rangers.megaforce.morpher.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.AppLinks;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.teltator.rangers.megaforce.morpher.R;

public class SharePhoto extends BaseAdActivity {
    ImageView shareImage;
    ImageView backButton;
    ImageView homeButton;
    private String imageUri;
    /**
     * Audience Network banner, set in loadBannerAd and released in onDestroy.
     */
    private AdView adView;

    /**
     * Creates an Audience Network banner of height 50 inside banner_container and loads it. Every
     * callback is logged; onDestroy destroys the banner.
     */
    public void loadBannerAd() {
        adView = new AdView(this, "", AdSize.BANNER_HEIGHT_50);

        // Requires banner_container in the share_photo layout; without it findViewById returns
        // null and addView throws.
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);

        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Logger.logMessage(logTag, "Error: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                Logger.logMessage(logTag, "Ad loaded!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Logger.logMessage(logTag, "Ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Logger.logMessage(logTag, "Impression logged!");
            }
        });

        // Request an ad
        
        adView.loadAd();
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where onCreate ended before loadBannerAd ran. The banner
        // is destroyed before the superclass tears the activity down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /** Hides the progress view that share_other turns on, whatever the request code. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        toggleProgressView(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_photo);

        // Without image_uri the activity finishes, but finish() does not stop onCreate, so the
        // setup below still runs with imageUri null.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("image_uri")) {
            imageUri = getIntent().getExtras().getString("image_uri");
        } else {
            finish();
        }
        backButton = findViewById(R.id.imgBack);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        homeButton = findViewById(R.id.imgHome);
        homeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SharePhoto.this, SplashActivity.class);
                // CLEAR_TASK together with NEW_TASK removes every activity in the task before the
                // splash screen starts, so pressing back cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        shareImage = findViewById(R.id.img_share);
        // Glide resolves the stored string and loads the image into the preview in the background.
        Glide.with(getActivityContext()).load(imageUri).into(shareImage);

        // Banner Ad
        if(AppUtils.isNetworkAvailable(getActivityContext())) {
            // The ad container and interstitial are set up only when a network is reachable, while
            // the banner below is requested either way.
            setupAdContainer(R.id.adLayout);
            maybeShowInterstitial();
        }
        loadBannerAd();

        ImageView share_facebook = findViewById(R.id.share_facebook);
        share_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each direct share call is wrapped so that a failure is only logged. The last
                    // argument picks the receiving app by its package name.
                    AppLinks.shareToApp(getActivityContext(), imageUri, getString(R.string.app_name), "com.facebook.katana");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

        ImageView share_whatup = findViewById(R.id.share_whatup);
        share_whatup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AppLinks.shareToApp(getActivityContext(), imageUri, getString(R.string.app_name), "com.whatsapp");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

        ImageView share_instagram = findViewById(R.id.share_instagram);
        share_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AppLinks.shareToApp(getActivityContext(), imageUri, getString(R.string.app_name), "com.instagram.android");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

        ImageView share_gplus = findViewById(R.id.share_gplus);
        share_gplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AppLinks.shareToApp(getActivityContext(), imageUri, getString(R.string.app_name), "com.google.android.apps.plus");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

        ImageView share_twitter = findViewById(R.id.share_twitter);
        share_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AppLinks.shareToApp(getActivityContext(), imageUri, getString(R.string.app_name), "com.twitter.android");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

        ImageView share_other = findViewById(R.id.share_other);
        share_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress view is shown before handing off to the generic share call;
                // onActivityResult hides it when the user comes back.
                toggleProgressView(true);
                AppLinks.shareToAny(getActivityContext(), imageUri, getString(R.string.app_name));
            }
        });

        // A direct share button appears only when its target package is installed. GONE also
        // removes the button's space, so the remaining buttons close up.
        if (AppUtils.isAppInstalled(getActivityContext(), "com.facebook.katana")) {
            share_facebook.setVisibility(View.VISIBLE);
        } else {
            share_facebook.setVisibility(View.GONE);
        }

        if (AppUtils.isAppInstalled(getActivityContext(), "com.whatsapp")) {
            share_whatup.setVisibility(View.VISIBLE);
        } else {
            share_whatup.setVisibility(View.GONE);
        }

        if (AppUtils.isAppInstalled(getActivityContext(), "com.instagram.android")) {
            share_instagram.setVisibility(View.VISIBLE);
        } else {
            share_instagram.setVisibility(View.GONE);
        }

        if (AppUtils.isAppInstalled(getActivityContext(), "com.google.android.apps.plus")) {
            share_gplus.setVisibility(View.VISIBLE);
        } else {
            share_gplus.setVisibility(View.GONE);
        }

        if (AppUtils.isAppInstalled(getActivityContext(), "com.twitter.android")) {
            share_twitter.setVisibility(View.VISIBLE);
        } else {
            share_twitter.setVisibility(View.GONE);
        }

    }
}
