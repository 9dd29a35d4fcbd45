/*
 * Shows one alert as soon as the activity is created, themed after the device, and keeps the shown
 * dialog in a field.
 */
package com.samsung.android.app.watchmanagerstub;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import app.stub.ButtonClickListener;

/**
 * Shows the alert message; OK dismisses it and finishes the activity (ButtonClickListener kind 0).
 */
public class AlertDialogActivity extends Activity {
    public AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Light only when getDeviceTheme returns exactly "white"; any other value, null included,
        // gives dark.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, "white".equals(Utilities.getDeviceTheme()) ? AlertDialog.THEME_DEVICE_DEFAULT_LIGHT : AlertDialog.THEME_DEVICE_DEFAULT_DARK);

        // Back and outside taps cannot close it; only OK does.
        builder.setCancelable(false);

        builder.setTitle(R.string.alert_message_title);

        builder.setMessage(R.string.alert_message);

        builder.setPositiveButton(android.R.string.ok, new ButtonClickListener(this, 0));

        this.alertDialog = builder.show();
    }
}
