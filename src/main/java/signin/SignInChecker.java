package signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

import saservice.TokenConstants;

/**
 * Tells whether the phone holds the account (an AccountManager account of the account type).
 * An instance is the target of the sign-in receiver (AppEventReceiver mode 1), which reports to
 * listener.
 */
public final class SignInChecker {
    public static String TAG = "JalveLia:" + SignInChecker.class.getSimpleName();
    public SaSessionHolder listener;

    public static boolean isSignedIn(Context context) {
        boolean signedIn = AccountManager.get(context).getAccountsByType(TokenConstants.ACCOUNT_TYPE).length > 0;
        Log.i(TAG, "isSignedIn: " + signedIn);
        return signedIn;
    }

    public static boolean isSignedIn2(Context context) {
        return isSignedIn(context);
    }
}
