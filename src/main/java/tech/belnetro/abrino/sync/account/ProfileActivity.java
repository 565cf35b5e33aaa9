package tech.belnetro.abrino.sync.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.BindView;

import java.util.Calendar;

import tech.belnetro.abrino.sync.MyApplication;
import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.activity.BaseActivity;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;
import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.general.dialogs.DialogChangeProfile;
import tech.belnetro.abrino.sync.general.network.NetworkChecker;
import tech.belnetro.abrino.sync.general.utils.CustomToast;
import tech.belnetro.abrino.sync.general.utils.ErrorHandler;
import tech.belnetro.abrino.sync.general.utils.calendar.CivilDate;
import tech.belnetro.abrino.sync.general.utils.calendar.DateConverter;
import tech.belnetro.abrino.sync.general.utils.calendar.PersianDate;
import tech.belnetro.scs_sdk.callback.RequestListener;
import tech.belnetro.scs_sdk.callback.Result;
import tech.belnetro.scs_sdk.model.UserProfile;
import tech.belnetro.scs_sdk.network.SyncRequester;

/**
 * The user's profile and account figures. When online they are fetched from the server and
 * stored; the stored copy is shown until then, and instead when offline. The edit button opens
 * DialogChangeProfile.
 */
public class ProfileActivity extends BaseActivity {
    @BindView(R.id.txtFullName)
    CustomTextView txtFullName;
    @BindView(R.id.txtPhone)
    CustomTextView txtPhone;
    @BindView(R.id.txtEmail)
    CustomTextView txtEmail;
    @BindView(R.id.txtPlan)
    CustomTextView txtPlan;
    @BindView(R.id.txtPlanDate)
    CustomTextView txtPlanDate;
    @BindView(R.id.txtSpace)
    CustomTextView txtSpace;
    @BindView(R.id.usedSpaceBar)
    ProgressBar usedSpaceBar;
    @BindView(R.id.btnEditProfile)
    Button btnEditProfile;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * Null until a profile is shown, so the edit button stays disabled until then.
     */
    UserProfile profile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setTitle(R.string.profile);
        setActionIconsVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE);
        btnEditProfile.setEnabled(false);
        btnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeProfileDialog();
            }
        });
        // Only a profile fetched once before is worth showing; before that the stored one is empty.
        if (AppPreferences.getInstance(this).isGetProfile())
            showProfile(AppPreferences.getInstance(this).getProfile());
        loadProfile();
    }

    private void loadProfile() {
        if (NetworkChecker.isConnected()) {
            progressBar.setVisibility(View.VISIBLE);
            SyncRequester.getInstance(MyApplication.getInstance().getScsClient()).getAccountInfo(new RequestListener() {
                @Override
                public void onRequestSucceed(Result<?> result) {
                    progressBar.setVisibility(View.GONE);
                    UserProfile userProfile = (UserProfile) result.getValue();
                    AppPreferences.getInstance(ProfileActivity.this).saveProfile(userProfile);
                    AppPreferences.getInstance(ProfileActivity.this).setGetProfile(true);
                    showProfile(userProfile);
                }

                @Override
                public void onRequestFailed(int statusCode) {
                    progressBar.setVisibility(View.GONE);
                    ErrorHandler.handleError(new Exception("" + statusCode), ProfileActivity.this);
                }
            });
        } else
            CustomToast.show(getString(R.string.internet_connection_toast));
    }

    /**
     * The stats sit in the UserProfile slots the way ProfileStatsRequest fills them (and
     * AppPreferences stores them): id = total space, createdAt = free space, updatedAt = used
     * space, expiresAt = plan start, quota = plan end, displayName = plan description, weight =
     * used percent, locale = account level.
     */
    protected void showProfile(UserProfile userProfile) {
        profile = userProfile;
        txtFullName.setText(userProfile.getFirstName() + " " + userProfile.getLastName());
        // The stored copy has no phone, so the signed-in username is preferred once it is known.
        txtPhone.setText(getString(R.string.profile_phone, username != null ? username : userProfile.getPhone()));
        txtEmail.setText(getString(R.string.profile_email, userProfile.getEmail()));
        txtPlan.setText(getString(R.string.profile_plan, userProfile.getPlanDescription(), userProfile.getAccountLevel()));
        txtPlanDate.setText(getString(R.string.profile_plan_period, formatDate(userProfile.getPlanStartDate()), formatDate(userProfile.getPlanEndDate())));
        txtSpace.setText(getString(R.string.profile_space, formatSize(userProfile.getUsedSpace()), formatSize(userProfile.getTotalSpace()), formatSize(userProfile.getFreeSpace())));
        usedSpaceBar.setProgress(Math.round(userProfile.getUsedSpacePercent()));
        btnEditProfile.setEnabled(true);
    }

    /**
     * The dialog stores an accepted change itself, so the stored profile is shown again once it
     * closes, whatever the outcome.
     */
    private void showChangeProfileDialog() {
        DialogChangeProfile dialog = new DialogChangeProfile(this, profile);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                showProfile(AppPreferences.getInstance(ProfileActivity.this).getProfile());
            }
        });
        dialog.show();
    }

    /**
     * Bytes in KB below 1 MiB, in MB below 1 GiB, otherwise in GB, with two decimals, as the file
     * lists show sizes.
     */
    static String formatSize(long bytes) {
        if (bytes < 1048576L)
            return String.format("%.2f", bytes / 1024.0) + " " + MyApplication.getInstance().getString(R.string.kb);
        if (bytes < 1073741824L)
            return String.format("%.2f", bytes / 1048576.0) + " " + MyApplication.getInstance().getString(R.string.mb);
        return String.format("%.2f", bytes / 1073741824.0) + " " + MyApplication.getInstance().getString(R.string.gb);
    }

    /**
     * Epoch milliseconds as a Persian year-month-day in the device time zone; 0 (not known) as "-".
     */
    static String formatDate(long millis) {
        if (millis <= 0)
            return "-";
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        PersianDate pDate = DateConverter.civilToPersian(new CivilDate(calendar));
        return pDate.getYear() + "-" + pDate.getMonth() + "-" + pDate.getDayOfMonth();
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, ProfileActivity.class);
    }
}
