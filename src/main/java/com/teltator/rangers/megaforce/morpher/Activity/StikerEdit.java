/*
 * Lets the user recolour one sticker image, whose path arrives as the "sticker_path" intent extra,
 * then saves the result and reports it back. onCreate loads the image into main_img, shows a copy
 * and writes the untouched original once to a temp PNG. Swatch, default and picker clicks rebuild
 * color_effected_bmp from main_img with tintBitmap. The opacity seekbar redraws from
 * color_effected_bmp with withAlpha, while the hue seekbar only sets a colour filter on the
 * ImageView. The OK button starts SaveFilesTask, which saves what the ImageView shows on a
 * background thread, then broadcasts the saved path, sets the result and finishes.
 */
package com.teltator.rangers.megaforce.morpher.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltator.rangers.megaforce.morpher.R;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.color.ColorMatrixUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Acts as the click listener for every swatch and button and as the opacity seekbar's listener;
 * the hue seekbar has its own listener in hueSeekListener.
 */
public class StikerEdit extends BaseAdActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    Button okButton, backButton;
    ImageView stikerView, colorpkButton, img_default;
    ImageView swatch1, swatch2, swatch3, swatch4, swatch5,
            swatch6, swatch7, swatch8, swatch9, swatch10;

    /**
     * saved_flag is "0" until the first loaded bitmap has been written to the temp file and "1"
     * after, so the two image loads started in onCreate write it only once; filter_state is "0"
     * after a tint is chosen and "1" once the opacity seekbar reports a change.
     */
    String saved_flag, filter_state;
    /**
     * Hex strings read with Color.parseColor and set in onCreate; transparentColor is fully
     * transparent black, so tinting with it leaves the image as it was.
     */
    String swatchColor1, swatchColor2, swatchColor3, swatchColor4, swatchColor5, swatchColor6, swatchColor7, swatchColor8, swatchColor9, swatchColor10, transparentColor;

    /**
     * main_img is the loaded, unmodified sticker and the source of every tint; color_effected_bmp
     * is the current tint and the source of every opacity change, so opacity changes never
     * compound; seekaltered_bmp keeps the latest opacity-adjusted copy.
     */
    Bitmap color_effected_bmp, main_img, seekaltered_bmp;
    ImageLoader imageLoader;
    SeekBar seekbar_color, hueSeekBar;
    /**
     * Selection markers, one per swatch plus default and picker; each choice hides them all and
     * then shows one, so a single choice is highlighted at a time.
     */
    ImageView img_default_r, c1_r, c2_r, c3_r, c4_r, c5_r, c6_r, c7_r,
            c8_r, c9_r, c10_r, img_color_pk_r;
    File storageDir;

    String stiker_path;
    /**
     * The temp PNG written by saveBitmap; stays null until a load succeeds and getTempFile returns
     * a path.
     */
    File temp;
    /**
     * Maps progress to a signed hue offset around 100, e.g. progress 150 gives 50, 40 gives -60
     * and 100 gives 0. The filter goes on the ImageView rather than into a bitmap, so it stays
     * applied when a swatch or the opacity seekbar replaces the bitmap.
     */
    SeekBar.OnSeekBarChangeListener hueSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Logger.logMessage(logTag, "Hue Adjust Seekbar");

            int curr_progress_hue;
            if (progress == 100) {
                curr_progress_hue = 0;
            } else {
                curr_progress_hue = progress - 100;
            }

            stikerView.setColorFilter(ColorMatrixUtils.adjustHue((float) curr_progress_hue));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    /**
     * Opaque white, which the picker opens on until a colour is chosen.
     */
    private int selectedColor = Color.WHITE;

    /**
     * Returns a new ARGB_8888 bitmap of the same size, drawn through a SRC_ATOP colour filter,
     * which keeps each pixel's alpha and mixes in the filter colour by that colour's own alpha. An
     * opaque colour such as #ffe0bd turns every visible pixel into that colour at the pixel's
     * alpha, giving a flat silhouette; a colour with alpha 0 such as #00000000 leaves the pixels
     * unchanged. The input bitmap is not modified.
     */
    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        Paint paint = new Paint();
        Bitmap alpha = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(alpha);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.OVERLAY));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        Bitmap mutableBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas finalCanvas = new Canvas(mutableBitmap);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        finalCanvas.drawBitmap(bitmap, 0, 0, paint);
        return mutableBitmap;
    }

    /**
     * Writes bmp as a PNG to the temp file and stores that file in temp. A null from getTempFile
     * or a failed write is only logged, so callers get no error signal.
     */
    private void saveBitmap(Bitmap bmp) {
        temp = getTempFile();
        if (temp == null) {
            Log.d(logTag, "Error creating media file, check storage permissions: ");
            return;
        }

        try {
            FileOutputStream fos = new FileOutputStream(temp);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d(logTag, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(logTag, "Error accessing file: " + e.getMessage());
        }
    }

    private void setSelectedColor(int color) {
        selectedColor = color;
    }

    /**
     * Returns the fixed path img.png inside a hidden .TEMP folder on external storage, creating
     * the folder first; every call gives the same path, so each write replaces the last. It
     * returns null only when the folder is missing and cannot be created.
     */
    private File getTempFile() {

        File dir = new File(Environment.getExternalStorageDirectory() + "/.TEMP");
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }
        return (new File(dir.getPath() + File.separator + "img.png"));
    }

    /**
     * Draws originalImage into a new bitmap of the same size with the paint alpha set to alpha,
     * scaling each pixel's alpha by alpha/255: 255 gives an equal copy, 128 about half opacity and
     * 0 a fully transparent bitmap. The source bitmap is not changed.
     */
    public Bitmap withAlpha(Bitmap originalImage, int alpha) {

        Bitmap transBmp = Bitmap
                .createBitmap(originalImage.getWidth(), originalImage.getHeight(),
                        Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(transBmp);
        canvas.drawARGB(0, 0, 0, 0);

        // Config paint
        final Paint paint = new Paint();
        paint.setAlpha(alpha);
        canvas.drawBitmap(originalImage, 0, 0, paint);

        return transBmp;
    }

    public void hideSelectionMarkers() {
        img_default_r.setVisibility(View.GONE);
        c1_r.setVisibility(View.GONE);
        c2_r.setVisibility(View.GONE);
        c3_r.setVisibility(View.GONE);
        c4_r.setVisibility(View.GONE);
        c5_r.setVisibility(View.GONE);
        c6_r.setVisibility(View.GONE);
        c7_r.setVisibility(View.GONE);
        c8_r.setVisibility(View.GONE);
        c9_r.setVisibility(View.GONE);
        c10_r.setVisibility(View.GONE);
        img_color_pk_r.setVisibility(View.GONE);
    }

    /**
     * Every click, whatever its view, first resets the "Common_Counter" preference to 0, updates
     * the click count and runs the ad calls, then dispatches on the view id; preference errors are
     * only logged, so they never block the action.
     */
    @Override
    public void onClick(View v) {
        try {
            AppUtils.saveIntPreference(getActivityContext(), "Common_Counter", 0);
            AppUtils.updateClickCount(getActivityContext());
        } catch (Exception e) {
            Logger.logException(e);
        }
        showInterstitialAd();
        rotateAd();

        switch (v.getId()) {
            case R.id.btn_ok:
                // The log line reads temp, so when no temp file has been set the resulting
                // exception is caught and logged and the save task is not started.
                try {
                    Logger.logMessage(logTag, "" + temp.getAbsolutePath());
                    // The flags (true, false) choose the broadcast-and-finish path in
                    // onSaveFinished.
                    new SaveFilesTask(true, false).execute(new ImageView[]{stikerView});
                } catch (Exception e) {
                    Logger.logException(e);
                }
                break;

            case R.id.btn_back:
                finish();
                break;

            case R.id.img_color_pk:
                // Opens on selectedColor, the last colour confirmed with ok, so reopening resumes
                // from it; colour changes while dragging are only logged.
                ColorPickerDialogBuilder colorPicker = ColorPickerDialogBuilder.with(this)
                        .setTitle("Choose color")
                        .initialColor(selectedColor)
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(10)
                        .setOnColorChangedListener(new OnColorChangedListener() {
                            @Override
                            public void onColorChanged(int color) {
                                Log.d("ColorPicker", "onColorChanged: 0x" + Integer.toHexString(color));
                            }
                        })
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                            }
                        })

                        .setPositiveButton("ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                // The chosen colour is kept for the next opening even when
                                // allColors is null, but the sticker is retinted only when
                                // allColors is non-null. Tinting starts again from main_img, so a
                                // picker colour replaces an earlier tint rather than stacking on
                                // it.
                                setSelectedColor(selectedColor);
                                if (allColors != null) {
                                    StringBuilder colorsString = null;
                                    for (Integer color : allColors) {
                                        if (color != null) {
                                            if (colorsString == null) {
                                                colorsString = new StringBuilder("Color List:");
                                            }
                                            colorsString.append("\r\n#" + Integer.toHexString(color).toUpperCase());
                                        }
                                    }
                                    color_effected_bmp = tintBitmap(main_img, selectedColor);
                                    stikerView.setImageBitmap(color_effected_bmp);
                                    hideSelectionMarkers();
                                    img_color_pk_r.setVisibility(View.VISIBLE);
                                    filter_state = "0";
                                    // Resets opacity to 255 so the new tint shows fully; when this
                                    // changes the progress, onProgressChanged runs, redraws the
                                    // tint at 255 and sets filter_state to "1".
                                    seekbar_color.setProgress(255);
                                }
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .showColorEdit(false)
                        .showColorPreview(true)
                        .showAlphaSlider(false)
                        .showLightnessSlider(true)
                        .setColorEditTextColor(ContextCompat.getColor(StikerEdit.this, android.R.color.holo_blue_bright));
                colorPicker.build().show();
                break;

            // The fully transparent colour passes through tintBitmap's SRC_ATOP unchanged, so this
            // case restores the untinted sticker.
            case R.id.img_default:
                filter_state = "0";
                color_effected_bmp = tintBitmap(main_img, Color.parseColor(transparentColor));
                stikerView.setImageBitmap(color_effected_bmp);
                hideSelectionMarkers();
                img_default_r.setVisibility(View.VISIBLE);
                seekbar_color.setProgress(255);
                break;
            // Each swatch case repeats the default case with its own colour string and marker:
            // tint main_img, show it, move the marker and reset opacity to 255.
            case R.id.c1:
                filter_state = "0";
                color_effected_bmp = tintBitmap(main_img, Color.parseColor(swatchColor1));
                stikerView.setImageBitmap(color_effected_bmp);
                hideSelectionMarkers();
                c1_r.setVisibility(View.VISIBLE);
                seekbar_color.setProgress(255);
                break;
            case R.id.c2:
                filter_state = "0";
                color_effected_bmp = tintBitmap(main_img, Color.parseColor(swatchColor2));
                stikerView.setImageBitmap(color_effected_bmp);
                hideSelectionMarkers();
                c2_r.setVisibility(View.VISIBLE);
                seekbar_color.setProgress(255);
                break;
            case R.id.c3:
                filter_state = "0";
                color_effected_bmp = tintBitmap(main_img, Color.parseColor(swatchColor3));
                stikerView.setImageBitmap(color_effected_bmp);
                hideSelectionMarkers();
                c3_r.setVisibility(View.VISIBLE);
                seekbar_color.setProgress(255);
                break;
            case R.id.c4:
                filter_state = "0";
                color_effected_bmp = tintBitmap(main_img, Color.parseColor(swatchColor4));
                stikerView.setImageBitmap(color_effected_bmp);
                hideSelectionMarkers();
                c4_r.setVisibility(View.VISIBLE);
                seekbar_color.setProgress(255);
                break;
            case R.id.c5:
                filter_state = "0";
                color_effected_bmp = tintBitmap(main_img, Color.parseColor(swatchColor5));
                stikerView.setImageBitmap(color_effected_bmp);
                hideSelectionMarkers();
                c5_r.setVisibility(View.VISIBLE);
                seekbar_color.setProgress(255);
                break;
            case R.id.c6:
                filter_state = "0";
                color_effected_bmp = tintBitmap(main_img, Color.parseColor(swatchColor6));
                stikerView.setImageBitmap(color_effected_bmp);
                hideSelectionMarkers();
                c6_r.setVisibility(View.VISIBLE);
                seekbar_color.setProgress(255);
                break;
            case R.id.c7:
                filter_state = "0";
                color_effected_bmp = tintBitmap(main_img, Color.parseColor(swatchColor7));
                stikerView.setImageBitmap(color_effected_bmp);
                hideSelectionMarkers();
                c7_r.setVisibility(View.VISIBLE);
                seekbar_color.setProgress(255);
                break;
            case R.id.c8:
                filter_state = "0";
                color_effected_bmp = tintBitmap(main_img, Color.parseColor(swatchColor8));
                stikerView.setImageBitmap(color_effected_bmp);
                hideSelectionMarkers();
                c8_r.setVisibility(View.VISIBLE);
                seekbar_color.setProgress(255);
                break;
            case R.id.c9:
                filter_state = "0";
                color_effected_bmp = tintBitmap(main_img, Color.parseColor(swatchColor9));
                stikerView.setImageBitmap(color_effected_bmp);
                hideSelectionMarkers();
                c9_r.setVisibility(View.VISIBLE);
                seekbar_color.setProgress(255);
                break;
            case R.id.c10:
                filter_state = "0";
                color_effected_bmp = tintBitmap(main_img, Color.parseColor(swatchColor10));
                stikerView.setImageBitmap(color_effected_bmp);
                hideSelectionMarkers();
                c10_r.setVisibility(View.VISIBLE);
                seekbar_color.setProgress(255);
                break;
        }
    }

    /**
     * The load callbacks at the end use stikerView and transparentColor, so those are assigned
     * before the loads start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stiker_edit);
        if (AppUtils.shouldShowAds(getActivityContext())) {
            setupAdContainer(R.id.adLayout);
            maybeShowInterstitial();
        }
        // Both flags start at "0", so the first completed image load writes the temp file.
        saved_flag = "0";
        filter_state = "0";
        storageDir = Environment.getExternalStorageDirectory();

        transparentColor = "#00000000";
        swatchColor1 = "#ffe0bd";
        swatchColor2 = "#ffcd94";
        swatchColor3 = "#eac086";
        swatchColor4 = "#ffad60";
        swatchColor5 = "#ffe39f";

        swatchColor6 = "#8d5524";
        swatchColor7 = "#c68642";
        swatchColor8 = "#e0ac69";
        swatchColor9 = "#f1c27d";
        swatchColor10 = "#ffdbac";

        okButton = findViewById(R.id.btn_ok);
        backButton = findViewById(R.id.btn_back);
        stikerView = findViewById(R.id.img_stiker);

        img_default = findViewById(R.id.img_default);

        //SeekBar colour
        seekbar_color = findViewById(R.id.seekbar_color);
        seekbar_color.setOnSeekBarChangeListener(this);

        swatch1 = findViewById(R.id.c1);
        swatch2 = findViewById(R.id.c2);

        swatch3 = findViewById(R.id.c3);
        swatch4 = findViewById(R.id.c4);

        swatch5 = findViewById(R.id.c5);
        swatch6 = findViewById(R.id.c6);

        swatch7 = findViewById(R.id.c7);
        swatch8 = findViewById(R.id.c8);

        swatch9 = findViewById(R.id.c9);
        swatch10 = findViewById(R.id.c10);

        colorpkButton = findViewById(R.id.img_color_pk);

        img_default_r = findViewById(R.id.img_default_r);

        c1_r = findViewById(R.id.c1_r);
        c2_r = findViewById(R.id.c2_r);
        c3_r = findViewById(R.id.c3_r);
        c4_r = findViewById(R.id.c4_r);
        c5_r = findViewById(R.id.c5_r);
        c6_r = findViewById(R.id.c6_r);
        c7_r = findViewById(R.id.c7_r);
        c8_r = findViewById(R.id.c8_r);
        c9_r = findViewById(R.id.c9_r);
        c10_r = findViewById(R.id.c10_r);
        img_color_pk_r = findViewById(R.id.img_color_pk_r);

        hideSelectionMarkers();
        img_default_r.setVisibility(View.VISIBLE);


        try {
            // The theme colour comes from a stored preference that defaults to #424242; parseColor
            // throws on a malformed string, and the catch then leaves the picker icon unfiltered.
            int color = Color.parseColor(AppUtils.getStringPreference(getActivityContext(), "APP_COLOR_THEME", "#424242"));
            colorpkButton.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            Logger.logException(e);
        }

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor("#424242"));
        gd.setCornerRadius(5);

        // Each swatch shows a rounded rectangle filled with the same colour string its click
        // applies, so the preview matches the tint.
        GradientDrawable swatchShape1 = new GradientDrawable();
        swatchShape1.setColor(Color.parseColor(swatchColor1)); // Changes this drawbale to use a single color instead of a gradient
        swatchShape1.setCornerRadius(5);
        swatch1.setImageDrawable(swatchShape1);

        GradientDrawable swatchShape2 = new GradientDrawable();
        swatchShape2.setColor(Color.parseColor(swatchColor2));
        swatchShape2.setCornerRadius(5);
        swatch2.setImageDrawable(swatchShape2);

        GradientDrawable swatchShape3 = new GradientDrawable();
        swatchShape3.setColor(Color.parseColor(swatchColor3));
        swatchShape3.setCornerRadius(5);
        swatch3.setImageDrawable(swatchShape3);

        GradientDrawable swatchShape4 = new GradientDrawable();
        swatchShape4.setColor(Color.parseColor(swatchColor4));
        swatchShape4.setCornerRadius(5);
        swatch4.setImageDrawable(swatchShape4);

        GradientDrawable swatchShape5 = new GradientDrawable();
        swatchShape5.setColor(Color.parseColor(swatchColor5));
        swatchShape5.setCornerRadius(5);
        swatch5.setImageDrawable(swatchShape5);

        GradientDrawable swatchShape6 = new GradientDrawable();
        swatchShape6.setColor(Color.parseColor(swatchColor6));
        swatchShape6.setCornerRadius(5);
        swatch6.setImageDrawable(swatchShape6);

        GradientDrawable swatchShape7 = new GradientDrawable();
        swatchShape7.setColor(Color.parseColor(swatchColor7));
        swatchShape7.setCornerRadius(5);
        swatch7.setImageDrawable(swatchShape7);

        GradientDrawable swatchShape8 = new GradientDrawable();
        swatchShape8.setColor(Color.parseColor(swatchColor8));
        swatchShape8.setCornerRadius(5);
        swatch8.setImageDrawable(swatchShape8);

        GradientDrawable swatchShape9 = new GradientDrawable();
        swatchShape9.setColor(Color.parseColor(swatchColor9));
        swatchShape9.setCornerRadius(5);
        swatch9.setImageDrawable(swatchShape9);

        GradientDrawable swatchShape10 = new GradientDrawable();
        swatchShape10.setColor(Color.parseColor(swatchColor10));
        swatchShape10.setCornerRadius(5);
        swatch10.setImageDrawable(swatchShape10);

        img_default.setOnClickListener(this);

        swatch1.setOnClickListener(this);
        swatch2.setOnClickListener(this);
        swatch3.setOnClickListener(this);
        swatch4.setOnClickListener(this);
        swatch5.setOnClickListener(this);
        swatch6.setOnClickListener(this);
        swatch7.setOnClickListener(this);
        swatch8.setOnClickListener(this);
        swatch9.setOnClickListener(this);
        swatch10.setOnClickListener(this);

        colorpkButton.setOnClickListener(this);

        okButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        imageLoader = ImageLoader.getInstance();

        Intent intent = getIntent();
        stiker_path = intent.getStringExtra("sticker_path");
        Logger.logMessage(logTag, "stiker_path--------" + stiker_path);

        Glide.with(getApplicationContext()).load(stiker_path).asBitmap().into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                main_img = bitmap;
                color_effected_bmp = tintBitmap(main_img, Color.parseColor(transparentColor));
                stikerView.setImageBitmap(color_effected_bmp);
                if (saved_flag.equals("0")) {
                    saved_flag = "1";
                    saveBitmap(main_img);
                }
            }
        });
        imageLoader.loadImage("file://" + stiker_path, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
                main_img = bmp;
                color_effected_bmp = tintBitmap(main_img, Color.parseColor(transparentColor));
                stikerView.setImageBitmap(color_effected_bmp);
                if (saved_flag.equals("0")) {
                    saved_flag = "1";
                    saveBitmap(main_img);
                }

            }

            // A failed load leaves main_img as it was, which stays null if no loader has
            // succeeded.
            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });

        //SeekBar hueSeekBar
        hueSeekBar = findViewById(R.id.seekbar_adjust_color);
        // The hue seekbar uses its own listener, so hue changes never reach onProgressChanged
        // below.
        hueSeekBar.setOnSeekBarChangeListener(hueSeekListener);
    }

    /**
     * Runs for user drags and for setProgress calls that change the value. It redraws from
     * color_effected_bmp, not from the shown bitmap, so moving to 64 and then back to 255 gives
     * the full tint again rather than 64/255 of it.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        filter_state = "1";
        seekaltered_bmp = withAlpha(color_effected_bmp, progress);
        stikerView.setImageBitmap(withAlpha(color_effected_bmp, progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Passed unchanged to AppUtils.saveBitmap by SaveFilesTask when the final sticker is saved.
     */
    private int saveQuality = 100;
    private String imageFormat = "png";

    /**
     * onPreExecute shows the progress view on the UI thread, doInBackground saves and returns a
     * path or null, and onPostExecute hands that path to onSaveFinished back on the UI thread.
     * finishOnSave takes precedence over broadcastOnSave; with both false a successful save only
     * hides the progress view.
     */
    private class SaveFilesTask extends AsyncTask {
        final boolean broadcastOnSave;
        final boolean finishOnSave;

        public SaveFilesTask(boolean broadcastOnSave, boolean finishOnSave) {
            this.broadcastOnSave = broadcastOnSave;
            this.finishOnSave = finishOnSave;
        }

        /**
         * Only the first view is used; any exception, including one from an empty array, is logged
         * and yields null, as does a null bitmap, and onSaveFinished reports null as a failed
         * save.
         */
        protected String saveStickerImage(ImageView... imageviews) {
            String savedPath = null;

            try {
                ImageView view = imageviews[0];

                Bitmap bitmap = AppUtils.getBitmapFromView(view);

                if (bitmap != null) {
                    savedPath = AppUtils.saveBitmap(getActivityContext(), bitmap, "temp", saveQuality, imageFormat);
                }

            } catch (Exception e) {
                Logger.logException(getActivityContext(), "SaveFilesTask", e);
            }
            return savedPath;
        }

        protected void onSaveFinished(String savedPath) {
            // Calls AsyncTask's own onPostExecute, not this class's override, so onSaveFinished is
            // not entered again.
            super.onPostExecute(savedPath);

            try {
                toggleProgressView(false);

                // A null or empty path hides the progress view and leaves the activity open with
                // the failed-to-save toast, as an exception thrown here does.
                if (savedPath != null && savedPath.length() != 0) {
                    if (finishOnSave) {
                        getActivityContext().finish();
                    } else if (broadcastOnSave) {
                        // Sends ACTION_LIST carrying FINISHLIST=FINISH, then ACTION_DASH carrying
                        // the saved path under "sticker_path", returns that same intent as
                        // RESULT_OK and closes the activity.
                        Intent intent = new Intent();
                        intent.setAction("ACTION_LIST");//the key using to find method in receiver
                        Bundle bundle = new Bundle();
                        bundle.putString("FINISHLIST", "FINISH");//the key using to find data in intent
                        intent.putExtras(bundle);
                        sendBroadcast(intent);

                        Intent intent1 = new Intent();
                        intent1.setAction("ACTION_DASH");//the key using to find method in receiver
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("sticker_path", savedPath);//the key using to find data in intent
                        intent1.putExtras(bundle1);
                        sendBroadcast(intent1);
                        setResult(RESULT_OK, intent1);
                        finish();
                    }
                } else {
                    Toast.makeText(getActivityContext(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                Toast.makeText(getActivityContext(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                Logger.logException(e);
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast succeeds because execute receives an explicit ImageView[] as its varargs
            // array; a plain Object[] would throw ClassCastException here.
            return saveStickerImage((ImageView[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onSaveFinished((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the background save starts and hidden at the start of onSaveFinished.
            toggleProgressView(true);
        }
    }
}
