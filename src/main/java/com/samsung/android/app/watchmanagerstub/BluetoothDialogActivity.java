/*
 * Shows a dark-themed confirmation dialog over an invisible activity, built from two string
 * resource ids, a Bluetooth address, a target name and a preference key taken from the launching
 * intent. A checkbox in the dialog sets a do-not-show-again flag. Pressing OK stores that flag
 * under the given key through Utilities.setPreference, then hands the address and name to
 * launchStubApp. Every path out of the dialog (OK, Cancel, back, pausing) ends in finish().
 */
package com.samsung.android.app.watchmanagerstub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class BluetoothDialogActivity extends Activity {
    private static final String TAG = "BluetoothDialogActivity";

    private AlertDialog mAlertDialog;
    private boolean mDoNotShowAgain = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Get intent data
        int nBody = getIntent().getIntExtra("bodyId", 0);
        int nTitle = getIntent().getIntExtra("titleId", 0);
        final String btMAC = getIntent().getStringExtra("btAddress");
        final String postName = getIntent().getStringExtra("postName");
        final String key = getIntent().getStringExtra("key");

        Log.d(TAG, "key = " + key);

        View dialogView = LayoutInflater.from(this).inflate(
                R.layout.bluetooth_data_connection_popup, null);
        CheckBox checkBox = (CheckBox)dialogView.findViewById(R.id.bluetooth_data_checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "onCheckedChanged()" + (isChecked ? "true" : "false"));
                // The flag is read only in the OK handler, so ticking the box and then cancelling
                // saves nothing.
                mDoNotShowAgain = isChecked;
            }
        });

        // Body
        TextView bodyView = (TextView) dialogView
                .findViewById(R.id.bluetooth_data_body);
        bodyView.setText(nBody);

        // Dialog
        mAlertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setView(dialogView)
                .setTitle(nTitle).setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                Log.d(TAG, "onClick() which=" + which);

                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    Log.d(TAG, "BUTTON_POSITIVE");

                                    // The flag is saved before the launch check in launchStubApp,
                                    // so it is stored even when the address or name is missing and
                                    // no app is started.
                                    Utilities.setPreference(getApplicationContext(), key, mDoNotShowAgain);

                                    launchStubApp(btMAC, postName);
                                }
                                mAlertDialog.dismiss();
                                finish();
                            }
                        }).setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                mAlertDialog.dismiss();
                                finish();
                            }
                        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    // Fires for any dismissal, including back, a touch outside the dialog and the
                    // dismiss in onPause, so leaving the screen also finishes the activity rather
                    // than leaving it empty behind the dialog.
                    public void onDismiss(DialogInterface dialog) {
                        mAlertDialog.dismiss();
                        finish();
                    }
                }).create();

        // The same flag is passed as both value and mask, so only that bit changes, letting the
        // dialog window lay out against the full screen.
        mAlertDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        mAlertDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Close the dialog when the activity goes to the background
        if ((mAlertDialog != null) && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    @Override
    protected void onPostResume() {
        // Only the dialog is shown, not the activity itself. Hidden after onResume, which an
        // activity without a UI may not complete without finishing.
        setVisible(false);
        super.onPostResume();
    }

    public void launchStubApp(String btMAC, String postName) {
        SharedPreferences pref = getSharedPreferences("connect_wearable",
                Context.MODE_PRIVATE);

        Log.d(TAG, "btAddress = " + btMAC);
        Log.d(TAG, "postName = " + postName);

        // Both values are needed: if either is null, nothing is written and no app is launched.
        if (btMAC != null && postName != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("MAC", btMAC);
            editor.putString("WM_MANAGER", postName);
            // commit() writes synchronously, so the stored address and name are on disk before
            // launchApp starts the target app.
            editor.commit();

            Utilities.launchApp(this, postName, false);
        }
    }
}
