/*
 * Acts on the buttons of the self-update dialogs that UpdateHandler builds; mode picks the action,
 * and all state lives on the handler's MainActivity. Modes 0 and 1 clear the connect_wearable and
 * gearmanager_stub preferences and finish the activity, and mode 1 also cancels its tasks first.
 * Any other mode starts the self download if Wi-Fi or mobile data is connected, and shows the
 * error dialog if not.
 */
package app.stub;

import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.ProgressBar;

import com.samsung.android.app.watchmanagerstub.MainActivity;
import com.samsung.android.app.watchmanagerstub.R;

import java.util.Timer;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final UpdateHandler owner;

    public DialogButtonListener(UpdateHandler owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        UpdateHandler updateHandler = this.owner;
        // UpdateHandler uses mode 0 for the close button of the no-contents dialog, mode 1 for
        // do-it-later and mode 2 for download.
        switch (this.mode) {
            case 0:
                WatchManagerUtils.clearPreferences(updateHandler.activity.getApplicationContext(), "connect_wearable");
                WatchManagerUtils.clearPreferences(updateHandler.activity.getApplicationContext(), "gearmanager_stub");
                updateHandler.activity.finish();
                return;
            case 1:
                WatchManagerUtils.clearPreferences(updateHandler.activity.getApplicationContext(), "connect_wearable");
                WatchManagerUtils.clearPreferences(updateHandler.activity.getApplicationContext(), "gearmanager_stub");
                updateHandler.activity.cancelTasks();
                updateHandler.activity.finish();
                return;
            default:
                MainActivity mainActivity = updateHandler.activity;
                // The bar is looked up again and reset to 0 of 100, because downloadPercent is a
                // percentage.
                mainActivity.progressBar = (ProgressBar) mainActivity.findViewById(R.id.progressData);
                updateHandler.activity.progressBar.setMax(100);
                updateHandler.activity.progressBar.setProgress(0);
                ConnectivityManager connectivityManager = (ConnectivityManager) updateHandler.activity.context.getApplicationContext().getSystemService("connectivity");
                NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Either network type is enough. getNetworkInfo returns null when the device lacks
                // that type, which is why each result is null-checked.
                if ((wifiInfo != null && wifiInfo.isConnected()) || (mobileInfo != null && mobileInfo.isConnected())) {
                    updateHandler.activity.cancelTasks();
                    // The download task is built for the fixed target "self" and reports to the
                    // activity's uiHandler.
                    updateHandler.activity.downloadTask = new StubDownloadTask(updateHandler.activity, updateHandler.activity.getBaseContext(), updateHandler.activity.uiHandler, "self");
                    updateHandler.activity.downloadTask.start();
                    // A new one-second progress timer is made only when the timer field is null;
                    // otherwise the existing timer is left as it is.
                    if (updateHandler.activity.timer == null) {
                        updateHandler.activity.timer = new Timer();
                        updateHandler.activity.timer.schedule(new ProgressUpdateTask(updateHandler.activity), 0, 1000);
                        return;
                    }
                    return;
                }
                Log.e("JalveLia:MainActivity", "Connection failed");
                updateHandler.activity.showErrorDialog();
                return;
        }
    }
}
