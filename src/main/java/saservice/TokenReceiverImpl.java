package saservice;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Wraps the account service's binder and sends the token request on remote. The answer comes
 * later on the callback binder.
 */
public final class TokenReceiverImpl implements TokenReceiver {
    public IBinder remote;

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    @Override
    public final void requestToken(IBinder callback, String expiredToken) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(TokenConstants.DESCRIPTOR);
            data.writeStrongBinder(callback);
            data.writeString(expiredToken);
            remote.transact(TokenConstants.TRANSACTION_REQUEST_TOKEN, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
