/*
 * Drives a stub screen that checks for, and can download, a companion watch-manager app. onCreate
 * locks the orientation, reads the paired-device values saved under "connect_wearable", sets up
 * the ExtukManager singleton, builds the views and registers a package receiver. It then either
 * starts the account flow or calls startUpdateCheck. startUpdateCheck and startConnectThread both
 * gate on isNetworkReady, which shows a warning dialog and returns false when no usable network is
 * found; otherwise they start an UpdateCheckThread that reports through uiHandler on the main
 * looper. cancelTasks is the one teardown point for downloadTask, timer and connectThread, and
 * onDestroy, clearAppData and each new check all call it.
 */
package com.samsung.android.app.watchmanagerstub;

import app.jalvelia.ExtukManager;
import app.jalvelia.ServiceBinder;

import proto.compare.ActivityHolder;

import ui.DontShowCheckedListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.PatternMatcher;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import event.ActionClickListener;

import sem.SemApiChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Timer;

import config.ConfigProvider;
import config.CscInfo;

import signin.ForegroundActivityHolder;
import signin.SaSessionHolder;
import signin.SignInChecker;

import app.stub.ButtonClickListener;
import app.stub.ChoiceClickListener;
import app.stub.ConnectionCallback;
import app.stub.DialogDismissListener;
import app.stub.PackageLists;
import app.stub.PreferenceSaveListener;
import app.stub.AppEventReceiver;
import app.stub.StubDownloadTask;
import app.stub.StubDownloadThread;
import app.stub.UpdateHandler;
import app.stub.UpdateCheckThread;
import app.stub.WatchManagerUtils;

public class MainActivity extends Activity {

    private static final String TAG = "JalveLia:MainActivity";
    /**
     * Static, so every instance of this activity shares it; it is set to true each time a new
     * UpdateCheckThread is started.
     */
    public static boolean connectRequested = true;
    /**
     * Registered at the end of onCreate's setup and unregistered in onDestroy; those two calls
     * must stay paired, because the platform throws IllegalArgumentException when unregistering a
     * receiver that is not registered.
     */
    public final AppEventReceiver packageReceiver = new AppEventReceiver(0, this);
    /**
     * Each of these two keys is used both as the SharedPreferences file name and as the boolean
     * key inside it, and is handed to PreferenceSaveListener by showBluetoothDialog.
     */
    public final String wifiPrefKey = "pref_dont_show_again_wifi";
    public final String dataPrefKey = "pref_dont_show_again_data";
    public Context context;
    public ProgressBar progressBar;
    public TextView sizeText;
    /**
     * Non-null only between the start of a download and cancelTasks, which clears the reference.
     */
    public StubDownloadTask downloadTask = null;
    public int downloadPercent = 0;
    /**
     * Mirrors the dialog's check box; showBluetoothDialog sets it to true because the box starts
     * checked.
     */
    public boolean doNotShowAgain = false;
    /**
     * Null means no address was saved; onCreate logs that case as an NFC launch.
     */
    public String macAddress = null;
    /**
     * Falls back to WatchManagerUtils.getPlatformVariant when the saved value is missing; compared
     * against the three icon variants in onCreate.
     */
    public String wmManagerType = null;
    public UpdateCheckThread connectThread = null;
    public String deviceName = null;
    public final ConnectionCallback connectionCallback = new ConnectionCallback(1, this);
    public LinearLayout connectLayout;
    public ImageView iconView;
    public RelativeLayout rootLayout;
    public Button actionButton;
    public TextView titleText;
    public Timer timer;
    public double appSize;
    /**
     * Bound to the main looper, so messages the worker threads send through it are handled on the
     * UI thread.
     */
    public final UpdateHandler uiHandler = new UpdateHandler(this, Looper.getMainLooper());
    /**
     * Holds the most recent dialog built by showBluetoothDialog.
     */
    public AlertDialog dialog;

