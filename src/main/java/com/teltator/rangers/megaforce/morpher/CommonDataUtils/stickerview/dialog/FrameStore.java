package com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.teltator.rangers.megaforce.morpher.R;

/**
 * The screens' messages and notices: a short message as a toast, a titled one as a dialog, and the
 * update and no-service dialogs of the server's update answer. Dialogs need an activity context.
 */
public class FrameStore {

    public void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * updateType 1 offers the update and can be put off; 2 insists, so the dialog has no cancel
     * and cannot be dismissed. OK opens the app's store page.
     */
    public void showUpdateDialog(final Context context, int updateType, String message) {
        boolean optional = updateType != 2;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setCancelable(optional)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            Logger.logException(e);
                        }
                    }
                });
        if (optional) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }

    /**
     * The no-service notice, with an OK button when withOkButton is set.
     */
    public void showServiceDialog(Context context, String message, boolean cancelable, boolean withOkButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setCancelable(cancelable);
        if (withOkButton) {
            builder.setPositiveButton(android.R.string.ok, null);
        }
        builder.show();
    }
}
