/*
 * Acts as the ServiceConnection for two bound services, selected by kind. Kind 0 reads a device id
 * for an ExtukManager target, and any other value attaches a token service to a
 * ForegroundActivityHolder target. On connect, each branch wraps the binder in a local interface
 * or a proxy, stores it on the target and continues the target's work. On disconnect, each branch
 * clears what it stored. The target's type must match kind, or the casts fail.
 */
package app.jalvelia;

import signin.ForegroundActivityHolder;
import signin.SaCallbackStub;

import saservice.TokenConstants;
import saservice.TokenReceiver;
import saservice.TokenReceiverImpl;

import deviceid.DeviceIdProxy;
import deviceid.DeviceIdServiceInfo;
import deviceid.DeviceIdStub;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

public final class ServiceBinder implements ServiceConnection
{
    public final int kind;
    public final Object target;

    public ServiceBinder(int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        switch (kind)
        {
            case 0:
            {
                int marker = DeviceIdServiceInfo.classMarker;
                IInterface iInterface;
                DeviceIdStub deviceIdStub = null;
                if (service != null)
                {
                    // queryLocalInterface yields the service object itself when it lives in this
                    // process. Any other result, including null, gets a DeviceIdProxy that
                    // forwards calls over the raw binder. A null binder skips all of this and
                    // leaves oaidService null.
                    iInterface = service.queryLocalInterface("com.samsung.android.deviceidservice.IDeviceIdService");
                    if (iInterface == null || !(iInterface instanceof DeviceIdStub))
                    {
                        DeviceIdProxy deviceIdProxy = new DeviceIdProxy();
                        deviceIdProxy.remote = service;
                        deviceIdStub = deviceIdProxy;
                    }
                    else
                    {
                        deviceIdStub = (DeviceIdStub)iInterface;
                    }
                }
                ExtukManager extukManager = (ExtukManager)target;
                extukManager.oaidService = deviceIdStub;
                // The android_id setting is the fallback value; it is what gets saved unless a
                // non-empty OAID replaces it.
                String extuk = Settings.Secure.getString(extukManager.context.getContentResolver(), "android_id");
                Log.i(ExtukManager.TAG, "onServiceConnected extuk: " + extuk);
                try
                {
                    DeviceIdStub oaidService = extukManager.oaidService;
                    if (oaidService != null)
                    {
                        String oaid;
                        // transaction 1 of the device id service returns the OAID
                        Parcel data = Parcel.obtain();
                        Parcel reply = Parcel.obtain();
                        try
                        {
                            // The interface token is written first so the service accepts the
                            // call. readException raises any exception the service wrote before
                            // the string is read.
                            data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
                            oaidService.asBinder().transact(1, data, reply, 0);
                            reply.readException();
                            oaid = reply.readString();
                        }
                        finally
                        {
                            // Both parcels go back to the pool whether or not the call threw.
                            reply.recycle();
                            data.recycle();
                        }
                        // A null or empty reply keeps the android_id value; for example, "" has
                        // length 0 and is ignored.
                        if (oaid != null && oaid.length() > 0)
                        {
                            Log.i(ExtukManager.TAG, "onServiceConnected getOAID: " + oaid);
                            extuk = oaid;
                        }
                    }
                }
                catch (RemoteException e)
                {
                }
                // A RemoteException from transact skips straight here, so the fallback id is still
                // saved.
                extukManager.saveExtuk(extuk);
                // Unbinding right after saving makes the connection one-shot.
                // extukManager.connection must be the connection used to bind, or unbindService
                // throws IllegalArgumentException.
                extukManager.context.unbindService(extukManager.connection);
                break;
            }
            default:
            {
                Log.i(ForegroundActivityHolder.TAG, "mServiceConnection.onServiceConnected() SA service is bound...");
                Object target = this.target;
                // The wrapping is the same as above, with TokenReceiverImpl as the proxy.
                // tokenReceiver and a new SaCallbackStub are stored before onServiceBound is
                // called, so the holder can use both there. A null binder stores a null
                // tokenReceiver.
                int marker = TokenConstants.classMarker;
                TokenReceiver tokenReceiver = null;
                if (service != null)
                {
                    IInterface iInterface = service.queryLocalInterface("com.msc.sa.aidl.ISAService");
                    if (iInterface != null && iInterface instanceof TokenReceiver)
                    {
                        tokenReceiver = (TokenReceiver)iInterface;
                    }
                    else
                    {
                        TokenReceiverImpl tokenReceiverImpl = new TokenReceiverImpl();
                        tokenReceiver = tokenReceiverImpl;
                        tokenReceiverImpl.remote = service;
                    }
                }
                ((ForegroundActivityHolder)target).tokenReceiver = tokenReceiver;
                ((ForegroundActivityHolder)target).saCallback = new SaCallbackStub((ForegroundActivityHolder)target);
                ((ForegroundActivityHolder)this.target).onServiceBound();
                break;
            }
        }
    }

    /**
     * Only clears the stored references. Nothing is unbound here, and ExtukManager's context and
     * connection stay set.
     */
    @Override
    public void onServiceDisconnected(ComponentName className)
    {
        switch (kind)
        {
            case 0:
                ((ExtukManager) target).oaidService = null;
                break;

            default:
                Log.i(ForegroundActivityHolder.TAG, "mServiceConnection.onServiceDisconnected() SA service is unbound...");
                ((ForegroundActivityHolder) target).tokenReceiver = null;
                ((ForegroundActivityHolder) target).saCallback = null;
                break;
        }
    }
}