    /**
     * Only writes the message to the log and shows nothing; mainActivity.getClass() throws
     * NullPointerException when null is passed.
     */
    public static void showToast(MainActivity mainActivity, final String toastMsg) {
        mainActivity.getClass();
        Log.i("JalveLia:MainActivity", "shotToast::" + toastMsg);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The context field is set first because later steps, including isNetworkReady and the
        // dialogs, read it instead of this.
        super.onCreate(savedInstanceState);
        context = this;
        boolean tabletModel = false;
        // The system feature is checked first and the CSC data only when the feature is absent;
        // any exception leaves tabletModel false, so the phone path is taken.
        try {
            tabletModel = getPackageManager().hasSystemFeature("com.samsung.feature.device_category_tablet");

            if (!tabletModel) {
                tabletModel = CscInfo.getInstance().isTablet();
            }

        } catch (Exception e) {
            Log.w(WatchManagerUtils.TAG, "isTabletModel() : " + e.toString());
        }
        if (tabletModel) {
            Log.i(TAG, "is TabletModel !");
            // Tablets are locked to the orientation they are in now. For example, portrait at
            // ROTATION_180 gives reverse portrait, and landscape at ROTATION_270 gives reverse
            // landscape.
            int orientation = getResources().getConfiguration().orientation;
            switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    int rotation = getWindowManager().getDefaultDisplay().getRotation();
                    if ((rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_180)) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    int landscapeRotation = getWindowManager().getDefaultDisplay().getRotation();
                    if ((landscapeRotation == Surface.ROTATION_0) || (landscapeRotation == Surface.ROTATION_90)) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Non-tablets are always locked to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (connectThread != null) {
            connectThread = null;
        }

        // Cleared before reading so a key missing from the preferences leaves null rather than a
        // value from an earlier run.
        macAddress = null;
        wmManagerType = null;
        // onDestroy and clearAppData clear this file, so the values read here are only those
        // written since the last clear.
        SharedPreferences prefs = getBaseContext().getSharedPreferences("connect_wearable", Context.MODE_PRIVATE);
        macAddress = prefs.getString("MAC", null);
        wmManagerType = prefs.getString("WM_MANAGER", null);
        this.deviceName = prefs.getString("DEVICE_NAME", null);
        if (wmManagerType == null) {
            wmManagerType = WatchManagerUtils.getPlatformVariant(this);
            Log.e(TAG, "there is no WM_MANAGER");
        }
        Log.i(TAG, "onCreate::btAddress::" + macAddress + "::" + "WM_MANAGER::" + wmManagerType);

        Log.i(SemApiChecker.TAG, "checkSupportSemAPI");
        // The flag is set to true when either feature is present and to false only when an
        // exception is thrown; if neither feature is found, it keeps its previous value.
        try {
            PackageManager packageManager = getPackageManager();
            if (packageManager.hasSystemFeature("com.samsung.feature.samsung_experience_mobile")) {
                SemApiChecker.semAvailable = true;
                Log.i(SemApiChecker.TAG, "semAvailable set as true ");
            } else if (packageManager.hasSystemFeature("com.samsung.feature.samsung_experience_mobile_lite")) {
                SemApiChecker.semAvailable = true;
                Log.i(SemApiChecker.TAG, "semAvailable set as true - lite");
            }
        } catch (Exception e) {
            e.printStackTrace();
            SemApiChecker.semAvailable = false;
            Log.i(SemApiChecker.TAG, "semAvailable set as false ");
        }

        if (macAddress == null) {
            Log.e(TAG, "there is no BT Address!!! this is NFC!!!");
        }
        setContentView(R.layout.stub_main);

        Context applicationContext = context.getApplicationContext();
        // Double-checked lazy creation: connection and context are filled in before the instance
        // is published, so other threads never see a half-built manager. The application context
        // is stored so the singleton does not hold this activity.
        if (ExtukManager.instance == null) {
            synchronized (ExtukManager.class) {
                if (ExtukManager.instance == null) {
                    ExtukManager manager = new ExtukManager();
                    manager.connection = new ServiceBinder(0, manager);
                    manager.context = applicationContext;
                    ExtukManager.instance = manager;
                }
            }
        }
        ExtukManager deviceIdManager = ExtukManager.instance;
        if (deviceIdManager == null) {
            throw new IllegalArgumentException("DeviceIdManager is not initiated!");
        }
        // Only China-sales models scan the installed apps; the loop stops at the first package
        // whose name matches.
        boolean chinaModel = PackageLists.isChinaSales();
        Context managerContext = deviceIdManager.context;
        // China models bind to the device id service when it is installed, others use the Android id
        boolean serviceInstalled = false;
        if (chinaModel) {
            Iterator<ApplicationInfo> iterator = managerContext.getPackageManager().getInstalledApplications(0).iterator();
            while (iterator.hasNext()) {
                if (iterator.next().packageName.equals("com.samsung.android.deviceidservice")) {
                    serviceInstalled = true;
                    break;
                }
            }
        }
        if (serviceInstalled) {
            Log.i(ExtukManager.TAG, "Is China Model and is Package Existed");
            Log.i(ExtukManager.TAG, "bindDeviceIdService");
            Intent intent = new Intent();
            intent.setClassName("com.samsung.android.deviceidservice",
                    "com.samsung.android.deviceidservice.DeviceIdService");
            // bindService returns at once, so the id arrives later through
            // deviceIdManager.connection; in the other branch the id is saved right away.
            managerContext.bindService(intent, deviceIdManager.connection, Context.BIND_AUTO_CREATE);
        } else {
            Log.i(ExtukManager.TAG, "Not China Model");
            // The Android id is saved directly as the device id.
            deviceIdManager.saveExtuk(Settings.Secure.getString(managerContext.getContentResolver(), Settings.Secure.ANDROID_ID));
        }

        connectLayout = (LinearLayout) findViewById(R.id.layout_connect);
        iconView = (ImageView) findViewById(R.id.stub_image);
        // The action bar may be absent, depending on the theme, so it is only styled when present.
        if (getActionBar() != null) {
            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setBackgroundDrawable((new ColorDrawable(getResources().getColor(R.color.samsung_ui_custom_white))));
        }

        rootLayout = (RelativeLayout) findViewById(R.id.layout_root);

        actionButton = (Button) findViewById(R.id.btn_action);
        actionButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        titleText = (TextView) findViewById(R.id.text_stub_title);
        sizeText = (TextView) findViewById(R.id.tv_stub_total_size);
        // Placeholder size shown until a real size is known.
        sizeText.setText("0MB");
        // Only these three variant strings switch to this icon; any other value keeps the image
        // from the layout.
        if (wmManagerType.equals("watchmanager") || wmManagerType.equals("watchmanager2") || wmManagerType.equals("wms")) {
            iconView.setImageResource(R.drawable.watch_manager_stub_icon);
        }

        actionButton.setOnClickListener(new ActionClickListener(6, this));

        // Matches only add and replace events whose package: data is exactly one of the companion
        // package names.
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageFilter.addDataScheme("package");
        String[] companionPackages = PackageLists.companionPackages;
        // The loop reads exactly four entries, so companionPackages must hold at least four; any
        // further entries are not added to the filter.
        for (int i = 0; i < 4; i++) {
            packageFilter.addDataSchemeSpecificPart(companionPackages[i], PatternMatcher.PATTERN_LITERAL);
        }
        registerReceiver(packageReceiver, packageFilter);
        // In test mode ("1", compared without case) or when signed in, the account flow runs
        // instead of the update check, and only when the network is ready. onCreate returns either
        // way, so startUpdateCheck is skipped; when the network is not ready, isNetworkReady may
        // already have shown a dialog.
        if (StubDownloadThread.getTestMode().equalsIgnoreCase("1") || SignInChecker.isSignedIn2(context)) {
            if (isNetworkReady()) {
                ForegroundActivityHolder.activity = this;
                SaSessionHolder.instance.processSamsungAccount(false, connectionCallback);
                return;
            }
            return;
        }
        // Reached only when not in test mode and not signed in.
        startUpdateCheck();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Does its work only when the resource qualifier reports landscape; in other orientations
        // the views are left as they are.
        if (getResources().getBoolean(R.bool.isOrientationLand)) {
            int safeBottomMargin = getResources().getDimensionPixelSize(R.dimen.safe_bottom_margin);
            int verticalPadding = getResources().getDimensionPixelSize(R.dimen.stub_image_padding_between_text_line);
            int safeLeftPadding = getResources().getDimensionPixelSize(R.dimen.safe_left_padding);
            int safeRightPadding = getResources().getDimensionPixelSize(R.dimen.safe_right_padding);
            int iconHeight = getResources().getDimensionPixelSize(R.dimen.stub_image_view_height);
            int iconWidth = getResources().getDimensionPixelSize(R.dimen.stub_image_view_width);
            ((LinearLayout) findViewById(R.id.layout_bottom)).setPadding(safeLeftPadding, verticalPadding, safeRightPadding, safeBottomMargin);
            iconView.setMinimumWidth(iconWidth);
            iconView.setMinimumHeight(iconHeight);
            // useAlternateIcon picks the second landscape icon; otherwise the first is used.
            iconView.setImageResource(!ConfigProvider.getInstance().useAlternateIcon() ? R.drawable.ic_watch_stub_icon_land : R.drawable.ic_watch_stub_icon_land2);
            rootLayout.setBackgroundColor(getResources().getColor(R.color.samsung_ui_custom_white));
        }
    }

    @Override
    public final void onDestroy() {
        Log.e(TAG, "onDestroy");
        if (packageReceiver != null) {
            unregisterReceiver(packageReceiver);
        }
        // Background work is stopped before the saved preference files are cleared and the
        // activity is torn down.
        cancelTasks();
        WatchManagerUtils.clearPreferences(getApplicationContext(), "connect_wearable");
        WatchManagerUtils.clearPreferences(getApplicationContext(), "gearmanager_stub");
        super.onDestroy();
    }

    public final void cancelTasks() {
        // Each running thread gets the same sequence: its cancelled flag is set, a status of 0 is
        // sent under the "DOWNLOA_RATIO" key, it is interrupted and marked not running, and the
        // reference is dropped. Because every block checks for null and then clears the field, a
        // second call does nothing.
        if (downloadTask != null) {
            Log.i(StubDownloadThread.TAG, "cancel::");
            downloadTask.cancelled = true;
            downloadTask.sendStatus(0, "DOWNLOA_RATIO");
            downloadTask.interrupt();
            downloadTask.running = false;
            downloadTask = null;
        }
        if (timer != null) {
            // cancel stops future runs, and purge then removes the cancelled tasks from the
            // timer's queue.
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (connectThread != null) {
            Log.i(StubDownloadThread.TAG, "cancel::");
            connectThread.cancelled = true;
            connectThread.sendStatus(0, "DOWNLOA_RATIO");
            connectThread.interrupt();
            connectThread.running = false;
            connectThread = null;
        }
    }

    public final void clearAppData() {
        // Falls back to the application context when onCreate has not set the field.
        if (context == null) {
            Log.i(TAG, "mContext is null. so set a value.");
            context = getApplicationContext();
        }
        String strPath = context.getFilesDir().getPath();
        if (strPath == null) {
            Log.i(TAG, "strPath is null");
            return;
        }
        // getFilesDir ends in "/files", and removing those six characters leaves its parent
        // directory. For example, ".../app/files" becomes ".../app", which is then passed to
        // deleteDir.
        String deletePath = strPath.substring(0, strPath.length() - 6);
        Log.i(TAG, "strPath= " + strPath);
        Log.i(TAG, "deletePath::" + deletePath);
        WatchManagerUtils.deleteDir(deletePath);
        WatchManagerUtils.clearPreferences(context, "connect_wearable");
        WatchManagerUtils.clearPreferences(context, "gearmanager_stub");
        // Work is cancelled after the files are removed, and the activity then finishes.
        cancelTasks();
        finish();
    }

    /**
     * key names the preference that records "do not show again"; title and msg are string resource
     * ids. If the layout, the check box or the body view is missing, the call logs and returns
     * without showing a dialog.
     */
    public final void showBluetoothDialog(final String key, int title, int msg) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.pop_up, null);
        TextView bodyView;
        if (dialogView == null) {
            Log.i(TAG, "dialogView is null");
        } else {
            CheckBox doNotShow = (CheckBox) dialogView.findViewById(R.id.pref_check);
            if (doNotShow == null) {
                Log.i(TAG, "doNotShow is null");
            } else {
                // Starts checked, and the field is synced so that it matches the box before any
                // change from the listener.
                doNotShow.setChecked(true);
                doNotShowAgain = doNotShow.isChecked();
                doNotShow.setOnCheckedChangeListener(new DontShowCheckedListener(this, 1));
                bodyView = (TextView) dialogView.findViewById(R.id.pref_body);
                if (bodyView == null) {
                    Log.i(TAG, "bodyView is null");
                } else {
                    bodyView.setText(msg);
                    Log.i(TAG, "getAlertDialogTheme: " + WatchManagerUtils.getDialogTheme(context));
                    // White text is applied only for the dark device-default alert theme, so the
                    // text stays readable on its background.
                    if (WatchManagerUtils.getDialogTheme(context) == android.R.style.Theme_DeviceDefault_Dialog_Alert) {
                        bodyView.setTextColor(Color.WHITE);
                        doNotShow.setTextColor(Color.WHITE);
                    }
                    // OK saves the preference through PreferenceSaveListener under key; Cancel and
                    // dismissal go to their own listeners.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, WatchManagerUtils.getDialogTheme(context))
                            .setView(dialogView).setTitle(title)
                            .setPositiveButton(android.R.string.ok, new PreferenceSaveListener(this, key))
                            .setNegativeButton(android.R.string.cancel, new ButtonClickListener(this, 1));
                    builder.setOnDismissListener(new DialogDismissListener(this));
                    dialog = builder.create();
                    // The flag is set before show() so it is in place when the window is first
                    // laid out.
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                    dialog.show();
                }
            }
        }
    }

