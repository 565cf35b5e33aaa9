/*
 * Lets the user send a subject and a question to the server as an inquiry. onCreate wires up the
 * two text fields and the send button. onClick checks that both fields have text and that a
 * connection exists, shows a blocking progress dialog and sends the request. The response callback
 * dismisses the dialog and branches on the result code: success closes the screen, -8 stores
 * forced-update details and shows the update dialog, and other codes go to ErrorHandler.
 */
package tech.belnetro.abrino.sync.faq;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tech.belnetro.abrino.sync.MyApplication;
import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.activity.BaseActivity;
import tech.belnetro.abrino.sync.general.customView.CustomButtonView;
import tech.belnetro.abrino.sync.general.customView.CustomEditText;
import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.general.network.ApiClient;
import tech.belnetro.abrino.sync.general.network.NetworkChecker;
import tech.belnetro.abrino.sync.general.network.UpdateResponse;
import tech.belnetro.abrino.sync.general.utils.AppInfoProvider;
import tech.belnetro.abrino.sync.general.utils.CustomToast;
import tech.belnetro.abrino.sync.general.utils.ErrorHandler;

public class AskQuestionActivity extends BaseActivity implements View.OnClickListener {


    private CustomEditText edtSubject, edtQuestion;
    private CustomButtonView btnSend;
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_question);
        // The layout resizes when the keyboard opens, and the keyboard starts hidden even though
        // the subject field requests focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initToolbar();
        setActionIconsVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE);


        edtSubject = (CustomEditText) findViewById(R.id.edt_subject);
        edtSubject.requestFocus();
        edtQuestion = (CustomEditText) findViewById(R.id.edt_Question);
        btnSend = (CustomButtonView) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        if (validateFields()) {
            if (NetworkChecker.isConnected()) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getInfoWait));
                // Not cancelable, so the user cannot leave or send again until a callback
                // dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.show();
                // username and token are inherited fields; the device id from AppPreferences is
                // sent along with the trimmed question and subject.
                ApiClient.getInstance().sendInquiry(username,
                        token,
                        "YOUR_API_KEY",
                        edtQuestion.getText().toString().trim(),
                        edtSubject.getText().toString().trim(),
                        AppPreferences.getInstance(this).getDeviceId(), new Callback<UpdateResponse>() {
                            @Override
                            public void onResponse(Call<UpdateResponse> call, Response<UpdateResponse> response) {
                                // Both callbacks dismiss the dialog first, so it closes on every
                                // outcome.
                                progressDialog.dismiss();
                                if (response != null && response.body() != null) {
                                    if (response.body().getResultCode() == 1) {
                                        CustomToast.show(getString(R.string.questionAddSuccess));
                                        finish();
                                        MyApplication.passcodeLockPending = false;
                                    } else if (response.body().getResultCode() == -8) {
                                        // Stores a forced-update flag tied to the running app
                                        // version, the server's update message and, when present,
                                        // its download link, then opens the update dialog; this
                                        // branch needs getData to be non-null.
                                        AppPreferences.getInstance(MyApplication.getInstance().getApplicationContext()).saveForceUpdate(true, "" + AppInfoProvider.getAppVersion(MyApplication.getInstance().getApplicationContext()));

                                        AppPreferences.getInstance(MyApplication.getInstance().getApplicationContext()).setUpdateMessage(response.body().getData().getUpdateMessage());
                                        if (response.body().getData().getDownloadLink() != null)
                                            AppPreferences.getInstance(MyApplication.getInstance().getApplicationContext()).saveDownloadLink(response.body().getData().getDownloadLink(), "" + AppInfoProvider.getAppVersion(MyApplication.getInstance().getApplicationContext()));

                                        showUpdateDialog(true);
                                    } else {
                                        // Any other code is wrapped in an Exception whose message
                                        // is the code, for example "-3", and passed to
                                        // ErrorHandler.
                                        ErrorHandler.handleError(new Exception(response.body().getResultCode() + ""), AskQuestionActivity.this);
                                    }
                                } else {
                                    // A missing body is reported as no server response rather than
                                    // as an error code.
                                    CustomToast.show(getString(R.string.server_not_response));
                                }
                            }

                            @Override
                            public void onFailure(Call<UpdateResponse> call, Throwable t) {
                                progressDialog.dismiss();
                                CustomToast.show(getString(R.string.can_not_connect_to_server));

                            }
                        });
            } else {
                CustomToast.show(getString(R.string.internet_connection_toast));

            }
        }
    }

    /**
     * Returns false and shows one toast when either field is empty after trimming, so input made
     * only of whitespace counts as empty.
     */
    private boolean validateFields() {

        boolean valid = true;
        if (edtSubject.getText().toString().trim().equals("") || edtQuestion.getText().toString().trim().equals("")) {
            CustomToast.show(getString(R.string.fillAllField));
            valid = false;
        }
        return valid;
    }


    /**
     * Builds the explicit intent other screens use to open this activity, as FaqActivity's
     * floating button does.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, AskQuestionActivity.class);

        return intent;
    }

}
