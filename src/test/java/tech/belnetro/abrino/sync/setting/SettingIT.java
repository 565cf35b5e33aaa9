/*
 * Checks three actions of the settings screen under Robolectric: the network choice for uploads,
 * the update check and the privacy page. Each test signs in, and settings() builds the screen and
 * waits until the app flags its token as registered before any tap. The update tests steer the
 * server's answer through a properties file in Stub.DIR. noUpdate deletes that file after every
 * test, so a written offer can't carry over into the next test.
 */
package tech.belnetro.abrino.sync.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tech.belnetro.abrino.sync.Phone;
import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.activity.ActivityWebView;
import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.general.dialogs.MessageDialog;
import tech.belnetro.scs_sdk.Stub;

/** Settings: upload network (job 36), update check (job 8) and privacy page (job 40). */
@RunWith(RobolectricTestRunner.class)
public class SettingIT {

    /** The server operator's update setting (see StubServer.update). */
    private static final Path UPDATE = Stub.DIR.resolve("update.properties");

    @Before
    public void signIn() throws Exception {
        Phone.boot();
        Phone.signedIn();
    }

    @After
    public void noUpdate() throws Exception {
        Files.deleteIfExists(UPDATE);
    }

    /** The settings screen, once its own sign-in check has registered the device. */
    private static SettingActivity settings() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Phone.waitFor(() -> AppPreferences.getInstance(Phone.app).isRegisterToken());
        return settings;
    }

    /**
     * Reads the text of a dialog's TextView by id. The cast fails if the view with that id is not
     * a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void uploadNetworkChosenIsShownAgain() throws Exception {
        SettingActivity settings = settings();
        Phone.tap(settings, R.string.setting_upload_when);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Position 2 is checked on a fresh sign-in. After mobile is picked, the same dialog must
        // show position 1.
        assertEquals(2, choice.getListView().getCheckedItemPosition());
        shadowOf(choice.getListView()).clickFirstItemContainingText(settings.getString(R.string.mobile));

        // A new activity instance must read the choice back from storage rather than from the old
        // screen.
        settings = settings();
        assertEquals(settings.getString(R.string.mobile), ((TextView) settings.findViewById(R.id.txtUplaodWhenValue)).getText());
        Phone.tap(settings, R.string.setting_upload_when);
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
    }

    @Test
    public void updateOfferedByTheServerOpensItsLink() throws Exception {
        // The offer carries version 2, a link and a message. The dialog must show the message,
        // then a line separator, then the link.
        Files.write(UPDATE, "version=2\nlink=https://portal.example/abrino-2.apk\nmessage=Version 2 is out\n".getBytes(StandardCharsets.UTF_8));
        SettingActivity settings = settings();
        Phone.tap(settings, R.string.setting_check_update);
        // The answer shows up later than the tap, so the test waits for the MessageDialog instead
        // of checking at once.
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Version 2 is out" + System.lineSeparator() + "https://portal.example/abrino-2.apk", text(offer, R.id.txtMessage));
        offer.findViewById(R.id.btnAccept).performClick();
        // Accepting must start an activity whose data is the offered link.
        assertEquals("https://portal.example/abrino-2.apk", shadowOf(Phone.app).getNextStartedActivity().getDataString());
    }

    @Test
    public void updateCheckSaysUpToDateAndNeedsTheNetwork() throws Exception {
        SettingActivity settings = settings();
        Phone.tap(settings, R.string.setting_check_update);
        // With no update file present, the check must end in the up-to-date toast.
        Phone.waitFor(() -> settings.getString(R.string.appIsLastVersion).equals(ShadowToast.getTextOfLatestToast()));

        // A null active network makes the next check stop at the connection toast.
        shadowOf(Phone.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Phone.tap(settings, R.string.setting_check_update);
        assertEquals(settings.getString(R.string.internet_connection_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyPageLoadsItsAddress() throws Exception {
        Phone.tap(settings(), R.string.setting_privacy_policy);
        WebView page = Phone.open(ActivityWebView.class).findViewById(R.id.webview01);
        // The web screen must have loaded the policy address.
        assertEquals("https://cloudsync.example/privacy.php", shadowOf(page).getLastLoadedUrl());
    }
}
