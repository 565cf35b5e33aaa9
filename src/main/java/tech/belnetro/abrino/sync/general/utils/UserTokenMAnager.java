/*
 * Gets an account username and token from the account SDK and, unless this was already done,
 * registers them with the app's server before reporting through OnTokenCreationComplete.
 * getUsernamrAndToken must run first, because it stores the listener, context and progress flag in
 * fields that both later callbacks read. Server results are saved to AppPreferences, and failures
 * arrive as exceptions whose message is the code, which ErrorHandler.handleError turns into
 * toasts, dialogs or logout. The FCM push token is registered separately whenever it has not yet
 * been sent.
 */
package tech.belnetro.abrino.sync.general.utils;

import android.app.ProgressDialog;
import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tech.belnetro.abrino.sync.MyApplication;
import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.general.network.ApiClient;
import tech.belnetro.abrino.sync.general.network.NetworkChecker;
import tech.belnetro.abrino.sync.general.network.RegDeviceResponse;
import tech.belnetro.abrino.sync.notification.RegisterTokenTask;
import tech.belnetro.scs_sdk.account.callback.AccountListener;
import tech.belnetro.scs_sdk.account.AccountManager;

public class UserTokenMAnager {
    private OnTokenCreationComplete listener;
    /**
     * Created on the first call that needs it and reused afterwards. Both Retrofit callbacks
     * dismiss it.
     */
    private ProgressDialog tokenProgress;
    private Context context;
    boolean showProgress;
    boolean sendTokenToServer = true;

    /**
     * Each call overwrites the shared fields, so a second call made before the first finishes
     * sends the first call's results to the new listener. A blocked device fails at once with
     * "-6", which matches ErrorHandler's block branch.
     */
    public void getUsernamrAndToken(Context context, boolean showProgress, boolean send, OnTokenCreationComplete listener) {
        this.listener = listener;
        this.context = context;
        this.showProgress = showProgress;
        this.sendTokenToServer = send;
        if (AppPreferences.getInstance(context).isDeviceBlock()) {
            if (listener != null) {
                listener.onFailure(new Exception("-6"));
            }
        } else {
            AccountManager.create(context, MyApplication.getInstance().getScsClient(), new OnAccountTokenCreation(send));
        }
    }

    private class OnAccountTokenCreation implements AccountListener {
        boolean sendRequestToserver;

        public OnAccountTokenCreation(boolean send) {
            this.sendRequestToserver = send;
        }

        @Override
        public void onAccountSucceed(String username, String token, String deviceID) {
            // The device id is saved before any branch, so it is kept even when the rest fails.
            AppPreferences.getInstance(context).setDeviceId(deviceID);
            // When registration was already recorded, or the caller passed send as false, success
            // is reported with no network request.
            if (AppPreferences.getInstance(context).isRegisterToken() || !sendRequestToserver) {
                listener.onSuccessful(username, token);
            } else if (NetworkChecker.isConnected()) {
                // The request starts before the progress dialog is shown. Either Retrofit callback
                // dismisses the dialog.
                registerUserTokenInCopioServer(username, token);
                if (showProgress) {
                    if (tokenProgress == null && context != null) {
                        tokenProgress = new ProgressDialog(context);
                    }
                    tokenProgress.setMessage(context.getString(R.string.register_user_token_in_server));
                    tokenProgress.show();
                }
            } else if (listener != null) {
                // This failure carries a readable sentence, not a number, so ErrorHandler shows it
                // unchanged.
                listener.onFailure(new Exception(context.getString(R.string.check_internet_connection)));
            }

            // This runs whichever branch was taken above, the offline failure included.
            if (!AppPreferences.getInstance(context).isSendFcmTokenToServer()) {
                RegisterTokenTask task = new RegisterTokenTask();
                task.execute(AppPreferences.getInstance(context).getFcmToken(), username, token);
            }

        }

        @Override
        public void onAccountFailed(int errorCode) {
            // The SDK's code becomes the message. For example, 401 makes ErrorHandler show the
            // account string and log out.
            listener.onFailure(new Exception("" + errorCode));
        }
    }

