/*
 * The phone's side of the start command, run by phone.Phone under Robolectric (the phone), not
 * part of the app: it sets the phone up from the options (network, packages, account, system
 * properties), delivers one intent (or the same one --repeat times) the way Android does (the launcher intent, an
 * activity intent, or a broadcast to the manifest receivers), plays the user and the system (a
 * button pressed by its label, install sessions ended and their packages announced, the
 * activities the app starts in its own package opened), lets the app's loopers and threads run
 * until nothing is pending or the time is up, and prints what the user sees and what the app
 * asked of the system. The app's log lines go to System.out as they are written.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which trusts the stand-in servers (phone.Tls)
@Config(shadows = PhoneSession.Installer.class)
public final class PhoneSession {
    private static final String APP = "com.samsung.android.app.watchmanagerstub";
    private final Application app = RuntimeEnvironment.getApplication();
    private final PackageManager pm = app.getPackageManager();
    private final Deque<String> presses = new ArrayDeque<>();
    private final Set<Integer> endedSessions = new HashSet<>();
    private String install = "ok";
    private Activity screen;
    private String shown = "";
    private final Set<Integer> ownBroadcasts = new HashSet<>();
    private final List<Intent> started = new ArrayList<>();

    /**
     * Robolectric's PackageInstaller, with the phone's own record of each uninstall the app asks
     * for: threads racing to create the PackageManager's installer can get different objects.
     */
    @Implements(PackageInstaller.class)
    public static class Installer extends ShadowPackageInstaller {
        static final List<String> uninstalled = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        @Override
        protected void uninstall(String packageName, IntentSender statusReceiver) {
            uninstalled.add(packageName);
            super.uninstall(packageName, statusReceiver);
        }
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        String raw = System.getProperty("phone.args", "");
        Iterator<String> args = (raw.isEmpty() ? List.<String>of() : Arrays.asList(raw.split("\u0001", -1))).iterator();
        Intent intent = new Intent();
        boolean main = false;
        boolean wifi = true;
        String mobile = "on";
        boolean accountService = true;
        long wait = 30000;
        int repeat = 1;
        while (args.hasNext()) {
            String option = args.next();
            String value = Phone.OPTIONS.get(option) > 0 ? args.next() : "";
            String key = value.substring(0, Math.max(0, value.indexOf('=')));
            String text = value.substring(value.indexOf('=') + 1);
            switch (option) {
                case "--action": intent.setAction(value); break;
                case "--component": intent.setComponent(new ComponentName(APP, value.startsWith(".") ? APP + value : value)); break;
                case "--main": main = true; break;
                case "--data": intent.setData(Uri.parse(value)); break;
                case "--extra": intent.putExtra(key, text); break;
                case "--extra-int": intent.putExtra(key, text.startsWith("@") // @string/name: the app's resource id
                        ? app.getResources().getIdentifier(text.substring(1), null, APP) : Integer.parseInt(text)); break;
                case "--extra-bool": intent.putExtra(key, Boolean.parseBoolean(text)); break;
                case "--extra-strings": intent.putExtra(key, text.isEmpty() ? new String[0] : text.split(",")); break;
                case "--extra-bytes": intent.putExtra(key, hex(text)); break;
                case "--wifi": wifi = value.equals("on"); break;
                case "--mobile": mobile = value; break;
                case "--global": Settings.Global.putString(app.getContentResolver(), key, text); break;
                case "--package": addPackage(value.split(":")); break;
                case "--account": AccountService.addAccount(value); break;
                case "--no-account-service": accountService = false; break;
                case "--prop": ShadowSystemProperties.override(key, text); break;
                case "--repeat": repeat = Integer.parseInt(value); break;
                case "--press": presses.add(value); break;
                case "--install": install = value; break;
                case "--store": registerArchive(value.split(":")[0]); break;
                case "--wait": wait = (long) (Double.parseDouble(value) * 1000); break;
                default: break; // --cloud: taken by Phone
            }
        }
        if (accountService) {
            AccountService.install();
        }
        DeviceIdService.install();
        network(wifi, mobile);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                Long.toHexString(new Random().nextLong())); // the phone's Android id
        boolean launcher = intent.getAction() == null && intent.getComponent() == null;
        if (main && !launcher) {
            start(pm.getLaunchIntentForPackage(APP));
            runApp(wait);
        }
        for (int n = 0; n < repeat; n++) {
            ResolveInfo activity = pm.resolveActivity(launcher ? pm.getLaunchIntentForPackage(APP) : intent, 0);
            if (activity != null && activity.activityInfo.packageName.equals(APP)) {
                start(launcher ? pm.getLaunchIntentForPackage(APP)
                        : intent.setComponent(new ComponentName(APP, activity.activityInfo.name)));
            } else {
                broadcast(intent);
            }
            runApp(wait);
        }
        report();
    }

    private void broadcast(Intent intent) throws Exception {
        System.out.println("phone: broadcast " + describe(intent));
        ownBroadcasts.add(shadowOf(app).getBroadcastIntents().size());
        Set<String> reached = new HashSet<>(); // what Robolectric's sendBroadcast hands it to
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            String name = registered.broadcastReceiver.getClass().getName();
            if (intent.getComponent() != null ? intent.getComponent().getClassName().equals(name)
                    : registered.intentFilter.matchAction(intent.getAction()) && registered.intentFilter
                    .matchData(intent.getType(), intent.getScheme(), intent.getData()) >= 0) {
                reached.add(name);
            }
        }
        app.sendBroadcast(intent);
        // Robolectric registers the manifest receivers by their actions alone: those whose filter
        // names data get the intent here, the way Android hands it on.
        for (ResolveInfo info : pm.queryBroadcastReceivers(intent, 0)) {
            if (info.activityInfo.packageName.equals(APP) && reached.add(info.activityInfo.name)) {
                BroadcastReceiver receiver = Class.forName(info.activityInfo.name).asSubclass(BroadcastReceiver.class)
                        .getDeclaredConstructor().newInstance();
                new Handler(Looper.getMainLooper()).post(() -> receiver.onReceive(app, intent));
            }
        }
    }

    private void start(Intent intent) throws Exception {
        String name = pm.resolveActivity(intent, 0).activityInfo.name;
        System.out.println("phone: start activity " + describe(intent));
        screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    /** --package NAME[:VERSIONCODE[:INSTALLER[:PERMISSION,PERMISSION]]] */
    private void addPackage(String[] spec) {
        PackageInfo info = new PackageInfo();
        info.packageName = spec[0];
        info.setLongVersionCode(spec.length > 1 ? Long.parseLong(spec[1]) : 1);
        info.versionName = String.valueOf(info.getLongVersionCode());
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = spec[0];
        if (spec.length > 3) {
            info.requestedPermissions = spec[3].split(",");
        }
        shadowOf(pm).installPackage(info);
        if (spec.length > 2 && !spec[2].isEmpty()) {
            shadowOf(pm).setInstallSourceInfo(spec[0], spec[2], spec[2]);
            pm.setInstallerPackageName(spec[0], spec[2]);
        }
    }

    /**
     * Robolectric's PackageManager reads no signing certificate from an archive: the phone
     * registers the APK the store serves, with the certificate it reads from that file, for the
     * path the app downloads it to.
     */
    private void registerArchive(String name) throws Exception {
        File store = new File(System.getProperty("phone.store"));
        Properties offer = new Properties();
        try (Reader in = new FileReader(new File(store, name + ".properties"))) {
            offer.load(in);
        }
        try (JarFile apk = new JarFile(new File(store, offer.getProperty("apk")), true)) {
            JarEntry manifest = apk.getJarEntry("AndroidManifest.xml");
            apk.getInputStream(manifest).readAllBytes();
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.setLongVersionCode(Long.parseLong(offer.getProperty("versionCode")));
            info.signatures = new Signature[] {new Signature(manifest.getCertificates()[0].getEncoded())};
            shadowOf(pm).setPackageArchiveInfo(app.getFileStreamPath("." + name).getPath(), info);
        }
    }

    private boolean installed(String name) {
        try {
            pm.getPackageInfo(name, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** mobile: on (data on and connected), roaming (the same, abroad), unconnected (data on, no service), off. */
    private void network(boolean wifi, String mobileState) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        boolean mobile = !mobileState.equals("off");
        NetworkInfo wifiInfo = networkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        NetworkInfo mobileInfo = networkInfo(ConnectivityManager.TYPE_MOBILE, mobile && !mobileState.equals("unconnected"));
        mobileInfo.setRoaming(mobileState.equals("roaming"));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileInfo);
        shadowOf(connectivity).setActiveNetworkInfo(wifi ? wifiInfo : mobileInfo.isConnected() ? mobileInfo : null);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setDataEnabled(mobile);
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), telephony);
    }

    private static NetworkInfo networkInfo(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected ? NetworkInfo.State.CONNECTED
                : NetworkInfo.State.DISCONNECTED);
    }

    /** Runs the main looper in step with the clock until nothing is pending for a while or the time is up. */
    private void runApp(long wait) throws Exception {
        ShadowPausedLooper mainLooper = Shadow.extract(Looper.getMainLooper());
        long end = System.currentTimeMillis() + wait;
        long last = System.currentTimeMillis();
        int quiet = 0;
        while (quiet < 10) {
            long now = System.currentTimeMillis();
            if (now > end) {
                System.out.println("phone: still running after " + wait / 1000 + " s: " + pending());
                break;
            }
            try {
                mainLooper.idleFor(Duration.ofMillis(now - last));
            } catch (RuntimeException e) {
                System.out.println("phone: the app crashed on its main thread:");
                e.printStackTrace(System.out);
                break;
            }
            last = now;
            showScreen();
            boolean busy = endSessions() | press() | openStarted() | !pending().isEmpty();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(50);
        }
        showScreen();
    }

    /** What keeps the app busy: loopers with messages, the app's own threads still running. */
    private List<String> pending() {
        List<String> busy = new ArrayList<>();
        Set<Thread> looperThreads = new HashSet<>();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            ShadowPausedLooper shadow = Shadow.extract(looper);
            looperThreads.add(looper.getThread());
            if (looper.getThread().isAlive() && (!shadow.isIdle() || !shadow.getNextScheduledTaskTime().isZero())) {
                busy.add("looper " + looper.getThread().getName());
            }
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread != Thread.currentThread() && thread.isAlive() && !thread.isDaemon()
                    && !looperThreads.contains(thread) && thread.getContextClassLoader() == getClass().getClassLoader()
                    && !Arrays.toString(thread.getStackTrace()).contains("ThreadPoolExecutor.getTask")) { // idle pool worker
                busy.add("thread " + thread.getName());
            }
        }
        return busy;
    }

    /** Opens each activity that the app starts in its own package; the others are only listed. */
    private boolean openStarted() throws Exception {
        boolean opened = false;
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(intent);
            ResolveInfo activity = pm.resolveActivity(intent, 0);
            if (activity != null && activity.activityInfo.packageName.equals(APP)) {
                start(intent);
                opened = true;
            }
        }
        return opened;
    }

    /** Ends each committed install session, so that the app gets its status broadcast. */
    private boolean endSessions() throws Exception {
        if (install.equals("none")) {
            return false;
        }
        boolean ended = false;
        for (PackageInstaller.SessionInfo session : pm.getPackageInstaller().getAllSessions()) {
            Object committed = statusReceiver(session.getSessionId());
            if (committed != null && endedSessions.add(session.getSessionId())) {
                // the status the system sends to the session's receiver (Robolectric's own leaves it out)
                System.out.println("phone: install session " + session.getSessionId() + (install.equals("ok") ? " succeeds" : " fails"));
                String name = session.getAppPackageName();
                if (install.equals("ok") && name != null) {
                    boolean replacing = installed(name);
                    addPackage(new String[] {name}); // now on the phone, and announced
                    Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", name, null));
                    broadcast(replacing ? added.putExtra(Intent.EXTRA_REPLACING, true) : added);
                    if (replacing) {
                        broadcast(new Intent(added).setAction(Intent.ACTION_PACKAGE_REPLACED));
                    }
                }
                Intent status = new Intent().putExtra(PackageInstaller.EXTRA_SESSION_ID, session.getSessionId())
                        .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, name)
                        .putExtra(PackageInstaller.EXTRA_STATUS, install.equals("ok") ? PackageInstaller.STATUS_SUCCESS
                                : PackageInstaller.STATUS_FAILURE);
                ((IntentSender) committed).sendIntent(app, 0, status, null, null);
                ended = true;
            }
        }
        return ended;
    }

    /** The receiver of a committed session's status, null before the commit. */
    private Object statusReceiver(int session) {
        Map<Integer, PackageInstaller.Session> sessions = ReflectionHelpers.getField(shadowOf(pm.getPackageInstaller()), "sessions");
        return sessions.containsKey(session) ? ReflectionHelpers.getField(Shadow.extract(sessions.get(session)), "statusReceiver") : null;
    }

    /** Presses the next --press label once a view with that text shows (dialogs first). */
    private boolean press() {
        if (presses.isEmpty()) {
            return false;
        }
        for (View root : roots()) {
            View view = find(root, presses.peek());
            if (view != null) {
                System.out.println("phone: press \"" + presses.poll() + "\"");
                view.performClick();
                return true;
            }
        }
        return false;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (shown(dialogs.get(i))) {
                roots.add(dialogs.get(i).getWindow().getDecorView());
            }
        }
        if (screen != null && !screen.isFinishing()) {
            roots.add(screen.getWindow().getDecorView());
        }
        return roots;
    }

    /** A dialog showing and not left behind by a closed screen. */
    private static boolean shown(Dialog dialog) {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return dialog.isShowing() && !(context instanceof Activity && ((Activity) context).isFinishing());
    }

    private static View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && view.isEnabled() && ((TextView) view).getText().toString().equalsIgnoreCase(label)) {
            return view;
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Prints the screen and the shown dialogs when they changed. */
    private void showScreen() {
        StringBuilder text = new StringBuilder();
        if (screen != null) {
            text.append("screen ").append(screen.getClass().getSimpleName())
                    .append(screen.isFinishing() ? ": closed\n" : ":\n");
            if (!screen.isFinishing()) {
                texts(screen.getWindow().getDecorView(), text);
            }
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (shown(dialog)) {
                text.append("dialog:\n");
                texts(dialog.getWindow().getDecorView(), text);
            }
        }
        if (!text.toString().equals(shown)) {
            shown = text.toString();
            System.out.print(shown);
        }
    }

    /** The visible texts of a view tree, one a line; [x] marks buttons, [ ]/[v] check boxes. */
    private static void texts(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String label = ((TextView) view).getText().toString();
            if (view instanceof CompoundButton) {
                label = (((CompoundButton) view).isChecked() ? "[v] " : "[ ] ") + label;
            } else if (view instanceof Button || view.hasOnClickListeners()) {
                label = "[" + label + "]";
            }
            text.append("  ").append(label).append('\n');
        } else if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate()) {
            text.append("  progress ").append(((ProgressBar) view).getProgress()).append('/')
                    .append(((ProgressBar) view).getMax()).append('\n');
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                texts(adapter.getView(i, null, (ViewGroup) view), text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** What the app showed beside its screen, and what it asked of the system. */
    private void report() {
        for (Toast toast : shadowOf(app).getShownToasts()) {
            System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(intent); // after the time was up: listed only
        }
        for (Intent intent : started) {
            System.out.println("started activity: " + describe(intent));
        }
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        for (int i = 0; i < broadcasts.size(); i++) {
            if (!ownBroadcasts.contains(i)) {
                System.out.println("sent broadcast: " + describe(broadcasts.get(i)));
            }
        }
        for (PackageInstaller.SessionInfo session : pm.getPackageInstaller().getAllSessions()) {
            System.out.println("install session " + session.getSessionId() + ": " + session.getAppPackageName()
                    + (statusReceiver(session.getSessionId()) != null ? " (committed)" : " (not committed)"));
        }
        for (String name : Installer.uninstalled) {
            System.out.println("uninstall: " + name);
        }
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder();
        text.append(intent.getAction() != null ? intent.getAction() : "");
        if (intent.getComponent() != null) {
            text.append(" ").append(intent.getComponent().flattenToShortString());
        } else if (intent.getPackage() != null) {
            text.append(" package ").append(intent.getPackage());
        }
        if (intent.getData() != null) {
            text.append(" data ").append(intent.getData());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                text.append(" ").append(key).append('=').append(value instanceof byte[] ? hex((byte[]) value)
                        : value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value));
            }
        }
        return text.toString().trim();
    }

    private static byte[] hex(String text) {
        String digits = text.replaceAll("[^0-9A-Fa-f]", "");
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X", b));
        }
        return text.toString();
    }
}
