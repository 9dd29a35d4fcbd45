package signin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import app.stub.StubDownloadTask;

import com.samsung.android.app.watchmanagerstub.MainActivity;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import phone.AccountService;

/** Signed in → token from the account service in SA_PREF_DATA → status 15 → update check. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("SA_PREF_DATA", Context.MODE_PRIVATE);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Without an account on the phone, AccountService answers every token request with a
        // failure instead of a token.
        AccountService.addAccount("user@phone");
    }

    /**
     * Polls up to 200 times with 25 ms sleeps, about 5 s in all, idling the main looper each round
     * so that work the service thread posts to it gets run. If the condition still fails after the
     * last round, the test fails with "timed out".
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /**
     * Gives the first message logged under the tag that starts with the given text, or null when
     * there is none.
     */
    static String logged(String tag, String start) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).filter(m -> m.startsWith(start))
                .findFirst().orElse(null);
    }

    @Test
    public void signedInLaunchStoresTokenThenChecksWithItsCountry() throws Exception {
        AccountService.install();
        launch();
        // The updateURL log line shows the update check has started, which happens after the token
        // is stored.
        await(() -> logged("JalveLia:UpdateCheckThread", "updateURL::") != null);
        assertFalse(prefs.getString("access_token", "").isEmpty());
        assertFalse(prefs.getString("auth_server_url", "").isEmpty());
        // The ampersands on both sides make the whole parameter match. For example, with cc stored
        // as USA the URL must contain "&cc=USA&", so a longer code that merely begins with USA
        // would not pass.
        assertTrue(logged("JalveLia:UpdateCheckThread", "updateURL::").contains("&cc=" + prefs.getString("cc", "") + "&"));
    }

    @Test
    public void accountServiceAbsentLogsFailureAndScreenStays() throws Exception {
        // AccountService.install() is never called here, so the bind finds no service.
        MainActivity activity = launch();
        await(() -> logged(ForegroundActivityHolder.TAG, "onServiceBound() SA service is not available") != null);
        assertNull(prefs.getString("access_token", null));
        assertNull(activity.connectThread);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void expiredTokenIsReplacedAndCheckRestarts() throws Exception {
        MainActivity activity = launch();
        AccountService.install();
        prefs.edit().putString("access_token", "expired").commit();
        // What StubDownloadTask does on resultCode 3015.
        ForegroundActivityHolder.activity = activity;
        SaSessionHolder.deviceTokenHandler.requestToken(true,
                new StubDownloadTask(activity, app, activity.uiHandler, "self").tokenExpiryCallback);
        await(() -> activity.connectThread != null);
        // Using "expired" as the default means a missing token fails this check as well as an
        // unchanged one.
        assertNotEquals("expired", prefs.getString("access_token", "expired"));
    }
}
