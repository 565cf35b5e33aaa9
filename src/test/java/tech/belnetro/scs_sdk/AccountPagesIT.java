/*
 * Drives the account screens through Robolectric against the stub server whose folder and log Stub
 * reads. Each test makes an AccountManager call or an authenticator request that starts a screen,
 * then builds that screen from the Intent the shadow application recorded. It then types into the
 * screen's fields, clicks submit and checks three things: what the shared listener recorded, what
 * SessionPrefs kept and what the server's account file holds. Sign-in answers arrive later, so
 * tests poll Phone.waitFor before reading answers.
 */
package tech.belnetro.scs_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tech.belnetro.abrino.sync.MyApplication;
import tech.belnetro.abrino.sync.Phone;
import tech.belnetro.scs_sdk.account.AccountManager;
import tech.belnetro.scs_sdk.account.activities.CreateAccountActivity;
import tech.belnetro.scs_sdk.account.activities.RefreshAccountActivity;
import tech.belnetro.scs_sdk.account.activities.WebViewActivity;
import tech.belnetro.scs_sdk.account.authenticator.AccountAuthenticator;
import tech.belnetro.scs_sdk.account.authenticator.AccountAuthenticatorService;
import tech.belnetro.scs_sdk.account.callback.AccountListener;
import tech.belnetro.scs_sdk.account.callback.AccountRegistry;
import tech.belnetro.scs_sdk.account.d.SessionPrefs;
import tech.belnetro.scs_sdk.account.receiver.SMSBroadcastReceiver;

