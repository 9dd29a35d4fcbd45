/*
 * Robolectric tests for broadcasts that WearableStubManager handles on its worker thread: the
 * manager package added or replaced, connect-wearable and Bluetooth device intents carrying
 * advertisement bytes, direct plugin connects, removal of the manager, and uninstall lists. Each
 * send posts the broadcast and then idles the main looper, the worker looper and the main looper
 * again, so work handed from receiver to worker and back to the UI finishes before assertions.
 * setUp clears the manager singleton so no test reuses another's manager. The last two tests parse
 * advertisement bytes directly with StubDataParser, WatchManagerUtils and Utilities.
 */
package com.sec.android.applicationmgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.samsung.android.app.watchmanagerstub.DeletePackageDialog;
import com.samsung.android.app.watchmanagerstub.MainActivity;
import com.samsung.android.app.watchmanagerstub.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

import app.stub.StubDataParser;
import app.stub.WatchManagerUtils;
import app.stub.WearableStubManager;

/** System broadcasts handed to the manager's worker thread. */
@RunWith(RobolectricTestRunner.class)
public class SystemBroadcastTest {
    /**
     * Package names the tests install and expect in the started intents, with the manager's setup
     * wizard class.
     */
    static final String WM = "com.samsung.android.app.watchmanager";
    static final String SETUP = "com.samsung.android.app.watchmanager.setupwizard.SetupWizardWelcomeActivity";
    static final String PLUGIN = "com.samsung.accessory.pearlmgr";

    Application app;
    ShadowApplication shadowApp;
    ShadowPackageManager pm;

    @Before
    public void setUp() {
        // getInstance builds a new manager after this, so state from an earlier test does not
        // carry over.
        WearableStubManager.instance = null;
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        pm = shadowOf(app.getPackageManager());
    }

    void install(String pkg, long versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Installing the same package again replaces its version, which
        // connectWearableLaunchesPlugin uses to switch launch paths.
        info.setLongVersionCode(versionCode);
        pm.installPackage(info);
    }

