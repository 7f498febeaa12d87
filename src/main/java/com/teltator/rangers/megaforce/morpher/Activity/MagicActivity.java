/*
 * An Android screen for editing one photo, taking the image path from the intent that starts it.
 * It lets the user crop the photo, replace it from the gallery, and add sticker and text bitmaps
 * as movable StickerViews on an overlay layout. It can also apply colour-lookup filters through
 * GPUImage, tune brightness, contrast, saturation, exposure, hue and temperature with view colour
 * filters, and paint with a brush overlay. A single click listener routes every button, and the
 * child screens report back through onActivityResult by request code. originalBitmap is the base
 * for every filter, and hasUnsavedChanges decides whether leaving asks to save first.
 */
package com.teltator.rangers.megaforce.morpher.Activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltator.rangers.megaforce.morpher.R;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.Brusheffect.OverlayBrushView;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.Brusheffect.BrushEffectManager;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.FilePathUtils;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.Constants;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.view.StickerView;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.touch.ImageTouchListener;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.touch.BrushTouchCallback;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.color.ColorMatrixUtils;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.dialog.FrameStore;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.model.UpdateResponse;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.colorSeekBar.ColorSeekBar;
import com.teltator.rangers.megaforce.morpher.adapter.BrushAdapter;
import com.teltator.rangers.megaforce.morpher.adapter.EffectAdapter;
import com.teltator.rangers.megaforce.morpher.options.FlagOption;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

/**
 * Methods such as toggleProgressView, hideAdView, startActivityWithAd, showInterstitialAd and the
 * permission helpers are called here without a local definition, so they come from BaseAdActivity.
 */
public class MagicActivity extends BaseAdActivity {

	/**
	 * mainFrame is the view that SaveImageTask renders into the saved image, while canvasLayout
	 * only holds the sticker views.
	 */
	RelativeLayout mainFrame;
	RelativeLayout canvasLayout;// overlay stickers

	ImageView backgroundImage;
	ImageLoader imageLoader;
	/**
	 * currentBitmap is the filtered result, or the original when filter 0 is chosen;
	 * setBackgroundBitmap and FilterApplyTask write it.
	 */
	private Bitmap currentBitmap;
	/**
	 * Only setBackgroundBitmap writes originalBitmap, and FilterApplyTask always filters from it,
	 * so filters replace each other instead of stacking.
	 */
	private Bitmap originalBitmap;
	/**
	 * Both GPU objects are created once in onCreate and reused by each FilterApplyTask, which
	 * resets the lookup bitmap and input image on every run.
	 */
	private GPUImageLookupFilter lookupFilter;
	private GPUImage gpuImage;
	private String tag = getClass().getSimpleName();

	LinearLayout bottomMenu;

	private String imagePath;
	private LinearLayout adjustLayout, brushLayout , effectsHorizontal;

	private RecyclerView effectsRecycler;

	HorizontalScrollView adjustScrollView;
	LinearLayout brightnessLayout, contrastLayout, saturationLayout, exposureLayout, hueLayout, tempLayout, adjustSeekbarLayout, colorViewLayout;
	View brightnessIndicator, contrastIndicator, saturationIndicator, exposureIndicator, hueIndicator, tempIndicator;
	ImageView saveEffectButton, cancelButton;
	SeekBar adjustSeekBar;
	ColorSeekBar tempSeekBar;
	/**
	 * Shared by the update receiver, the no-service notice and the missing-picture messages.
	 */
	private FrameStore noticeDialog = new FrameStore();

