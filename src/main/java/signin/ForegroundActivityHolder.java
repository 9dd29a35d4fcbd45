/*
 * Runs one token request against the account service. requestToken binds the service through
 * ServiceBinder kind 1, and onServiceBound sends the request once tokenReceiver has been set. The
 * service answers through SaCallbackStub into onTokenReceived or onTokenFailed. activity must be
 * set before requestToken is called. Once the bind succeeds, a missing receiver, a failed send or
 * either answer ends with unbindService.
 */
package signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import app.jalvelia.ServiceBinder;
import app.stub.ConnectionCallback;
import saservice.TokenConstants;
import saservice.TokenReceiver;

/**
 * Binds the account service for one token request, stores the answer in SA_PREF_DATA and
 * reports it to the request's callback. activity is the screen the request is made for.
 */
public final class ForegroundActivityHolder {
    public static final String TAG = "JalveLia:" + ForegroundActivityHolder.class.getSimpleName();
    public static Context activity;
    public TokenReceiver tokenReceiver;
    public SaCallbackStub saCallback;
    public final ServiceBinder connection = new ServiceBinder(1, this);
    public Context appContext;
    public boolean expired;
    public ConnectionCallback callback;

    /**
     * The flag and callback wait in fields until the bind completes, so a second call made before
     * then replaces both.
     */
    public final void requestToken(boolean expired, ConnectionCallback callback) {
        Log.i(TAG, "requestToken() expired: " + expired);
        this.expired = expired;
        this.callback = callback;
        // appContext is used again for every later preference read and unbind, so the bind and the
        // unbind go through the same context.
        appContext = activity.getApplicationContext();
        Intent intent = new Intent(TokenConstants.SERVICE_ACTION);
        intent.setPackage(TokenConstants.SERVICE_PACKAGE);
        // A failed bind only writes a log line; callback is never called.
        if (!appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            Log.e(TAG, "requestToken() SA service is not available");
        }
    }

    public final void onServiceBound() {
        if (tokenReceiver == null) {
            Log.e(TAG, "onServiceBound() SA service is not available");
            appContext.unbindService(connection);
            return;
        }
        // An expired token is handed back so the service issues a new one.
        String expiredToken = expired ? appContext.getSharedPreferences("SA_PREF_DATA", Context.MODE_PRIVATE).getString("access_token", null) : null;
        try {
            // saCallback is sent as the binder the answer arrives on. After a successful send the
            // connection stays bound until that answer comes.
            tokenReceiver.requestToken(saCallback, expiredToken);
        } catch (RemoteException e) {
            Log.e(TAG, "requestToken() failed: " + e);
            appContext.unbindService(connection);
        }
    }

    public final void onTokenReceived(String accessToken, String authServerUrl, String countryCode) {
        Log.i(TAG, "onTokenReceived() cc: " + countryCode);
        SharedPreferences.Editor edit = appContext.getSharedPreferences("SA_PREF_DATA", Context.MODE_PRIVATE).edit();
        edit.putString("access_token", accessToken);
        edit.putString("auth_server_url", authServerUrl);
        edit.putString("cc", countryCode);
        // commit writes synchronously, so the token is stored before the callback starts the
        // update check.
        edit.commit();
        appContext.unbindService(connection);
        callback.onTokenReceived();
    }

    public final void onTokenFailed(String error) {
        Log.e(TAG, "onTokenFailed() " + error);
        // A failure unbinds but never calls callback, so the waiting side gets no status.
        appContext.unbindService(connection);
    }
}
