package tech.belnetro.abrino.sync.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import tech.belnetro.abrino.sync.MyApplication;
import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.activity.BaseActivity;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;
import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.general.network.NetworkChecker;
import tech.belnetro.abrino.sync.general.utils.ErrorHandler;
import tech.belnetro.scs_sdk.callback.RequestListener;
import tech.belnetro.scs_sdk.callback.Result;
import tech.belnetro.scs_sdk.model.UserProfile;
import tech.belnetro.scs_sdk.network.SyncRequester;

/**
 * The account's state as the server reports it: the user state stored at device registration,
 * and the account level and plan of the account's stats (stored, and asked again when online).
 * Nothing is bought or checked here.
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

        showStatus();
        // Online, the level and plan are asked of the server and stored, as the profile does
        if (NetworkChecker.isConnected())
            SyncRequester.getInstance(MyApplication.getInstance().getScsClient()).getAccountInfo(new RequestListener() {
                @Override
                public void onRequestSucceed(Result<?> result) {
                    AppPreferences.getInstance(AccountStatusActivity.this).saveProfile((UserProfile) result.getValue());
                    AppPreferences.getInstance(AccountStatusActivity.this).setGetProfile(true);
                    showStatus();
                }

                @Override
                public void onRequestFailed(int statusCode) {
                    ErrorHandler.handleError(new Exception("" + statusCode), AccountStatusActivity.this);
                }
            });
    }

    private void showStatus() {
        AppPreferences preferences = AppPreferences.getInstance(this);
        // The plan fields sit in the UserProfile slots ProfileActivity describes: displayName =
        // plan description, quota = plan end.
        UserProfile profile = preferences.getProfile();
        txtUserState.setText(getString(R.string.account_state, orDash(preferences.getUserState())));
        txtAccountLevel.setText(getString(R.string.account_level, orDash(preferences.getUserAccountLevel())));
        txtPlan.setText(getString(R.string.account_plan, orDash(profile.getPlanDescription())));
        txtPlanEnd.setText(getString(R.string.account_plan_end, ProfileActivity.formatDate(profile.getPlanEndDate())));
    }

    // Nothing stored yet shows as "-"
    private static String orDash(String value) {
        return value == null || value.length() == 0 ? "-" : value;
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, AccountStatusActivity.class);
    }
}
