package com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.dialog.FrameStore;
import com.teltator.rangers.megaforce.morpher.R;

/**
 * BaseAdActivity's helper: the screens' messages (showMessage, from FrameStore) and the dialog
 * shown once the storage permission can no longer be requested.
 */
public class PermissionHelper extends FrameStore {

    /**
     * Explains that storage access is needed; OK opens the app's settings page, where it can be
     * granted.
     */
    public void showPermissionDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage("Storage permission is needed to open and save photos. Please allow it in the app settings.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null));
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
