/*
 * Receives the account service's answer. Transaction TRANSACTION_ON_TOKEN is checked against
 * CALLBACK_DESCRIPTOR and passed to holder: a success carries three strings and a failure carries
 * one. Other transaction codes go to Binder's default handling.
 */
package signin;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import saservice.TokenConstants;

/**
 * The binder the account service answers a token request on (layout in TokenConstants).
 */
public final class SaCallbackStub extends Binder {
    public final ForegroundActivityHolder holder;

    public SaCallbackStub(ForegroundActivityHolder holder) {
        this.holder = holder;
    }

    @Override
    protected final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != TokenConstants.TRANSACTION_ON_TOKEN) {
            return super.onTransact(code, data, reply, flags);
        }
        // enforceInterface throws a SecurityException when the interface token differs, before any
        // field is read.
        data.enforceInterface(TokenConstants.CALLBACK_DESCRIPTOR);
        if (data.readInt() == 1) {
            holder.onTokenReceived(data.readString(), data.readString(), data.readString());
        } else {
            holder.onTokenFailed(data.readString());
        }
        if (reply != null) {
            reply.writeNoException();
        }
        return true;
    }
}
