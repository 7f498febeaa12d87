/*
 * Lets the user compose a styled piece of text (content, font, bold or italic style, a solid or
 * two-colour gradient fill, size, opacity and a coloured shadow) and returns it to the caller as
 * the path of a PNG file. onCreate binds the views, fills the font and colour lists from resource
 * arrays and attaches one shared click listener, one shared seek-bar listener, a checkbox listener
 * and three gallery listeners. The listeners keep the current styling in fields (typeface,
 * fontStyle, textSize, the two gradient colours, shadow colour, offset and radius) and reapply it
 * straight to textView. On done or ok the text layout is drawn to a bitmap, written to app
 * storage, and its absolute path goes into the result intent under "text_path"; cancel finishes
 * with RESULT_CANCELED.
 */
package com.teltator.rangers.megaforce.morpher.Activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.Constants;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.teltator.rangers.megaforce.morpher.R;
import com.teltator.rangers.megaforce.morpher.adapter.ColorAdapter;
import com.teltator.rangers.megaforce.morpher.adapter.FontStyleAdapter;
import com.teltator.rangers.megaforce.morpher.options.SwitchOption;
import com.teltator.rangers.megaforce.morpher.options.ToggleOption;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class TextActivity extends BaseAdActivity {

    ImageView singleColorButton, singleColorSelected;
    ImageView multiColorButton, multiColorSelected;
    SeekBar seekBarSize;
    SeekBar opacitySeekBar;
    SeekBar shadowOffsetSeekBar;
    SeekBar shadowRadiusSeekBar;
    CheckBox colorCheckBox;
    Gallery fontGallery;
    FontStyleAdapter fontAdapter;
    Gallery colorGallery;
    ColorAdapter colorAdapter;
    Gallery shadowColorGallery;
    ColorAdapter shadowColorAdapter;
    /**
     * Target file of saveTextImage; it is assigned in the click listener just before each save, so
     * saveTextImage must not run before that.
     */
    File outputFile;


    private String tag = getClass().getSimpleName();
    private Typeface typeface;
    /**
     * Text size in sp, set from the size seek bar; applyGradient also uses it to place the
     * gradient band, so it sets where the colours change as well as the glyph size.
     */
    private int textSize = 30;
    /**
     * Shadow offset and radius in pixels; both start at 0, so no shadow shows until a shadow seek
     * bar moves.
     */
    private int shadowOffset = 0;
    private int shadowRadius = 0;
    /**
     * Colour strings taken from the colorArray resource and read with Color.parseColor;
     * primaryColor is the top stop of the gradient and the only colour used in single-colour mode.
     */
    private String primaryColor,secondaryColor;
    /**
     * Chooses which of the two colour slots a tap in the colour gallery writes to; the single and
     * multi colour buttons set it.
     */
    private boolean isFirstColorSelected = true;
    /**
     * True while colorCheckBox is unchecked; both the colour gallery and onCreate read it to pick
     * a flat or two-colour fill.
     */
    private boolean isSingleColorMode = true;

    /**
     * Holds at most one open dialog; each show method calls closeDialog first so this field always
     * points at the newest one.
     */
    private AlertDialog dialog;
    ImageView cancelButton, doneButton;
    Button okButton;
    TextView textView;
    RelativeLayout textLayout;
    ImageView inputButton, fontButton, colorButton, styleButton;
    LinearLayout fontLayout, colorLayout, styleLayout;
    ImageView boldFontButton;
    /**
     * In each list the enabled flag marks the highlighted gallery item; after any tap exactly one
     * entry is enabled.
     */
    ArrayList<SwitchOption> fontList = new ArrayList<>();
    ArrayList<ToggleOption> colorList = new ArrayList<>();
    ArrayList<ToggleOption> shadowColorList = new ArrayList<>();

    /**
     * Hex or named colour for the shadow; onCreate sets it to entry 20 of the shadow colour list
     * before any seek bar can read it.
     */
    private String shadowColor;

    View.OnClickListener colorCheckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checked gives a gradient between the two slots; unchecked passes the primary colour
            // as both stops, which draws as a flat fill.
            if (((CheckBox) v).isChecked()) {
                isSingleColorMode = false;
                applyGradient(primaryColor,secondaryColor);
            } else {
                isSingleColorMode = true;
                applyGradient(primaryColor,primaryColor);
            }
        }
    };

    AdapterView.OnItemClickListener fontItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // All flags are cleared before the tapped one is set, and the whole list is passed
            // again so the adapter redraws the highlight.
            for (int i = 0; i < fontList.size(); i++) {
                fontList.get(i).enabled = false;
            }
            fontList.get(position).enabled = true;
            fontAdapter.setFonts(fontList);
            // The item label is an asset path; passing fontStyle along keeps an earlier bold or
            // italic choice when the font changes. fontStyle is set by its field initializer when
            // the activity is built, before any tap can reach here.
            typeface = Typeface.createFromAsset(
                    getActivityContext().getAssets(), fontAdapter.getFont(position).label);
            textView.setTypeface(typeface, fontStyle);
        }
    };

    AdapterView.OnItemClickListener colorItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.i("check", "in textcolor text" + position);
            for (int i = 0; i < colorList.size(); i++) {
                colorList.get(i).enabled = false;
            }
            colorList.get(position).enabled = true;
            colorAdapter.setColors(colorList);
            // For example, after the multi colour button is tapped, picking an entry fills
            // secondaryColor and leaves primaryColor as it was.
            if (isFirstColorSelected)
                primaryColor = colorAdapter.getColor(position).label;
            else
                secondaryColor = colorAdapter.getColor(position).label;
            // The fill is rebuilt on every pick, so the new colour shows at once in whichever mode
            // the checkbox holds.
            if (isSingleColorMode)
                applyGradient(primaryColor,primaryColor);
            else
                applyGradient(primaryColor,secondaryColor);

            // Both buttons are tinted with their slot colours; Color.parseColor throws
            // IllegalArgumentException on a string it cannot read, which is caught and logged
            // here.
            try {
                singleColorButton.setColorFilter(Color.parseColor(primaryColor));
                multiColorButton.setColorFilter(Color.parseColor(secondaryColor));
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    AdapterView.OnItemClickListener shadowColorListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // shadowColorList is this gallery's own list, so the text colour gallery keeps its mark.
            for (int i = 0; i < shadowColorList.size(); i++) {
                shadowColorList.get(i).enabled = false;
            }
            shadowColorList.get(position).enabled = true;
            shadowColorAdapter.setColors(shadowColorList);
            shadowColor = shadowColorAdapter.getColor(position).label;
            // Removing the shader drops any gradient, so after a shadow colour is picked the text
            // is drawn flat in primaryColor until a text colour or the checkbox applies a gradient
            // again.
            textView.getPaint().setShader(null);
            // The same offset is used for dx and dy, so the shadow moves along the diagonal.
            textView.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
            textView.setTextColor(Color.parseColor(primaryColor));
            textView.invalidate();
        }
    };


    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {

            // One listener serves all four seek bars and branches on the view id.
            switch (seekbar.getId()) {

                case R.id.seekBar:
                    // Progress is used directly as the sp size, so progress 0 gives invisible
                    // text. The gradient is not rebuilt here, so its band stays where the last
                    // applyGradient call placed it.
                    textSize = progress;
                    textView.setTextSize(textSize);
                    break;
                case R.id.textOpacitySeekBar:
                    try {
                        // Progress maps linearly to alpha: 40 gives 0.4, and 100 gives full
                        // opacity.
                        textView.setAlpha(progress / 100f);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    break;
                case R.id.shadwoXYSeekBar:
                    // Integer division makes steps of 5 progress units: 0 gives -10, 50 gives 0,
                    // 57 gives 11 - 10 = 1, and 100 gives 10, so the middle of the bar means no
                    // offset.
                    shadowOffset = progress / 5 - 10;
                    textView.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
                    textView.invalidate();
                    break;
                case R.id.shadowRadiosSeekBar:
                    // For example, progress 23 gives a radius of 23 / 5 = 4 pixels.
                    shadowRadius = progress / 5;
                    textView.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
                    textView.invalidate();
                    break;
            }
        }
    };

    /**
     * Shared by every button; each click is counted and may show an interstitial before the branch
     * for the tapped view runs.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {
                // The counter is reset to 0 before updateClickCount runs. This happens on every
                // click, before the permission check.
                AppUtils.saveIntPreference(getActivityContext(), "Common_Counter", 0);
                AppUtils.updateClickCount(getActivityContext());
            }catch (Exception e1){
                Logger.logException(e1);
            }
            // The ad calls run for every click, including cancel and the styling buttons.
            showInterstitialAd();
            rotateAd();
            // Saving waits until the storage permissions are granted
            boolean permissionsNeeded = false;
            // When permission is missing, a save click is dropped after the request. The user has
            // to tap again once access is granted; cancel and the styling buttons work without it.
            if ((v == okButton || v == doneButton) && !hasStoragePermissions()) {
                requestStoragePermissions(Constants.STORAGE_PERMISSION_REQUEST_CODE);
                permissionsNeeded = true;
            }
            if (!permissionsNeeded) {

                if (v == okButton || v == doneButton) {
                    // The fixed name means each save overwrites the previous image in the app's
                    // internal files directory.
                    outputFile = new File(getFilesDir(), "Nature_1.png");
                    Intent intent = new Intent();
                    // saveTextImage runs synchronously on this thread, and the returned absolute
                    // path is what the caller reads back.
                    intent.putExtra("text_path", saveTextImage());
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (v == cancelButton) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else if (v == inputButton) {
                    showTextInputDialog();
                } else if (v == fontButton) {
                    hideOptionLayouts();
                    fontLayout.setVisibility(View.VISIBLE);
                    // The button image is swapped to mark which option panel is open.
                    fontButton.setImageResource(R.drawable.btn_text_style);
                } else if (v == colorButton) {
                    hideOptionLayouts();
                    colorLayout.setVisibility(View.VISIBLE);
                    // Opening the colour panel always shows the marker on the first slot, whatever
                    // isFirstColorSelected holds.
                    singleColorSelected.setVisibility(View.VISIBLE);
                } else if (v == styleButton) {
                    hideOptionLayouts();
                    styleLayout.setVisibility(View.VISIBLE);
                    styleButton.setImageResource(R.drawable.btn_text_glow);
                } else if (v == boldFontButton) {
                    showFontStyleDialog();
                } else if (v == singleColorButton) {
                    // This only chooses which slot the next colour tap fills; the text itself is
                    // not redrawn until a colour is picked.
                    singleColorSelected.setVisibility(View.VISIBLE);
                    multiColorSelected.setVisibility(View.GONE);
                    isFirstColorSelected = true;
                    singleColorButton.setImageResource(R.drawable.btn_color1_hover);
                    multiColorButton.setImageResource(R.drawable.btn_color2);
                } else if (v == multiColorButton) {
                    multiColorSelected.setVisibility(View.VISIBLE);
                    singleColorSelected.setVisibility(View.GONE);
                    isFirstColorSelected = false;

                    singleColorButton.setImageResource(R.drawable.btn_color1);
                    multiColorButton.setImageResource(R.drawable.btn_color2_hover);
                }
            }
        }
    };
    private int fontStyle = Typeface.NORMAL;

    /**
     * Dismisses the dialog if it is showing, cancels it, then drops the reference; any exception
     * is logged, so callers may call it without checks.
     */
    private void closeDialog(){
        try {
            if (dialog != null) {
                if (dialog.isShowing())
                    dialog.dismiss();
                dialog.cancel();
                dialog = null;
            }
        }catch (Exception e1){
            Logger.logException(e1);
        }
    }

    private void showTextInputDialog(){
        try {
            closeDialog();
            final AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(getActivityContext()));
            builder.setTitle(R.string.enter_text);
            // Not cancelable, so the back key and taps outside do not close it; only the two
            // buttons do.
            builder.setCancelable(false);
            final EditText editText = new EditText(getActivityContext());
            editText.setHint(R.string.enter_your_text);
            editText.setHintTextColor(Color.BLACK);
            editText.setTextColor(Color.BLACK);
            // The field starts with the current text so the user edits it rather than retyping it.
            editText.setText(textView.getText().toString());
            // Plain single-line text input.
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            builder.setView(editText);
            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, int which) {
                    try {
                        String enteredText = editText.getText().toString();
                        try {
                            // Any entry is accepted, including an empty one, which leaves the
                            // TextView blank.
                            textView.setText(enteredText);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                        if (dialogInterface != null)
                            dialogInterface.dismiss();
                    }catch (Exception e1){
                        Logger.logException(e1);
                    }
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (dialogInterface != null)
                        try {
                            dialogInterface.dismiss();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                }
            });
            dialog = builder.create();
            dialog.show();
        }catch (Exception e1){
            Logger.logException(e1);
        }
    }

    private void showFontStyleDialog(){
        try {
            closeDialog();
            final AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(getActivityContext()));
            builder.setTitle(R.string.titlefontstyle);
            // fontStyle doubles as the checked index: Typeface.NORMAL, BOLD, ITALIC and
            // BOLD_ITALIC are 0, 1, 2 and 3, matching the which values handled below.
            builder.setSingleChoiceItems(R.array.FontStyle, fontStyle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, int which) {
                    if (which == 3) {
                        fontStyle = Typeface.BOLD_ITALIC;
                        // The style is applied on top of whatever typeface textView currently
                        // holds.
                        textView.setTypeface(textView.getTypeface(), Typeface.BOLD_ITALIC);
                        textView.invalidate();
                    } else {
                        if (which == 2) {
                            fontStyle = Typeface.ITALIC;
                            textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
                            textView.invalidate();
                        } else if (which == 1) {
                            fontStyle = Typeface.BOLD;
                            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                            textView.invalidate();
                        } else {
                            fontStyle = Typeface.NORMAL;
                            // The chosen font unstyled: NORMAL on the current typeface keeps its style.
                            textView.setTypeface(typeface, Typeface.NORMAL);
                            textView.invalidate();
                        }
                    }
                    // A pick closes the dialog at once, so one tap both chooses and confirms.
                    closeDialog();
                }
            });
            dialog = builder.create();
            dialog.show();
        }catch (Exception e1){
            Logger.logException(e1);
        }
    }

    private String saveTextImage() {
        // The layout is laid out at its last measured size, so the cached bitmap has the same size
        // as the on-screen text area.
        textLayout.setDrawingCacheEnabled(true);
        textLayout.layout(0, 0, textLayout.getMeasuredWidth(), textLayout.getMeasuredHeight());
        Bitmap bitmap = textLayout.getDrawingCache(true);
        try {
            FileOutputStream out = new FileOutputStream(outputFile);
            // PNG keeps transparency, so the opacity setting and any transparent background
            // survive; the quality value has no effect on this lossless format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            Logger.logException(e);
        }
        // Registers the written file with the media scanner via the app helper.
        AppUtils.scanFile(getActivityContext(), outputFile);
        Logger.logMessage(tag, "text_path:" + outputFile.getAbsolutePath());
        return outputFile.getAbsolutePath();
    }

    /**
     * Hides all three option panels so the caller can show exactly one.
     */
    private void hideOptionLayouts() {
        colorLayout.setVisibility(View.GONE);
        fontLayout.setVisibility(View.GONE);
        styleLayout.setVisibility(View.GONE);
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        if (AppUtils.shouldShowAds(getActivityContext())) {
            this.setupAdContainer(R.id.adLayout);
            this.maybeShowInterstitial();
        }
        cancelButton = findViewById(R.id.btn_cancel);
        doneButton = findViewById(R.id.btn_done);
        okButton = findViewById(R.id.btn_ok);
        textLayout = findViewById(R.id.textviewLayout);
        textView = findViewById(R.id.textView);
        inputButton = findViewById(R.id.inputKet);
        fontButton = findViewById(R.id.btn_font);
        colorButton = findViewById(R.id.btn_textColor);
        styleButton = findViewById(R.id.btn_textStyle);
        fontLayout = findViewById(R.id.fontLayout);
        colorLayout = findViewById(R.id.colorLayout);
        styleLayout = findViewById(R.id.textStyleLayout);
        boldFontButton = findViewById(R.id.btn_normal_bold_font);
        singleColorButton = findViewById(R.id.btn_singleColor);
        singleColorSelected = findViewById(R.id.btn_singleColor_seleted);
        multiColorButton = findViewById(R.id.btn_multiColor);
        multiColorSelected = findViewById(R.id.btn_multiColor_seleted);


        cancelButton.setOnClickListener(clickListener);
        doneButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
        inputButton.setOnClickListener(clickListener);
        fontButton.setOnClickListener(clickListener);
        colorButton.setOnClickListener(clickListener);
        styleButton.setOnClickListener(clickListener);
        boldFontButton.setOnClickListener(clickListener);
        singleColorButton.setOnClickListener(clickListener);
        multiColorButton.setOnClickListener(clickListener);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showTextInputDialog();
            }
        });


        // Each FontFamily entry is an asset path; every option starts unhighlighted.
        String[] fontArrays = getResources().getStringArray(R.array.FontFamily);

        fontList.clear();
        for (int i = 0; i < fontArrays.length; i++) {
            fontList.add(i, new SwitchOption(fontArrays[i], false));
        }

        colorList.clear();
        shadowColorList.clear();
        // The same colour strings fill two separate lists, so the text and shadow galleries keep
        // their own highlights.
        String colorArrays[] = getResources().getStringArray(R.array.colorArray);
        for (int i = 0; i < colorArrays.length; i++) {
            this.colorList.add(i, new ToggleOption(colorArrays[i], false));
            this.shadowColorList.add(i, new ToggleOption(colorArrays[i], false));
        }

        fontAdapter = new FontStyleAdapter(getActivityContext());
        fontGallery = findViewById(R.id.fontGallery);
        fontGallery.setAdapter(fontAdapter);
        // The first font is highlighted to match the typeface loaded from entry 0 further down.
        if (fontList.size() > 0) {
            fontList.get(0).enabled = true;
        }
        fontAdapter.setFonts(fontList);
        fontGallery.setOnItemClickListener(fontItemListener);

        colorAdapter = new ColorAdapter(getActivityContext());
        colorGallery = findViewById(R.id.colorGallery);
        colorGallery.setAdapter(colorAdapter);
        if (colorList.size() > 0) {
            colorList.get(0).enabled = true;
        }
        colorAdapter.setColors(colorList);
        colorGallery.setOnItemClickListener(colorItemListener);

        // The default text colour is entry 10, so colorArray needs at least 11 entries; both slots
        // start equal.
        primaryColor =  colorAdapter.getColor(10).label;
        secondaryColor = colorAdapter.getColor(10).label;
        try {
            singleColorButton.setColorFilter(Color.parseColor(primaryColor));
            multiColorButton.setColorFilter(Color.parseColor(secondaryColor));
        } catch (Exception e1) {
            Logger.logException(e1);
        }

        shadowColorAdapter = new ColorAdapter(getActivityContext());
        shadowColorGallery = findViewById(R.id.shadowcolorGallery);
        shadowColorGallery.setAdapter(shadowColorAdapter);
        // No shadow entry is marked enabled here, so the shadow gallery shows no highlight until
        // its first tap.
        shadowColorAdapter.setColors(shadowColorList);
        shadowColorGallery.setOnItemClickListener(shadowColorListener);

        // Entry 20 is the default shadow colour, which requires colorArray to hold at least 21
        // entries.
        shadowColor = shadowColorAdapter.getColor(20).label;
        seekBarSize = findViewById(R.id.seekBar);
        seekBarSize.setOnSeekBarChangeListener(seekBarListener);

        opacitySeekBar = findViewById(R.id.textOpacitySeekBar);
        opacitySeekBar.setOnSeekBarChangeListener(seekBarListener);

        shadowOffsetSeekBar = findViewById(R.id.shadwoXYSeekBar);
        shadowOffsetSeekBar.setOnSeekBarChangeListener(seekBarListener);

        shadowRadiusSeekBar = findViewById(R.id.shadowRadiosSeekBar);
        shadowRadiusSeekBar.setOnSeekBarChangeListener(seekBarListener);

        colorCheckBox = findViewById(R.id.colorCheckBox);
        colorCheckBox.setOnClickListener(colorCheckListener);
        try {
            // Loads the first font; any failure is printed and textView keeps its layout typeface.
            typeface = Typeface.createFromAsset(
                    getActivityContext().getAssets(), fontAdapter.getFont(0).label);
            textView.setTypeface(typeface);
            // isSingleColorMode is still true at this point, so the initial fill is flat
            // primaryColor.
            if (isSingleColorMode)
                applyGradient(primaryColor,primaryColor);
            else
                applyGradient(primaryColor,secondaryColor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (AppUtils.shouldShowAds(getActivityContext())) {
            this.setupAdContainer(R.id.adLayout);
            this.maybeShowInterstitial();
        }
    }

    /**
     * Builds a vertical linear gradient from y = textSize to y = 2 * textSize with CLAMP, so
     * color1 fills everything above the start line and color2 everything below the end line. For
     * example, with textSize 30, color1 runs to y = 30, blends to y = 60, then color2 follows.
     * Equal colours give a flat fill.
     */
    public void applyGradient(String color1,String color2){
        textView.getPaint().setShader(new LinearGradient(0, textSize*1, 0, textSize*2,
                new int[]{Color.parseColor(color1),
                        Color.parseColor(color2)},
                new float[]{0, 1}, Shader.TileMode.CLAMP));
        // Invalidating after the paint changes makes the view redraw with the new shader.
        textView.getPaint().setStrokeWidth(5);
        textView.invalidate();
    }

    @Override
    public void onDestroy() {
        try {
            // The ad view is hidden before super.onDestroy, and any exception is logged so the
            // activity still completes its destroy.
            hideAdView(true);
        }catch (Exception e1){
            Logger.logException(e1);
        }
        super.onDestroy();
    }
}
