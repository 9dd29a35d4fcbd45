/*
 * Drives the self-update screen from messages whose bundle names a command under MESSAGE_CMD.
 * Status codes from the download and update-check workers change views, show toasts, open dialogs
 * or start the next worker. Exception codes either finish the activity or clear app data. The
 * ratio and size commands only store downloadPercent and appSize on the activity. The progress
 * command, posted each second by ProgressUpdateTask, turns those two values into the bar position
 * and an MB label, and all of this state lives in MainActivity fields shared with the workers and
 * dialog listeners.
 */
package app.stub;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.samsung.android.app.watchmanagerstub.MainActivity;
import com.samsung.android.app.watchmanagerstub.R;

import java.util.Locale;
import java.util.Timer;

import config.ConfigProvider;

/**
 * handleMessage runs on the looper given to the constructor, and because it changes views, that
 * looper has to be the main thread's.
 */
public final class UpdateHandler extends Handler {
    public final MainActivity activity;

    public UpdateHandler(MainActivity owner, Looper looper) {
        super(looper);
        this.activity = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        MainActivity mainActivity = this.activity;
        // Messages that arrive after finish() has been called are dropped, so late worker reports
        // do not touch a closing activity.
        if (mainActivity.isFinishing()) {
            Log.e("JalveLia:MainActivity", "isFinishing...::return");
            return;
        }
        Bundle bundle = msg.getData();
        // A message without MESSAGE_CMD is handled as a status message.
        String cmd = bundle.getString("MESSAGE_CMD", "DOWNLOAD_STATUS");
        if (cmd.equals("DOWNLOAD_STATUS")) {
            Log.i("JalveLia:MainActivity", "COMMAND : STATUS");
            // A missing DOWNLOAD_STATUS reads as 0 and is handled as downloading.
            int status = bundle.getInt("DOWNLOAD_STATUS");
            // Workers started below report to the activity's uiHandler field.
            UpdateHandler updateHandler = mainActivity.uiHandler;
            // Status codes 3, 11 and 12, and any unknown value, reach the default case and are
            // ignored.
            switch (status) {
                case 0:
                    Log.i("JalveLia:MainActivity", "Handle Message : STATUS_DOWNLOADING");
                    MainActivity.showToast(mainActivity, "Downloading...");
                    View layoutConnect = mainActivity.connectLayout;
                    // The connect layout is swapped for the action button only when both views
                    // exist, but the progress layout is shown either way.
                    if (layoutConnect == null || mainActivity.actionButton == null) {
                        Log.i("JalveLia:MainActivity", "mLayoutConnect or btnCancel is null");
                    } else {
                        layoutConnect.setVisibility(View.GONE);
                        mainActivity.actionButton.setVisibility(View.VISIBLE);
                    }
                    ((LinearLayout) mainActivity.findViewById(R.id.layoutProgressData)).setVisibility(View.VISIBLE);
                    return;
                case 1:
                    Log.i("JalveLia:MainActivity", "Handle Message : STATUS_DOWNLOADED");
                    MainActivity.showToast(mainActivity, "Downloaded");
                    mainActivity.cancelTasks();
                    return;
                case 2:
                    Log.i("JalveLia:MainActivity", "Handle Message : STATUS_INSTALLING");
                    // The timer is cancelled so that ProgressUpdateTask stops posting progress
                    // commands once installation begins.
                    Timer timer = mainActivity.timer;
                    if (timer != null) {
                        timer.cancel();
                    }
                    mainActivity.sizeText.setVisibility(View.GONE);
                    mainActivity.titleText.setText(mainActivity.getString(R.string.txt_title_installing));
                    ProgressBar progressBar = mainActivity.progressBar;
                    if (progressBar != null) {
                        // Install progress is not measured, so the bar turns indeterminate.
                        progressBar.setIndeterminate(true);
                        return;
                    }
                    return;
                // Codes 4 to 10 only log and show a toast.
                case 4:
                    Log.i("JalveLia:MainActivity", "Handle Message : STATUS_ERROR_LATEST");
                    MainActivity.showToast(mainActivity, "Latest version");
                    return;
                case 5:
                    Log.i("JalveLia:MainActivity", "Handle Message : STATUS_ERROR_NO_CONTENTS");
                    MainActivity.showToast(mainActivity, "Contents is not ready");
                    return;
                case 6:
                    Log.i("JalveLia:MainActivity", "Handle Message : STATUS_ERROR_CANCELED");
                    MainActivity.showToast(mainActivity, "Download canceled");
                    return;
                case 7:
                    Log.i("JalveLia:MainActivity", "Handle Message : STATUS_ERROR_NETWORK");
                    MainActivity.showToast(mainActivity, "Network unavailable");
                    return;
                case 8:
                    Log.i("JalveLia:MainActivity", "Handle Message : STATUS_ERROR_INSTALL_FAIL");
                    MainActivity.showToast(mainActivity, "Install fail");
                    return;
                case 9:
                    Log.i("JalveLia:MainActivity", "Handle Message : STATUS_ERROR_UPDATE_FAIL");
                    // An update failure shows the same Install fail text as code 8.
                    MainActivity.showToast(mainActivity, "Install fail");
                    return;
                case 10:
                    Log.i("JalveLia:MainActivity", "Handle Message : STATUS_ERROR_DOWNLOAD_FAIL");
                    MainActivity.showToast(mainActivity, "Download fail");
                    return;
                case 13:
                    Log.i("JalveLia:MainActivity", "Handle Message : DONT_NEED_TO_UPGRADE");
                    MainActivity.showToast(mainActivity, "Self Upgrade don't need");
                    // connectRequested is a static flag. When it is set, it is cleared and an
                    // update check for wmManagerType starts. When it is clear, there is nothing to
                    // update, and a dialog says so.
                    if (MainActivity.connectRequested) {
                        mainActivity.cancelTasks();
                        MainActivity.connectRequested = false;
                        // With a null wmManagerType no thread is built, and whatever thread
                        // connectThread already holds, if any, is started instead.
                        if (mainActivity.wmManagerType != null) {
                            mainActivity.connectThread = new UpdateCheckThread(mainActivity, mainActivity.getBaseContext(), updateHandler, mainActivity.wmManagerType);
                        }
                        Thread thread = mainActivity.connectThread;
                        if (thread != null) {
                            thread.start();
                            Log.i("JalveLia:MainActivity", "updateCheckThread.start()");
                            return;
                        }
                        return;
                    }
                    Log.i("JalveLia:MainActivity", "there is no contents...");
                    View connectLayout = mainActivity.connectLayout;
                    if (connectLayout != null) {
                        connectLayout.setVisibility(View.GONE);
                    } else {
                        Log.i("JalveLia:MainActivity", "mLayoutConnect is null");
                    }
                    AlertDialog.Builder noContentsBuilder = new AlertDialog.Builder(mainActivity.context, WatchManagerUtils.getDialogTheme(mainActivity.context));
                    noContentsBuilder.setTitle(R.string.txt_self_update);
                    noContentsBuilder.setMessage(R.string.alert_no_contents_to_update);
                    // Close clears the stored preferences and finishes the activity.
                    noContentsBuilder.setPositiveButton(R.string.btn_close, new DialogButtonListener(this, 0));
                    noContentsBuilder.show();
                    return;
                case 14:
                    Log.i("JalveLia:MainActivity", "Handle Message : READY_TO_DONWLOAD");
                    MainActivity.showToast(mainActivity, "READY_TO_DOWNLOAD");
                    // With connectRequested set, the user is asked before downloading. Otherwise
                    // the download starts at once with the same steps as that dialog's download
                    // button, except that the task is built for wmManagerType instead of "self".
                    if (MainActivity.connectRequested) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity.context, WatchManagerUtils.getDialogTheme(mainActivity.context));
                        builder.setTitle(R.string.txt_self_update);
                        // The first format argument is the store text when updates come through the
                        // store, and the file text otherwise.
                        builder.setMessage(mainActivity.getString(R.string.alert_ready_to_download, new Object[]{mainActivity.getString(ConfigProvider.getInstance().useStoreUpdate() ? R.string.txt_update_store : R.string.txt_update_file), mainActivity.getString(R.string.wearable_device)}));
                        // Do it later clears preferences, cancels tasks and finishes; download
                        // runs the network check and then starts the download.
                        builder.setNegativeButton(R.string.btn_do_it_later, new DialogButtonListener(this, 1));
                        builder.setPositiveButton(R.string.btn_download, new DialogButtonListener(this, 2)).show();
                        return;
                    }
                    // The bar is reset to 0 of 100 to match the percentage held in
                    // downloadPercent.
                    mainActivity.progressBar = (ProgressBar) mainActivity.findViewById(R.id.progressData);
                    mainActivity.progressBar.setMax(100);
                    mainActivity.progressBar.setProgress(0);
                    ConnectivityManager connectivityManager = (ConnectivityManager) mainActivity.context.getApplicationContext().getSystemService("connectivity");
                    NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // A connected Wi-Fi or mobile network is enough, and each NetworkInfo may be
                    // null when the device lacks that type.
                    if ((wifiInfo != null && wifiInfo.isConnected()) || (mobileInfo != null && mobileInfo.isConnected())) {
                        mainActivity.cancelTasks();
                        mainActivity.downloadTask = new StubDownloadTask(mainActivity, mainActivity.getBaseContext(), updateHandler, mainActivity.wmManagerType);
                        mainActivity.downloadTask.start();
                        // The timer is created only when the field is null. It then runs
                        // ProgressUpdateTask immediately and every 1000 ms until it is cancelled.
                        if (mainActivity.timer == null) {
                            mainActivity.timer = new Timer();
                            mainActivity.timer.schedule(new ProgressUpdateTask(mainActivity), 0, 1000);
                            return;
                        }
                        return;
                    }
                    Log.e("JalveLia:MainActivity", "Connection failed");
                    mainActivity.showErrorDialog();
                    return;
                case 15:
                    Log.i("JalveLia:MainActivity", "Handle Message : REQUEST_TOKEN_SUCCESS");
                    // A successful token request starts the update check.
                    mainActivity.startUpdateCheck();
                    return;
                case 16:
                    Log.i("JalveLia:MainActivity", "Handle Message : STATUS_ERROR_NOT_SUPPORT_COUNTRY");
                    Toast.makeText(mainActivity, R.string.txt_not_support_country, Toast.LENGTH_SHORT).show();
                    return;
                default:
                    return;
            }
        } else if (cmd.equals("UPDATE_DOWNLOAD_EXCEPTION")) {
            // A missing exception code reads as 0 and is ignored, like any other unknown code.
            switch (bundle.getInt("UPDATE_DOWNLOAD_EXCEPTION")) {
                case 11:
                    Log.w("JalveLia:MainActivity", "Exception : EXCEPTION_UPDATE");
                    View layoutConnect = mainActivity.connectLayout;
                    if (layoutConnect != null) {
                        layoutConnect.setVisibility(View.GONE);
                    } else {
                        Log.i("JalveLia:MainActivity", "mLayoutConnect is null");
                    }
                    // The activity finishes whether or not the connect layout exists.
                    mainActivity.finish();
                    return;
                case 12:
                    Log.w("JalveLia:MainActivity", "Exception : EXCEPTION_DOWNLOAD");
                    try {
                        // Any exception thrown while clearing app data is logged with its message
                        // and not rethrown.
                        mainActivity.clearAppData();
                        return;
                    } catch (Exception e) {
                        Log.w("JalveLia:MainActivity", "Exception : " + e.getMessage());
                        return;
                    }
                default:
                    return;
            }
        } else if (cmd.equals("DOWNLOA_RATIO")) {
            // downloadPercent is the percent done, matching the bar's max of 100. The command and key
            // strings must match the senders exactly as spelled.
            mainActivity.downloadPercent = bundle.getInt("DOWNLOA_RATIO");
        } else if (cmd.equals("DOWNLODING_PROGRESS_UPDATE")) {
            Log.i("JalveLia:MainActivity", "COMMAND : PROGRESSUPDATE");
            // The toast shows the same downloaded amount the label uses, computed before the zero
            // check.
            MainActivity.showToast(mainActivity, "PROGRESSUPDATE::" + ((mainActivity.appSize / 100000000.0d) * ((double) mainActivity.downloadPercent)));
            ProgressBar progressBar = mainActivity.progressBar;
            // Nothing updates while the computed amount is zero, that is at 0% or while
            // appSize is still 0.
            if (progressBar != null && (mainActivity.appSize / 100000000.0d) * ((double) mainActivity.downloadPercent) != 0.0d) {
                // The bar takes the raw percent because its max is 100.
                progressBar.setProgress(mainActivity.downloadPercent);
                // Dividing appSize by 100,000,000 and multiplying by the percent equals appSize in
                // millions times percent / 100. At 100 percent the downloaded amount therefore
                // equals the total shown beside it.
                double downloadedMb = (mainActivity.appSize / 100000000.0d) * ((double) mainActivity.downloadPercent);
                String unitMb = mainActivity.getString(R.string.txt_unit_MB);
                Locale locale = Locale.getDefault();
                mainActivity.titleText.setText(mainActivity.getString(R.string.txt_title_downloading));
                // Example: appSize 50,000,000 and downloadPercent 40 give 50,000,000 / 100,000,000 × 40 =
                // 20.0 downloaded and 50,000,000 / 1,000,000 = 50.0 total, both shown in MB.
                mainActivity.sizeText.setText(String.format(Locale.getDefault(), mainActivity.getString(R.string.txt_form_title_downloading), new Object[]{String.format(locale, "%.1f", new Object[]{Double.valueOf(downloadedMb)}), unitMb, String.format(Locale.getDefault(), "%.1f", new Object[]{Double.valueOf(mainActivity.appSize / 1000000.0d)}), unitMb}));
            }
        } else if (cmd.equals("SEND_APPSIZE")) {
            Log.i("JalveLia:MainActivity", "COMMAND : SENDAPPSIZE");
            // appSize is later divided by 1,000,000 to print a total in MB, so it is read as a
            // byte count. A missing appsize key reads as 0, which keeps progress updates from
            // drawing.
            mainActivity.appSize = bundle.getInt("appsize");
            MainActivity.showToast(mainActivity, "SENDAPPSIZE" + mainActivity.appSize);
        }
    }
}
