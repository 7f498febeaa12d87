// Stand-in for the colour picker library's dialog builder (com.d.a.a.b, as the app names it; the
// library is not served here). Builds an AlertDialog around a com.d.a.c_2 picker view; its
// positive button hands the picked colour and the colour list to com.d.a.a.a.
package com.d.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.d.a.c_2;
import com.d.a.d;
import com.d.a.e;

public class b {

    private final Context context;
    private String title;
    private int initialColor;
    private int density = 8;
    private int ringColor = 0xFF000000;
    private d changeListener;
    private e selectListener;
    private String positiveText;
    private a positiveListener;
    private String negativeText;
    private DialogInterface.OnClickListener negativeListener;

    private b(Context context) {
        this.context = context;
    }

    public static b a(Context context) {
        return new b(context);
    }

    /** Title. */
    public b a(String title) {
        this.title = title;
        return this;
    }

    /** The colour the picker opens on. */
    public b a(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    /** Wheel type; the stand-in draws only the flower. */
    public b a(c_2.a wheelType) {
        return this;
    }

    /** Number of colours offered. */
    public b b(int density) {
        this.density = density;
        return this;
    }

    public b a(d changeListener) {
        this.changeListener = changeListener;
        return this;
    }

    public b a(e selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    public b a(String text, a positiveListener) {
        this.positiveText = text;
        this.positiveListener = positiveListener;
        return this;
    }

    public b a(String text, DialogInterface.OnClickListener negativeListener) {
        this.negativeText = text;
        this.negativeListener = negativeListener;
        return this;
    }

    /** Colour of the ring around the picked petal. */
    public b c(int ringColor) {
        this.ringColor = ringColor;
        return this;
    }

    // The four switches below choose extra parts of the real picker's layout (the app sets them in
    // the order c, d, a, b); the stand-in has one fixed layout and does not use them.

    public b a(boolean value) {
        return this;
    }

    public b b(boolean value) {
        return this;
    }

    public b c(boolean value) {
        return this;
    }

    public b d(boolean value) {
        return this;
    }

    /** Builds the dialog. */
    public AlertDialog a() {
        final c_2 picker = new c_2(context, density, initialColor, ringColor);
        picker.setListeners(changeListener, selectListener);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(picker);
        if (positiveListener != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    positiveListener.a(dialog, picker.getSelectedColor(), picker.getAllColors());
                }
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }
}
