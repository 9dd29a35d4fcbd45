/*
 * Routes each broadcast to the object passed in as target, and mode decides how the intent is
 * read. In mode 0 the target must be a MainActivity. A replaced package is forwarded to
 * WearableStubManager as message 12. An added companion package makes the activity send its MAC
 * address, package name and device name as message 9, and the activity then finishes. Any other
 * mode treats the target as a SignInChecker and tells its listener whether the action is one of
 * four sign-in completion actions.
 */
package app.stub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.app.watchmanagerstub.MainActivity;

import signin.SignInChecker;

/**
 * mode and target are fixed at construction and must agree: onReceive casts target to MainActivity
 * for mode 0 and to SignInChecker otherwise, so a mismatch throws ClassCastException.
 */
public final class AppEventReceiver extends BroadcastReceiver {
    public final int mode;
    public final Object target;

    public AppEventReceiver(int mode, Object target) {
        super();
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String logMessage;
        Object target = this.target;
        switch (this.mode) {
            case 0:
                // A null intent, action or data is only logged: each of these cases sets
                // logMessage and drops through to the shared log call after the if chain.
                if (intent == null) {
                    logMessage = "onReceive() : intent is null.";
                } else {
                    String action = intent.getAction();
                    if (action == null) {
                        logMessage = "onReceive() : action is null.";
                    } else if (intent.getData() != null) {
                        // Package broadcasts carry a package: URI, so its scheme-specific part is
                        // the bare package name that is logged and matched below.
                        String packageName = intent.getData().getSchemeSpecificPart();
                        Log.i("JalveLia:MainActivity", "onReceive() packageName : " + packageName);
                        if (action.equals("android.intent.action.PACKAGE_REPLACED")) {
                            Log.i("JalveLia:MainActivity", "onReceive() : ACTION_PACKAGE_REPLACED");
                            // A replacement is forwarded for any package, with the whole intent as
                            // the payload, and is not checked against the companion list.
                            WearableStubManager.getInstance(context).sendMessage(12, intent);
                            return;
                        } else if (action.equals("android.intent.action.PACKAGE_ADDED")) {
                            Log.i("JalveLia:MainActivity", "onReceive() : ACTION_PACKAGE_ADDED");
                            String[] companionPackages = PackageLists.companionPackages;
                            // Only the first four entries of companionPackages are checked. Any other
                            // added package is ignored.
                            for (int i = 0; i < 4; i++) {
                                if (companionPackages[i].equals(packageName)) {
                                    MainActivity mainActivity = (MainActivity) target;
                                    // The activity's tasks are cancelled first. An empty or null
                                    // MAC only skips message 9, and the activity finishes in both
                                    // cases.
                                    mainActivity.cancelTasks();
                                    if (mainActivity.macAddress == null || mainActivity.macAddress.equals("")) {
                                        Log.i("JalveLia:MainActivity", packageName + " is is installed but btAddress is null, could be NFC");
                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("MAC", mainActivity.macAddress);
                                        bundle.putString("packageName", packageName);
                                        bundle.putString("DEVICE_NAME", mainActivity.deviceName);
                                        WearableStubManager.getInstance(context).sendMessage(9, bundle);
                                    }
                                    mainActivity.finish();
                                    return;
                                }
                            }
                            return;
                        } else {
                            // Any other package action that carries data is ignored without
                            // logging.
                            return;
                        }
                    } else {
                        logMessage = "onReceive() : getData is null.";
                    }
                }
                Log.i("JalveLia:MainActivity", logMessage);
                return;
            default:
                String action = intent.getAction();
                Log.i(SignInChecker.TAG, "action: " + action);
                // The four recognised actions map to 0 through 3, and any other action leaves
                // actionIndex at -1.
                int actionIndex = -1;
                switch (action) {
                    case "com.samsung.account.SAMSUNGACCOUNT_RESIGNIN_COMPLETED":
                        actionIndex = 0;
                        break;
                    case "com.samsung.account.SAMSUNGACCOUNT_SIGNIN_COMPLETED":
                        actionIndex = 1;
                        break;
                    case "android.intent.action.SAMSUNGACCOUNT_SIGNIN_COMPLETED":
                        actionIndex = 2;
                        break;
                    case "android.intent.action.SAMSUNGACCOUNT_RESIGNIN_COMPLETED":
                        actionIndex = 3;
                        break;
                    default:
                        break;
                }
                SignInChecker signInChecker = (SignInChecker) target;
                // Exactly one result reaches the listener per broadcast: true for any recognised
                // action and false for everything else.
                if (actionIndex == 0 || actionIndex == 1 || actionIndex == 2 || actionIndex == 3) {
                    signInChecker.listener.onSignInResult(true);
                    return;
                } else {
                    signInChecker.listener.onSignInResult(false);
                    return;
                }
        }
    }
}
