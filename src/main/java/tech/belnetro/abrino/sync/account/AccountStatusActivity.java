package tech.belnetro.abrino.sync.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.activity.BaseActivity;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;
import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.scs_sdk.model.UserProfile;

/**
 * The account's state as the server last reported it: the user state stored at device
 * registration, and the account level and plan of the stored profile. Nothing is bought or
 * checked here.
 */
public class AccountStatusActivity extends BaseActivity {
    @BindView(R.id.txtUserState)
    CustomTextView txtUserState;
    @BindView(R.id.txtAccountLevel)
    CustomTextView txtAccountLevel;
    @BindView(R.id.txtPlan)
    CustomTextView txtPlan;
    @BindView(R.id.txtPlanEnd)
    CustomTextView txtPlanEnd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_status);
        setTitle(R.string.premium_account);
        setActionIconsVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE);

        AppPreferences preferences = AppPreferences.getInstance(this);
        // The plan fields sit in the UserProfile slots ProfileActivity describes: displayName =
        // plan description, quota = plan end.
        UserProfile profile = preferences.getProfile();
        txtUserState.setText(getString(R.string.account_state, orDash(preferences.getUserState())));
        txtAccountLevel.setText(getString(R.string.account_level, orDash(preferences.getUserAccountLevel())));
        txtPlan.setText(getString(R.string.account_plan, orDash(profile.getDisplayName())));
        txtPlanEnd.setText(getString(R.string.account_plan_end, ProfileActivity.formatDate(profile.getQuota())));
    }

    // Nothing stored yet shows as "-"
    private static String orDash(String value) {
        return value == null || value.length() == 0 ? "-" : value;
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, AccountStatusActivity.class);
    }
}
