/*
 * Handles the prompt shown before connecting. Only the positive button saves the activity's
 * do-not-show-again flag and then starts the connect thread, while every button, positive or not,
 * dismisses the activity's dialog.
 */
package app.stub;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import com.samsung.android.app.watchmanagerstub.MainActivity;

public final class PreferenceSaveListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String prefName;

    public PreferenceSaveListener(MainActivity mainActivity, String prefName) {
        this.activity = mainActivity;
        this.prefName = prefName;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Log.i("JalveLia:MainActivity", "onClick() which=" + which);
        MainActivity mainActivity = this.activity;
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Log.i("JalveLia:MainActivity", "BUTTON_POSITIVE");
            Context applicationContext = mainActivity.getApplicationContext();
            boolean doNotShowAgain = mainActivity.doNotShowAgain;
            String prefName = this.prefName;
            // The flag is stored in a private preference file under a key equal to the file's
            // name. commit writes it synchronously, so it is saved before the connect thread
            // starts.
            SharedPreferences.Editor editor = applicationContext.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
            editor.putBoolean(prefName, doNotShowAgain);
            editor.commit();
            mainActivity.startConnectThread();
        }
        mainActivity.dialog.dismiss();
    }
}