/**
 * Jobs 5, 6, 10 and 11: the password asked again for the stored account, the forgot-password and
 * resend pages, adding the account from Android's settings, and the SMS receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesIT {

    private Application app;
    /**
     * One entry per listener callback, either the phone on success or "failed <code>" on failure;
     * tests compare its toString, so both count and order matter.
     */
    private final List<String> answers = new ArrayList<>();
    private final AccountListener listener = new AccountListener() {
        @Override
        public void onAccountSucceed(String phone, String token, String deviceId) {
            answers.add(phone);
        }

        @Override
        public void onAccountFailed(int errorCode) {
            answers.add("failed " + errorCode);
        }
    };

    /**
     * Runs before every test, so each test gets the application Phone.boot prepares rather than
     * Robolectric's default one.
     */
    @Before
    public void boot() {
        Phone.boot();
        app = Phone.app;
    }

    /**
     * A null phone leaves the name field alone, which the refresh screen needs because that field
     * is filled and disabled there; the password is always set, even to "", so empty-password
     * checks go through here too.
     */
    private static void submit(Activity screen, String phone, String password) {
        if (phone != null)
            ((EditText) screen.findViewById(AppResources.Id.accountName)).setText(phone);
        ((EditText) screen.findViewById(AppResources.Id.accountPassword)).setText(password);
        screen.findViewById(AppResources.Id.submit).performClick();
    }

    private <T extends Activity> T started(Class<T> type) {
        // Takes the next started-activity Intent off the shadow application and runs the activity
        // through setup; each call uses up one Intent, so calls must follow the order in which
        // screens were started.
        return Robolectric.buildActivity(type, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theStoredAccountSignsInAgainWithItsPassword() throws Exception {
        String phone = Stub.newPhone();
        Stub.signUp(phone, "abcdefg1");
        // Only the phone is stored; refresh shows it in the locked name field and asks just for
        // the password.
        SessionPrefs.create(app).setPhone(phone);
        AccountManager.refresh(app, MyApplication.getInstance().getScsClient(), listener);
        RefreshAccountActivity screen = started(RefreshAccountActivity.class);
        EditText name = screen.findViewById(AppResources.Id.accountName);
        assertEquals(phone, name.getText().toString());
        assertFalse(name.isEnabled());

        // An empty password is stopped on the screen with the no-password error, before anything
        // reaches the listener.
        submit(screen, null, "");
        assertEquals(app.getString(AppResources.Strings.create_error_no_pass),
                ((EditText) screen.findViewById(AppResources.Id.accountPassword)).getError().toString());
        submit(screen, null, "abcdefg1");
        Phone.waitFor(() -> !answers.isEmpty());
        assertEquals("[" + phone + "]", answers.toString());
        SessionPrefs session = SessionPrefs.create(app);
        // The server keeps each device's token in account.properties under
        // "device.<deviceId>.token", so a match shows the sign-in registered the device id and
        // token now held by SessionPrefs.
        assertEquals(session.getToken(), Stub.account(phone).getProperty("device." + session.getDeviceId() + ".token"));
    }

    @Test
    public void theForgotPasswordAndResendPagesOpenAndALinkInThemClosesThem() throws Exception {
        AccountManager.create(app, MyApplication.getInstance().getScsClient(), listener);
        CreateAccountActivity login = started(CreateAccountActivity.class);
        // The forgot-password link starts WebViewActivity, whose Intent started picks up next.
        login.findViewById(AppResources.Id.forgot_password).performClick();
        WebViewActivity page = started(WebViewActivity.class);
        WebView web = page.findViewById(AppResources.Id.webView1);
        assertEquals("https://accounts.example/panel/forgot.php", shadowOf(web).getLastLoadedUrl());
        // A true return means the web client handles the panel index link itself; the page
        // finishing afterwards shows that link closes it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://accounts.example/panel/index.php"));
        assertTrue(page.isFinishing());

        // A number that signed up and was not activated is offered a new code
        String phone = Stub.newPhone();
        // The first submit of a new number signs it up without activating it; the second submit
        // finds the same unactivated number and shows the dialog again.
        submit(login, phone, "abcdefg1");
        Phone.waitFor(() -> CreateAccountActivity.activationDialog != null && CreateAccountActivity.activationDialog.isShowing());
        CreateAccountActivity.activationDialog.dismiss();
        submit(login, phone, "abcdefg1");
        Phone.waitFor(() -> CreateAccountActivity.activationDialog != null && CreateAccountActivity.activationDialog.isShowing());
        // The dialog's neutral button opens the resend page; its link travels in the
        // FORGOT_PASSWORD_LINK extra of the started Intent.
        CreateAccountActivity.activationDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals("https://portal.example/panel/resend.php", shadowOf(app).getNextStartedActivity().getStringExtra("FORGOT_PASSWORD_LINK"));
    }

    @Test
    public void androidsAddAccountOpensTheSignInScreen() throws Exception {
        Intent bind = new Intent(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        // The authenticator action resolves to AccountAuthenticatorService inside this package,
        // which is how Android's settings reach it.
        assertEquals(AccountAuthenticatorService.class.getName(), app.getPackageManager().resolveService(bind, 0).serviceInfo.name);
        String phone = Stub.newPhone();
        Stub.signUp(phone, "abcdefg1");

        // A fresh process: the app starts, no screen of it has asked for a sign-in
        AccountRegistry.setConfig(null);
        // Clearing the registry's config and listener and rerunning app.onCreate leaves the
        // sign-in with only what the app sets up at start.
        AccountRegistry.setListener(null);
        app.onCreate();
        // The account type is passed and every other argument is null; the reply carries the login
        // screen's Intent under KEY_INTENT.
        Bundle reply = new AccountAuthenticator(app).addAccount(null, "tech.belnetro.abrino.sync", null, null, null);
        CreateAccountActivity login = Robolectric.buildActivity(CreateAccountActivity.class,
                (Intent) reply.getParcelable(android.accounts.AccountManager.KEY_INTENT)).setup().get();
        submit(login, phone, "abcdefg1");
        // The login screen finishing marks a completed sign-in, after which the phone must be in
        // SessionPrefs.
        Phone.waitFor(login::isFinishing);
        assertEquals(phone, SessionPrefs.create(app).getPhone());
    }

    @Test
    public void smsReachTheReceiverWhichIgnoresOneWithoutMessages() {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The first receiver the manifest registers for SMS_RECEIVED must be SMSBroadcastReceiver.
        assertEquals(SMSBroadcastReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(sms, 0).get(0).activityInfo.name);
        // The broadcast carries no extras; idling the main looper delivers it, and the test passes
        // as long as the receiver throws nothing.
        app.sendBroadcast(sms);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
