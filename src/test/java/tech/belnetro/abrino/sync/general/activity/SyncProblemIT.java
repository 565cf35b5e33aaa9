/*
 * Drives the sync problem page the way the file list opens it, and checks what MainActivity does
 * with the page's answer. Setup boots a signed-in app with MainActivity on screen and takes its
 * first fragment as the caller. openFromTheList records the started intent in request and builds
 * the page from it. answer then uses that same intent to return the page's result code and data to
 * MainActivity, so it must come after openFromTheList. One test expects the settings row to open
 * system settings and the main screen to reset searchOpen; the other expects back on the page to
 * finish MainActivity.
 */
package tech.belnetro.abrino.sync.general.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tech.belnetro.abrino.sync.Phone;
import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.fileExplorer.activity.MainActivity;
import tech.belnetro.abrino.sync.general.database.AppPreferences;

/** Job 49: the sync problem page opened by the file list, and what the list does with its answer. */
@RunWith(RobolectricTestRunner.class)
public class SyncProblemIT {

    private MainActivity main;
    private Fragment files;
    /**
     * Set by openFromTheList and read by answer, so the result goes back against the exact intent
     * that started the page.
     */
    private Intent request;

    @Before
    public void mainScreen() throws Exception {
        Phone.boot();
        Phone.signedIn();
        AppPreferences.getInstance(Phone.app).setRegisterToken(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first fragment the manager holds stands in for the file list, so the page is started
        // with a fragment request rather than an activity request.
        files = main.getSupportFragmentManager().getFragments().get(0);
        // Drops starts made while MainActivity set up, so the next started activity read in
        // openFromTheList is the sync problem page.
        shadowOf(Phone.app).clearNextStartedActivities();
    }

    /** The file list asks for the page (request 3) with the method to run again once the network is set. */
    private ActivitySyncProblem openFromTheList() {
        // Request code 3 is sent with the methodName extra, and the tests expect MainActivity to
        // act on it when the answer arrives; searchOpen reads false only after answer.
        files.startActivityForResult(new Intent(main, ActivitySyncProblem.class).putExtra("methodName", "clearSearch")
                .putExtra("errorMessage", Phone.app.getString(R.string.check_internet_connection)), 3);
        request = shadowOf(Phone.app).getNextStartedActivity();
        // Built from the recorded intent, so the page sees the errorMessage extra that the first
        // test reads back from txtErrorMessage.
        return Robolectric.buildActivity(ActivitySyncProblem.class, request).setup().get();
    }

    private void answer(ActivitySyncProblem page) {
        // receiveResult finds the pending request by the recorded intent, which routes the page's
        // result to the fragment that asked.
        shadowOf(main).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    @Test
    public void theNetworkSettingsOpenAndTheListRunsItsMethodAgain() {
        // Set to true first, so reading false after answer shows that the main screen reacted to
        // the result.
        main.searchOpen = true;
        ActivitySyncProblem page = openFromTheList();
        assertEquals(Phone.app.getString(R.string.check_internet_connection), ((TextView) page.findViewById(R.id.txtErrorMessage)).getText().toString());
        page.findViewById(R.id.relShowWifiSetting).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(Phone.app).getNextStartedActivity().getAction());
        assertTrue(page.isFinishing());
        answer(page);
        assertFalse(main.searchOpen);
        // A result after the settings row must leave MainActivity open, unlike the back path in
        // the next test.
        assertFalse(main.isFinishing());
    }

    @Test
    public void backOnThePageClosesTheList() {
        ActivitySyncProblem page = openFromTheList();
        page.onBackPressed();
        answer(page);
        assertTrue(main.isFinishing());
    }
}
