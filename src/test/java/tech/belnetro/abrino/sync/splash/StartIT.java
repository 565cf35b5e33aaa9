/*
 * Launches the app from SplashActivity under Robolectric and follows it through the screens a user
 * meets: introduction, help pages, login with activation and captcha, passcode, blocked device and
 * update dialogs. Stub supplies new phone numbers, accounts, remote files and the texts the server
 * sends, so activate and the captcha step read their codes from Stub.lastOutput. The helpers idle
 * the main looper or wait with Phone.waitFor until a screen or dialog shows. The tests then press
 * its buttons and check the texts, saved preferences and started intents. post sends raw form
 * requests, so a test can change server state as a second device would before the app starts.
 */
package tech.belnetro.abrino.sync.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import tech.belnetro.abrino.sync.Launcher;
import tech.belnetro.abrino.sync.Phone;
import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.fileExplorer.activity.MainActivity;
import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.general.dialogs.MessageDialog;
import tech.belnetro.abrino.sync.interactiveHelp.activity.InteractivePageActivity;
import tech.belnetro.abrino.sync.introduction.activity.IntroductionPageActivity;
import tech.belnetro.abrino.sync.passCode.CheckPasscodeActivity;
import tech.belnetro.abrino.sync.recenttask.services.TaskServices;
import tech.belnetro.scs_sdk.AppResources;
import tech.belnetro.scs_sdk.Stub;
import tech.belnetro.scs_sdk.account.activities.CreateAccountActivity;
import tech.belnetro.scs_sdk.account.d.SessionPrefs;

