/*
 * Walks the passcode screens end to end: Settings opens PassCodeActivity, its switch and change
 * row open SetPasscodeActivity, and CheckPasscodeActivity guards both that page and app start once
 * a code is stored. After each action the test takes the new screen with Phone.open, and answer
 * stands in for the system's result delivery. Because answer asserts that the screen is finishing,
 * it may only be called once that screen has closed. start launches SplashActivity and returns the
 * class of the next screen it starts, which shows whether a lock is still being asked for.
 */
package tech.belnetro.abrino.sync.passCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import tech.belnetro.abrino.sync.Phone;
import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.fileExplorer.activity.MainActivity;
import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.setting.SettingActivity;
import tech.belnetro.abrino.sync.splash.SplashActivity;

/** Job 38 (set, change, turn off the passcode from Settings) and job 39 (the lock asking for it). */
@RunWith(RobolectricTestRunner.class)
public class PasscodeIT {

    private AppPreferences prefs;

    @Before
    public void signIn() throws Exception {
        Phone.boot();
        Phone.signedIn();
        prefs = AppPreferences.getInstance(Phone.app);
        // Set before any screen is built; the start checks below expect MainActivity next whenever
        // no passcode is on.
        prefs.setUserSeeFirstIntroPage(true);
    }

    /**
     * Only sets the field's text, so the tests rely on the screens reacting to the change;
     * SetPasscodeActivity takes its first entry and its confirmation from two calls.
     */
    private static void type(Activity screen, String code) {
        ((EditText) screen.findViewById(R.id.edtPasscode)).setText(code);
    }

    /** The closed screen's result handed to the screen that asked for it, as the system would. */
    private static void answer(Activity caller, Activity closed) {
        // Fails the test if the screen is still open, so a result is never delivered for a screen
        // that has not finished.
        assertTrue(closed.isFinishing());
        ShadowActivity shadow = shadowOf(closed);
        // The closed screen's own start intent matches it to the caller's pending request.
        shadowOf(caller).receiveResult(closed.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Settings, its passcode page, and the lock that page asks for first when a passcode is set. */
    private PassCodeActivity passcodePage(String code) throws Exception {
        Phone.tap(Robolectric.buildActivity(SettingActivity.class).setup().get(), R.string.passcode_lock);
        PassCodeActivity page = Phone.open(PassCodeActivity.class);
        // Null means no passcode is stored, so no lock is expected; otherwise the lock opens first
        // and its result goes to the page.
        if (code != null) {
            CheckPasscodeActivity lock = Phone.open(CheckPasscodeActivity.class);
            type(lock, code);
            answer(page, lock);
        }
        return page;
    }

    /** Starts the app as its launcher icon does; returns the next screen it asks for. */
    private String start() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));    // the splash's pause
        // A one-slot array lets the lambda hand back the intent it found, since the lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        // Each read consumes a started intent, so the loop keeps reading until the splash has
        // started something.
        Phone.waitFor(() -> (next[0] = shadowOf(Phone.app).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    @Test
    public void passcodeSetInSettingsIsAskedAtTheNextStart() throws Exception {
        PassCodeActivity page = passcodePage(null);
        Phone.tap(page, R.string.change_passcode);    // nothing to change yet
        assertNull(shadowOf(Phone.app).getNextStartedActivity());
        // Turning the switch on with no passcode stored is expected to open SetPasscodeActivity.
        page.findViewById(R.id.switchOnOff).performClick();
        SetPasscodeActivity set = Phone.open(SetPasscodeActivity.class);
        // Two equal entries: the first is the new code and the second confirms it, after which the
        // page is expected to finish.
        type(set, "1234");
        type(set, "1234");
        answer(page, set);

        // A fresh splash after the code is stored must ask for the lock before going on.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        CheckPasscodeActivity lock = Phone.open(CheckPasscodeActivity.class);
        type(lock, "1234");
        answer(splash, lock);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));    // the splash's pause
        Phone.open(MainActivity.class);
    }

    @Test
    public void passcodeIsChangedAndTurnedOff() throws Exception {
        // Stored directly, so the passcode page asks for the lock with "1234" first.
        prefs.setPasscode(true, "1234");
        PassCodeActivity page = passcodePage("1234");
        Phone.tap(page, R.string.change_passcode);
        SetPasscodeActivity set = Phone.open(SetPasscodeActivity.class);
        type(set, "5678");
        type(set, "5678");
        answer(page, set);

        page = passcodePage("5678");    // the new one opens the lock
        // Turning the switch off with the lock already passed must leave start going straight to
        // MainActivity.
        page.findViewById(R.id.switchOnOff).performClick();
        assertEquals(MainActivity.class.getName(), start());
    }

    @Test
    public void differingSecondEntryIsAskedAgainAndBackLeavesItOff() throws Exception {
        PassCodeActivity page = passcodePage(null);
        page.findViewById(R.id.switchOnOff).performClick();
        SetPasscodeActivity set = Phone.open(SetPasscodeActivity.class);
        type(set, "1234");
        // A confirmation that differs keeps the page open and shows the re-enter prompt rather
        // than saving anything.
        type(set, "4321");
        assertFalse(set.isFinishing());
        assertEquals(set.getString(R.string.reEnterPasscode), ((TextView) set.findViewById(R.id.txtEnterPass)).getText().toString());
        // Done with unmatched entries is expected to show the not-equal toast.
        set.findViewById(R.id.imgDone).performClick();
        assertEquals(set.getString(R.string.passCodeAndConfirmPassIsNotEqual), ShadowToast.getTextOfLatestToast());

        // Back closes the page with a result that leaves the switch off and the app starting
        // without a lock.
        set.findViewById(R.id.imgBack).performClick();
        answer(page, set);
        assertFalse(((CompoundButton) page.findViewById(R.id.switchOnOff)).isChecked());
        assertEquals(MainActivity.class.getName(), start());
    }

    @Test
    public void lockOnReturnToTheAppRefusesAWrongPasscode() throws Exception {
        prefs.setPasscode(true, "1234");
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        settings.pause().stop().restart().start().resume();    // another screen of the app was in front
        // Moving between the app's own screens must not start the lock.
        assertNull(shadowOf(Phone.app).getNextStartedActivity());

        Phone.inFront(false);    // Home, then back to the app
        settings.pause().stop();
        Phone.inFront(true);
        settings.restart().start().resume();
        CheckPasscodeActivity lock = Phone.open(CheckPasscodeActivity.class);
        type(lock, "4321");
        // A wrong code keeps the lock open, shows wrong_passcode and clears the field.
        assertFalse(lock.isFinishing());
        assertEquals(lock.getString(R.string.wrong_passcode), ((TextView) lock.findViewById(R.id.txtEnterPass)).getText().toString());
        assertEquals("", ((EditText) lock.findViewById(R.id.edtPasscode)).getText().toString());
        // Back is expected not to dismiss the lock, so the app cannot be reached without the code.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        type(lock, "1234");
        // The right code sets RESULT_OK for the screen that asked.
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
    }
}
