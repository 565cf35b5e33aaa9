/*
 * Sets a new passcode by asking for it twice. A TextWatcher on the input acts whenever the text
 * reaches four characters. The first such entry is kept in firstPasscode and the field is cleared
 * for a repeat; a matching repeat is saved to AppPreferences, logged, and ends the screen with
 * RESULT_OK. The done icon runs the same comparison by hand, and the back icon ends with
 * RESULT_CANCELED.
 */
package tech.belnetro.abrino.sync.passCode;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import tech.belnetro.abrino.sync.MyApplication;
import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.activity.BaseActivity;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;
import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.general.utils.CustomToast;

public class SetPasscodeActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.imgBack)
    ImageView imgBack;
    @BindView(R.id.imgDone)
    ImageView imgDone;
    @BindView(R.id.edtPasscode)
    EditText edtPasscode;
    @BindView(R.id.txtEnterPass)
    CustomTextView txtEnetrPassCode;

    /**
     * Null until the first four-character entry and not reset by this class, so every later entry
     * is compared with that first one.
     */
    String firstPasscode;
    // The first 4-digit entry is remembered; a matching second entry saves the passcode
    private final TextWatcher passcodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (4 == s.length()) {
                txtEnetrPassCode.setText(R.string.reEnterPasscode);
                if (firstPasscode == null)
                    firstPasscode = getEnteredPasscode();
                else if (getEnteredPasscode().equals(firstPasscode)) {
                    AppPreferences.getInstance(SetPasscodeActivity.this).setPasscode(true, firstPasscode);
                    logEvent("abrino_sync_enable_passcode", new Bundle());
                    setResult(RESULT_OK);
                    finish();
                }
                // Runs after every four-character entry, match or not; the empty text re-enters
                // afterTextChanged with length 0 and does nothing. For example, 1234 then 1243
                // keeps 1234 and waits for another try.
                edtPasscode.setText("");
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_passcode);
        ButterKnife.bind(this);
        // Clears the app-wide pending-lock flag as this screen opens.
        MyApplication.passcodeLockPending = false;
        imgDone.setOnClickListener(this);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        edtPasscode.addTextChangedListener(passcodeWatcher);
    }

    @Override
    public void onClick(View view) {
        // Before any first entry, equals(null) is false and the mismatch toast is shown.
        if (getEnteredPasscode().equals(firstPasscode)) {
            AppPreferences.getInstance(this).setPasscode(true, firstPasscode);
            logEvent("abrino_sync_enable_passcode", new Bundle());
            setResult(RESULT_OK);

            finish();
        } else
            CustomToast.show(getString(R.string.passCodeAndConfirmPassIsNotEqual));
    }

    /**
     * Trims outer whitespace before comparing or storing; the four-character check uses the
     * untrimmed text.
     */
    protected String getEnteredPasscode() {
        return edtPasscode.getText().toString().trim();
    }
}