/** Starting the app from its launcher activity, on a new phone and later, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class StartIT {

    /**
     * Set after Phone.boot in each setup; the tests read it to check the flags the app saved.
     */
    private AppPreferences prefs;

    @Before
    public void bootThePhone() {
        Phone.boot();
        prefs = AppPreferences.getInstance(Phone.app);
    }

    private static SplashActivity launch() {
        // An ACTION_MAIN intent with the LAUNCHER category, like the one the home screen sends.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(SplashActivity.class, intent.setClass(Phone.app, SplashActivity.class)).setup().get();
    }

    private static void runFor(int seconds) {
        // Advances the main looper's clock by the given seconds and runs whatever falls due in
        // that time, such as delayed splash steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(Activity screen) {
        return Launcher.screenText(screen.getWindow().getDecorView());
    }

    /** The message of the MessageDialog showing once the app has answered. */
    private static MessageDialog messageDialog() throws InterruptedException {
        // Checks both conditions, since a dialog can be the latest one yet already dismissed.
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing());
        return (MessageDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        // A MessageDialog keeps its text in txtMessage. Any other dialog is read from the platform
        // message view, the one an AlertDialog uses.
        return ((TextView) dialog.findViewById(dialog instanceof MessageDialog ? R.id.txtMessage : android.R.id.message)).getText().toString();
    }

    /** The alert the login screen shows, once it shows. */
    private static AlertDialog alert() throws InterruptedException {
        Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The login screen as the interactive help's token gate opens it on a phone with no session. */
    private static CreateAccountActivity loginFromTheHelpPages() throws InterruptedException {
        // setup() runs the page's start-up, and that start-up opens the login screen that
        // Phone.open then returns.
        Robolectric.buildActivity(InteractivePageActivity.class, InteractivePageActivity.createIntent(Phone.app, true)).setup();
        return Phone.open(CreateAccountActivity.class);
    }

    private static void submit(Activity login, String phone, String password) {
        ((EditText) login.findViewById(AppResources.Id.accountName)).setText(phone);
        ((EditText) login.findViewById(AppResources.Id.accountPassword)).setText(password);
        // Each call overwrites both fields, so a retry on the same screen replaces the earlier
        // input.
        login.findViewById(AppResources.Id.submit).performClick();
    }

    /** Confirms the activation dialog once it shows, with this code, or with the one the server sent (null). */
    private static void activate(String phone, String code) throws Exception {
        // activationDialog and activationCodeField are static on CreateAccountActivity, so the
        // test reaches them without holding the instance.
        Phone.waitFor(() -> CreateAccountActivity.activationDialog != null && CreateAccountActivity.activationDialog.isShowing());
        // With null, the code is the last Stub output that follows this phone's SMS prefix.
        CreateAccountActivity.activationCodeField.setText(code != null ? code : Stub.lastOutput("SMS to " + phone + ": activation code "));
        CreateAccountActivity.activationDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the work triggered by the confirm click runs before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewPhoneGoesThroughTheIntroductionAndLoginToTheRemoteFolder() throws Exception {
        launch();
        // Two seconds on the looper clock let the splash move on to the introduction.
        runFor(2);
        IntroductionPageActivity intro = Phone.open(IntroductionPageActivity.class);
        intro.findViewById(R.id.imgNextPage).performClick();
        // Skip ends the introduction. The help page opens next, and with no session it opens the
        // login screen.
        intro.findViewById(R.id.txtSkip).performClick();

        InteractivePageActivity help = Phone.open(InteractivePageActivity.class);
        CreateAccountActivity login = Phone.open(CreateAccountActivity.class);
        String phone = Stub.newPhone();
        submit(login, phone, "abcdefg1");
        activate(phone, null);
        // The help page's root view becomes visible only after activation.
        Phone.waitFor(() -> help.findViewById(R.id.root).getVisibility() == View.VISIBLE);
        // A file placed in the account's remote syncs folder before the main screen loads must
        // then show in its list.
        Files.write(Stub.storage(phone).resolve("syncs/notes.txt"), "hello".getBytes());
        help.findViewById(R.id.imgNextPage).performClick();
        help.findViewById(R.id.txtSkip).performClick();

        MainActivity main = Phone.open(MainActivity.class);
        Phone.waitFor(() -> text(main).contains("notes.txt"));
        String device = SessionPrefs.create(Phone.app).getDeviceId();
        // Checks what the server stored for this device: app version 1 and the topics general and
        // inActive.
        assertEquals("1", Stub.account(phone).getProperty("device." + device + ".version"));
        assertEquals("general,inActive", Stub.account(phone).getProperty("device." + device + ".topics"));
        // All three flags must be on after the first run.
        assertTrue(prefs.isRegisterToken() && prefs.isSendFcmTokenToServer() && prefs.isAutoUploadPhoto());
    }

    @Test
    public void autoUploadTurnedOffOnTheHelpPageStaysOffWhenThePageIsRecreated() throws Exception {
        Phone.signedIn();
        ActivityController<InteractivePageActivity> help = Robolectric.buildActivity(InteractivePageActivity.class, InteractivePageActivity.createIntent(Phone.app, true)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.isAutoUploadPhoto());    // on when the page is first shown
        help.get().findViewById(R.id.switchOnOff).performClick();
        assertFalse(prefs.isAutoUploadPhoto());
        // recreate() destroys and rebuilds the page, and the rebuilt page must not turn the switch
        // back on.
        help.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.isAutoUploadPhoto());
    }

    @Test
    public void aLaterStartAsksThePasscodeAndRetriesWhenTheNetworkIsBack() throws Exception {
        Phone.signedIn();
        prefs.setUserSeeFirstIntroPage(true);
        // Passcode 1357 is on and no network is active, so the splash must stop after the lock
        // screen.
        prefs.setPasscode(true, "1357");
        ConnectivityManager network = (ConnectivityManager) Phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);

        SplashActivity splash = launch();
        CheckPasscodeActivity lock = Phone.open(CheckPasscodeActivity.class);
        ((EditText) lock.findViewById(R.id.edtPasscode)).setText("1357");
        // The passcode screen's result code, with no data, is handed back to the splash.
        shadowOf(splash).receiveResult(lock.getIntent(), shadowOf(lock).getResultCode(), null);
        runFor(1);
        // With no network, the splash shows its try-again text together with the connection toast.
        Phone.waitFor(() -> text(splash).contains(Phone.app.getString(R.string.try_again)));
        assertEquals(Phone.app.getString(R.string.check_internet_connection), ShadowToast.getTextOfLatestToast());

        // A connected Wi-Fi network lets the next try reach the server.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
        splash.findViewById(R.id.txt_try_again).performClick();
        Phone.open(MainActivity.class);
        // The oldest service start not yet read must be TaskServices.
        assertEquals(TaskServices.class.getName(), shadowOf(Phone.app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aDeviceBlockedFromAnotherDeviceGetsTheBlockedDialogAtEachStart() throws Exception {
        String phone = Phone.signedIn();
        prefs.setUserSeeFirstIntroPage(true);
        // Signs in as another device with the same phone number. The password goes in the form as
        // the hex SHA-256 digest of its text.
        JSONObject other = post("https://storage.example/rest2/common/gettoken", "username=" + phone + "&password="
                + new String(Hex.encodeHex(MessageDigest.getInstance("SHA-256").digest("abcdefg1".getBytes()))) + "&apikey=" + Stub.APP_KEY
                + "&mac=other&devicename=other&appversion=1");
        // Using the other device's token, marks this phone's device id as blocked.
        post("https://sync.example/rest/setblock", "username=" + phone + "&token=" + other.getString("GET_TOKEN")
                + "&set=true&deviceid=" + SessionPrefs.create(Phone.app).getDeviceId());

        SplashActivity splash = launch();
        runFor(2);
        MessageDialog blocked = messageDialog();
        assertEquals(Phone.app.getString(R.string.userIsBlock), message(blocked));
        blocked.findViewById(R.id.btnAccept).performClick();
        // Accepting the blocked dialog finishes the splash.
        assertTrue(splash.isFinishing());

        // A second launch must show the same message again.
        launch();
        assertEquals(Phone.app.getString(R.string.userIsBlock), message(messageDialog()));
    }

    @Test
    public void aForcedUpdateShowsTheUpdateDialogThatOpensTheLink() throws Exception {
        Phone.signedIn();
        prefs.setUserSeeFirstIntroPage(true);
        // minimum=2 makes version 2 required. The file is deleted in finally so that later tests
        // see no offer.
        Files.write(Stub.DIR.resolve("update.properties"), "version=2\nminimum=2\nmessage=Version 2 is out.\nlink=https://sync.example/abrino-2.apk\n".getBytes());
        try {
            SplashActivity splash = launch();
            runFor(2);
            MessageDialog update = messageDialog();
            assertEquals("Version 2 is out." + System.lineSeparator() + "https://sync.example/abrino-2.apk", message(update));
            update.findViewById(R.id.btnAccept).performClick();
            Intent browser = shadowOf(Phone.app).getNextStartedActivity();
            // Action and data are joined into one string, so a single assertion checks both.
            assertEquals(Intent.ACTION_VIEW + " https://sync.example/abrino-2.apk", browser.getAction() + " " + browser.getData());
            assertTrue(splash.isFinishing());
        } finally {
            Files.delete(Stub.DIR.resolve("update.properties"));
        }
        // Launched again after the file is deleted, the app must still show the update message.
        launch();
        assertTrue(message(messageDialog()).startsWith("Version 2 is out."));
    }

    @Test
    public void anUpdateOfferedAtTheFirstRegistrationIsAskedAndCancelOpensTheFolders() throws Exception {
        Phone.signedIn();
        prefs.setUserSeeFirstIntroPage(true);
        // There is no minimum here, so the dialog offers the update with a cancel button.
        Files.write(Stub.DIR.resolve("update.properties"), "version=2\nmessage=Version 2 is out.\nlink=https://sync.example/abrino-2.apk\n".getBytes());
        try {
            launch();
            runFor(2);
            // Cancel must let the start continue to the main screen.
            messageDialog().findViewById(R.id.btnCancel).performClick();
        } finally {
            Files.delete(Stub.DIR.resolve("update.properties"));
        }
        Phone.open(MainActivity.class);
    }

    @Test
    public void aWrongActivationCodeGetsItsDialogWithResend() throws Exception {
        CreateAccountActivity login = loginFromTheHelpPages();
        String phone = Stub.newPhone();
        submit(login, phone, "abcdefg1");
        // A code the server did not send leads to the invalid-code alert.
        activate(phone, "ZZZZ9");
        AlertDialog wrong = alert();
        assertEquals(Phone.app.getString(R.string.activation_invalid_description), message(wrong));
        // The neutral button is the resend choice. It starts an activity whose
        // FORGOT_PASSWORD_LINK extra holds the resend page.
        wrong.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://portal.example/panel/resend.php", shadowOf(Phone.app).getNextStartedActivity().getStringExtra("FORGOT_PASSWORD_LINK"));

        // A second submit with the code the server sent must pass and set the help-seen flag.
        submit(login, phone, "abcdefg1");
        activate(phone, null);
        Phone.waitFor(() -> prefs.isUserSeeInteractiveHelp());
    }

    @Test
    public void wrongPasswordsGetTheirDialogThenTheCaptchaIsAsked() throws Exception {
        String phone = Stub.newPhone();
        Stub.signUp(phone, "abcdefg1");
        CreateAccountActivity login = loginFromTheHelpPages();
        // Three wrong passwords, abcdefg2 to abcdefg4 from i + 1, each answered with the same
        // alert.
        for (int i = 1; i <= 3; i++) {
            submit(login, phone, "abcdefg" + (i + 1));
            AlertDialog wrong = alert();
            assertEquals(Phone.app.getString(R.string.usernameOrPasswordWrong), message(wrong));
            wrong.dismiss();
        }
        View captcha = login.findViewById(AppResources.Id.img_captcha);
        EditText answer = login.findViewById(AppResources.Id.edit_captcha);
        // After the third failure, the captcha image must show.
        Phone.waitFor(() -> captcha.getVisibility() == View.VISIBLE);
        // The image's tag marks the current captcha, and a wrong answer must replace it.
        Object first = captcha.getTag();
        answer.setText("x");
        submit(login, phone, "abcdefg1");
        Phone.waitFor(() -> !first.equals(captcha.getTag()));
        assertEquals(Phone.app.getString(R.string.captcha_error), String.valueOf(answer.getError()));

        // The right answer is the last Stub output after the prefix that names the current tag.
        answer.setText(Stub.lastOutput("captcha " + captcha.getTag() + ": "));
        submit(login, phone, "abcdefg1");
        Phone.waitFor(() -> prefs.isUserSeeInteractiveHelp());
    }

    /** A form POST to the replacement server, as another program would send it; its JSON answer. */
    private static JSONObject post(String url, String form) throws Exception {
        // Goes through HttpURLConnection directly rather than through the app's code.
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput makes the request a POST with a body.
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body is written and its stream closed before the reply is read.
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            // Reads the whole reply as UTF-8 and parses it as JSON. An error status makes
            // getInputStream throw, and a reply that is not JSON throws while parsing.
            return new JSONObject(IOUtils.toString(in, StandardCharsets.UTF_8));
        }
    }
}
