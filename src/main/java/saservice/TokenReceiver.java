package saservice;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The account service's interface, as ServiceBinder receives it: an in-process implementation,
 * or a TokenReceiverImpl over the service's binder.
 */
public interface TokenReceiver extends IInterface {
    void requestToken(IBinder callback, String expiredToken) throws RemoteException;
}
