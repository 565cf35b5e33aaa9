/*
 * Turns failure codes carried in exception messages into feedback for the user. A numeric message
 * picks a string resource that is shown as a toast. Some codes also act: they sign the user out,
 * open an update dialog, or mark the device as blocked in preferences and show a dialog that
 * closes the activity. A message that is not a number is shown as it stands. The String overload
 * maps most of the same codes to a message with no side effects, for callers that only need the
 * text.
 */
package tech.belnetro.abrino.sync.general.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.activity.BaseActivity;
import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.general.dialogs.MessageDialog;

public class ErrorHandler {

    /**
     * The exception message is parsed as an int, and any parse failure sends the raw message to
     * showToast and returns. For example, "401" toasts the account string and logs out, while a
     * sentence such as the connection text from UserTokenMAnager is toasted unchanged.
     */
    public static void handleError(Exception exception, BaseActivity activity) {
        int errorCode;
        try {
            errorCode = Integer.parseInt(exception.getMessage());
        } catch (Exception ex) {
            activity.showToast(exception.getMessage());
            return;
        }
        switch (errorCode) {
            // -5 and -1 behave the same way: both show the login-again string and call logout, as
            // does 401 with its own string.
            case -5:
                activity.showToast(activity.getString(R.string.token_expir_login_again));
                activity.logout();
                break;
            case 123:
                activity.showToast(activity.getString(R.string.error_io_exception));
                break;
            case 413:
                activity.showToast(activity.getString(R.string.error_illegal_arguments));
                break;
            case 410:
                activity.showToast(activity.getString(R.string.error_request_cancel));
                break;
            case 131:
                activity.showToast(activity.getString(R.string.error_check_sum_failed));
                break;
            case 404:
                activity.showToast(activity.getString(R.string.NOT_FOUND));
                break;
            case 405:
                activity.showToast(activity.getString(R.string.check_internet_connection));
                break;
            case 401:
                activity.showToast(activity.getString(R.string.error_account_not_exsis));
                activity.logout();
                break;
            case 403:
                activity.showToast(activity.getString(R.string.NOT_FOUND));
                break;
            case -1:
                activity.showToast(activity.getString(R.string.token_expir_login_again));
                activity.logout();
                break;
            case 125:
                activity.showToast(activity.getString(R.string.NOT_FOUND));
                break;
            // Builds a forced update dialog, so cancelling it in any way finishes the activity.
            // The message and link come from what UserTokenMAnager stored when the server answered
            // -8.
            case -8:
                activity.showDialog(getUpdateDialog(activity, true));
                break;
            // The block flag is saved before the dialog appears. Later calls to
            // UserTokenMAnager.getUsernamrAndToken then fail at once with "-6" and never reach the
            // account service.
            case -6:
                blockDevice(activity);
                activity.showDialog(getBlockedDialog(activity));
                break;
            // Any numeric code not listed above, for example 500, gets the generic
            // errorWhenGetInfo toast.
            default:
                String msg = activity.getString(R.string.errorWhenGetInfo);
                activity.showToast(msg);
                break;
        }

    }

    /**
     * A non-numeric string leaves code at 0 and so returns the generic errorWhenGetInfo text. Here
     * -8, -6, 403 and 125 also fall to that default. Nothing is shown, logged out or stored.
     */
    public static String handleError(String errorCode, Context context) {
        int code = 0;
        try {
            code = Integer.parseInt(errorCode);
        } catch (Exception ex) {
        }
        String errorMessage = "";
        switch (code) {
            case -5:
                errorMessage = context.getString(R.string.token_expir_login_again);
                break;
            case 123:
                errorMessage = context.getString(R.string.error_io_exception);
                break;
            case 413:
                errorMessage = context.getString(R.string.error_illegal_arguments);
                break;
            case 410:
                errorMessage = context.getString(R.string.error_request_cancel);
                break;
            case 131:
                errorMessage = context.getString(R.string.error_check_sum_failed);
                break;
            case 404:
                errorMessage = context.getString(R.string.NOT_FOUND);
                break;
            case 405:
                errorMessage = context.getString(R.string.check_internet_connection);
                break;
            case 401:
                errorMessage = context.getString(R.string.error_account_not_exsis);
                break;
            case -1:
                errorMessage = context.getString(R.string.token_expir_login_again);
                break;
            default:
                errorMessage = context.getString(R.string.errorWhenGetInfo);
                break;
        }
        return errorMessage;
    }

    private static void blockDevice(BaseActivity activity) {
        // This is the flag that AppPreferences.isDeviceBlock reads back in UserTokenMAnager.
        AppPreferences.getInstance(activity).setDeviceBlock(true);
    }

    /**
     * The dialog cannot be cancelled and offers only an accept button. Accepting dismisses it and
     * finishes the activity, so the user cannot stay on this screen.
     */
    private static Dialog getBlockedDialog(Activity activity) {
        MessageDialog dialog = new MessageDialog(activity, activity.getString(R.string.userIsBlock));
        dialog.setButtonMode(MessageDialog.MODE_ACCEPT_ONLY);
        dialog.setCancelable(false);
        dialog.setButtonClickListener(new MessageDialog.ButtonClickListener() {
            @Override
            public void AcceptButtonClicked() {
                dialog.dismiss();
                activity.finish();
            }

            @Override
            public void CancleButtonClicked() {
                activity.finish();
            }
        });
        return dialog;
    }

    /**
     * The message is the stored update text, a line separator, then the download link saved for
     * the current app version number. That is the same key UserTokenMAnager uses when saving the
     * link. isForce decides whether declining or cancelling finishes the activity.
     */
    private static Dialog getUpdateDialog(final Activity activity, final boolean isForce) {
        final MessageDialog dialog = new MessageDialog(activity, AppPreferences.getInstance(activity).getUpdateMessage(isForce) + System.getProperty("line.separator") + AppPreferences.getInstance(activity).getDownloadLink("" + AppInfoProvider.getAppVersion(activity)), R.string.updateApp, R.string.cancel);
        dialog.setButtonClickListener(new MessageDialog.ButtonClickListener() {
            @Override
            public void AcceptButtonClicked() {
                // The link is read again at click time rather than taken from the message text.
                String downloadLink = AppPreferences.getInstance(activity).getDownloadLink("" + AppInfoProvider.getAppVersion(activity));
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(downloadLink));
                activity.startActivity(i);
                dialog.dismiss();
                activity.finish();
            }

            @Override
            public void CancleButtonClicked() {
                dialog.dismiss();
                if (isForce) {
                    activity.finish();
                }
            }
        });
        // Back-press or an outside-touch cancel comes through here, not through
        // CancleButtonClicked, so the force check is repeated.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (isForce) {
                    activity.finish();
                }
            }
        });
        return dialog;
    }
}
