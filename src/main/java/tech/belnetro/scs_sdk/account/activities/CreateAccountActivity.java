/*
 * Sign-in screen that takes a mobile number and password, checks them on the device, hashes the
 * password and passes everything to a LoginTask along with the listener from AccountRegistry.
 * onCreate reads app key, version, host, color and icon from the registry config, so the config
 * must be set before this activity starts. The submit button and the keyboard action on the
 * password and captcha fields all lead to onRegister. Pressing back reports code 401 to the
 * listener when one is set.
 */
package tech.belnetro.scs_sdk.account.activities;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

import tech.belnetro.scs_sdk.AppResources;
import tech.belnetro.scs_sdk.account.activities.ui.CreateAccountActivityView;
import tech.belnetro.scs_sdk.account.callback.AccountListener;
import tech.belnetro.scs_sdk.account.callback.AccountRegistry;
import tech.belnetro.scs_sdk.account.tasks.LoginTask;
import tech.belnetro.scs_sdk.network.SdkConfig;

public class CreateAccountActivity extends CreateAccountActivityView implements TextView.OnEditorActionListener {
    private static final String TAG = CreateAccountActivity.class.getSimpleName();
    /**
     * Static, so each onCreate replaces it and it outlives the activity instance.
     */
    private static AccountListener accountListener;
    private static WeakReference<CreateAccountActivity> instance;
    private static int colorRes;
    private static int iconRes;
    public static android.support.v7.app.AlertDialog activationDialog;

    public static EditText activationCodeField;

    private String mobileNumber;
    private String password;
    private String appKey;
    private String appVersion;
    private String serverHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set by the app at its start (and by AccountManager before launching). The listener is
        // null when the system's "add account" opened this screen.
        SdkConfig config = AccountRegistry.getConfig();
        this.appKey = config.getAppKey();
        this.appVersion = config.getAppVersion();
        this.serverHost = config.getHost();

        accountListener = AccountRegistry.getListener();
        colorRes = config.getColor();
        iconRes = config.getIcon();

        mainLayout.setBackgroundResource(colorRes);
        logoImage.setImageResource(iconRes);

        // API 23 and up use the theme-aware getColor and 21–22 the older overload. Below 21 the
        // status bar colour cannot be set, so only the button is tinted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(colorRes, getTheme()));
            submitButton.setTextColor(getResources().getColor(colorRes, getTheme()));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(colorRes));
            submitButton.setTextColor(getResources().getColor(colorRes));
        } else {
            submitButton.setTextColor(getResources().getColor(colorRes));
        }

        // The field is static even though it is assigned through this, so it holds the most
        // recently created instance, weakly, so that this reference does not keep the instance
        // from being garbage-collected.
        this.instance = new WeakReference<>(this);

        passwordField.setOnEditorActionListener(this);
        captchaField.setOnEditorActionListener(this);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRegister(v);
            }
        });
    }

    /**
     * Checks run in this order: name present, number format, password present, password strength.
     * The first failure sets an error on that field, focuses it and stops. Only when all pass does
     * it hash the password, hide the keyboard and start the login.
     */
    public void onRegister(View v) {
        accountNameField.setError(null);

        mobileNumber = accountNameField.getText().toString();
        password = passwordField.getText().toString();

        if (TextUtils.isEmpty(mobileNumber)) {
            accountNameField.setError(getString(AppResources.Strings.create_error_no_name));
            accountNameField.requestFocus();
        } else {
            // Trimming happens after the empty check, so a number of spaces only passes that check
            // and then fails the format check.
            mobileNumber = mobileNumber.trim();
            // Accepts exactly 11 characters that start with 09 or 021. For example, 09 plus nine
            // more characters passes, and ten characters fail.
            if (!(mobileNumber.startsWith("09") && mobileNumber.length() == 11) && !(mobileNumber.startsWith("021") && mobileNumber.length() == 11)) {
                accountNameField.setError(getString(AppResources.Strings.mobile_number_invalid));
                accountNameField.requestFocus();
            } else {
                if (TextUtils.isEmpty(password)) {
                    passwordField.setError(getString(AppResources.Strings.create_error_no_pass));
                    passwordField.requestFocus();
                } else {
                    // Needs at least 8 characters, measured before trimming, with at least one
                    // ASCII letter and one digit. The two regexes cover letter-before-digit and
                    // digit-before-letter, so abcdefg1 and 1abcdefg pass and abcdefgh fails.
                    if (password.length() < 8 || !(password.matches("^(.*[A-Za-z]+.*[0-9]+.*)$") || password.matches("^(.*[0-9]+.*[A-Za-z]+.*)$"))) {
                        passwordField.setError(getString(AppResources.Strings.match_error_pass));
                        passwordField.requestFocus();
                    } else {
                        try {
                            // The trimmed password becomes a 64-character lowercase hex SHA-256
                            // digest. getBytes uses the platform default charset.
                            password = new String(Hex.encodeHex(MessageDigest.getInstance("SHA-256").digest(password.trim().getBytes())));
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }

                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        // Captcha mode is on only when both the image and the field are visible.
                        // An empty answer only sets an error, without focusing the field.
                        // Otherwise the image's tag string and the typed answer are passed to
                        // LoginTask.
                        if (captchaImage.getVisibility() == View.VISIBLE && captchaField.getVisibility() == View.VISIBLE) {
                            if (captchaField.getText().toString().trim().length() == 0) {
                                captchaField.setError(getString(AppResources.Strings.enter_captcha));
                            } else {
                                new LoginTask(serverHost, this, mobileNumber, password, appKey, appVersion, accountListener, captchaImage.getTag().toString(), captchaField.getText().toString()).execute();
                            }
                        } else {
                            new LoginTask(serverHost, this, mobileNumber, password, appKey, appVersion, accountListener).execute();
                        }
                    }
                }
            }
        }
    }

    /**
     * Leaving reports 401. The null check covers the case noted in onCreate where no listener was
     * registered.
     */
    @Override
    public void onBackPressed() {
        if (accountListener != null) accountListener.onAccountFailed(401);
        finish();
    }

    /**
     * Any editor action, such as IME actions and Enter key events, submits the form, and returning
     * true consumes it.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        onRegister(v);
        return true;
    }
}
