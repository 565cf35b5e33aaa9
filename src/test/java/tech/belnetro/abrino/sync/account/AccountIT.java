/*
 * Covers the profile screen, the account status screen and the backup offer against the
 * replacement server that Stub talks to. Before each test the phone boots, an account is signed up
 * and stored in the session, and the device registration runs until its success callback fires.
 * openProfile reaches the profile through the settings button, changeProfile fills and submits the
 * edit dialog, and tapDrawerRow clicks a row of MainActivity's drawer by position. Assertions read
 * both the screen text and the account properties Stub reports, so they check what reached the
 * server as well as what is shown.
 */
package tech.belnetro.abrino.sync.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tech.belnetro.abrino.sync.Phone;
import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.fileExplorer.activity.MainActivity;
import tech.belnetro.abrino.sync.general.utils.UserTokenMAnager;
import tech.belnetro.abrino.sync.setting.SettingActivity;
import tech.belnetro.scs_sdk.Stub;

/** Jobs 44 to 46: the profile and its change dialog, the account status and the backup app offer. */
@RunWith(RobolectricTestRunner.class)
public class AccountIT {

    /**
     * The number of the account signed up in startedApp, used to look that account up on Stub.
     */
    private String phone;

    @Before
    public void startedApp() throws Exception {
        Phone.boot();
        phone = Phone.signedIn();
        // the device registration of the app's start
        boolean[] registered = {false};
        // onFailure does nothing, so a failed registration leaves the flag false and the waitFor
        // below fails after 30 seconds.
        new UserTokenMAnager().getUsernamrAndToken(Phone.app, false, true, new UserTokenMAnager.OnTokenCreationComplete() {
            public void onSuccessful(String username, String token) {
                registered[0] = true;
            }

            public void onFailure(Exception e) {
            }
        });
        // waitFor idles the main looper, which lets a callback posted to the UI thread run and set
        // the flag.
        Phone.waitFor(() -> registered[0]);
    }

    private ProfileActivity openProfile() throws Exception {
        // SettingActivity is built only so its button can be clicked; the profile screen comes
        // from the start request that click records.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.fab_view_profile).performClick();
        ProfileActivity profile = Phone.open(ProfileActivity.class);
        // Tests click the edit button only after this wait sees it enabled.
        Phone.waitFor(profile.btnEditProfile::isEnabled);
        return profile;
    }

    private static Dialog changeProfile(ProfileActivity profile, String firstName, String lastName) {
        profile.btnEditProfile.performClick();
        // The latest dialog is the one the edit click just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edt_name)).setText(firstName);
        ((TextView) dialog.findViewById(R.id.edt_family)).setText(lastName);
        ((TextView) dialog.findViewById(R.id.edt_email)).setText("sara@mail.ir");
        // The dialog is returned without waiting, so each caller decides whether to wait for it to
        // close.
        dialog.findViewById(R.id.btnRegister).performClick();
        return dialog;
    }

    private MainActivity tapDrawerRow(int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The view argument is null; the tests pass position 5 for the premium row and 6 for the
        // backup row.
        main.onItemClick(null, position);
        return main;
    }

    @Test
    public void theProfileShowsTheAccountAndItsChangesAreSaved() throws Exception {
        ProfileActivity profile = openProfile();
        assertEquals(Phone.app.getString(R.string.profile_phone, phone), profile.txtPhone.getText().toString());
        assertTrue(profile.txtPlan.getText().toString(), profile.txtPlan.getText().toString().contains("5 GB for 365 days"));

        Dialog dialog = changeProfile(profile, "Sara", "Rad");
        // The full name is read only after the dialog has closed.
        Phone.waitFor(() -> !dialog.isShowing());
        assertEquals("Sara Rad", profile.txtFullName.getText().toString());
        // Stub's account properties show what the server stored, not only what the screen shows.
        assertEquals("Sara", Stub.account(phone).getProperty("profile.fname"));
        assertEquals("sara@mail.ir", Stub.account(phone).getProperty("profile.email"));
    }

    @Test
    public void anEmptyFirstNameIsNotSent() throws Exception {
        Dialog dialog = changeProfile(openProfile(), "", "Rad");
        // An empty first name gets a toast, and the dialog stays open.
        assertEquals(Phone.app.getString(R.string.enter_first_name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The last name was also in the form, so its absence shows that nothing was sent.
        assertNull(Stub.account(phone).getProperty("profile.lname"));
    }

    @Test
    public void thePremiumRowShowsTheAccountStateTheServerReports() throws Exception {
        tapDrawerRow(5);
        AccountStatusActivity status = Phone.open(AccountStatusActivity.class);
        // Waits until the level text ends with BASIC, then checks the state and plan lines.
        Phone.waitFor(() -> status.txtAccountLevel.getText().toString().endsWith("BASIC"));
        assertEquals(Phone.app.getString(R.string.account_state, "BASIC"), status.txtUserState.getText().toString());
        assertEquals(Phone.app.getString(R.string.account_plan, "5 GB for 365 days"), status.txtPlan.getText().toString());
    }

    @Test
    public void theBackupRowOpensTheBackupAppOrItsStorePage() throws Exception {
        tapDrawerRow(6);
        // With no backup package installed, the action starts an activity whose data is the store
        // page address.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtAction).performClick();
        assertEquals("https://cafebazaar.ir/app/tech.belnetro.abrino.backup/?l=fa", shadowOf(Phone.app).getNextStartedActivity().getDataString());

        PackageInfo backup = new PackageInfo();
        backup.packageName = "tech.belnetro.abrino.backup";
        shadowOf(Phone.app.getPackageManager()).installPackage(backup);
        tapDrawerRow(6); // installed with no launcher entry: nothing opens
        ShadowDialog.getLatestDialog().findViewById(R.id.txtAction).performClick();
        // With the package installed but no launcher entry, the click starts no activity.
        assertNull(shadowOf(Phone.app).getNextStartedActivity());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(backup.packageName);
        ResolveInfo start = new ResolveInfo();
        start.activityInfo = new ActivityInfo();
        start.activityInfo.packageName = backup.packageName;
        start.activityInfo.name = "Start";
        // Giving the package a MAIN/LAUNCHER entry makes it resolvable, so the next offer can open
        // it.
        shadowOf(Phone.app.getPackageManager()).addResolveInfoForIntent(launch, start);
        tapDrawerRow(6);
        TextView action = ShadowDialog.getLatestDialog().findViewById(R.id.txtAction);
        // Once the app can be launched, the action's label changes to the open text.
        assertEquals(Phone.app.getString(R.string.open_copio), action.getText().toString());
        action.performClick();
        // The click now starts an activity inside the backup package.
        assertEquals(backup.packageName, shadowOf(Phone.app).getNextStartedActivity().getComponent().getPackageName());
    }
}
