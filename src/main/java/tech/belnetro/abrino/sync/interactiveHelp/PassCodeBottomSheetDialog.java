/*
 * A bottom sheet that asks for a four-character passcode twice and saves it only when both entries
 * match. A text watcher on the input field drives the flow. The first four characters are kept in
 * firstPasscode and the prompt changes. The next four are compared with them, and on a match the
 * passcode is stored through AppPreferences, an analytics event is logged and the sheet closes.
 * The close icon dismisses the sheet without saving.
 */
package tech.belnetro.abrino.sync.interactiveHelp;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;
import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.general.utils.CustomToast;

public class PassCodeBottomSheetDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    @BindView(R.id.imgClose)
    ImageView imgClose;

    @BindView(R.id.txtEnterPass)
    CustomTextView txtEnetrPassCode;

    @BindView(R.id.edtPasscode)
    EditText edtPasscode;

    /**
     * Stays null until the first four characters are entered, and stays set for the life of this
     * instance. After a mismatch, only the confirmation is asked for again, not a new first entry.
     */
    String firstPasscode;
    FirebaseAnalytics analytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_passcode_bottomsheet, null);
        ButterKnife.bind(this, view);
        imgClose.setOnClickListener(this);
        edtPasscode.addTextChangedListener(passcodeWatcher);
        return view;
    }


    /**
     * Creates the analytics client on first use and turns collection on before anything is logged
     * through it.
     */
    private void logEvent(String event, Bundle bundle) {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(getContext());
            analytics.setAnalyticsCollectionEnabled(true);
        }
        analytics.logEvent(event, bundle);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    private final TextWatcher passcodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }


        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editableText) {

            // First four digits are remembered, the second entry must match them
            if (editableText.length() == 4) {
                if (firstPasscode == null) {
                    firstPasscode = edtPasscode.getText().toString();
                    txtEnetrPassCode.setText(R.string.reEnterPasscode);
                } else {
                    if (edtPasscode.getText().toString().equals(firstPasscode)) {
                        AppPreferences.getInstance(getActivity()).setPasscode(true, firstPasscode);
                        logEvent("abrino_sync_enable_passcode", new Bundle());
                        dismiss();
                    } else {
                        CustomToast.show(getString(R.string.passCodeAndConfirmPassIsNotEqual));
                    }
                }
                // Clearing the field readies it for the next entry. It also calls afterTextChanged
                // again with length 0, which the length check ignores.
                edtPasscode.setText("");
            }
        }
    };
}