    public final void showErrorDialog() {
        // Uses the context field, so it depends on onCreate having set it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, WatchManagerUtils.getDialogTheme(context));
        builder.setTitle(R.string.dialog_title_warning);
        builder.setMessage(R.string.dialog_unable_to_connect_text);
        builder.setPositiveButton(android.R.string.ok, new ChoiceClickListener(0)).show();
    }

    public final void startUpdateCheck() {
        Log.i(TAG, "startUpdateCheckThread()");
        // The Bluetooth prompt applies only when the security type is exactly "ChinaNalSecurity".
        // An empty value or any other value falls through to the plain network check below.
        if (!ConfigProvider.getInstance().getChinaNalSecurityType().isEmpty()) {
            String chinaNalSecurityType = ConfigProvider.getInstance().getChinaNalSecurityType();
            Log.i(TAG, "enable(): enable Bluetooth Connect GearStub PopUp for Bluetooth " + " ChinaNalSecurityType = " + chinaNalSecurityType);
            if ("ChinaNalSecurity".equals(chinaNalSecurityType)) {
                NetworkInfo wifiInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // Wi-Fi is checked before mobile data. When the matching "do not show" flag is
                // false, the dialog is shown and the method returns, leaving the next step to the
                // dialog's listeners.
                if (wifiInfo != null && wifiInfo.isConnected()) {
                    String prefKey = wifiPrefKey;
                    // The preference file and the key share the same name.
                    if (getSharedPreferences(prefKey, Context.MODE_PRIVATE).getBoolean(prefKey, false)) {
                        Log.i(TAG, "WIFI_launchStubApp()");
                    } else {
                        Log.i(TAG, "WIFI_showBluetoothDialog()");
                        showBluetoothDialog(prefKey, R.string.notice, R.string.dialog_connect_wearable_via_bluetooth);
                        return;
                    }
                } else if (mobileInfo != null && mobileInfo.isConnected()) {
                    String prefKey = dataPrefKey;
                    if (getSharedPreferences(prefKey, Context.MODE_PRIVATE).getBoolean(prefKey, false)) {
                        Log.i(TAG, "DATA_launchStubApp()");
                    } else {
                        Log.i(TAG, "DATA_showBluetoothDialog()");
                        showBluetoothDialog(prefKey, R.string.caution, R.string.dialog_data_confirm_connection);
                        return;
                    }
                }
                // Reached when the saved flag allows it or when neither network is connected;
                // startConnectThread then checks the network itself.
                startConnectThread();
                return;
            }
        }
        // If the network is not ready, nothing is started; isNetworkReady may already have shown a
        // dialog.
        if (isNetworkReady()) {
            // Earlier work is cancelled first, so at most one connect thread exists at a time.
            cancelTasks();
            connectRequested = true;
            connectThread = new UpdateCheckThread(this, getBaseContext(), uiHandler, "self");
            connectThread.start();
            // Shows the connecting panel while the check runs.
            if (connectLayout != null) {
                connectLayout.setVisibility(View.VISIBLE);
            } else {
                Log.e(TAG, "mLayoutConnect is null");
            }
        }
    }

