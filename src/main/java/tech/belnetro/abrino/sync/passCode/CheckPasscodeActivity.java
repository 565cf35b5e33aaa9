package tech.belnetro.abrino.sync.passCode;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.activity.BaseActivity;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;
import tech.belnetro.abrino.sync.general.database.AppPreferences;

/**
 * Lock screen. Its callers wait for RESULT_OK under request code 1000, which is given only when
 * the typed code equals the stored passcode. Back leaves the app with this screen still on top, so
 * the lock stays.
 */
public class CheckPasscodeActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.imgBack)
    ImageView imgBack;
    @BindView(R.id.imgDone)
    ImageView imgDone;
    @BindView(R.id.edtPasscode)
    EditText edtPasscode;
    @BindView(R.id.txtEnterPass)
    CustomTextView txtEnetrPassCode;

    // A complete 4-character entry is checked at once
    private final TextWatcher passcodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing the field after a wrong entry calls this again with length 0, which is
            // ignored.
            if (4 == s.length())
                checkPasscode();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_passcode);
        imgDone.setOnClickListener(this);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        edtPasscode.addTextChangedListener(passcodeWatcher);
    }

    @Override
    public void onClick(View view) {
        checkPasscode();
    }

    /**
     * A match returns RESULT_OK. A mismatch shows the error text and clears the field for another
     * try.
     */
    private void checkPasscode() {
        if (getEnteredPasscode().equals(AppPreferences.getInstance(this).getPassCodeValue())) {
            setResult(RESULT_OK);
            finish();
        } else {
            txtEnetrPassCode.setText(R.string.wrong_passcode);
            edtPasscode.setText("");
        }
    }

    /**
     * No result is given: the whole task goes to the background and this screen is still in front
     * when the user comes back.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    protected String getEnteredPasscode() {
        // Trimmed the same way SetPasscodeActivity trims the code it stores.
        return edtPasscode.getText().toString().trim();
    }
}