	/**
	 * true means backgroundImage has no touch listener; lockButton flips it and attaches or
	 * removes the brush touch callback.
	 */
	boolean locked = true;
	/**
	 * Guards loadFilterEffects so the 21 filter items and their adapter are built once per
	 * activity instance.
	 */
	private boolean effectsLoaded = false;
	/**
	 * Every click first shows an interstitial and rotates the ad, even when the storage check
	 * below then stops the action. If permission is missing the request is made and nothing else
	 * runs, so the user has to click again after granting it.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showInterstitialAd();
			rotateAd();
			boolean warningShown = false;

			if (!hasStoragePermissions()) {
				warningShown = true;
				requestStoragePermissions(Constants.STORAGE_PERMISSION_REQUEST_CODE);
			}
			
			if (warningShown == false) {

				// Takes the current sticker out of edit mode before any action, including the save
				// branch that renders mainFrame.
				clearStickerEdit();

				// Crop hides the adjust and brush panels, and cropCurrentImage then opens
				// CropActivity under request 393 if the current file still exists.
				if (v == cropButton) {
					adjustLayout.setVisibility(View.GONE);
					brushLayout.setVisibility(View.GONE);
					try {
						if (effectsHorizontal.getVisibility() == View.VISIBLE) {
							hideView(effectsHorizontal);
						}
						cropCurrentImage();
					} catch (Exception e){
						Logger.logException(e);
					}
				}
				else if (v == addPhotoButton) {
					try {
						if (effectsHorizontal.getVisibility() == View.VISIBLE) {
							hideView(effectsHorizontal);
						}
						pickImage();
					} catch (Exception e){
						Logger.logException(e);
					}
				}
				else if (v == emojiButton) {
					adjustLayout.setVisibility(View.GONE);
					brushLayout.setVisibility(View.GONE);

					try {
						if (effectsHorizontal.getVisibility() == View.VISIBLE) {
							hideView(effectsHorizontal);
						}

						// The banner is hidden before leaving, and each onActivityResult branch
						// sets the ad container up again when ads are on.
						hideAdView(false);
						Intent intent = new Intent(getActivityContext(), StickerActivity.class);
						// Both launch paths use the same request code, so onActivityResult handles
						// the result the same way whichever path was taken.
						if (AppUtils.shouldShowAds(getActivityContext())) {
							startActivityWithAd(getActivityContext(), intent, 333);
						} else {
							startActivityForResult(intent, 333);
						}

					} catch (Exception e) {
						Logger.logException(e);
					}
				}
				else if (v == textButton) {
					adjustLayout.setVisibility(View.GONE);
					brushLayout.setVisibility(View.GONE);

					try {
						if (effectsHorizontal.getVisibility() == View.VISIBLE) {
							hideView(effectsHorizontal);
						}

						hideAdView(false);
						Intent intent = new Intent(getActivityContext(), TextActivity.class);

						if (AppUtils.shouldShowAds(getActivityContext())) {
							startActivityWithAd(getActivityContext(), intent, 444);
						} else {
							startActivityForResult(intent, 444);
						}
					} catch (Exception e){
						Logger.logException(e);
					}
				}
				else if (v == effectButton) {
					adjustLayout.setVisibility(View.GONE);
					brushLayout.setVisibility(View.GONE);

					try {
						// The flag is set as soon as the async load starts, not when it finishes,
						// so a second quick click does not start another load; if starting throws,
						// the flag stays false and the next click retries.
						if (effectsLoaded == false) {
							loadFilterEffects();
							effectsLoaded = true;
						}
					} catch (Exception e){
						Logger.logException(e);
					}


					// hideView and showView change visibility only when their 100 ms fade ends, so
					// this check sees the state left by the last finished animation.
					try {
						if (effectsHorizontal.getVisibility() == View.VISIBLE) {
							hideView(effectsHorizontal);
						} else {
							showView(effectsHorizontal);
						}
					} catch (Exception e){
						Logger.logException(e);
					}
				}
				else if (v == emojiRemoveButton) {
					try {
						if (effectsHorizontal.getVisibility() == View.VISIBLE) {
							hideView(effectsHorizontal);
						}

						canvasLayout.removeAllViews();
						addedStickers.clear();

						if (originalBitmap != null) {
							setBackgroundBitmap(originalBitmap);
						}
						else {
							loadImage(imagePath, false);
						}
					} catch (Exception e){
						Logger.logException(e);
					}

				}
				else if (v == saveButton) {
					brushLayout.setVisibility(View.GONE);

					try {
						if (effectsHorizontal.getVisibility() == View.VISIBLE) {
							hideView(effectsHorizontal);
						}

						SaveImageTask saveFilesTask = new SaveImageTask(true, false);
						saveFilesTask.execute(mainFrame);
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
				else if (v == lockButton) {
					if (locked) {
						locked = false;
						lockButton.setImageResource(R.drawable.btn_unlock);
						backgroundImage.setOnTouchListener(new ImageTouchListener(brushTouchListener));
					} else {
						locked = true;
						lockButton.setImageResource(R.drawable.btn_lock);
						backgroundImage.setOnTouchListener(null);
					}
				}
				else if (v == adjustButton) {
					toggleAdjustMenu();
				}
				else if (v == magicBrushButton) {
					clearStickerEdit();
					hideView(effectsHorizontal);

					adjustLayout.setVisibility(View.GONE);
					brushLayout.setVisibility(View.VISIBLE);
					bottomMenu.setVisibility(View.GONE);

					try {
						if (brushesLoaded == false) {
							loadBrushThumbs();
							brushesLoaded = true;
						}
					} catch (Exception e){
						Logger.logException(e);
					}
				}
				else if (v == brushDeleteLayout) {
					brushOverlay.clearBrush();
				}

				else if (v == brushUndoLayout) {
					brushOverlay.undo();
				}

				else if (v == brushDoneLayout) {
					// drawingDisabled is reached through the class, so it is a static field and
					// affects every OverlayBrushView, not just this one.
					OverlayBrushView.drawingDisabled = true;
					brushLayout.setVisibility(View.GONE);
					bottomMenu.setVisibility(View.VISIBLE);
				}

				else if (v == brightnessLayout) {
					hideAdjustIndicators();
					brightnessIndicator.setVisibility(View.VISIBLE);
					adjustScrollView.requestChildFocus(brightnessLayout, brightnessLayout);
					syncSeekBarToIndicator();
					tempSeekBar.setVisibility(View.GONE);
					adjustSeekBar.setVisibility(View.VISIBLE);

					if(adjustSeekbarLayout.getVisibility() != View.VISIBLE) {
						makeVisible(adjustSeekbarLayout);
					}
				}

				else if (v == contrastLayout) {
					hideAdjustIndicators();
					contrastIndicator.setVisibility(View.VISIBLE);
					adjustScrollView.requestChildFocus(contrastIndicator, contrastIndicator);
					syncSeekBarToIndicator();
					tempSeekBar.setVisibility(View.GONE);
					adjustSeekBar.setVisibility(View.VISIBLE);

					if(adjustSeekbarLayout.getVisibility() != View.VISIBLE) {
						makeVisible(adjustSeekbarLayout);
					}
				}

				else if (v == saturationLayout) {
					hideAdjustIndicators();
					saturationIndicator.setVisibility(View.VISIBLE);
					adjustScrollView.requestChildFocus(saturationIndicator, saturationIndicator);
					syncSeekBarToIndicator();
					tempSeekBar.setVisibility(View.GONE);
					adjustSeekBar.setVisibility(View.VISIBLE);

					if(adjustSeekbarLayout.getVisibility() != View.VISIBLE) {
						makeVisible(adjustSeekbarLayout);
					}
				}

				else if (v == exposureLayout) {
					hideAdjustIndicators();
					exposureIndicator.setVisibility(View.VISIBLE);
					adjustScrollView.requestChildFocus(exposureIndicator, exposureIndicator);
					syncSeekBarToIndicator();
					tempSeekBar.setVisibility(View.GONE);
					adjustSeekBar.setVisibility(View.VISIBLE);

					if(adjustSeekbarLayout.getVisibility() != View.VISIBLE) {
						makeVisible(adjustSeekbarLayout);
					}
				}

				else if (v == hueLayout) {
					hideAdjustIndicators();
					hueIndicator.setVisibility(View.VISIBLE);
					adjustScrollView.requestChildFocus(hueIndicator, hueIndicator);
					syncSeekBarToIndicator();
					tempSeekBar.setVisibility(View.GONE);
					adjustSeekBar.setVisibility(View.VISIBLE);

					if(adjustSeekbarLayout.getVisibility() != View.VISIBLE) {
						makeVisible(adjustSeekbarLayout);
					}
				}

				else if (v == tempLayout) {
					hideAdjustIndicators();

					tempIndicator.setVisibility(View.VISIBLE);
					adjustScrollView.requestChildFocus(tempIndicator, tempIndicator);
					syncSeekBarToIndicator();
					tempSeekBar.setVisibility(View.VISIBLE);
					adjustSeekBar.setVisibility(View.GONE);

					if(adjustSeekbarLayout.getVisibility() != View.VISIBLE) {
						makeVisible(adjustSeekbarLayout);
					}
				}

				else if (v == cancelButton) {
					backgroundImage.setColorFilter(Color.TRANSPARENT);
					makeGone(adjustSeekbarLayout);

					if(brightnessIndicator.getVisibility() == View.VISIBLE){
						backgroundImage.setColorFilter(null);
						adjustSeekBar.setProgress(100);
					}
					else if(contrastIndicator.getVisibility() == View.VISIBLE){
						backgroundImage.setColorFilter(null);
						adjustSeekBar.setProgress(100);
					}
					else if(saturationIndicator.getVisibility() == View.VISIBLE){
						backgroundImage.setColorFilter(null);
						adjustSeekBar.setProgress(100);
					}
					else if(exposureIndicator.getVisibility() == View.VISIBLE){
						backgroundImage.setColorFilter(null);
						adjustSeekBar.setProgress(100);
					}
					else if(hueIndicator.getVisibility() == View.VISIBLE){
						backgroundImage.setColorFilter(null);
						adjustSeekBar.setProgress(100);
					}
					else if(tempIndicator.getVisibility() == View.VISIBLE){
						backgroundImage.setColorFilter(null);
						adjustSeekBar.setProgress(70);
					}
				}

				else if (v == saveEffectButton) {
					if (colorViewLayout.getVisibility() == View.VISIBLE) {
						if(brightnessIndicator.getVisibility() == View.VISIBLE){
							Bitmap finalBitmap = AppUtils.getBitmapFromView(backgroundImage);
							backgroundImage.setColorFilter(null);
							backgroundImage.setImageBitmap(finalBitmap);
							makeGone(adjustSeekbarLayout);
						}
						else if(contrastIndicator.getVisibility() == View.VISIBLE){
							Bitmap finalBitmap = AppUtils.getBitmapFromView(backgroundImage);
							backgroundImage.setColorFilter(null);
							backgroundImage.setImageBitmap(finalBitmap);
							makeGone(adjustSeekbarLayout);
						}
						else if(saturationIndicator.getVisibility() == View.VISIBLE){
							Bitmap finalBitmap = AppUtils.getBitmapFromView(backgroundImage);
							backgroundImage.setColorFilter(null);
							backgroundImage.setImageBitmap(finalBitmap);
							makeGone(adjustSeekbarLayout);
						}
						else if(exposureIndicator.getVisibility() == View.VISIBLE){
							Bitmap finalBitmap = AppUtils.getBitmapFromView(backgroundImage);
							backgroundImage.setColorFilter(null);
							backgroundImage.setImageBitmap(finalBitmap);
							makeGone(adjustSeekbarLayout);
						}
						else if(hueIndicator.getVisibility() == View.VISIBLE){
							Bitmap finalBitmap = AppUtils.getBitmapFromView(backgroundImage);
							backgroundImage.setColorFilter(null);
							backgroundImage.setImageBitmap(finalBitmap);
							makeGone(adjustSeekbarLayout);
						}
						else if(tempIndicator.getVisibility() == View.VISIBLE){
							Bitmap finalBitmap = AppUtils.getBitmapFromView(backgroundImage);
							backgroundImage.setColorFilter(null);
							backgroundImage.setImageBitmap(finalBitmap);
							makeGone(adjustSeekbarLayout);
						}
					}
				}

				else if (v == backButton) {
					if (hasUnsavedChanges == true) {
						clearStickerEdit();
						showSaveDialog();
					} else {
						finish();
					}
				}
			}
		}
	};

	ImageView cropButton;
	ImageView addPhotoButton;
	ImageView emojiButton;
	ImageView textButton;
	ImageView effectButton;

	ImageView emojiRemoveButton;
	ImageView saveButton;
	ImageView lockButton;
	ImageView adjustButton;
	ImageView magicBrushButton;

	ImageView brightnessButton;
	ImageView contrastButton;
	ImageView saturationButton;
	ImageView exposureButton;
	ImageView hueButton;
	ImageView tempButton;

	ImageView backButton;

	/**
	 * Finds the views, wires the listeners and prepares the two horizontal recyclers, whose
	 * adapters are only set later by the lazy loaders. It ends by loading the starting image, so
	 * imageLoader and imagePath must already be set when it runs.
	 */
	private void bindViews() {

		mainFrame = findViewById(R.id.layout_main_frame);
		backgroundImage = findViewById(R.id.img_main_background);
		canvasLayout = findViewById(R.id.canvasView);
		bottomMenu = findViewById(R.id.bottom_menu);
		cropButton = findViewById(R.id.img_crop);
		cropButton.setOnClickListener(clickListener);
		addPhotoButton = findViewById(R.id.img_add_photo);
		addPhotoButton.setOnClickListener(clickListener);
		emojiButton = findViewById(R.id.img_emoji);
		emojiButton.setOnClickListener(clickListener);
		textButton = findViewById(R.id.img_textplus);
		textButton.setOnClickListener(clickListener);
		effectButton = findViewById(R.id.img_effect);
		effectButton.setOnClickListener(clickListener);
		emojiRemoveButton = findViewById(R.id.img_emojiremove);
		emojiRemoveButton.setOnClickListener(clickListener);
		saveButton = findViewById(R.id.img_save);
		saveButton.setOnClickListener(clickListener);
		lockButton = findViewById(R.id.img_lock);
		lockButton.setOnClickListener(clickListener);
		adjustButton = findViewById(R.id.img_adj);
		adjustButton.setOnClickListener(clickListener);
		magicBrushButton = findViewById(R.id.img_magic_brush);
		magicBrushButton.setOnClickListener(clickListener);

		adjustScrollView = findViewById(R.id.horizontal_scroll_view);
		// These six icons get no listener of their own; clicks go to their enclosing ll_ layouts,
		// which the click listener compares against.
		brightnessButton = findViewById(R.id.img_brightness);
		contrastButton = findViewById(R.id.img_contrast);
		saturationButton = findViewById(R.id.img_saturation);
		exposureButton = findViewById(R.id.img_exposure);
		hueButton = findViewById(R.id.img_hue);
		tempButton = findViewById(R.id.img_temp);
		cancelButton = findViewById(R.id.img_cancel);
		cancelButton.setOnClickListener(clickListener);
		saveEffectButton = findViewById(R.id.img_saveEffect);
		saveEffectButton.setOnClickListener(clickListener);

		backButton = findViewById(R.id.img_back);
		backButton.setOnClickListener(clickListener);

		adjustSeekBar = findViewById(R.id.seekbar_adjust);
		tempSeekBar = findViewById(R.id.seekbar_adjustTemp);
		adjustSeekBar.setOnSeekBarChangeListener(seekBarListener);
		tempSeekBar.setOnColorChangeListener(colorChangeListener);

		brightnessLayout = findViewById(R.id.ll_img_brightness);
		contrastLayout = findViewById(R.id.ll_img_contrast);
		saturationLayout = findViewById(R.id.ll_img_saturation);
		exposureLayout = findViewById(R.id.ll_img_exposure);
		hueLayout = findViewById(R.id.ll_img_hue);
		tempLayout = findViewById(R.id.ll_img_temp);
		brightnessLayout.setOnClickListener(clickListener);
		contrastLayout.setOnClickListener(clickListener);
		saturationLayout.setOnClickListener(clickListener);
		exposureLayout.setOnClickListener(clickListener);
		hueLayout.setOnClickListener(clickListener);
		tempLayout.setOnClickListener(clickListener);
		brightnessIndicator = findViewById(R.id.indicator_brightness);
		contrastIndicator = findViewById(R.id.indicator_contrast);
		saturationIndicator = findViewById(R.id.indicator_saturation);
		exposureIndicator = findViewById(R.id.indicator_exposure);
		hueIndicator = findViewById(R.id.indicator_hue);
		tempIndicator = findViewById(R.id.indicator_temp);
		adjustSeekbarLayout = findViewById(R.id.ll_adjustSeekbar);
		colorViewLayout = findViewById(R.id.bottom_view_color);

		adjustLayout = findViewById(R.id.ll_adj);
		brushLayout = findViewById(R.id.ll_bursh);

		// Brush Effects
		brushEffectManager = BrushEffectManager.getInstance(getActivityContext());
		brushOverlay = findViewById(R.id.brushoverlay);
		brushDeleteLayout = findViewById(R.id.layMagicBrushDelete);
		brushDeleteLayout.setOnClickListener(clickListener);
		brushUndoLayout = findViewById(R.id.layMagicBrushUndo);
		brushUndoLayout.setOnClickListener(clickListener);
		brushDoneLayout = findViewById(R.id.layMagicBrushDone);
		brushDoneLayout.setOnClickListener(clickListener);
		brushEffectsHorizontal = findViewById(R.id.brush_effects_hor);

		brushEffectsRecycler = findViewById(R.id.brush_effects_layout);
		LinearLayoutManager brushLayoutManager = new LinearLayoutManager(this);
		brushLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		brushEffectsRecycler.setLayoutManager(brushLayoutManager);
		brushEffectsRecycler.setItemAnimator(new DefaultItemAnimator());

		// Filter Effects Init
		effectsHorizontal = findViewById(R.id.effects_hor);
		adjustLayout = findViewById(R.id.ll_adj);

		effectsRecycler = findViewById(R.id.effects_layout);
		LinearLayoutManager effectsLayoutManager = new LinearLayoutManager(this);
		effectsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		effectsRecycler.setLayoutManager(effectsLayoutManager);
		effectsRecycler.setItemAnimator(new DefaultItemAnimator());

		// Loads with resizing, so the first image is scaled to the width available to
		// backgroundImage.
		loadImage(imagePath, true);
	}

