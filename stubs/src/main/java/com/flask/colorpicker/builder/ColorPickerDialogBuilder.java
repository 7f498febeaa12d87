// Stand-in for QuadFlask's colour picker dialog builder
// (com.flask.colorpicker.builder.ColorPickerDialogBuilder; the library is not served here). Builds an
// AlertDialog around a ColorPickerView; its positive button hands the picked colour and the colour
// list to a ColorPickerClickListener.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;

public class ColorPickerDialogBuilder {

    private final Context context;
    private String title;
    private int initialColor;
    private int density = 8;
    private int ringColor = 0xFF000000;
    private OnColorChangedListener changeListener;
    private OnColorSelectedListener selectListener;
    private CharSequence positiveText;
    private ColorPickerClickListener positiveListener;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /** The colour the picker opens on. */
    public ColorPickerDialogBuilder initialColor(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    /** The stand-in draws only the flower. */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    /** Number of colours offered. */
    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorChangedListener(OnColorChangedListener changeListener) {
        this.changeListener = changeListener;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, ColorPickerClickListener positiveListener) {
        this.positiveText = text;
        this.positiveListener = positiveListener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener negativeListener) {
        this.negativeText = text;
        this.negativeListener = negativeListener;
        return this;
    }

    // The four switches below choose extra parts of the real picker's layout; the stand-in has one
    // fixed layout and does not use them.

    public ColorPickerDialogBuilder showAlphaSlider(boolean showAlpha) {
        return this;
    }

    public ColorPickerDialogBuilder showLightnessSlider(boolean showLightness) {
        return this;
    }

    public ColorPickerDialogBuilder showColorEdit(boolean showEdit) {
        return this;
    }

    public ColorPickerDialogBuilder showColorPreview(boolean showPreview) {
        return this;
    }

    /** The stand-in has no colour edit field; it draws the ring around the picked petal in this colour. */
    public ColorPickerDialogBuilder setColorEditTextColor(int color) {
        this.ringColor = color;
        return this;
    }

    public AlertDialog build() {
        final ColorPickerView picker = new ColorPickerView(context, density, initialColor, ringColor);
        picker.setListeners(changeListener, selectListener);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(picker);
        if (positiveListener != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    positiveListener.onClick(dialog, picker.getSelectedColor(), picker.getAllColors());
                }
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }
}
