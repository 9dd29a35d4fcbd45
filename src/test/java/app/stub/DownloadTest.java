/*
 * Robolectric tests that drive the stub's download path end to end. setUp offers a built APK of
 * version 5 for the stub's own package, starts StoreServer on that folder, marks Wi-Fi connected
 * and sets MainActivity.connectRequested. Each test launches MainActivity through readyDialog and
 * presses Download through pressDownload, which also gives the shadow package manager the served
 * APK's signing certificate. The tests then poll with await while idling the main looper, so
 * results posted by the download thread get delivered. The cases are a successful install session
 * with its notification, a wrong signature, a missing APK that is requested again, the cancel
 * button, and the store going away.
 */
package app.stub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.samsung.android.app.watchmanagerstub.MainActivity;
import com.samsung.android.app.watchmanagerstub.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.function.BooleanSupplier;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import phone.StoreServer;
import phone.Tls;

/** "Download" in the ready-to-download dialog → StubDownloadTask against the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Used for the served APK, for the downloaded file name "." plus the package, and for the
     * expected install session.
     */
    static final String PKG = "com.samsung.android.app.watchmanagerstub";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Per-test state built in setUp; a test may stop the store early and null it, which tearDown
     * checks.
     */
    File data;
    File apk;
    StoreServer store;
    Application app;
    PackageInstaller installer;

    @Before
    public void setUp() throws Exception {
        // Called before the server starts and before the activity makes any request.
        Tls.trustOnPhone();
        data = tmp.newFolder("store");
        // offer writes an APK of version 5 into the store folder and returns the file;
        // pressDownload and the byte comparison read it later.
        apk = StoreServer.offer(data, PKG, 5);
        store = StoreServer.start(data);
        app = RuntimeEnvironment.getApplication();
        installer = app.getPackageManager().getPackageInstaller();
        // Without a connected network the screen shows the mobile-data dialog (see
        // MainScreenTest), so Wi-Fi is marked connected here.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // This is a static flag, so its value persists across tests in the same JVM.
        MainActivity.connectRequested = true;
    }

    @After
    public void tearDown() {
        // store is null when storeGoneAfterCheckClearsDataAndCloses has already stopped it.
        if (store != null) {
            store.stop();
        }
        // Some tests redirect the server log to count requests; restoring it keeps later tests
        // from appending to this test's buffer.
        StoreServer.log = System.out;
    }

    /**
     * Polls up to 400 times with 25 ms sleeps, about 10 s in all, and idles the main looper after
     * each sleep so work posted from other threads runs; the final check fails the test with
     * "timed out".
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Launches the screen and waits for the ready-to-download dialog. */
    MainActivity readyDialog() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The dialog appears only after the update check has answered on another thread, hence the
        // polling.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return activity;
    }

    /** Presses Download; the phone registers the served file's certificate, which Robolectric cannot parse. */
    StubDownloadTask pressDownload(MainActivity activity) throws Exception {
        // This is the PackageInfo the app gets when it reads the downloaded archive; only the
        // package name and the signature are filled in.
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        // A jar entry's certificates are available only after its bytes have been read to the end,
        // so the stream is drained before getCertificates is called.
        try (JarFile jar = new JarFile(apk)) {
            JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
            jar.getInputStream(entry).readAllBytes();
            info.signatures = new Signature[] {new Signature(entry.getCertificates()[0].getEncoded())};
        }
        // The info is registered under the path the download is saved to, "." plus the package in
        // the files dir, so the app's signature check sees the served APK's certificate.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(activity.getFileStreamPath("." + PKG).getPath(), info);
        // The positive button is Download; idling afterwards runs the click's main-thread work, so
        // downloadTask is set before it is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.downloadTask;
    }

    @Test
    public void downloadInstallsServedApkAndNotifies() throws Exception {
        MainActivity activity = readyDialog();
        pressDownload(activity);
        // A session exists only once the download has finished and the install has begun.
        await(() -> !installer.getAllSessions().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutProgressData).getVisibility());
        assertEquals(activity.getString(R.string.txt_title_installing), activity.titleText.getText().toString());
        PackageInstaller.SessionInfo session = installer.getAllSessions().get(0);
        assertEquals(PKG, session.getAppPackageName());
        // The saved file must match the served APK byte for byte.
        assertArrayEquals(Files.readAllBytes(apk.toPath()),
                Files.readAllBytes(activity.getFileStreamPath("." + PKG).toPath()));

        // The phone asks the user to confirm first, then finishes the committed session.
        IntentSender status = ReflectionHelpers.getField(
                Shadow.extract(installer.openSession(session.getSessionId())), "statusReceiver");
        // The status receiver is taken from the shadow session by reflection so the test can
        // replay the platform's answers in order: first pending user action with a confirm intent,
        // which the app must start, then success.
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        status.sendIntent(app, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(confirm.getAction(), shadowOf(app).getNextStartedActivity().getAction());
        status.sendIntent(app, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
                .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, PKG), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // On success the app must post notification 1005; its text is compared with a string
        // looked up by raw resource id.
        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1005);
        assertEquals(activity.getString(0x7f0d001f), shadowOf(notice).getContentText().toString());
    }

    @Test
    public void mismatchingSignatureIsNotInstalled() throws Exception {
        // The appended property names other.apk as the store's signature source, while the
        // download stays the original APK; the test expects that no install session is opened.
        File other = StoreServer.makeApk(tmp.newFolder("other"), PKG, 5);
        Files.copy(other.toPath(), new File(data, "other.apk").toPath());
        Files.writeString(new File(data, PKG + ".properties").toPath(), "signatureApk=other.apk\n",
                StandardOpenOption.APPEND);
        StubDownloadTask task = pressDownload(readyDialog());
        // Waits for the task thread to end, then idles once more so any result it posted has run
        // before the check.
        await(() -> !task.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(installer.getAllSessions().isEmpty());
    }

    @Test
    public void missingApkIsNotInstalledAndInterruptStopsTheTask() throws Exception {
        // Points the download at a file the store does not hold while keeping a valid signature
        // source, so only the fetch fails.
        Files.writeString(new File(data, PKG + ".properties").toPath(), "apk=missing.apk\nsignatureApk=" + apk.getName() + "\n",
                StandardOpenOption.APPEND);
        ByteArrayOutputStream requests = new ByteArrayOutputStream();
        // Captures the server's request log so the retries can be counted.
        StoreServer.log = new PrintStream(requests, true);
        MainActivity activity = readyDialog();
        StubDownloadTask task = pressDownload(activity);
        // the store answers 404 to the APK; the task asks again rather than install nothing
        await(() -> requests.toString().split("GET /download/missing.apk", -1).length > 3);
        shadowOf(Looper.getMainLooper()).idle();
        // The title must not switch to installing while the APK cannot be fetched.
        assertFalse(activity.getString(R.string.txt_title_installing).equals(activity.titleText.getText().toString()));
        assertTrue(installer.getAllSessions().isEmpty());

        // a platform call under the task's loop can clear the flag, so it is set until the task ends
        await(() -> {
            // Interrupting again on every poll repeats until the thread is gone; await fails after
            // about 10 s if it never ends.
            task.interrupt();
            return !task.isAlive();
        });
    }

    @Test
    public void cancelButtonStopsDownloadAndCloses() throws Exception {
        MainActivity activity = readyDialog();
        StubDownloadTask task = pressDownload(activity);
        // While a download runs, the action button cancels it: the task must end, the activity
        // finish and no session open.
        activity.actionButton.performClick();
        await(() -> !task.isAlive());
        assertTrue(activity.isFinishing());
        assertTrue(installer.getAllSessions().isEmpty());
    }

    @Test
    public void storeGoneAfterCheckClearsDataAndCloses() throws Exception {
        MainActivity activity = readyDialog();
        File marker = new File(activity.getFilesDir(), "marker");
        Files.writeString(marker.toPath(), "x");
        // The store is stopped after the ready dialog, so the check has passed but the download
        // request fails.
        store.stop();
        store = null;
        pressDownload(activity);
        await(activity::isFinishing);
        // The marker in the files dir shows that the failure path clears the app's data, not only
        // the downloaded file.
        assertFalse(marker.exists());
        assertTrue(installer.getAllSessions().isEmpty());
    }
}
