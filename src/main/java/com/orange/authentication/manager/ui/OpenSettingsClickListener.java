package com.orange.authentication.manager.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Manage click on open settings
 */
public class OpenSettingsClickListener implements DialogInterface.OnClickListener {
    /** context. */
    private Context context;

    /**
     * Default constructor
     * @param context context used to open the settings
     */
    public OpenSettingsClickListener(Context context) {
        this.context = context;
    }

    /**
     * On click method
     * @param dialog dialog
     * @param id clicked button
     */
    @Override
    public void onClick(DialogInterface dialog, int id) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
