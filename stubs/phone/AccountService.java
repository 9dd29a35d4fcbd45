/*
 * Stand-in for the phone maker's account (sign-in) service, which the app binds for a token
 * (account path). It is a plain Binder, not a rebuild of that service.
 * Entry points (for the start command and the tests):
 *   AccountService.install()          registers it with Robolectric for the app's bind intent
 *                                     (saservice.TokenConstants); without it the bind finds no service
 *   AccountService.addAccount(name)   puts an account of the app's account type on the phone
 * A token request (layout in saservice.TokenConstants) is answered from its own thread on the
 * app's callback binder: a failure when the phone holds no such account, else a fresh random
 * token (never the expired one handed in), an auth server URL and the ISO3 country code of the
 * phone's locale.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Locale;

import org.robolectric.RuntimeEnvironment;

import saservice.TokenConstants;

public final class AccountService extends Binder {
    private final SecureRandom random = new SecureRandom();

    public static AccountService install() {
        AccountService service = new AccountService();
        Intent intent = new Intent(TokenConstants.SERVICE_ACTION).setPackage(TokenConstants.SERVICE_PACKAGE);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(TokenConstants.SERVICE_PACKAGE, AccountService.class.getName()), service);
        return service;
    }

    public static void addAccount(String name) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(app)).addAccount(new Account(name, TokenConstants.ACCOUNT_TYPE));
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != TokenConstants.TRANSACTION_REQUEST_TOKEN) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(TokenConstants.DESCRIPTOR);
        IBinder callback = data.readStrongBinder();
        String expiredToken = data.readString();
        reply.writeNoException();
        new Thread(() -> answer(callback, expiredToken), "AccountService").start();
        return true;
    }

    private void answer(IBinder callback, String expiredToken) {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(TokenConstants.CALLBACK_DESCRIPTOR);
            Application app = RuntimeEnvironment.getApplication();
            if (AccountManager.get(app).getAccountsByType(TokenConstants.ACCOUNT_TYPE).length == 0) {
                data.writeInt(0);
                data.writeString("no account on the phone");
            } else {
                String token;
                do {
                    token = new BigInteger(160, random).toString(36);
                } while (token.equals(expiredToken));
                String cc = new Locale("", Locale.getDefault().getCountry()).getISO3Country();
                data.writeInt(1);
                data.writeString(token);
                data.writeString("https://" + cc.toLowerCase(Locale.ROOT) + "-auth.account.example");
                data.writeString(cc);
            }
            callback.transact(TokenConstants.TRANSACTION_ON_TOKEN, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            System.err.println("AccountService: answer failed: " + e);
        } finally {
            data.recycle();
        }
    }
}
