/*
 * Password re-entry screen for the account whose phone is saved in SessionPrefs. The phone is
 * shown in a disabled field and sent as the account name, so only the password is typed. Config
 * and listener come from AccountRegistry, and the theming, password rule, hashing and captcha
 * handling match the create screen before a LoginTask starts. This class attaches no click
 * listener to submitButton, so the editor actions set in onCreate are its own route to onRegister.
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
import android.widget.TextView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

import tech.belnetro.scs_sdk.AppResources;
import tech.belnetro.scs_sdk.account.activities.ui.RefreshAccountActivityView;
import tech.belnetro.scs_sdk.account.callback.AccountListener;
import tech.belnetro.scs_sdk.account.callback.AccountRegistry;
import tech.belnetro.scs_sdk.account.d.SessionPrefs;
import tech.belnetro.scs_sdk.account.tasks.LoginTask;
import tech.belnetro.scs_sdk.network.SdkConfig;

public class RefreshAccountActivity extends RefreshAccountActivityView implements TextView.OnEditorActionListener {
    private static final String TAG = RefreshAccountActivity.class.getSimpleName();
    private static AccountListener accountListener;
    private static String accountName;
    private static int colorRes;
    private static int iconRes;

    private String password;

    private String appKey;
    private String appVersion;
    private String serverHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SdkConfig config = AccountRegistry.getConfig();
        this.appKey = config.getAppKey();
        this.appVersion = config.getAppVersion();
        // Read from SessionPrefs on each onCreate rather than passed in by the caller. It is
        // static, so it carries over to later instances.
        accountName = SessionPrefs.create(this).getPhone();

        this.serverHost = config.getHost();

        accountListener = AccountRegistry.getListener();
        colorRes = config.getColor();
        iconRes = config.getIcon();

        mainLayout.setBackgroundResource(colorRes);
        logoImage.setImageResource(iconRes);

        // API 23 and up use the theme-aware getColor and 21–22 the older overload. Below 21 only
        // the button is tinted.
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

        accountNameField.setText(accountName);
        // Disabled so the re-entered password always goes with the stored account.
        accountNameField.setEnabled(false);

        passwordField.setOnEditorActionListener(this);
        captchaField.setOnEditorActionListener(this);
    }

    /**
     * No account-name checks here because the name comes from the session. Checks run from an
     * empty password, then strength, and the first failure marks and focuses the field.
     */
    public void onRegister(View v) {
        password = passwordField.getText().toString();

        if (TextUtils.isEmpty(password)) {
            passwordField.setError(getString(AppResources.Strings.create_error_no_pass));
            passwordField.requestFocus();
        } else {
            // At least 8 characters, measured before trimming, with at least one letter and one
            // digit in either order. For example, pass1234 passes and password fails.
            if (password.length() < 8 || !(password.matches("^(.*[A-Za-z]+.*[0-9]+.*)$") || password.matches("^(.*[0-9]+.*[A-Za-z]+.*)$"))) {
                passwordField.setError(getString(AppResources.Strings.match_error_pass));
                passwordField.requestFocus();
            } else {
                try {
                    // Sends the lowercase hex SHA-256 of the trimmed password, 64 characters,
                    // encoded with the platform default charset.
                    password = new String(Hex.encodeHex(MessageDigest.getInstance("SHA-256").digest(password.trim().getBytes())));
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // Captcha applies only when both the image and the field are visible. An empty
                // answer sets an error; otherwise the image's tag string and the answer go to
                // LoginTask.
                if (captchaImage.getVisibility() == View.VISIBLE && captchaField.getVisibility() == View.VISIBLE) {
                    if (captchaField.getText().toString().trim().length() == 0) {
                        captchaField.setError(getString(AppResources.Strings.enter_captcha));
                    } else {
                        new LoginTask(serverHost, this, accountName, password, appKey, appVersion, accountListener, captchaImage.getTag().toString(), captchaField.getText().toString()).execute();
                    }
                } else {
                    new LoginTask(serverHost, this, accountName, password, appKey, appVersion, accountListener).execute();
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Reports 401 on leaving. There is no null check here, so this expects a listener in
        // AccountRegistry.
        accountListener.onAccountFailed(401);
        finish();
    }

    /**
     * Any editor action on the password or captcha field submits, and returning true consumes it.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        onRegister(v);
        return true;
    }
}