    private void registerUserTokenInCopioServer(final String scsUsername, final String scsToken) {
        ApiClient.getInstance().registerDevice(scsUsername, scsToken, "" + AppInfoProvider.getAppVersion(context), "abrino", new Callback<RegDeviceResponse>() {
            @Override
            public void onResponse(Call<RegDeviceResponse> call, final Response<RegDeviceResponse> response) {
                if (tokenProgress != null) {
                    tokenProgress.dismiss();
                }
                // Result code 1 is the only success path. It records the user state and the
                // registered flag, so later calls skip the request in onAccountSucceed.
                if (response.body() != null && response.body().getResultCode() == 1) {
                    AppPreferences.getInstance(MyApplication.getInstance().getApplicationContext()).setUserState(response.body().getDevice().getUserStatus());
                    AppPreferences.getInstance(MyApplication.getInstance().getApplicationContext()).setRegisterToken(true);
                    // The update message and link are overwritten only when the server sends them.
                    // clear the force-update flag for this version first: the link below is kept only for it
                    AppPreferences.getInstance(MyApplication.getInstance()).saveForceUpdate(false, "" + AppInfoProvider.getAppVersion(MyApplication.getInstance()));
                    if (response.body().getDevice().getUpdateMessage() != null) {
                        AppPreferences.getInstance(MyApplication.getInstance().getApplicationContext()).setUpdateMessage(response.body().getDevice().getUpdateMessage());
                    }
                    if (response.body().getDevice().getDownloadLink() != null) {
                        AppPreferences.getInstance(MyApplication.getInstance().getApplicationContext()).saveDownloadLink(response.body().getDevice().getDownloadLink(), "" + AppInfoProvider.getAppVersion(MyApplication.getInstance().getApplicationContext()));
                    }
                    if (listener != null) {
                        listener.onSuccessful(scsUsername, scsToken);
                    }
                } else if (response.body() != null && response.body().getResultCode() == -8) {
                    AppPreferences.getInstance(MyApplication.getInstance().getApplicationContext()).saveForceUpdate(true, "" + AppInfoProvider.getAppVersion(MyApplication.getInstance().getApplicationContext()));
                    AppPreferences.getInstance(MyApplication.getInstance().getApplicationContext()).setUpdateMessage(response.body().getDevice().getUpdateMessage());
                    if (response.body().getDevice().getDownloadLink() != null)
                        AppPreferences.getInstance(MyApplication.getInstance().getApplicationContext()).saveDownloadLink(response.body().getDevice().getDownloadLink(), "" + AppInfoProvider.getAppVersion(MyApplication.getInstance().getApplicationContext()));
                    if (listener != null) {
                        listener.onFailure(new Exception("" + response.body().getResultCode()));
                    }
                } else if (response.body() != null && response.body().getResultCode() == -6) {
                    // The saved flag makes every later getUsernamrAndToken call fail early with
                    // "-6".
                    AppPreferences.getInstance(context).setDeviceBlock(true);
                    if (listener != null) {
                        listener.onFailure(new Exception("" + response.body().getResultCode()));
                    }
                } else {
                    // Any other result code, or the HTTP status of an answer without a body, is
                    // passed on unchanged for ErrorHandler to map.
                    if (listener != null) {
                        listener.onFailure(new Exception("" + (response.body() != null ? response.body().getResultCode() : response.code())));
                    }
                }
            }

            @Override
            public void onFailure(Call<RegDeviceResponse> call, Throwable t) {
                if (tokenProgress != null) {
                    tokenProgress.dismiss();
                }
                // This runs when no HTTP response arrived, and it reports a readable sentence
                // rather than a code.
                listener.onFailure(new Exception(context.getString(R.string.can_not_connect_to_server)));
            }
        });
    }

    /**
     * Receives the outcome. onSuccessful gets the credentials. onFailure gets an exception whose
     * message is either a numeric code string or a localized sentence, both of which
     * ErrorHandler.handleError accepts.
     */
    public interface OnTokenCreationComplete {
        public void onSuccessful(String username, String token);

        public void onFailure(Exception e);
    }
}
