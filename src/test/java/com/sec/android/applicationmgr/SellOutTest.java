/*
 * Robolectric tests of the earbuds sell-out flow. A broadcast with left and right serials, a
 * device address and a model makes the app fetch a JSON configuration from CloudServer and then
 * either register the device with SelloutServer or send it a heartbeat. Each test first calls
 * configure to write the configuration file, whose dir_server_url points at the sellout server;
 * the cloud URL reaches the app through a system property. Results are checked through the sellout
 * server's received requests, per-address shared preferences and log lines captured by ShadowLog.
 */
package com.sec.android.applicationmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import phone.CloudServer;
import phone.SelloutServer;
import phone.Tls;

@RunWith(RobolectricTestRunner.class)
public class SellOutTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:FF";
    private final Application app = RuntimeEnvironment.getApplication();
    private File cloudData;
    private CloudServer cloud;
    private SelloutServer sellout;

    @Before
    public void startServers() throws Exception {
        Tls.trustOnPhone();
        cloudData = Files.createTempDirectory("cloud").toFile();
        cloud = CloudServer.start(cloudData);
        sellout = SelloutServer.start(Files.createTempDirectory("sellout").toFile());
        // Passes the cloud server's URL as a JVM system property; stopServers clears it so later
        // tests in the same JVM do not see it.
        System.setProperty("cloud.server.url", cloud.url());
    }

    @After
    public void stopServers() {
        System.clearProperty("cloud.server.url");
        cloud.stop();
        sellout.stop();
    }

    private void configure(String heartbeat) throws Exception {
        // Tests pass "0" for the registration cases and "1" for the heartbeat case; sellout is "1"
        // and the EULA version is fixed.
        Files.writeString(new File(cloudData, "hearable-sellout-configuration.json").toPath(), "{\"sellout\":\"1\",\"heartbeat\":\""
                + heartbeat + "\",\"eula_version\":\"2.0\",\"dir_server_url\":\"" + sellout.url() + "\"}");
    }

    private void broadcast() {
        // Default pair of valid serials used by most tests.
        broadcast("R3CN1234ABC", "R3CN5678XYZ");
    }

    private void broadcast(String left, String right) {
        app.sendBroadcast(new Intent("com.samsung.bluetooth.device.action.BLUETOOTH_BUDS_SELL_OUT")
                .putExtra("com.samsung.bluetooth.device.extra.LEFT_SERIAL", left)
                .putExtra("com.samsung.bluetooth.device.extra.RIGHT_SERIAL", right)
                .putExtra("com.samsung.bluetooth.device.extra.DEVICE_ADDRESS", ADDRESS)
                .putExtra("com.samsung.bluetooth.device.extra.MODEL_STRING", "SM-R510"));
    }

    /**
     * Idles the main looper before each check, up to 100 tries with 100 ms sleeps, about 10 s,
     * then fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out");
    }

    /**
     * Matches on any substring of any captured message, so an earlier line with the same text also
     * counts.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().filter(item -> item.msg.contains(text)).count() > 0;
    }

    private SharedPreferences budsPrefs() {
        // Preferences are kept per device, in a file named after the lower-cased address.
        return app.getSharedPreferences(ADDRESS.toLowerCase(), Context.MODE_PRIVATE);
    }

    @Test
    public void sellOutBroadcastRegistersTheBudsOnce() throws Exception {
        configure("0");
        broadcast();
        // Waits until the registration has stored serial slot 1, then checks that exactly one
        // request went out.
        waitFor(() -> budsPrefs().contains("preference_sell_out.last_sell_out_serial_number1"));
        List<String> received = sellout.received();
        assertEquals(1, received.size());
        // The consumer_id in the Authorization header is the right serial, not the left one.
        assertTrue(received.get(0).startsWith("POST /api/v1/device Authorization: consumer_id=\"R3CN5678XYZ\""));
        for (String value : new String[] {"TWID:R3CN1234ABC", "TWID:R3CN5678XYZ", ADDRESS, "SM-R510"}) {
            assertTrue(value, received.get(0).contains(value));
        }
        assertEquals("R3CN1234ABC", budsPrefs().getString("preference_sell_out.last_sell_out_serial_number0", null));

        // A second identical broadcast must be recognised from the stored serials and send nothing
        // new.
        broadcast();
        waitFor(() -> logged("already registered"));
        assertTrue(logged("No change from the Cloud Server"));
        assertEquals(1, sellout.received().size());
    }

    @Test
    public void placeholderSerialIsNotSigned() throws Exception {
        configure("0");
        // A "TWID:" placeholder left serial and an empty right serial must be rejected before any
        // request is made.
        broadcast("TWID:123456", "");
        waitFor(() -> logged("id is invalid TWID:123456"));
        assertTrue(sellout.received().isEmpty());
    }

    @Test
    public void heartbeatGoesOutOnlyOnceItsTimeHasPassed() throws Exception {
        configure("1");
        // The stored heartbeat time is one hour (3600000 ms) ahead, so the first broadcast must
        // hold off.
        budsPrefs().edit().putString("preference_sell_out.heartbeat_url", sellout.url())
                .putString("preference_sell_out.heartbeat_time", String.valueOf(System.currentTimeMillis() + 3600000)).commit();
        broadcast();
        waitFor(() -> logged("Heartbeat time is not yet passed"));
        assertTrue(sellout.received().isEmpty());

        // Moving the time 1 s into the past lets the next broadcast send the heartbeat as a PUT to
        // the stored URL.
        budsPrefs().edit().putString("preference_sell_out.heartbeat_time", String.valueOf(System.currentTimeMillis() - 1000)).commit();
        broadcast();
        waitFor(() -> !sellout.received().isEmpty());
        assertTrue(sellout.received().get(0).startsWith("PUT /api/v1/device/heartbeat "));
    }

    @Test
    public void noNetworkRequestsNothing() throws Exception {
        configure("0");
        // With no active network the flow must stop before fetching, so no configuration.json is
        // written to the files dir.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        broadcast();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("Network is not available"));
        assertFalse(new File(app.getFilesDir(), "configuration.json").exists());
        assertTrue(sellout.received().isEmpty());
    }
}