	private boolean brushesLoaded = false;
	/**
	 * Filled by loadBrushThumbs and handed to BrushAdapter, which loads the entries through the
	 * imageLoader it is given.
	 */
	private ArrayList <String> brushThumbPaths = new ArrayList<String>();

	/**
	 * The ten paths are listed off the UI thread, and the adapter is built on the UI thread in
	 * onPostExecute. The list is cleared first, so running this again does not add duplicates.
	 */
	private void loadBrushThumbs() {
		new AsyncTask <Void, Void, Void> () {

			protected void onPreExecute () {
				super.onPreExecute();
				toggleProgressView(true);
			}

			protected Void doInBackground (Void... none) {
				try {
					brushThumbPaths.clear();
					brushThumbPaths.add("assets://brushthumb/b1.png");
					brushThumbPaths.add("assets://brushthumb/b2.png");
					brushThumbPaths.add("assets://brushthumb/b3.png");
					brushThumbPaths.add("assets://brushthumb/b4.png");
					brushThumbPaths.add("assets://brushthumb/b5.png");
					brushThumbPaths.add("assets://brushthumb/b6.png");
					brushThumbPaths.add("assets://brushthumb/b7.png");
					brushThumbPaths.add("assets://brushthumb/b8.png");
					brushThumbPaths.add("assets://brushthumb/b9.png");
					brushThumbPaths.add("assets://brushthumb/b10.png");
				} catch (Exception e) {
					try {
						Logger.logException(e);
					} catch (Exception e1) {
						Logger.logException(e1);
					}
				}
				return null;
			}

			protected void onPostExecute(Void v) {
				super.onPostExecute(v);

				final BrushAdapter brushAdapter = new BrushAdapter(MagicActivity.this, brushThumbPaths, imageLoader);
				brushEffectsRecycler.setAdapter(brushAdapter);

				brushAdapter.setOnItemClickListener(new BrushAdapter.OnItemClickListener() {
					public void onItemClick(View view, final int position) {
						// After a 500 ms delay, the adapter position is passed straight to
						// getBrush, so thumbnail order has to match the manager's brush order;
						// only then is drawing turned on.
						final Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								brushOverlay.setBrushResFoundMap(brushEffectManager.getBrush(position));
								OverlayBrushView.drawingDisabled = false;
								}
						}, 500);
					}
				});
				toggleProgressView(false);
			}
		}.execute((Void[]) null);
	}

	private BrushEffectManager brushEffectManager;
	private OverlayBrushView brushOverlay;
	private LinearLayout brushDeleteLayout;
	private LinearLayout brushUndoLayout;
	private LinearLayout brushDoneLayout;

	private LinearLayout brushEffectsHorizontal;
	private RecyclerView brushEffectsRecycler;

	/**
	 * The brush panel is hidden at once, while the effects panel fades out and the adjust panel is
	 * faded in or out depending on its current state.
	 */
	private void toggleAdjustMenu() {
		brushLayout.setVisibility(View.GONE);
		hideView(effectsHorizontal);
		if (adjustLayout.getVisibility() == View.VISIBLE) {
			hideView(adjustLayout);
		} else {
			showView(adjustLayout);
		}
	}

	UpdateReceiver updateReceiver;
	/**
	 * Registered in onCreate and removed in onDestroy. Because it goes through
	 * LocalBroadcastManager, it only hears broadcasts sent within this app process, under the
	 * package name plus ".UPDATE_ACTION".
	 */
	private void registerUpdateReceiver() {
		try {
			updateReceiver = new UpdateReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(getActivityContext().getPackageName() + ".UPDATE_ACTION");
			LocalBroadcastManager.getInstance(getActivityContext()).registerReceiver(updateReceiver,
					intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unregisterUpdateReceiver() {
		try {
			if (updateReceiver != null) {
				LocalBroadcastManager.getInstance(getActivityContext()).unregisterReceiver(updateReceiver);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Reads a JSON UpdateResponse from the package's ".SPLASH_DATA" extra. Status 1 or 2 turns
	 * service mode on, stores the ads flag from adsStatus and may offer an update; status 3 stores
	 * no-service mode and shows its dialog. Any other status, or a missing or empty extra, changes
	 * nothing.
	 */
	private class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.logMessage(tag,
					"UpdateAppData UPDATE_ACTION Call:" + intent.getAction());
			if (intent.getAction()
					.equals(getActivityContext().getPackageName() + ".UPDATE_ACTION")) {
				Logger.logMessage(tag, "UpdateAppData UPDATE_ACTION Call:");
				Bundle extra = intent.getExtras();
				if (extra != null
						&& extra.containsKey(getActivityContext()
						.getPackageName()
						+ ".SPLASH_DATA")) {
					String data = extra
							.getString(getActivityContext().getPackageName() + ".SPLASH_DATA");
					if (data != null && data.length() > 0) {

						Logger.logMessage(tag, "UpdateAppData response:" + data);
						// The anonymous TypeToken subclass keeps the generic type so Gson knows
						// the target class.
						Type type = new com.google.gson.reflect.TypeToken<UpdateResponse>() {
						}.getType();
						com.google.gson.Gson gson = new com.google.gson.Gson();
						UpdateResponse updateResponse = gson.fromJson(
								data, type);

						if (updateResponse != null
								&& (updateResponse.status == 1 || updateResponse.status == 2)) {
							AppUtils.saveBooleanPreference(getActivityContext(),
									Constants.PREF_MODE_NO_SERVICE, false);
							if (updateResponse.adsStatus == 1) {
								AppUtils.saveBooleanPreference(getActivityContext(),
										Constants.PREF_ENABLE_ADS, true);

								clearAds();
							} else {
								AppUtils.saveBooleanPreference(getActivityContext(),
										Constants.PREF_ENABLE_ADS, false);
							}
							if (updateResponse.update != null) {
								// An update dialog appears only for update types 1 or 2 when the
								// offered versionCode is above the installed one. For example,
								// offered 12 against installed 10 shows it, while 10 against 10
								// does not.
								if (updateResponse.update.updateType == 1 || updateResponse.update.updateType == 2) {
									if (updateResponse.update.versionCode > AppUtils
											.getVersionCode(getActivityContext())) {
										noticeDialog.showUpdateDialog(getActivityContext(),
												updateResponse.update.updateType, updateResponse.update.message);
									}
								}
							}
						} else if (updateResponse != null && updateResponse.status == 3) {
							AppUtils.saveBooleanPreference(getActivityContext(),
									Constants.PREF_MODE_NO_SERVICE, true);
							noticeDialog.showServiceDialog(getActivityContext(),
									getString(R.string.no_service_available),
									false, true);
						}
					}
				}
			}
		}
	}

	/**
	 * Dismisses the dialog if it is showing, then cancels it and drops the reference, so
	 * showSaveDialog never leaves an older dialog behind.
	 */
	private void dismissSaveDialog() {
		try {
			if (alertDialog != null) {
				if (alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				alertDialog.cancel();
				alertDialog = null;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	private android.support.v7.app.AlertDialog alertDialog;
	/**
	 * Position 0 stands for the unfiltered photo; position i above 0 uses the drawable named
	 * "lookup" plus (i - 1), so position 3 uses "lookup2".
	 */
	private ArrayList<FlagOption> filterItems = new ArrayList<FlagOption>();

	/**
	 * Builds 21 entries, filter_0 to filter_20, all unselected, after clearing the list so
	 * repeated calls do not grow it.
	 */
	private void loadFilterItems() {
		filterItems.clear();
		for (int i = 0; i < 21; i++) {
			filterItems.add(new FlagOption("filter_" + i, false));
		}
	}

	/**
	 * The items are filled in the background, and then, on the UI thread, item 0 is marked
	 * selected and the adapter is attached. A tap keeps exactly one item selected by clearing
	 * every flag before setting the tapped one. It then marks the image as changed and starts a
	 * FilterApplyTask for that position.
	 */
	private void loadFilterEffects() {

		new AsyncTask <Void, Void, Void> () {

			protected void onPreExecute () {
				super.onPreExecute();
				toggleProgressView(true);
			}

			protected Void doInBackground (Void... none) {
				try {
					loadFilterItems();
				} catch (Exception e) {
					Logger.logException(e);
				}

				return null;
			}

			protected void onPostExecute(Void v) {
				super.onPostExecute(v);

				if (filterItems.size() > 0) {
					filterItems.get(0).enabled = true;
				}

				EffectAdapter effectAdapter = new EffectAdapter(MagicActivity.this, filterItems);
				effectsRecycler.setAdapter(effectAdapter);

				effectAdapter.setOnItemClickListener(new EffectAdapter.OnItemClickListener() {
					public void onItemClick(View view, final int position) {
						for (int i = 0; i < filterItems.size(); i++) {
							filterItems.get(i).enabled = false;
						}
						filterItems.get(position).enabled = true;
						effectsRecycler.getAdapter().notifyDataSetChanged();
						hasUnsavedChanges = true;
						new FilterApplyTask(position).execute();
					}
				});

				toggleProgressView(false);
			}
		}.execute((Void[]) null);
	}

	private void makeVisible(View v) {
		v.setVisibility(View.VISIBLE);
	}

	/**
	 * Only fetches the library singleton; loadImage and BrushAdapter rely on this field being set
	 * before bindViews runs.
	 */
	private void initImageLoader() {
		try {
			this.imageLoader = ImageLoader.getInstance();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	private StickerView currentSticker = null;

	/**
	 * Keeps at most one sticker in edit mode by switching the previous one off before the new one
	 * is switched on.
	 */
	private void setCurrentSticker(StickerView sticker) {
		try {
			if (currentSticker != null) {
				currentSticker.setInEdit(false);
			}

			currentSticker = sticker;
			currentSticker.setInEdit(true);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	private void loadImage(final String file_path, final boolean resize) {
		Logger.logMessage(tag, "file_path:" + file_path);
		com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache("file://" + file_path, imageLoader.getMemoryCache());
		com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache("file://" + file_path, imageLoader.getDiskCache());
		imageLoader.loadImage("file://" + file_path,
				new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						Logger.logMessage(tag, "onLoadingStarted");
						toggleProgressView(true);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap bp) {
						Logger.logMessage(tag, "Image Loaded");
						toggleProgressView(false);
						if (resize) {
							float factor = computeScale(bp);
							bp = scaleBitmap(bp, factor);
							setBackgroundBitmap(bp);
						} else {
							setBackgroundBitmap(bp);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
						Logger.logMessage(tag, "onLoadingFailed");
						toggleProgressView(false);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						Logger.logMessage(tag, "onLoadingCancelled");
						toggleProgressView(false);
					}
				});
	}

	/**
	 * Gives the factor that fits the bitmap's width to the screen width minus backgroundImage's
	 * left and right margins. For example, a 1080 px screen with 20 px margins and a 2080 px
	 * bitmap gives 1040 / 2080 = 0.5; bitmaps narrower than the space give a factor above 1. The
	 * cast requires backgroundImage's layout params to be RelativeLayout.LayoutParams.
	 */
	private float computeScale(Bitmap bitmap) {
		Display display = this.getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		RelativeLayout.LayoutParams backgroundParams = (RelativeLayout.LayoutParams) backgroundImage
				.getLayoutParams();
		int dispWidth = screenWidth - backgroundParams.leftMargin
				- backgroundParams.rightMargin;
		return (float) dispWidth / bitmap.getWidth();
	}

	private void makeGone(View v) {
		v.setVisibility(View.GONE);
	}

	/**
	 * The path travels in the "image-path" extra, and the cropped file comes back as "cropp_path"
	 * under request 393.
	 */
	private void startCrop(String path) {
		hideAdView(false);
		Intent intent = new Intent(this, CropActivity.class);
		intent.putExtra("image-path", path);

		if (AppUtils.shouldShowAds(getActivityContext())) {
			startActivityWithAd(getActivityContext(), intent, 393);
		} else {
			startActivityForResult(intent, 393);
		}
	}

	/**
	 * Set by background changes, stickers, filter taps and brush touches, and cleared only after a
	 * successful save; back and backButton read it to decide whether to ask about saving.
	 */
	boolean hasUnsavedChanges = false;

	/**
	 * A null bitmap is ignored. Otherwise both bitmaps are reset to the new one so later filters
	 * start from it, and the image counts as changed, including the first load done by bindViews.
	 */
	private void setBackgroundBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			hasUnsavedChanges = true;
			originalBitmap = bitmap;
			currentBitmap = originalBitmap;
			backgroundImage.setImageBitmap(originalBitmap);
		}
	}

	/**
	 * The int casts truncate: 1000 x 750 at factor 0.5 gives 500 x 375. A factor small enough to
	 * give a width or height of 0 makes Bitmap.createScaledBitmap throw IllegalArgumentException.
	 */
	public Bitmap scaleBitmap(Bitmap photo, float factor) {
		int width = (int) (photo.getWidth() * factor);
		int height = (int) (photo.getHeight() * factor);
		return Bitmap.createScaledBitmap(photo, width, height, true);
	}

	/**
	 * A null bitmap is ignored. Otherwise the sticker fills canvasLayout and is centred in it,
	 * recorded in addedStickers and made the one in edit mode. Deleting a sticker removes it from
	 * both the list and the layout.
	 */
	public void addStickerFromBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			try {
				hasUnsavedChanges = true;
				final StickerView sticker = new StickerView(this);
				sticker.setBitmap(bitmap);
				sticker.setOperationListener(new StickerView.OperationListener() {
					@Override
					public void onDeleteClick() {
						addedStickers.remove(sticker);
						canvasLayout.removeView(sticker);
					}

					@Override
					public void onEdit(StickerView sticker) {
						// currentSticker is already set by setCurrentSticker when a sticker is
						// added, so it is not null by the time a sticker reports an edit.
						currentSticker.setInEdit(false);
						currentSticker = sticker;
						hasUnsavedChanges = true;
						currentSticker.setInEdit(true);
					}
				});

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				canvasLayout.addView(sticker, params);
				addedStickers.add(sticker);
				setCurrentSticker(sticker);
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	/**
	 * Hands the saved file's path to SharePhoto under "image_uri" and closes this screen, so the
	 * user does not come back here after sharing.
	 */
	public void shareImage(String file_path) {
		 Intent intent = new Intent(getApplicationContext(),
		 SharePhoto.class);
		 intent.putExtra("image_uri", file_path);
		 startActivity(intent);
		 finish();
	}

	/**
	 * This function hides view
	 */
	public void hideView(final View view) {
		// On API 16 and later the view fades to alpha 0 over 100 ms and becomes INVISIBLE only
		// when the fade ends, so checks made right after the call still see VISIBLE. INVISIBLE
		// keeps the view's layout space, and the alpha stays at 0 until showView raises it again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.animate().alpha(0.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(final Animator animation) {
					super.onAnimationEnd(animation);
					view.setVisibility(View.INVISIBLE);
				}
			});
		} else {
			view.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Indicator visibility is the only record of which adjustment is active; the seek bar
	 * listeners, syncSeekBarToIndicator, cancel and save all test it, so exactly one should be
	 * visible while adjusting.
	 */
	public void hideAdjustIndicators() {
		brightnessIndicator.setVisibility(View.INVISIBLE);
		contrastIndicator.setVisibility(View.INVISIBLE);
		exposureIndicator.setVisibility(View.INVISIBLE);
		hueIndicator.setVisibility(View.INVISIBLE);
		saturationIndicator.setVisibility(View.INVISIBLE);
		tempIndicator.setVisibility(View.INVISIBLE);
	}

	/**
	 * The five SeekBar adjustments use a 0 to 200 range with 100 as neutral, since
	 * onProgressChanged subtracts 100; temperature instead resets its colour bar to position 50.
	 * With no indicator visible, nothing is reset.
	 */
	public void syncSeekBarToIndicator() {
		if(brightnessIndicator.getVisibility() == View.VISIBLE){
			adjustSeekBar.setMax(200);
			adjustSeekBar.setProgress(100);
		}
		else if(contrastIndicator.getVisibility() == View.VISIBLE){
			adjustSeekBar.setMax(200);
			adjustSeekBar.setProgress(100);
		}
		else if(saturationIndicator.getVisibility() == View.VISIBLE){
			adjustSeekBar.setMax(200);
			adjustSeekBar.setProgress(100);
		}
		else if(exposureIndicator.getVisibility() == View.VISIBLE){
			adjustSeekBar.setMax(200);
			adjustSeekBar.setProgress(100);
		}
		else if(hueIndicator.getVisibility() == View.VISIBLE){
			adjustSeekBar.setMax(200);
			adjustSeekBar.setProgress(100);
		}
		else if(tempIndicator.getVisibility() == View.VISIBLE){
			tempSeekBar.setColorBarPosition(50);
		}
	}

	public void clearStickerEdit() {
		if (currentSticker != null) {
			currentSticker.setInEdit(false);
		}
	}

	/**
	 * The progress view shown by pickImage and the other launches is hidden first, and the request
	 * code then selects the branch. Each branch rebuilds the ad container when ads are on and does
	 * nothing further unless the result is RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		toggleProgressView(false);
		String selectedImagePath;
		Logger.logMessage(tag, "requestCode: " + requestCode);
		Logger.logMessage(tag, "resultCode : " + resultCode);
		// A text result carries an image file under "text_path"; a missing or empty path, or a
		// file that cannot be decoded, adds no sticker.
		if (requestCode == 444) {

			if (AppUtils.shouldShowAds(getActivityContext())) {
				setupAdContainer(R.id.adLayout);
			}

			if (resultCode == RESULT_OK) {
				if (data != null)
					if (data.getExtras() != null
							&& data.getExtras().containsKey(
									"text_path")) {
						String file_path = data
								.getStringExtra("text_path");
						if (file_path != null && file_path.length() != 0) {
							try {
								Bitmap text_image = BitmapFactory
										.decodeFile(file_path);

								if (text_image != null) {
									Logger.logMessage(tag,
											"decodeFile getHeight is " + text_image.getHeight());
									Logger.logMessage(tag,
											"decodeFile getHeight is " + text_image.getWidth());

									addStickerFromBitmap(text_image);
								}
							} catch (Exception e) {
								Logger.logException(e);
							}
						}
					}
			}
		} else if (requestCode == 292) {

			if(AppUtils.shouldShowAds(getActivityContext())){
				setupAdContainer(R.id.adLayout);
			}

			if (resultCode == RESULT_OK) {
				showInterstitialAd();

				selectedFile = null;
				if (data != null) {
					if (data.getData() != null) {
						Uri tmp_fileUri = data.getData();
						Logger.logMessage(tag, "tmp_fileUri : " + tmp_fileUri.getPath());

						// getPath maps the picked content URI to a file path; a null or empty
						// result leaves selectedFile null and leads to the missing-picture
						// message.
						selectedImagePath = FilePathUtils.getPath(getActivityContext(), tmp_fileUri);
						if (selectedImagePath != null
								&& selectedImagePath.length() != 0) {
							Logger.logMessage(tag, "selectedImagePath : " + selectedImagePath);

							selectedFile = new File(selectedImagePath);

							Logger.logMessage(tag, "fileUri : " + selectedFile.getAbsolutePath());

						}
					}
				}

				// selectedFile is set only by this gallery pick. If the result cannot be resolved,
				// the missing-picture message is shown rather than an earlier pick.
				if (selectedFile != null && selectedFile.exists()) {
					imagePath = selectedFile.getAbsolutePath();
					Logger.logMessage(tag, "file_path::" + imagePath);
					// A picked photo is shown at its decoded size, without the width scaling used
					// for the first image and for crop results, and imagePath now points at it so
					// a later crop uses this file.
					loadImage(imagePath, false);
				} else {
					noticeDialog.showMessage(getActivityContext(),
							getString(R.string.Picture_not_exist_in_memory_card));
				}

			}
		} else if (requestCode == 393) {

			if (AppUtils.shouldShowAds(getActivityContext())) {
				setupAdContainer(R.id.adLayout);
			}

			if (resultCode == RESULT_OK) {
				if (data != null)
					if (data.getExtras() != null
							&& data.getExtras().containsKey("cropp_path")) {
						String file_path = data.getStringExtra("cropp_path");
						if (file_path != null && file_path.length() != 0) {
							// The cropped file is scaled to the display width, and imagePath is
							// updated so the next crop starts from the cropped file.
							loadImage(file_path, true);
							imagePath = file_path;
						}
					}
			}
		} else if (requestCode == 333) {

			if (AppUtils.shouldShowAds(getActivityContext())) {
				setupAdContainer(R.id.adLayout);
			}

			if (resultCode == RESULT_OK) {
				// A sticker result carries its image file under "sticker_path"; if decoding gives
				// null, addStickerFromBitmap ignores it.
				addStickerFromBitmap(BitmapFactory.decodeFile(data.getStringExtra("sticker_path")));
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the effects panel if it is visible. The adjust and brush panels are
		// not checked here, so with those open back goes straight to the save check.
		if (effectsHorizontal.getVisibility() == View.VISIBLE) {
			hideView(effectsHorizontal);
		} else {
			if (hasUnsavedChanges == true) {
				clearStickerEdit();
				showSaveDialog();
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magic);

		if (getIntent() != null
				&& getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey(
						"image_uri")) {
			imagePath = getIntent().getExtras().getString(
					"image_uri");
		} else {
			// finish() only schedules the screen to close; the rest of onCreate below still runs.
			finish();
		}

		// Must come before bindViews, which ends by calling loadImage through imageLoader.
		initImageLoader();

		registerUpdateReceiver();

		// Created before any view can start a FilterApplyTask that uses them.
		lookupFilter = new GPUImageLookupFilter();
		gpuImage = new GPUImage(getActivityContext());

		bindViews();
	}

	File selectedFile;
	/**
	 * Built once, when the activity object is created, from the time in seconds, so every save
	 * during one visit passes the same base name to AppUtils.saveBitmap.
	 */
	private String saveFileName = "Power Rangers Morpher_" + System.currentTimeMillis() / 1000;
	private String saveFormat = "png";
	private int saveQuality = 100;

	/**
	 * Errors from ad cleanup or unregistering are only logged, so super.onDestroy always runs.
	 */
	@Override
	public void onDestroy() {
		try {
			hideAdView(true);
			unregisterUpdateReceiver();
		} catch (Exception e) {
			Logger.logException(e);
		}
		super.onDestroy();
	}

	public void showView(final View view) {
		// The mirror of hideView: it animates alpha to 1 and sets VISIBLE when the 100 ms
		// animation ends. A view left INVISIBLE by hideView therefore stays hidden during the fade
		// and appears at full alpha at its end.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.animate().alpha(1.0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(final Animator animation) {
					super.onAnimationEnd(animation);
					view.setVisibility(View.VISIBLE);
				}
			});
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Any earlier dialog is dismissed first. Save runs SaveImageTask(true, true), whose exit flag
	 * is checked before sharing, so the screen closes after a successful save without sharing.
	 * Discard closes it without saving.
	 */
	public void showSaveDialog() {
		try {
			dismissSaveDialog();

			// Display AlertBox to ask for save changes
			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(AppUtils.getDialogContext(getActivityContext()));
			builder.setTitle(R.string.save_changes);
			builder.setMessage(R.string.save_changes_msg);
			builder.setCancelable(true);

			builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					try {
						if (dialog != null) {
							dialog.dismiss();
						}

						new SaveImageTask(true, true).execute(mainFrame);
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			});
			builder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					try {
						if (dialog != null) {
							dialog.dismiss();
						}
						getActivityContext().finish();
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
			});

			alertDialog = builder.create();
			alertDialog.show();

			// Button colours are set after show(), because an AlertDialog only returns its buttons
			// once it has been created. An invalid colour string in the "APP_COLOR_THEME"
			// preference makes parseColor throw, which is logged after the dialog is already
			// showing.
			final int newAppColor = Color.parseColor(AppUtils.getStringPreference(
					getActivityContext(), "APP_COLOR_THEME", "#424242"));
			Button negativeButton = alertDialog.getButton(android.support.v7.app.AlertDialog.BUTTON_NEGATIVE);
			negativeButton.setTextColor(getResources().getColor(R.color.txt_light_gray));

			Button positiveButton = alertDialog.getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE);

			positiveButton.setTextColor(newAppColor);

		}

		catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * The progress view shown here is hidden in onActivityResult. setFlags replaces any earlier
	 * flags on the intent with FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS alone.
	 */
	public void pickImage() {
		try {
			hideAdView(false);
			toggleProgressView(true);

			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_PICK);
			intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

			if (AppUtils.shouldShowAds(getActivityContext())) {
				startActivityWithAd(getActivityContext(), intent, 292);
			} else {
				startActivityForResult(intent, 292);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public void cropCurrentImage() {
		// Cropping needs the current image to exist as a file at imagePath; otherwise the
		// missing-picture message is shown.
		if (imagePath != null && new File(imagePath).exists()) {
			String file_path = imagePath;
			Logger.logMessage(tag, "file_path::" + file_path);
			startCrop(file_path);
		} else {
			noticeDialog.showMessage(getActivityContext(), getString(R.string.Picture_not_exist_in_memory_card));
		}
	}

	/**
	 * Renders the passed layout, mainFrame here, into a bitmap in doInBackground and saves it with
	 * the screen's name, quality and format. A null or empty saved path counts as failure:
	 * progress is hidden and the changed flag stays set. On success the flag is cleared, and
	 * exitAfterSave takes precedence over shareAfterSave.
	 */
	private class SaveImageTask extends AsyncTask <RelativeLayout, Void, String> {
		final boolean shareAfterSave;
		final boolean exitAfterSave;

		public SaveImageTask(boolean share, boolean exit) {
			shareAfterSave = share;
			exitAfterSave = exit;
		}

		protected void onPreExecute () {
			super.onPreExecute();
			toggleProgressView(true);
		}

		protected String doInBackground(RelativeLayout ...params) {
			String out = null;
			try {
				Bitmap image = AppUtils.getBitmapFromView(params[0]);
				if (image != null) {
					out = AppUtils.saveBitmap(getActivityContext(), image, saveFileName, saveQuality, saveFormat);
				}
			} catch (Exception e) {
				Logger.logException(getActivityContext(), "SaveFilesTask", e);
			}
			return out;
		}

		protected void onPostExecute(String returnedData) {
			super.onPostExecute(returnedData);
			try {
				toggleProgressView(false);
				if (returnedData == null || returnedData.length() == 0) {
					return;
				} else {
					hasUnsavedChanges = false;
					
					if (exitAfterSave) {
						getActivityContext().finish();
					} else if (shareAfterSave) {
						shareImage(returnedData);
					}
				}
			} catch (Exception e) {
				// The toast appears only when the success handling itself throws, not when saving
				// returned no path.
				Toast.makeText(getActivityContext(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
				Logger.logException(e);
			}
		}
	}

	private class FilterApplyTask extends AsyncTask <Void, Void, Bitmap> {

		/**
		 * The default of 1 is always replaced by the constructor argument.
		 */
		int filterIndex = 1;

		public FilterApplyTask(int pos) {
			filterIndex = pos;
		}

		protected void onPreExecute () {
			super.onPreExecute();
			toggleProgressView(true);
		}

		/**
		 * Index 0 puts currentBitmap back to originalBitmap. Any other index looks up drawable
		 * "lookup" plus (index - 1) and applies it to originalBitmap on the GPU. If a step throws,
		 * the previous currentBitmap is returned and shown again.
		 */
		protected Bitmap doInBackground(Void ...params) {
			try {
				if (filterIndex == 0) {
					currentBitmap = originalBitmap;
				} else {
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(),
							getResources().getIdentifier(
									"lookup" + (filterIndex - 1), "drawable", getPackageName())

							);

					lookupFilter.setBitmap(bitmap);
					gpuImage.setImage(originalBitmap);
					gpuImage.setFilter(lookupFilter);
					currentBitmap = gpuImage.getBitmapWithFilterApplied();
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
			return currentBitmap;
		}

		protected void onPostExecute(Bitmap returnedData) {
			super.onPostExecute(returnedData);
			toggleProgressView(false);
			if (returnedData != null) {
				backgroundImage.setImageBitmap(returnedData);
			}
		}
	}

	/**
	 * Each change turns progress into a signed value around 100: 0 gives -100, 150 gives 50, and
	 * 200 gives 100. The result is set only as a colour filter on backgroundImage, which
	 * saveEffectButton can later apply for good or cancel can remove. Temperature is not handled
	 * here.
	 */
	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if(brightnessIndicator.getVisibility() == View.VISIBLE){
				Logger.logMessage(tag, "Brightness Adjust Seekbar");
				int value = (progress != 100) ? (progress - 100) : 0;
				backgroundImage.setColorFilter(ColorMatrixUtils.adjustBrightness(value));
			}
			else if(contrastIndicator.getVisibility() == View.VISIBLE){
				Logger.logMessage(tag, "Contrast Adjust Seekbar");
				int value = (progress != 100) ? (progress - 100) : 0;
				backgroundImage.setColorFilter(ColorMatrixUtils.adjustContrast(value));
			}
			else if(saturationIndicator.getVisibility() == View.VISIBLE){
				Logger.logMessage(tag, "Saturation Adjust Seekbar");
				int value = (progress != 100) ? (progress - 100) : 0;
				backgroundImage.setColorFilter(ColorMatrixUtils.adjustSaturation(value));
			}
			else if(exposureIndicator.getVisibility() == View.VISIBLE){
				Logger.logMessage(tag, "Exposure Adjust Seekbar");
				int value = (progress != 100) ? (progress - 100) : 0;
				backgroundImage.setColorFilter(ColorMatrixUtils.adjustExposure((float) value));
			}
			else if(hueIndicator.getVisibility() == View.VISIBLE){
				Logger.logMessage(tag, "Hue Adjust Seekbar");
				int value = (progress != 100) ? (progress - 100) : 0;
				backgroundImage.setColorFilter(ColorMatrixUtils.adjustHue((float) value));
			}
		}
	};

	/**
	 * Acts only while the temperature indicator is visible, passing the red, green and blue parts
	 * of the selected bar colour to adjustColor as a view colour filter.
	 */
	ColorSeekBar.OnColorChangeListener colorChangeListener = new ColorSeekBar.OnColorChangeListener() {

		@Override
		public void onColorChanged(int progress, int colorBarPosition, int color) {
			if(tempIndicator.getVisibility() == View.VISIBLE){
				Logger.logMessage(tag, "Tempature Adjust Seekbar");
				backgroundImage.setColorFilter(ColorMatrixUtils.adjustColor(Color.red(color),
						Color.green(color), Color.blue(color)));
			}
		}
	};

	/**
	 * Mirrors the stickers inside canvasLayout; the remove-all branch clears both, and a sticker's
	 * delete callback removes it from both.
	 */
	private ArrayList <View> addedStickers = new ArrayList <View> ();

	/**
	 * Installed on backgroundImage only while unlocked. A finger going down marks the image as
	 * changed and ends sticker editing, and the UP and MOVE branches do nothing.
	 */
	BrushTouchCallback brushTouchListener = new BrushTouchCallback() {
		@Override
		public void onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				hasUnsavedChanges = true;
				clearStickerEdit();
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
			}
		}
	};

}
