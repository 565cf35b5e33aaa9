/*
 * Shows an error message passed in the launching intent and offers a row that opens the device's
 * settings screen. onCreate reads the "methodName" and "errorMessage" extras, puts the message on
 * screen and hides everything in the toolbar except the back icon. Tapping the row opens system
 * settings, then finishes with RESULT_OK and methodName echoed back in the result intent. Pressing
 * back finishes with RESULT_CANCELED instead.
 */
package tech.belnetro.abrino.sync.general.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class ActivitySyncProblem extends BaseActivity {

    public static final String className = ActivitySyncProblem.class.getName();
    @BindView(R.id.relShowWifiSetting)
    RelativeLayout relShowWifiSetting;
    @BindView(R.id.txtErrorMessage)
    CustomTextView txtErrorMessage;
    /**
     * Only kept so it can be copied into the result intent when the settings row is tapped.
     */
    String methodName;
    String errorMessage;
    private View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(Settings.ACTION_SETTINGS));
            Intent intent = new Intent();
            intent.putExtra("methodName", methodName);
            // The result is set before finish(), which is what lets it reach the calling activity.
            ActivitySyncProblem.this.setResult(RESULT_OK, intent);
            finish();

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sync_problem);
        ButterKnife.bind(this);
        // The arguments are menu, search, back and popup in that order, so only the back icon
        // stays visible.
        setActionIconsVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE);
        setTitleVisibility(View.INVISIBLE);
        // Both extras are read from getExtras(), so the launching intent must carry an extras
        // bundle.
        methodName = getIntent().getExtras().getString("methodName");
        errorMessage = getIntent().getExtras().getString("errorMessage");
        txtErrorMessage.setText(errorMessage);
        relShowWifiSetting.setOnClickListener(settingsClickListener);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        super.onBackPressed();
    }
}
