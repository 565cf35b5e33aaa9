/*
 * Builds every activity the manifest declares under Robolectric and checks that each one puts at
 * least one view into its content area. Before building any screen it stores a phone, device id
 * and token in SessionPrefs, sets two AppPreferences flags, gives AccountRegistry the app's client
 * and boots the phone. intentFor supplies each screen with the intent its starting code would
 * build. Failures are collected rather than thrown, so one run reports every broken screen at
 * once.
 */
package tech.belnetro.abrino.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tech.belnetro.abrino.sync.fileDetails.FileDetailsActivity;
import tech.belnetro.abrino.sync.fileExplorer.activity.SubFolderActivity;
import tech.belnetro.abrino.sync.general.activity.ActivityWebView;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.introduction.activity.IntroductionPageActivity;
import tech.belnetro.abrino.sync.previewpages.FilePreviewActivity;
import tech.belnetro.scs_sdk.account.callback.AccountRegistry;
import tech.belnetro.scs_sdk.account.d.SessionPrefs;

/** Every activity the manifest declares opens, as the app starts it, with its views bound. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The intent each screen gets from the code that starts it. */
    private Intent intentFor(String name) throws Exception {
        // One file item shared by the details and preview screens, so both open on the same data.
        Item file = new Item(1, "a.txt", "text/plain", "/webdav/syncs/a.txt", null, 5, false, null, "hash", 0, "Thu, 02 Jan 2020 03:04:05 GMT");
        if (name.equals(SubFolderActivity.class.getName()))
            return SubFolderActivity.createIntent(app, "/webdav/syncs/docs");
        if (name.equals(FileDetailsActivity.class.getName()))
            return FileDetailsActivity.createIntent(app, file);
        if (name.equals(FilePreviewActivity.class.getName()))
            return FilePreviewActivity.createIntent(app, file, ScreensTest.class.getName());
        if (name.equals(IntroductionPageActivity.class.getName()))
            return IntroductionPageActivity.createIntent(app, false);
        if (name.equals(ActivityWebView.class.getName()))
            return ActivityWebView.createIntent(app, "https://cloudsync.example/privacy.php");
        // Every activity without its own createIntent falls here and gets all three extras,
        // whether or not it reads them.
        Intent intent = new Intent(app, Class.forName(name));
        intent.putExtra("methodName", "refreshList").putExtra("errorMessage", "x");
        intent.putExtra("FORGOT_PASSWORD_LINK", "https://accounts.example/panel/forgot.php");
        return intent;
    }

    @Test
    public void everyDeclaredActivityOpens() throws Exception {
        // The session is written straight into SessionPrefs, so no server is contacted, unlike
        // Phone.signedIn.
        SessionPrefs session = SessionPrefs.create(app);
        session.setPhone("09123456789");
        session.setDeviceId("dev");
        session.setToken("tok");
        AppPreferences prefs = AppPreferences.getInstance(app);
        prefs.setRegisterToken(true);
        prefs.setSendFcmTokenToServer(true);
        AccountRegistry.setConfig(MyApplication.getInstance().getScsClient());
        Phone.boot();

        ActivityInfo[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : declared) {
            // Catching Throwable per activity keeps a crash in one screen from hiding the result
            // for the rest.
            try {
                Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.name), intentFor(info.name)).setup().get();
                ViewGroup content = screen.findViewById(android.R.id.content);
                assertTrue(info.name, content.getChildCount() > 0);
            } catch (Throwable e) {
                // The entry pairs the class name with the throwable's text, which becomes the
                // assertion message below.
                failed.add(info.name + ": " + e);
            }
        }
        // Adding or removing an activity in the manifest fails this check until the count and,
        // where needed, intentFor are updated.
        assertEquals(27, declared.length);
        // Comparing the list's text with "[]" makes a failure message that lists every screen that
        // failed and why.
        assertEquals("[]", failed.toString());
    }
}
