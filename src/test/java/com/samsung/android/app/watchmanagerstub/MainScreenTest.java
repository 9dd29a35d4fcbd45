/*
 * Robolectric tests of MainActivity's launch flow against a local StoreServer whose folder is a
 * temporary directory. No network gives the mobile-data dialog, a newer stub offered gives the
 * ready-to-download dialog, nothing offered gives the no-contents dialog, a result code property
 * gives a toast, and a set system property puts a notice with a check box first. setUp clears
 * ExtukManager's singleton, calls Tls.trustOnPhone and starts the store; tearDown stops the store
 * and restores its log. Because the check answers on another thread, tests poll with short sleeps
 * while idling the main looper.
 */
package com.samsung.android.app.watchmanagerstub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;
import android.widget.CheckBox;

import app.jalvelia.ExtukManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import phone.StoreServer;
import phone.Tls;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public TemporaryFolder storeData = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private StoreServer store;

    @Before
    public void setUp() throws Exception {
        // The singleton is static and outlives a test; clearing it makes the next launch create it
        // afresh.
        ExtukManager.instance = null;
        Tls.trustOnPhone();
        store = StoreServer.start(storeData.getRoot());
    }

    @After
    public void tearDown() {
        store.stop();
        StoreServer.log = System.out;
    }

    private MainActivity launch() {
        // Uses the package's real launcher intent, so the activity starts as a home-screen launch.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private void wifiOn() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Without this call a launch takes the no-network path that the first test checks.
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** Lets the app's threads report to the main looper until a dialog shows (10 s at most). */
    private AlertDialog awaitDialog() throws InterruptedException {
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog shown", dialog);
        return dialog;
    }

    private String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void launcherWithoutNetworkShowsMobileDataDialogThatClosesScreen() {
        // Sets ANDROID_ID so the test can check that the launch copies it into the extuk
        // preference file under value_extuk.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        MainActivity activity = launch();

        assertEquals("a1b2c3d4", app.getSharedPreferences("extuk", 0).getString("value_extuk", null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // No network was set, so the first dialog is the mobile-data one, and its positive button
        // finishes the activity.
        assertEquals(app.getString(R.string.dialog_mobile_data_off), message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newerStubInStoreShowsReadyToDownload() throws Exception {
        // Offers version 1000 of the stub's own package, which the check is expected to treat as
        // newer than the installed stub.
        StoreServer.offer(storeData.getRoot(), app.getPackageName(), 1000);
        ByteArrayOutputStream requests = new ByteArrayOutputStream();
        // Captures the request lines so the update checks can be counted.
        StoreServer.log = new PrintStream(requests, true);
        wifiOn();
        launch();

        AlertDialog dialog = awaitDialog();
        // one request for one check
        assertEquals(2, requests.toString().split("GET /stub/stubUpdateCheck.as", -1).length);
        // The message is the format string filled with the update-file and wearable-device
        // strings.
        assertEquals(app.getString(R.string.alert_ready_to_download, app.getString(R.string.txt_update_file),
                app.getString(R.string.wearable_device)), message(dialog));
        assertEquals(app.getString(R.string.btn_download), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals(app.getString(R.string.btn_do_it_later), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
    }

    @Test
    public void nothingOfferedChecksManagerThenShowsNoContents() throws Exception {
        wifiOn();
        launch();

        // With nothing offered for the stub, the flow goes on to check the manager and ends at the
        // no-contents dialog.
        assertEquals(app.getString(R.string.alert_no_contents_to_update), message(awaitDialog()));
    }

    @Test
    public void unsupportedCountryShowsToast() throws Exception {
        StoreServer.offer(storeData.getRoot(), app.getPackageName(), 1000);
        // Appending resultCode=2005 makes the store answer with that code, which the test expects
        // to end in the unsupported-country toast.
        Files.writeString(storeData.getRoot().toPath().resolve(app.getPackageName() + ".properties"),
                "resultCode=2005\n", StandardOpenOption.APPEND);
        wifiOn();
        launch();

        // The same 10 s poll as awaitDialog, waiting for a toast instead of a dialog.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(app.getString(R.string.txt_not_support_country), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chinaNalNoticeSavesDontShowAgainAndStartsCheck() throws Exception {
        // With this property set, the launch shows a notice holding a pref_check box before any
        // check starts.
        SystemProperties.set("ro.config.china_nal_security_type", "ChinaNalSecurity");
        wifiOn();
        MainActivity activity = launch();

        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) notice.findViewById(R.id.pref_check)).setChecked(false);
        // Resetting clears the latest-dialog record, so awaitDialog waits for the next dialog
        // instead of returning this notice.
        ShadowAlertDialog.reset();
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The unchecked box is saved as false under wifiPrefKey, in a preference file of the same
        // name; the default of true makes a missing value fail the assertion.
        assertEquals(false, app.getSharedPreferences(activity.wifiPrefKey, 0).getBoolean(activity.wifiPrefKey, true));
        assertEquals(app.getString(R.string.alert_no_contents_to_update), message(awaitDialog()));
    }
}
