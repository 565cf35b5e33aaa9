/*
 * Serves as the account authenticator, and adding an account is its only working operation.
 * addAccount returns an Intent for CreateAccountActivity that carries the caller's response
 * object, so that screen can report its result back. The Context is held weakly so the
 * authenticator does not keep it alive. If the Context has been collected, addAccount returns an
 * empty Bundle instead. Every other operation returns null.
 */
package tech.belnetro.scs_sdk.account.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;

import tech.belnetro.scs_sdk.account.activities.CreateAccountActivity;

public class AccountAuthenticator extends AbstractAccountAuthenticator{

    /**
     * Weak so a long-lived authenticator does not hold the Context in memory; get() may return
     * null later.
     */
    protected WeakReference<Context> contextRef;
    private static final String TAG = AccountAuthenticator.class.getSimpleName();

    public AccountAuthenticator(Context context) {
        super(context);
        contextRef = new WeakReference<Context>(context);
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {

        // Stays empty when no context is available, so the caller still receives a non-null
        // Bundle.
        Bundle reply = new Bundle();
        Intent intent = null;
        Context context = this.contextRef.get();

        if (context == null) {
            Log.w(TAG, "Could not return login screen information as context no longer exists.");
        } else {
            intent = new Intent(context, CreateAccountActivity.class);
            // Passing the response lets the launched activity deliver its result to the waiting
            // AccountManager request.
            intent.putExtra(
                    AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
                    response
            );

            // KEY_INTENT tells AccountManager to start this Intent rather than treat the Bundle as
            // a finished result.
            reply.putParcelable(AccountManager.KEY_INTENT, intent);
        }

        return reply;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {

        // Returns null, as does each remaining override.
        return null;
    }

    @Override
    public Bundle confirmCredentials(
            AccountAuthenticatorResponse response,
            Account account,
            Bundle options) throws NetworkErrorException
    {

        return null;
    }

    @Override
    public Bundle getAuthToken(
            AccountAuthenticatorResponse response,
            Account account,
            String authTokenType,
            Bundle options) throws NetworkErrorException
    {

        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {

        return null;
    }

    @Override
    public Bundle updateCredentials(
            AccountAuthenticatorResponse response,
            Account account,
            String authTokenType,
            Bundle options) throws NetworkErrorException
    {

        return null;
    }

    @Override
    public Bundle hasFeatures(
            AccountAuthenticatorResponse response,
            Account account,
            String[] features) throws NetworkErrorException
    {

        return null;
    }
}
