/*
 * Settings screen that turns the app passcode on or off and offers a change-passcode entry. The
 * switch mirrors AppPreferences.isPasscodeSet(). Turning it on hands off to SetPasscodeActivity
 * under request 2000, and the switch is rolled back unless that screen returns RESULT_OK. Turning
 * it off clears the stored passcode directly. The change-passcode text is dark and clickable only
 * while a passcode is set, and an existing passcode sends the user to CheckPasscodeActivity first.
 */
package tech.belnetro.abrino.sync.passCode;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.BindView;

import tech.belnetro.abrino.sync.MyApplication;
import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.activity.BaseActivity;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;
import tech.belnetro.abrino.sync.general.database.AppPreferences;

public class PassCodeActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    @BindView(R.id.switchOnOff)
    SwitchCompat switchCompat;
    @BindView(R.id.txtChangePass)
    CustomTextView txtChangepass;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode);
        setActionIconsVisibility(View.GONE,View.GONE,View.VISIBLE,View.GONE);

        // Ask for the current passcode before the settings can be changed
        if(AppPreferences.getInstance(this).isPasscodeSet()){
            Log.i("TAGTAGATG","PassCode activity start check");
            // Request 1000 is not matched in onActivityResult, so its result goes to the
            // superclass handler.
            startActivityForResult(new Intent(this, CheckPasscodeActivity.class), 1000);
        }

        // The switch is set before its listener is attached, so restoring the saved state does not
        // fire onCheckedChanged and open SetPasscodeActivity.
        switchCompat.setChecked(AppPreferences.getInstance(this).isPasscodeSet());

        setSwitchListener(this);
        setChangePassClickListener(this);
        // After the listener, which makes the text clickable
        updateChangePassState(AppPreferences.getInstance(this).isPasscodeSet());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked)
            startActivityForResult(new Intent(PassCodeActivity.this, SetPasscodeActivity.class), 2000);
        else {
            // Disabling needs no confirmation screen: the flag and the stored code are cleared at
            // once.
            AppPreferences.getInstance(this).setPasscode(false, "");
            logEvent("abrino_sync_disable_passcode", new Bundle());
            updateChangePassState(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Request 2001 is not matched in onActivityResult, so the switch and text stay as they
        // were and the result goes to the superclass.
        startActivityForResult(new Intent(PassCodeActivity.this, SetPasscodeActivity.class), 2001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2000) {
            if (resultCode == RESULT_OK) {
                updateChangePassState(true);
                // Clears the app-wide pending-lock flag once a new passcode has been saved.
                MyApplication.passcodeLockPending = false;
            } else {
                // The listener is still attached, so unchecking here runs onCheckedChanged(false),
                // which also stores a disabled passcode and logs the disable event.
                setSwitchChecked(false);
                updateChangePassState(false);
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    protected void setChangePassClickListener(View.OnClickListener onClickListener){
        txtChangepass.setOnClickListener(onClickListener);
    }

    protected void setSwitchListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener){
        this.switchCompat.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    protected void updateChangePassState(boolean isClickable){
        txtChangepass.setClickable(isClickable);
        if (isClickable)
            txtChangepass.setTextColor(Color.parseColor("#181818"));
        else
            txtChangepass.setTextColor(Color.parseColor("#cccccc"));
    }

    protected void setSwitchChecked(boolean state){
        switchCompat.setChecked(state);
    }

}
