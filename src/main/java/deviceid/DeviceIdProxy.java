package deviceid;

import android.os.IBinder;

/**
 * Wraps the device id service's binder. ServiceBinder runs transaction 1 (get OAID) on remote.
 */
public final class DeviceIdProxy implements DeviceIdStub {
    public IBinder remote;

    @Override
    public final IBinder asBinder() {
        return remote;
    }
}
