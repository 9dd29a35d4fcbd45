/*
 * Stand-in for the device-id service of China models, which the main screen binds for the
 * device id it saves as extuk. It is a plain Binder, not a rebuild of that service.
 * Entry point (for the start command and the tests):
 *   DeviceIdService.install()   puts the service's package on the phone (the app looks for it among
 *                               the installed applications) and registers the Binder with
 *                               Robolectric for the app's bind intent
 * The app binds it only on a China model (sales code from the phone's properties). Transaction 1
 * (interface token checked) is answered with a device id made when the service is installed.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

public final class DeviceIdService extends Binder {
    static final String PACKAGE = "com.samsung.android.deviceidservice";
    static final String DESCRIPTOR = "com.samsung.android.deviceidservice.IDeviceIdService";
    public final String deviceId = UUID.randomUUID().toString().replace("-", "");

    public static DeviceIdService install() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName component = new ComponentName(PACKAGE, PACKAGE + ".DeviceIdService");
        DeviceIdService service = new DeviceIdService();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component),
                component, service);
        return service;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        reply.writeNoException();
        reply.writeString(deviceId);
        return true;
    }
}
