/*
 * Starts sign-in. create and refresh both go through dispatch, which checks the arguments and
 * looks for a session saved in SessionPrefs. With a saved phone number, create copies phone,
 * device id and token into CredentialStore and hands them straight to the listener with no screen
 * shown, while refresh opens the password screen. Without a saved phone, both open the
 * create-account screen. launch puts the listener and config into AccountRegistry before it starts
 * any activity, and logout clears the three session values.
 */
package tech.belnetro.scs_sdk.account;

import android.content.Context;
import android.content.Intent;

import tech.belnetro.scs_sdk.account.activities.CreateAccountActivity;
import tech.belnetro.scs_sdk.account.activities.RefreshAccountActivity;
import tech.belnetro.scs_sdk.account.callback.AccountListener;
import tech.belnetro.scs_sdk.account.callback.AccountRegistry;
import tech.belnetro.scs_sdk.account.credentials.CredentialStore;
import tech.belnetro.scs_sdk.account.d.SessionPrefs;
import tech.belnetro.scs_sdk.network.SdkConfig;

public class AccountManager {
    /**
     * A single instance is built when the class loads and thrown for every null argument, so its
     * stack trace is the one captured in the static initializer, not at the failing call.
     */
    private final static IllegalArgumentException nullArgsException;
    static {
        nullArgsException = new IllegalArgumentException("Arguments may not be NULL!");
    }

    /**
     * Throws IllegalArgumentException if the context, the config, its app key or the listener is
     * null.
     */
    public static void create(Context context, SdkConfig config, AccountListener accountListener) {
        AccountManager.dispatch(context, config, accountListener, Step.CREATE);
    }

    /**
     * Asks for the stored account's password again (RefreshAccountActivity); with no stored
     * session this is the sign-in of create. The arguments are checked as for create.
     */
    public static void refresh(Context context, SdkConfig config, AccountListener accountListener) {
        AccountManager.dispatch(context, config, accountListener, Step.REFRESH);
    }

    /**
     * Clears the session only when a phone is stored. dispatch treats a null phone as signed out,
     * so token and device id are not checked separately.
     */
    public static void logout(Context context) {
        SessionPrefs session = SessionPrefs.create(context);
        if (null != session.getPhone()) {
            session.setDeviceId(null);
            session.setToken(null);
            session.setPhone(null);
        }
    }

    private static void dispatch(Context context, SdkConfig config, AccountListener accountListener, Step startFrom) {
        if (null == context || null == config || null == config.getAppKey() || null == accountListener)
            throw nullArgsException;
        SessionPrefs prefs = SessionPrefs.create(context);
        // A non-null phone is the only test for a saved session.
        if (null != prefs.getPhone()) {
            switch (startFrom) {
                case CREATE:
                    // CredentialStore is filled before the callback runs, so code reached from
                    // onAccountSucceed already sees these values.
                    CredentialStore.setUsername(prefs.getPhone());
                    CredentialStore.setDeviceId(prefs.getDeviceId());
                    CredentialStore.setToken(prefs.getToken());

                    accountListener.onAccountSucceed(prefs.getPhone(), prefs.getToken(), prefs.getDeviceId());
                    break;
                case REFRESH:
                    launch(context, config, accountListener, startFrom);
                    break;
            }
        } else {
            // With no session, either step falls back to CREATE, because RefreshAccountActivity
            // takes its account name from the saved phone.
            launch(context, config, accountListener, Step.CREATE);
        }
    }

    private static void launch(Context context, SdkConfig config, AccountListener accountListener, Step step) {

        Intent intent = null;
        switch (step) {
            case CREATE:
                intent = new Intent(context, CreateAccountActivity.class);
                break;
            case REFRESH:
                intent = new Intent(context, RefreshAccountActivity.class);
                break;
        }

        /*
         * The launched activity reads the listener and config from these static holders.
         */
        AccountRegistry.setListener(accountListener);
        AccountRegistry.setConfig(config);

        // Needed when context is not an Activity, such as an application context, because starting
        // an activity from one without NEW_TASK throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private enum Step {
        CREATE, REFRESH
    }
}