    public final void startConnectThread() {
        // Same start sequence as the end of startUpdateCheck, but it also logs when the network is
        // not ready.
        if (isNetworkReady()) {
            Log.i(TAG, "NetworkErrorDialog.ACTION_INSTALL");
            cancelTasks();
            connectRequested = true;
            connectThread = new UpdateCheckThread(this, getBaseContext(), uiHandler, "self");
            connectThread.start();
            if (connectLayout != null) {
                connectLayout.setVisibility(View.VISIBLE);
            } else {
                Log.e(TAG, "mLayoutConnect is null");
            }
        } else {
            Log.i(TAG, "do when network error");
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Checks run in order, and the first one that fails returns false. A connected Wi-Fi network
     * returns true at once, skipping every other check, airplane mode included. An open
     * NetworkErrorDialog returns false without a new dialog. Airplane mode, mobile data off,
     * roaming disallowed and no active connection each show the ActivityHolder dialog with codes 1
     * to 4 in turn.
     */
    public final boolean isNetworkReady() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null && wifiInfo.isConnected()) {
            return true;
        }
        if (getFragmentManager().findFragmentByTag("NetworkErrorDialog") != null) {
            return false;
        }
        if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
            ((AlertDialog.Builder) new ActivityHolder(context, 1).builder).show();
            return false;
        }
        boolean mobileDataEnabled = false;
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // getMobileDataEnabled is called through reflection; any failure leaves
            // mobileDataEnabled false, so the code-2 dialog is shown.
            Class cmClass = Class.forName(connectivityManager.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            mobileDataEnabled = (Boolean) method.invoke(connectivityManager);
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
        Log.i(TAG, "mobileDataEnabled : " + mobileDataEnabled);
        if (!mobileDataEnabled) {
            ((AlertDialog.Builder) new ActivityHolder(context, 2).builder).show();
            return false;
        }
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Roaming rules apply only when the mobile network reports roaming.
        if (mobileInfo != null && mobileInfo.isRoaming()) {
            boolean dataRoaming;
            // Below API level 36 the global DATA_ROAMING setting is read; from 36 on,
            // TelephonyManager is asked, and a missing manager counts as roaming disabled.
            if (Build.VERSION.SDK_INT < 36) {
                // CTC devices are treated as having data roaming enabled
                dataRoaming = Settings.Global.getInt(context.getContentResolver(), Settings.Global.DATA_ROAMING, 0) == 1
                        || "CTC".equals(getCSC());
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                dataRoaming = telephonyManager != null && telephonyManager.isDataRoamingEnabled();
            }
            if (!dataRoaming) {
                ((AlertDialog.Builder) new ActivityHolder(context, 3).builder).show();
                return false;
            }
        }
        // Final check that some network is active and connected, whichever type it is.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            ((AlertDialog.Builder) new ActivityHolder(context, 4).builder).show();
            return false;
        }
        return true;
    }

    // Sales code from the CSC file, falling back to the device's sales code
    private static String getCSC() {
        // Takes the first three characters of the file's version string. When the file is missing,
        // or the read gives null or "FAIL", csc stays null, so the sales code from CscInfo is
        // returned instead; a file starting "XYZ" would give "XYZ".
        Log.i(TAG, "getCSC()");
        String csc = null;
        if (isCSCExistFile()) {
            String version = getCSCVersion();
            if (version == null) {
                Log.i(TAG, "getCSC()-->getCSCVersion() :: value is null.");
            } else if (!version.equalsIgnoreCase("FAIL")) {
                csc = version.substring(0, 3);
            } else {
                Log.i(TAG, "getCSC()-->getCSCVersion() ::Failed to read CSC Version.");
            }
        }
        return TextUtils.isEmpty(csc) ? CscInfo.getInstance().getSalesCode() : csc;
    }

    private static boolean isCSCExistFile() {
        Log.i(TAG, "isCSCExistFile()");
        // A SecurityException or other failure from exists() is logged and the method returns
        // false.
        File file = new File("/system/csc/sales_code.dat");
        boolean exists = false;
        try {
            exists = file.exists();
            if (!exists) {
                Log.i(TAG, "CSC doesn't exist.");
            }
        } catch (Exception e) {
            Log.i(TAG, "isCSCExistFile() :: " + e.getMessage());
        }
        return exists;
    }

    private static String getCSCVersion() {
        Log.i(TAG, "getCSCVersion()");
        File file = new File("/system/csc/sales_code.dat");
        // A missing file or a directory returns null. An IO error also ends with null, while an
        // empty file returns "FAIL".
        if (!file.isFile()) {
            return null;
        }
        // At most 20 bytes are read. The String is built from the whole 20-byte buffer, so a short
        // file still gives 20 characters, with zero characters after the data; getCSC uses only
        // the first three.
        byte[] buffer = new byte[20];
        FileInputStream stream = null;
        String version = null;
        try {
            stream = new FileInputStream(file);
            // read returns -1 for an empty file, which is not greater than 0, so version is
            // "FAIL".
            if (stream.read(buffer) > 0) {
                version = new String(buffer, Charset.defaultCharset());
            } else {
                version = "FAIL";
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally whenever it was opened, including after an
            // IOException.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return version;
    }
}