    void send(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // The first idle delivers the broadcast, the worker idle runs the handed-off message, and
        // the last idle runs whatever the worker posted back.
        shadowOf(WearableStubManager.getInstance(app).workerThread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static byte[] hex(String s) {
        // Two hex digits per byte; an odd trailing digit is ignored, e.g. "0AF" gives the single
        // byte 0x0A.
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            // The cast keeps values above 127 as negative bytes, e.g. "FF" becomes -1.
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    @Test
    public void companionInstalledWhileScreenOpen() {
        // The saved address is expected to reach the setup wizard as BT_ADD_FROM_STUB.
        app.getSharedPreferences("connect_wearable", 0).edit().putString("MAC", "AA:BB").commit();
        // Only create() runs, so the screen is open when the package arrives.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        install(WM, 1);
        // Drops activities started during create, so the next one read is the wizard.
        shadowApp.clearNextStartedActivities();

        send(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + WM)));
        Intent wizard = shadowApp.getNextStartedActivity();
        assertEquals(SETUP, wizard.getComponent().getClassName());
        assertEquals("AA:BB", wizard.getStringExtra("BT_ADD_FROM_STUB"));
        assertTrue(activity.isFinishing());

        // 12: a manager that installed itself gets its setup wizard again, as a new task
        app.getPackageManager().setInstallerPackageName(WM, WM);
        send(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + WM)));
        wizard = shadowApp.getNextStartedActivity();
        assertEquals(SETUP, wizard.getComponent().getClassName());
        assertTrue((wizard.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void connectWearableLaunchesPlugin() {
        install(WM, 1);
        Intent connect = new Intent("com.samsung.android.sconnect.action.CONNECT_WEARABLE")
            .putExtra("MAC", "").putExtra("WM_MANAGER", "watchmanager").putExtra("DEVICE_NAME", "Watch");
        // An empty MAC must start nothing.
        send(connect);
        assertNull(shadowApp.getNextStartedActivity());

        // putExtra replaces the MAC on the same intent, so only the address differs from the first
        // send.
        send(connect.putExtra("MAC", "AA:BB"));
        Intent wizard = shadowApp.getNextStartedActivity();
        // The started activity belongs to the manager package and carries DEVICE_NAME as
        // MODEL_NAME.
        assertEquals(WM, wizard.getComponent().getPackageName());
        assertEquals("Watch", wizard.getStringExtra("MODEL_NAME"));

        // 5: old-format advertisement, new enough manager -> launch broadcast
        install(WM, 2120090861L);
        Intent device = new Intent("com.samsung.android.action.BLUETOOTH_DEVICE")
            .putExtra("MAC", "AA:BB").putExtra("DEVICE_NAME", "Watch")
            .putExtra("request_app_package_name", "com.caller").putExtra("DATA", hex("0AFF00750100020001"));
        send(device);
        // This launch goes out as a broadcast, so the last recorded broadcast is read instead of a
        // started activity.
        Intent launch = shadowApp.getBroadcastIntents().get(shadowApp.getBroadcastIntents().size() - 1);
        assertEquals("com.samsung.connection.ACTION_LAUNCH_APP", launch.getAction());
        assertEquals("AA:BB", launch.getStringExtra("btAddress"));
        // type 2 advertisement: launched through StubDataParser's device id
        byte[] type2 = hex("0000000000090000000000000000000102");
        // The same intent with DATA replaced; the launch broadcast must forward the raw bytes
        // unchanged.
        send(device.putExtra("DATA", type2));
        launch = shadowApp.getBroadcastIntents().get(shadowApp.getBroadcastIntents().size() - 1);
        assertArrayEquals(type2, launch.getByteArrayExtra("DATA"));

        // last byte 02 -> wms, which is missing -> main screen
        send(device.putExtra("DATA", hex("0AFF00750100020002")));
        assertEquals(MainActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void directConnectStartsPlugin() {
        install(PLUGIN, 1);
        // DEVICE_TYPE and request_app_package_name must be copied onto the started plugin
        // activity.
        send(new Intent("com.samsung.android.action.BLUETOOTH_DEVICE_DIRECT").putExtra("MAC", "AA:BB")
            .putExtra("PLUGIN_NAME", PLUGIN).putExtra("DEVICE_TYPE", 3).putExtra("DEVICE_NAME", "Buds")
            .putExtra("request_app_package_name", "com.caller"));
        Intent started = shadowApp.getNextStartedActivity();
        assertEquals(PLUGIN, started.getComponent().getPackageName());
        assertEquals(PLUGIN, started.getStringExtra("PLUGIN_NAME"));
        assertEquals(3, started.getIntExtra("DEVICE_TYPE", -1));
        assertEquals("com.caller", started.getStringExtra("request_app_package_name"));
    }

    @Test
    public void managerRemovedUninstallsItsPlugins() {
        install(PLUGIN, 1);
        // The plugin now counts as installed by the manager, which makes it a candidate for
        // removal together with it.
        app.getPackageManager().setInstallerPackageName(PLUGIN, WM);
        // Robolectric's manifest filters hold no data scheme, so this one is handed to the receiver
        new JalveLiaBroadCastReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:" + WM)));
        idle();

        // Before removing anything, the app asks the user with DeletePackageDialog listing the
        // plugin.
        Intent dialog = shadowApp.getNextStartedActivity();
        assertEquals(DeletePackageDialog.class.getName(), dialog.getComponent().getClassName());
        assertArrayEquals(new String[]{PLUGIN}, dialog.getStringArrayExtra("packageList"));
        // the confirm broadcast reached DeleteBroadcastReceiver -> 7
        shadowOf(WearableStubManager.getInstance(app).workerThread.getLooper()).idle();
        // A status receiver recorded for the plugin shows that an uninstall was requested through
        // PackageInstaller.
        assertNotNull(shadowOf(app.getPackageManager().getPackageInstaller()).getLastUninstalledStatusReceiver(PLUGIN));

        // 13: uninstall list from tUHM
        send(new Intent("android.samsung.watchmanagerstub.UNINSTALL_PACKAGE_FROM_TUHM")
            .putExtra("package_name", new String[]{"com.other.plugin"}));
        // Every name in the package_name array is uninstalled the same way.
        assertNotNull(shadowOf(app.getPackageManager().getPackageInstaller()).getLastUninstalledStatusReceiver("com.other.plugin"));
    }

    /** Advertisement formats that message 5 and the bud check rest on. */
    @Test
    public void oldFormatNamesTheManager() {
        // dataType 1 marks the old format, the same bytes the broadcast test sends.
        assertEquals(1, new StubDataParser(hex("0AFF00750100020001")).dataType);
        assertEquals("watchmanager", WatchManagerUtils.parseBleDeviceType(hex("0AFF00750100020001")));
        assertEquals("wms", WatchManagerUtils.parseBleDeviceType(hex("0AFF00750100020002")));
        // device ids above 143 belong to another app; a zero byte ends the scan
        assertEquals("notsupport", WatchManagerUtils.parseBleDeviceType(hex("0AFF00750100020090")));
        assertEquals("notsupport", WatchManagerUtils.parseBleDeviceType(hex("000A0AFF00750100020001")));
        // a flags structure before the manufacturer data is skipped whole
        assertEquals("watchmanager", Utilities.getSConnectDataFromBLE(hex("0201060AFF00750100020001")));
    }

    @Test
    public void newFormatsCarryTheDeviceId() {
        StubDataParser fixed = new StubDataParser(hex("0000000000090000000000000000000102"));
        // For dataType 2 the ids come from a fixed position, here the last two bytes.
        assertEquals(2, fixed.dataType);
        assertArrayEquals(new byte[]{1, 2}, fixed.parsed.ids);

        // type 3, flag 16: TLV at 9, status bit 1 at 13 -> ids at 14
        StubDataParser flagged = new StubDataParser(hex("00000000000900021004000000010305"));
        assertEquals(3, flagged.dataType);
        assertArrayEquals(new byte[]{3, 5}, flagged.parsed.ids);
        // The same bytes with the status byte zero give zero ids, so ids are read only when the
        // status bit is set.
        assertArrayEquals(new byte[]{0, 0}, new StubDataParser(hex("00000000000900021004000000000305")).parsed.ids);
        // flag 4 without the TLV bit: no status, so no address is read
        StubDataParser noTlv = new StubDataParser(hex("000000000009000204010203080405060708090A0B"));
        assertEquals(0, noTlv.parsed.status);
        // The address stays at the array's default of six zero bytes.
        assertArrayEquals(new byte[6], noTlv.parsed.address);
    }
}
