/*
 * Bound service that gives AccountManager the authenticator's binder when bound with the
 * authenticator action, and returns no binder for any other bind.
 */
package tech.belnetro.scs_sdk.account.authenticator;

import android.accounts.AccountManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AccountAuthenticatorService extends Service{

    private static final String TAG = AccountAuthenticatorService.class.getSimpleName();

    /**
     * Static, so a single authenticator is created with the first service instance as its context
     * and reused by later instances.
     */
    private static AccountAuthenticator authenticator = null;

    private AccountAuthenticator getAuthenticator() {
        if (authenticator ==null) {
            authenticator = new AccountAuthenticator(this);
        }

        return authenticator;
    }

    @Override
    public IBinder onBind(Intent intent) {

        IBinder binder = null;

        // Any other action gets a null binder.
        if (intent.getAction().equals(AccountManager.ACTION_AUTHENTICATOR_INTENT)) {
            binder = getAuthenticator().getIBinder();
        }

        return binder;
    }
}
