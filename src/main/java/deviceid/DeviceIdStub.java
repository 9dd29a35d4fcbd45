package deviceid;

import android.os.IInterface;

/**
 * The device id service's interface (China models), as ServiceBinder kind 0 receives it: an
 * in-process implementation, or a DeviceIdProxy over the service's binder.
 */
public interface DeviceIdStub extends IInterface {
}
