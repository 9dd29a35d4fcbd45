/*
 * Shared singletons start each token request. processSamsungAccount hands the request to
 * deviceTokenHandler at once when SignInChecker reports a signed-in account. Otherwise it stores
 * the callback and registers one exported receiver for four sign-in completed actions. A positive
 * sign-in result then unregisters that receiver and requests a token for the stored callback.
 */
package signin;

import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import app.stub.AppEventReceiver;
import app.stub.ConnectionCallback;

/**
 * Entry of the account path. Signed in, the token is requested at once; otherwise (test mode) the
 * request waits for a sign-in completed broadcast.
 */
public final class SaSessionHolder {
    public static final SaSessionHolder instance = new SaSessionHolder();
    public static final ForegroundActivityHolder deviceTokenHandler = new ForegroundActivityHolder();
    public ConnectionCallback pendingCallback;
    public AppEventReceiver signInReceiver;
    public Context receiverContext;

    public final void processSamsungAccount(boolean expired, ConnectionCallback callback) {
        // ForegroundActivityHolder.activity must already be set here, or this line throws.
        Context context = ForegroundActivityHolder.activity.getApplicationContext();
        if (SignInChecker.isSignedIn(context)) {
            deviceTokenHandler.requestToken(expired, callback);
            return;
        }
        Log.i(ForegroundActivityHolder.TAG, "processSamsungAccount() not signed in, waiting for sign-in");
        // Only the latest pending callback is kept; an earlier one still waiting is replaced and
        // never called.
        pendingCallback = callback;
        // The null check stops a second call from registering a second receiver.
        if (signInReceiver == null) {
            SignInChecker signInChecker = new SignInChecker();
            signInChecker.listener = this;
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.samsung.account.SAMSUNGACCOUNT_RESIGNIN_COMPLETED");
            filter.addAction("com.samsung.account.SAMSUNGACCOUNT_SIGNIN_COMPLETED");
            filter.addAction("android.intent.action.SAMSUNGACCOUNT_SIGNIN_COMPLETED");
            filter.addAction("android.intent.action.SAMSUNGACCOUNT_RESIGNIN_COMPLETED");
            signInReceiver = new AppEventReceiver(1, signInChecker);
            receiverContext = context;
            context.registerReceiver(signInReceiver, filter, Context.RECEIVER_EXPORTED);
        }
    }

    public final void onSignInResult(boolean signedIn) {
        Log.i(SignInChecker.TAG, "onSignInResult: " + signedIn);
        // A false result, or one that arrives after the receiver was removed, changes nothing and
        // the wait goes on.
        if (!signedIn || signInReceiver == null) {
            return;
        }
        receiverContext.unregisterReceiver(signInReceiver);
        signInReceiver = null;
        // expired is always false here, because the waiting request's expired flag is not kept.
        deviceTokenHandler.requestToken(false, pendingCallback);
    }
}
