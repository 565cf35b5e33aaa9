/*
 * Dialog that edits a UserProfile and sends it to the server. onCreate fills the form from the
 * profile, and the register button runs validateInput and then submitProfile. submitProfile writes
 * the form into that same profile object, swaps the button for a progress bar and starts the
 * update request. The request handle is kept in request so that dismiss can cancel a call that is
 * still running. The success and failure callbacks both clear it.
 */
package tech.belnetro.abrino.sync.general.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import tech.belnetro.abrino.sync.MyApplication;
import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.general.network.NetworkChecker;
import tech.belnetro.abrino.sync.general.utils.CustomToast;
import tech.belnetro.abrino.sync.general.utils.ErrorHandler;
import tech.belnetro.scs_sdk.callback.ProgressListener;
import tech.belnetro.scs_sdk.callback.Result;
import tech.belnetro.scs_sdk.model.UserProfile;
import tech.belnetro.scs_sdk.network.SyncRequester;
import tech.belnetro.scs_sdk.network.SyncRequester.RequestHandle;

public class DialogChangeProfile extends Dialog {
    @BindView(R.id.edt_name)
    EditText edtName;
    @BindView(R.id.edt_family)
    EditText edtFamily;
    @BindView(R.id.edt_email)
    EditText edtEmail;
    @BindView(R.id.radio_female)
    RadioButton rdbFemale;
    @BindView(R.id.radio_male)
    RadioButton rdbMale;
    @BindView(R.id.btnRegister)
    Button btnRegister;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    UserProfile profile;
    RequestHandle request;

    public DialogChangeProfile(Context context, UserProfile profile) {
        super(context);
        this.profile = profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setContentView(R.layout.dialog_change_profile);
        ButterKnife.bind(this);

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Sizes the window to 90% of the screen on each side. For example, a 1080 x 1920 pixel
        // screen gives 972 x 1728.
        int height = (int) (displayMetrics.heightPixels * 0.9);
        int width = (int) (displayMetrics.widthPixels * 0.9);
        getWindow().setLayout(width, height);
        edtEmail.setText(profile.getEmail());
        edtFamily.setText(profile.getLastName());
        edtName.setText(profile.getFirstName());
        // Each radio button is checked only when the stored gender equals its value, so both stay
        // unchecked if neither matches.
        rdbFemale.setChecked(profile.getGender().equals(UserProfile.Gender.FEMALE));
        rdbMale.setChecked(profile.getGender().equals(UserProfile.Gender.MALE));
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) submitProfile();
            }
        });
    }

    /**
     * Requires a first name and a last name, checked in that order, and shows a toast for the
     * first one that is empty. The email field is not checked.
     */
    private boolean validateInput() {
        boolean validate = false;

        if (edtName.getText().length() == 0)
            CustomToast.show(getContext().getString(R.string.enter_first_name));
        else if (edtFamily.getText().length() == 0)
            CustomToast.show(getContext().getString(R.string.enter_last_name));
        else validate = true;

        return validate;

    }

    private void submitProfile() {
        if (NetworkChecker.isConnected()) {
            btnRegister.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            // The form is written into the caller's profile object before the request is sent, so
            // that object holds the new values even if the request later fails.
            profile.setEmail(edtEmail.getText().toString());
            profile.setFirstName(edtName.getText().toString());
            profile.setLastName(edtFamily.getText().toString());
            if (rdbFemale.isChecked())
                profile.setGender(UserProfile.Gender.FEMALE);
            else
                profile.setGender(UserProfile.Gender.MALE);

            request = SyncRequester.getInstance(MyApplication.getInstance().getScsClient()).
                    updateProfile(profile, new ProgressListener() {
                        @Override
                        public void onProgress(long progress) {

                        }

                        @Override
                        public void onRequestSucceed(Result<?> result) {
                            // Restores the button, and saves the profile locally only once the
                            // server has accepted it.
                            btnRegister.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            AppPreferences.getInstance(getContext()).saveProfile(profile);
                            // Cleared before dismiss so the finished request is not cancelled.
                            request = null;
                            dismiss();
                        }

                        @Override
                        public void onRequestFailed(int errorCode) {
                            btnRegister.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            request = null;
                            // The dialog stays open on failure so the user can try again. The
                            // error code goes to ErrorHandler as its decimal string.
                            CustomToast.show(ErrorHandler.handleError(errorCode + "", getContext()));
                        }
                    });
        } else
            CustomToast.show(getContext().getString(R.string.check_internet_connection));
    }

    @Override
    public void dismiss() {
        // Runs on every close, including a cancel, and cancels any update still in flight.
        super.dismiss();
        if (request != null) request.cancel();
    }
}
