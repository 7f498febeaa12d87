/*
 * The constructor builds the spinner and its dialog once, and run and hide then show or dismiss
 * that same dialog; the isShowing checks make repeated calls do nothing extra.
 */
package com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.progressview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner over the screen while work runs: run shows it, hide takes it away. Back also takes it
 * away.
 */
public class ProgressLoader {

    private final Dialog dialog;
    private final ProgressBar progressBar;

    public ProgressLoader(Context context) {
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        dialog = new Dialog(context);
        // Dropping the title leaves just the spinner in the dialog; this call must come before
        // setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(progressBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setColor(int color) {
        // SRC_IN paints color only where the spinner's drawable is drawn, so its shape stays and
        // only its colour changes.
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void run() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void hide() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
