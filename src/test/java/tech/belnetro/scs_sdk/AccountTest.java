/*
 * Checks the account code that needs no server. SessionPrefs must read back what it wrote while
 * storing it transformed. AccountManager.create must answer at once from a stored session, and
 * otherwise open the login screen. That screen must refuse a bad phone or password with field
 * errors before any request is sent.
 */
package tech.belnetro.scs_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import tech.belnetro.scs_sdk.account.AccountManager;
import tech.belnetro.scs_sdk.account.activities.CreateAccountActivity;
import tech.belnetro.scs_sdk.account.callback.AccountListener;
import tech.belnetro.scs_sdk.account.d.SessionPrefs;
import tech.belnetro.scs_sdk.network.SdkConfig;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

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

    @Test
    public void savedSessionIsReadBackThroughTheCipher() {
        // Each setter uses its own SessionPrefs, so reading back through another new instance
        // shows the values live in shared preferences, not in one object.
        SessionPrefs.create(app).setPhone("09123456789");
        SessionPrefs.create(app).setToken("tok");
        SessionPrefs.create(app).setDeviceId("dev");

        SessionPrefs again = SessionPrefs.create(app);
        assertEquals("09123456789", again.getPhone());
        assertEquals("tok", again.getToken());
        assertEquals("dev", again.getDeviceId());
        // The raw value under "phone" in the package-named preferences file differs from the
        // number, which shows it is stored through the cipher and not as plain text.
        String stored = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("phone", null);
        assertNotEquals("09123456789", stored);
    }

    @Test
    public void createWithAStoredSessionAnswersAtOnce() {
        SessionPrefs prefs = SessionPrefs.create(app);
        prefs.setPhone("09123456789");
        prefs.setToken("tok");
        prefs.setDeviceId("dev");

        // With phone, token and device id stored, create calls the listener before returning, with
        // no screen and no looper run.
        AccountManager.create(app, new SdkConfig("key"), listener);

        assertEquals("[09123456789|tok|dev]", answers.toString());
    }

    @Test
    public void loginScreenChecksPhoneAndPassword() {
        // Robolectric gives each test empty preferences, so here create has no session and starts
        // the login screen.
        AccountManager.create(app, new SdkConfig("key"), listener);
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(CreateAccountActivity.class.getName(), started.getComponent().getClassName());

        CreateAccountActivity screen = Robolectric.buildActivity(CreateAccountActivity.class, started).setup().get();
        EditText phone = screen.findViewById(AppResources.Id.accountName);
        EditText password = screen.findViewById(AppResources.Id.accountPassword);

        // Ten digits, "0912345678", fail the mobile-number check that the eleven-digit
        // "09123456789" passes.
        phone.setText("0912345678");
        password.setText("abcdefg1");
        screen.findViewById(AppResources.Id.submit).performClick();
        assertEquals(app.getString(R.string.mobile_number_invalid), phone.getError().toString());

        phone.setText("09123456789");
        // "abcdefgh" gets the pattern error while "abcdefg1", differing only by its final digit,
        // passed the password check above.
        password.setText("abcdefgh");
        screen.findViewById(AppResources.Id.submit).performClick();
        assertEquals(app.getString(R.string.match_error_pass), password.getError().toString());
        assertNotNull(screen.findViewById(AppResources.Id.imgLogo));
    }
}
