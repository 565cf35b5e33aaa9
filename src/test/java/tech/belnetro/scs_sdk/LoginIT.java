/*
 * Signs in through the real login screen and its network task against the stub server. Before each
 * test the screen is opened from AccountManager.create with empty preferences. Each test types and
 * submits, then pumps the main looper in waitFor until a dialog, the captcha or a listener answer
 * appears. Secret values the server produces, the activation code and the captcha answer, are read
 * back from its log through Stub.lastOutput.
 */
package tech.belnetro.scs_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tech.belnetro.scs_sdk.account.AccountManager;
import tech.belnetro.scs_sdk.account.activities.CreateAccountActivity;
import tech.belnetro.scs_sdk.account.callback.AccountListener;
import tech.belnetro.scs_sdk.account.d.SessionPrefs;
import tech.belnetro.scs_sdk.network.SdkConfig;

/** Sign-in through the login screen and LoginTask against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LoginIT {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Entries are "phone|token|deviceId" on success or "failed <code>" on failure.
     */
    private final List<String> answers = new ArrayList<>();
    private final AccountListener listener = new AccountListener() {
        @Override
        public void onAccountSucceed(String phone, String token, String deviceId) {
            answers.add(phone + "|" + token + "|" + deviceId);
        }

        @Override
        public void onAccountFailed(int errorCode) {
            answers.add("failed " + errorCode);
        }
    };
    private CreateAccountActivity screen;

    @Before
    public void openTheLoginScreen() {
        // A fixed Android ID is put in the secure settings before the login screen is built.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        SdkConfig config = new SdkConfig(Stub.APP_KEY);
        // App version "1" matches the appversion=1 that Stub.signUp sends.
        config.setAppVersion("1");
        AccountManager.create(app, config, listener);
        // With no stored session, create starts the login screen; this builds it from that Intent.
        screen = Robolectric.buildActivity(CreateAccountActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private void submit(String phone, String password) {
        ((EditText) screen.findViewById(AppResources.Id.accountName)).setText(phone);
        ((EditText) screen.findViewById(AppResources.Id.accountPassword)).setText(password);
        screen.findViewById(AppResources.Id.submit).performClick();
    }

    /** Runs the main looper, as the UI thread would, until the condition holds. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 3000 rounds of idling plus a 10 ms sleep, about 30 seconds; idling runs what
        // background work has posted to the main thread.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more so a condition that never held fails the test here.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aNewNumberIsActivatedAndTheSessionStored() throws Exception {
        String phone = Stub.newPhone();
        submit(phone, "abcdefg1");
        waitFor(() -> CreateAccountActivity.activationDialog != null && CreateAccountActivity.activationDialog.isShowing());

        // The server logs "SMS to <phone>: activation code <code>", and the rest of that line is
        // typed into the dialog's field.
        CreateAccountActivity.activationCodeField.setText(Stub.lastOutput("SMS to " + phone + ": activation code "));
        CreateAccountActivity.activationDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !answers.isEmpty());

        SessionPrefs session = SessionPrefs.create(app);
        // The listener's answer must equal the session SessionPrefs now holds, so the screen
        // stored exactly what it reported.
        assertEquals("[" + phone + "|" + session.getToken() + "|" + session.getDeviceId() + "]", answers.toString());
        assertEquals(session.getToken(), Stub.account(phone).getProperty("device." + session.getDeviceId() + ".token"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongPasswordsBringTheCaptchaAndTheRightOneSignsIn() throws Exception {
        String phone = Stub.newPhone();
        Stub.signUp(phone, "abcdefg1");
        // Three wrong passwords, each answered by an AlertDialog carrying the wrong-credentials
        // message.
        for (int i = 0; i < 3; i++) {
            submit(phone, "wrongpass" + i);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            Dialog wrong = ShadowDialog.getLatestDialog();
            assertEquals(app.getString(AppResources.Strings.usernameOrPasswordWrong),
                    ((TextView) wrong.findViewById(android.R.id.message)).getText().toString());
            // Dismissing matters: the next round waits for a showing AlertDialog, and a
            // still-showing old one would satisfy it at once.
            wrong.dismiss();
        }
        View captcha = screen.findViewById(AppResources.Id.img_captcha);
        // After the third failure the captcha image becomes visible; its tag names the challenge,
        // whose answer the server logs as "captcha <tag>: <answer>".
        waitFor(() -> captcha.getVisibility() == View.VISIBLE);

        ((EditText) screen.findViewById(AppResources.Id.edit_captcha)).setText(Stub.lastOutput("captcha " + captcha.getTag() + ": "));
        submit(phone, "abcdefg1");
        waitFor(() -> !answers.isEmpty());
        assertTrue(answers.get(0).startsWith(phone + "|"));
        // A successful sign-in hides the captcha again.
        assertEquals(View.GONE, captcha.getVisibility());
    }
}
