/*
 * Runs a token login against a server on a worker thread and turns the server's text reply into
 * UI: error dialogs, a captcha challenge, an activation-code prompt or a saved session.
 * onPreExecute shows a progress dialog and hooks the captcha image, doInBackground posts the
 * credentials with the device's Android ID and model, then maps the uppercased reply to an Intent
 * holding either an ERROR code or the raw userdata, and onPostExecute dispatches on that Intent.
 * Captcha images come from an inner task that shares the outer progress dialog field. The
 * activation prompt starts a static five-minute countdown that a later LoginTask may cancel. On
 * success the device id and token go to SessionPrefs and the listener, and the hosting activity is
 * finished.
 */
package tech.belnetro.scs_sdk.account.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONException;
import org.json.JSONObject;

import tech.belnetro.scs_sdk.AppResources;
import tech.belnetro.scs_sdk.account.callback.AccountListener;
import tech.belnetro.scs_sdk.account.activities.CreateAccountActivity;
import tech.belnetro.scs_sdk.account.activities.RefreshAccountActivity;
import tech.belnetro.scs_sdk.account.activities.WebViewActivity;
import tech.belnetro.scs_sdk.account.d.SessionPrefs;
import tech.belnetro.scs_sdk.account.views.CustomAlertDialogBuilder;

import static tech.belnetro.scs_sdk.AppResources.Id.edit_captcha;
import static tech.belnetro.scs_sdk.AppResources.Id.img_captcha;
import static tech.belnetro.scs_sdk.AppResources.Strings.accept;
import static tech.belnetro.scs_sdk.AppResources.Strings.account_invalid;
import static tech.belnetro.scs_sdk.AppResources.Strings.activation_code;
import static tech.belnetro.scs_sdk.AppResources.Strings.activation_code_hint;
import static tech.belnetro.scs_sdk.AppResources.Strings.activation_confirm;
import static tech.belnetro.scs_sdk.AppResources.Strings.activation_invalid_description;
import static tech.belnetro.scs_sdk.AppResources.Strings.activation_invalid_title;
import static tech.belnetro.scs_sdk.AppResources.Strings.activation_resend;
import static tech.belnetro.scs_sdk.AppResources.Strings.captcha_error;
import static tech.belnetro.scs_sdk.AppResources.Strings.error_count_activation;
import static tech.belnetro.scs_sdk.AppResources.Strings.error_no_activation;
import static tech.belnetro.scs_sdk.AppResources.Strings.getInfoWait;
import static tech.belnetro.scs_sdk.AppResources.Strings.internet_connection_title;
import static tech.belnetro.scs_sdk.AppResources.Strings.internet_connection_toast;
import static tech.belnetro.scs_sdk.AppResources.Strings.invalid_device_description;
import static tech.belnetro.scs_sdk.AppResources.Strings.invalid_device_title;
import static tech.belnetro.scs_sdk.AppResources.Strings.unknown_error_description;
import static tech.belnetro.scs_sdk.AppResources.Strings.unknown_error_title;
import static tech.belnetro.scs_sdk.AppResources.Strings.usernameOrPasswordWrong;

public class LoginTask extends AsyncTask<Void, Void, Intent> implements View.OnClickListener {

    /**
     * Null for both public constructors; set only when the activation dialog starts a new
     * LoginTask, and then sent as the activationCode form field.
     */
    private String activationCode;
    private String appVersion;
    private String username;
    private String apiKey;
    private String password;
    private AccountListener listener;
    private String serverHost;
    /**
     * Kept only when the passed context is a CreateAccountActivity or RefreshAccountActivity;
     * otherwise it stays null, and every dialog, string lookup and cast to Activity in this class
     * depends on it.
     */
    private Context context;

    /**
     * Static, so a countdown started by one LoginTask can be cancelled by the next one, either
     * from the activation dialog or on an ACTIVATION_CODE_INVALID reply.
     */
    private static ActivationTimer activationTimer;
    /**
     * Reused buffer that showCaptcha fills with the current display metrics before sizing the
     * captcha image.
     */
    private static final DisplayMetrics displayMetrics = new DisplayMetrics();
    private static final String TAG = LoginTask.class.getSimpleName();

    /**
     * Shared by this task and every CaptchaLoader it starts; each showProgress call replaces it,
     * so a dismiss always targets the most recent dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Both captcha fields are null unless the captcha constructor was used; when present they are
     * posted with the token request.
     */
    private String captchaId;
    private String captchaValue;

    @Override
    protected Intent doInBackground(Void... params) {
        // Only network work happens here; every view and dialog access waits for onPostExecute on
        // the main thread.
        return login(params);
    }

    @Override
    protected void onPostExecute(Intent intent) {
        handleResult(intent);
    }

    /**
     * Package-private full constructor, used by the activation dialog to repeat the login with the
     * same credentials plus the entered code.
     */
    LoginTask(String serverHost, Context context, String username, String password, String apiKey, String appVersion, String activationCode, AccountListener listener) {
        this.activationCode = activationCode;
        this.username = username;
        this.password = password;
        this.apiKey = apiKey;
        this.listener = listener;
        this.appVersion = appVersion;
        this.serverHost = serverHost;
        // Precondition: every UI path later casts context to Activity, so it must be one of these
        // two activity types.
        if (context instanceof CreateAccountActivity || context instanceof RefreshAccountActivity)
            this.context = context;
    }

    public LoginTask(String serverHost, Context context, String username, String password, String apiKey, String appVersion, AccountListener listener) {
        this(serverHost, context, username, password, apiKey, appVersion, null, listener);
    }

    /**
     * Used to retry the login with the captcha text the user typed; captchaId should be the id
     * that arrived with the image currently shown.
     */
    public LoginTask(String serverHost, Context context, String username, String password, String apiKey, String appVersion, AccountListener listener, String captchaId, String captchaValue) {
        this(serverHost, context, username, password, apiKey, appVersion, null, listener);
        this.captchaId = captchaId;
        this.captchaValue = captchaValue;
    }

    private void showProgress() {
        // Non-cancellable, so the user cannot leave the blocking state until a result handler
        // dismisses it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(getInfoWait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Clearing the shared dialog reference makes any countdown still running from an earlier
        // prompt cancel itself on its next tick, because onTick cancels when this reference is
        // null.
        CreateAccountActivity.activationDialog = null;
        showProgress();
        attachCaptchaListener();
    }

    /**
     * This task becomes the click listener of the captcha image, so tapping the picture requests a
     * fresh captcha.
     */
    private void attachCaptchaListener() {
        ((Activity) context).findViewById(img_captcha).setOnClickListener(this);
    }

    protected Intent login(Void... params) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        try {
            // Uppercasing makes every substring test below case-insensitive. It also uppercases
            // the JSON keys and values that parseUserData later reads, which is why the saved
            // token and device id are lowercased again.
            String response = fetchToken(username, password, apiKey, getAndroidId(context), android.os.Build.MODEL, appVersion, activationCode, captchaId, captchaValue).toUpperCase();
            if (response.contains("ERROR")) {
                // Order matters because every test is a substring match: CAPTCHA_INVALID is
                // checked first, and CAPTCHA together with USER_PASS_WRONG is checked before plain
                // USER_PASS_WRONG, which would otherwise catch that reply.
                if (response.contains("CAPTCHA_INVALID")) {
                    bundle.putString("ERROR", "CAPTCHA_INVALID");
                    intent.putExtras(bundle);
                    System.out.println(response);
                    return intent;
                } else if (response.contains("CAPTCHA") && response.contains("USER_PASS_WRONG")) {
                    bundle.putString("ERROR", "CAPTCHA_USER_PASS_WRONG");
                    intent.putExtras(bundle);
                    System.out.println(response);
                    return intent;
                } else if (response.contains("USER_PASS_WRONG")) {
                    bundle.putString("ERROR", "USER_PASS_WRONG");
                    intent.putExtras(bundle);
                    System.out.println(response);
                    return intent;
                } else if (response.contains("ACTIVATION_CODE_INVALID")) {
                    bundle.putString("ERROR", "ACTIVATION_CODE_INVALID");
                    intent.putExtras(bundle);
                    System.out.println(response);
                    return intent;
                } else if (response.contains("DEVICE_ID_INVALID")) {
                    bundle.putString("ERROR", "DEVICE_ID_INVALID");
                    intent.putExtras(bundle);
                    System.out.println(response);
                    return intent;
                } else if (!response.contains("USER_NOT_ACTIVE")) {
                    bundle.putString("ERROR", "UNKNOWN_ERROR");
                    intent.putExtras(bundle);
                    System.out.println(response);
                    return intent;
                }
            }
            // Reached for every reply without ERROR and for USER_NOT_ACTIVE errors; the uppercased
            // text is stored unchanged for handleResult to classify.
            bundle.putString("userdata", response);
        } catch (IOException e) {
            e.printStackTrace();
            // A network failure yields a bundle holding only ERROR, so handleResult never reads
            // userdata on this path.
            bundle.putString("ERROR", "INTERNET_ERROR");
        }
        intent.putExtras(bundle);
        return intent;
    }

    protected void handleResult(Intent intent) {
        // Dismisses the dialog from onPreExecute before any error dialog or captcha load opens its
        // own.
        progressDialog.dismiss();
        if (intent.hasExtra("ERROR")) {
            if (intent.getExtras().getString("ERROR").equals("CAPTCHA_INVALID")) {
                // The captcha field is cleared and flagged only if it is already visible; a fresh
                // captcha is requested either way.
                EditText captchaField = (EditText) ((Activity) context).findViewById(edit_captcha);
                if (captchaField.getVisibility() == View.VISIBLE) {
                    captchaField.setText("");
                    captchaField.setError(context.getResources().getString(captcha_error));
                }
                new CaptchaLoader().execute();
            } else if (intent.getExtras().getString("ERROR").equals("CAPTCHA_USER_PASS_WRONG")) {
                EditText captchaField = (EditText) ((Activity) context).findViewById(edit_captcha);
                if (captchaField.getVisibility() == View.VISIBLE) {
                    captchaField.setText("");
                }
                new CaptchaLoader().execute();
                // This reply both reloads the captcha and reports wrong credentials, so the
                // loader's progress dialog and the error dialog open together.
                showErrorDialog(context.getString(account_invalid), context.getString(usernameOrPasswordWrong));
            } else if (intent.getExtras().getString("ERROR").equals("USER_PASS_WRONG")) {
                showErrorDialog(context.getString(account_invalid), context.getString(usernameOrPasswordWrong));
            } else if (intent.getExtras().getString("ERROR").equals("INTERNET_ERROR")) {
                showErrorDialog(context.getString(internet_connection_title), context.getString(internet_connection_toast));
            } else if (intent.getExtras().getString("ERROR").equals("DEVICE_ID_INVALID")) {
                showErrorDialog(context.getString(invalid_device_title), context.getString(invalid_device_description));
            } else if (intent.getExtras().getString("ERROR").equals("ACTIVATION_CODE_INVALID")) {
                showErrorDialog(context.getString(activation_invalid_title), context.getString(activation_invalid_description));
                // A rejected code stops the countdown, so the open prompt's neutral button stops
                // changing.
                if (activationTimer != null)
                    activationTimer.cancel();
            } else {
                showErrorDialog(context.getString(unknown_error_title), context.getString(unknown_error_description));
            }
        } else if (intent.getExtras().getString("userdata").equals("CAPTCHA")) {
            new CaptchaLoader().execute();
        } else {
            ((Activity) context).findViewById(img_captcha).setVisibility(View.GONE);
            ((Activity) context).findViewById(edit_captcha).setVisibility(View.GONE);
            // Branches run in order, so a reply containing any of these four markers is parsed as
            // account data even if it also mentions CREATE_ACCOUNT or USER_NOT_ACTIVE. A reply
            // matching no branch only hides the captcha views.
            if (intent.getStringExtra("userdata").contains("USERPASS") || intent.getStringExtra("userdata").contains("ACTIVATION") || intent.getStringExtra("userdata").contains("GET_TOKEN") || intent.getStringExtra("userdata").contains("DEVICE_ID")) {
                parseUserData(intent);
            } else if (intent.getStringExtra("userdata").contains("CREATE_ACCOUNT")) {
                // A new account gets the prompt with a running countdown; an inactive user gets it
                // with an immediate resend button.
                showActivationDialog(true);
            } else if (intent.getStringExtra("userdata").contains("USER_NOT_ACTIVE")) {
                showActivationDialog(false);
            }
        }
    }

    private void showErrorDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // The resend button is keyed on the title text, so it appears only when the
        // activation-invalid title is passed.
        if (title.equals(context.getResources().getString(activation_invalid_title))) {
            builder.setNeutralButton(context.getString(activation_resend), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resendActivation();
                    dialog.cancel();
                }
            });
        }
        builder.show();
    }

    @Override
    public void onClick(View v) {
        // A tap reloads only while the image is visible, so a hidden captcha ignores clicks.
        if (v.getId() == img_captcha) {
            if (v.getVisibility() == View.VISIBLE)
                new CaptchaLoader().execute();
        }
    }

    /**
     * Loads a captcha off the main thread and reuses the outer task's progress dialog and views.
     * An IOException yields null, and then only the progress dialog is dismissed.
     */
    private class CaptchaLoader extends AsyncTask<Void, Void, CaptchaData> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected CaptchaData doInBackground(Void... params) {
            CaptchaData captchaData = null;
            try {
                captchaData = fetchCaptcha();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return captchaData;
        }

        @Override
        protected void onPostExecute(CaptchaData captcha) {
            showCaptcha(captcha);
        }

        protected void showCaptcha(CaptchaData captchaData) {
            progressDialog.dismiss();
            if (captchaData != null) {
                EditText captchaField = (EditText) ((Activity) context).findViewById(edit_captcha);
                captchaField.setVisibility(View.VISIBLE);
                captchaField.setText("");
                ImageView captchaImage = (ImageView) ((Activity) context).findViewById(img_captcha);
                captchaImage.setVisibility(View.VISIBLE);
                // The server's captcha id is stored as the image view's tag, so it stays attached
                // to the picture being shown.
                captchaImage.setTag(captchaData.getCaptchaId());
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // Sizes the image to a third of the screen width at a 3:1 ratio; for example, a
                // 1080 px wide screen gives 360 by 120 px. It is placed below the input2 view.
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((displayMetrics.widthPixels) / 3, (displayMetrics.widthPixels) / 9);
                param.addRule(RelativeLayout.BELOW, AppResources.Id.input2);
                // -1 is RelativeLayout.TRUE, which turns on horizontal centering.
                param.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                captchaImage.setLayoutParams(param);
                captchaImage.setImageBitmap(BitmapFactory.decodeByteArray(captchaData.getImageBytes(), 0, captchaData.getImageBytes().length));
            }
        }

        //Fetch new captcha (and its Id) from server
        private CaptchaData fetchCaptcha() throws IOException {
            // The body is the raw image for BitmapFactory, and the id the server pairs with it
            // comes from the captcha_id response header.
            String url = toHttpsUrl(serverHost) + "/captcha.img";
            HttpClient httpClient = new HttpClient();
            GetMethod httpGet = new GetMethod(url);
            httpClient.executeMethod(httpGet);
            byte[] bytes = httpGet.getResponseBody();
            String captchaId = httpGet.getResponseHeader("captcha_id").getValue();
            return new CaptchaData(captchaId, bytes);
        }
    }

    /**
     * Pairs a captcha id with its image bytes, passing both from the worker thread to showCaptcha.
     */
    private class CaptchaData {
        String captchaId;
        byte[] imageBytes;

        CaptchaData(String captchaId, byte[] imageBytes) {
            this.captchaId = captchaId;
            this.imageBytes = imageBytes;
        }

        public String getCaptchaId() {
            return captchaId;
        }

        public byte[] getImageBytes() {
            return imageBytes;
        }
    }

    private String toHttpsUrl(String serverHost) {
        return "https://".concat(serverHost);
    }

    /**
     * Posts a form to /rest2/common/gettoken. The three optional fields are omitted when null, so
     * a first login sends six fields, an activation retry seven, and a captcha retry eight.
     */
    private String fetchToken(String username, String password, String apiKey, String androidId, String deviceName, String appVersion, String activationCode, String captchaId, String captchaValue) throws IOException {
        String url = toHttpsUrl(serverHost) + "/rest2/common/gettoken";
        HttpClient httpClient = new HttpClient();
        PostMethod httpPost = new PostMethod(url);
        httpPost.addParameter("username", username);
        httpPost.addParameter("password", password);
        httpPost.addParameter("apikey", apiKey);
        // The Android ID travels under the form field name mac.
        httpPost.addParameter("mac", androidId);
        httpPost.addParameter("devicename", deviceName);
        httpPost.addParameter("appversion", appVersion);
        if (activationCode != null)
            httpPost.addParameter("activationCode", activationCode);
        if (captchaId != null)
            httpPost.addParameter("captchaid", captchaId);
        if (captchaValue != null)
            httpPost.addParameter("captchavalue", captchaValue);
        httpClient.executeMethod(httpPost);
        byte[] bytes = httpPost.getResponseBody();
        // Decoded with the platform default charset; login uppercases the result before any test.
        return new String(bytes);
    }

    //Return android_id that uniquely identifies device
    private String getAndroidId(Context context) {
        // Reads Settings.Secure.ANDROID_ID through the given context's content resolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * With timer true, the neutral button shows a countdown; with false, it offers resend at once.
     * The field is kept in the static CreateAccountActivity.activationCodeField so the listeners
     * below can reach it.
     */
    private void showActivationDialog(final boolean timer) {
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, android.R.style.Theme_Dialog);
        CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(contextThemeWrapper);
        builder.setTitle(context.getString(activation_code));
        builder.setCancelable(false);
        CreateAccountActivity.activationCodeField = new EditText(builder.getContext());
        // The LengthFilter caps input at five characters, and the TextWatcher below also truncates
        // any text longer than five and moves the cursor to the end.
        CreateAccountActivity.activationCodeField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        CreateAccountActivity.activationCodeField.setHint(activation_code_hint);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CreateAccountActivity.activationCodeField.setHintTextColor(context.getResources().getColor(AppResources.Colors.text_hint, context.getTheme()));
        } else {
            CreateAccountActivity.activationCodeField.setHintTextColor(context.getResources().getColor(AppResources.Colors.text_hint));
        }
        // Asks the keyboard for capital letters along with plain text input.
        CreateAccountActivity.activationCodeField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        CreateAccountActivity.activationCodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 5) {
                    CreateAccountActivity.activationCodeField.setText(s.subSequence(0, 5));
                    CreateAccountActivity.activationCodeField.setSelection(5);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        builder.setView(CreateAccountActivity.activationCodeField);

        builder.setPositiveButton(context.getString(activation_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Accepts only exactly five characters after trimming. Empty input gets the
                // no-activation error, and any other length gets the count error.
                if (!CreateAccountActivity.activationCodeField.getText().toString().trim().equals("") && CreateAccountActivity.activationCodeField.getText().toString().trim().length() == 5) {
                    String avCode = CreateAccountActivity.activationCodeField.getText().toString().trim();
                    dialog.dismiss();
                    // The countdown is cancelled before the new LoginTask starts; that task's
                    // onPreExecute also clears the shared dialog reference.
                    if (timer) {
                        if (activationTimer != null)
                            activationTimer.cancel();
                    }
                    // Resends the same credentials with the entered code through the
                    // package-private constructor.
                    new LoginTask(serverHost, context, username, password, apiKey, appVersion, avCode, listener).execute();
                } else {
                    if (CreateAccountActivity.activationCodeField.getText().toString().trim().equals("")) {
                        CreateAccountActivity.activationCodeField.setError(context.getResources().getString(error_no_activation));
                    } else {
                        CreateAccountActivity.activationCodeField.setError(context.getResources().getString(error_count_activation));
                    }
                }
            }
        });
        if (!timer) {
            builder.setNeutralButton(context.getString(activation_resend), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resendActivation();
                }
            });
        } else {
            // Placeholder label; the first timer tick replaces it, and the listener does nothing
            // until onFinish rewires the button.
            builder.setNeutralButton("0 : 00", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        // Kept statically so ActivationTimer can relabel and rewire the neutral button, and so
        // onPreExecute can clear it.
        CreateAccountActivity.activationDialog = builder.show();
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/iran_sans.ttf");
        if (font != null) {
            CreateAccountActivity.activationDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTypeface(font);
            CreateAccountActivity.activationDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(font);
        }
        if (timer) {
            // Five minutes ticking every second: 300000 ms in total at 1000 ms intervals.
            activationTimer = new ActivationTimer(5, 1);
            activationTimer.start();
        }
    }

    private class ActivationTimer extends CountDownTimer {
        public ActivationTimer(int minutes, int interval) {
            // Converts to milliseconds; for example, (5, 1) gives 300000 ms in total and 1000 ms
            // per tick.
            super(minutes * 1000 * 60, interval * 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows minutes : seconds and pads single-digit seconds with a zero; for example,
            // 125000 ms is 125 s, which shows "2 : 05", and 70000 ms shows "1 : 10". Once the
            // dialog reference is cleared, the timer cancels itself.
            if (CreateAccountActivity.activationDialog != null)
                if ((millisUntilFinished / 1000) % 60 % 100 < 10) {
                    CreateAccountActivity.activationDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setText((millisUntilFinished / 1000) / 60 + " : 0" + (millisUntilFinished / 1000) % 60);
                } else {
                    CreateAccountActivity.activationDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setText((millisUntilFinished / 1000) / 60 + " : " + (millisUntilFinished / 1000) % 60);
                }
            else
                cancel();
        }

        @Override
        public void onFinish() {
            // At zero the neutral button becomes a resend button, with a View click listener set
            // directly on the button in place of the empty dialog listener.
            if (CreateAccountActivity.activationDialog != null) {
                CreateAccountActivity.activationDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setText(context.getString(activation_resend));
                CreateAccountActivity.activationDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resendActivation();
                    }
                });
            }
            cancel();
        }
    }

    private void resendActivation() {
        // Opens WebViewActivity with the resend page passed under the FORGOT_PASSWORD_LINK extra
        // key.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("FORGOT_PASSWORD_LINK", "https://portal.example/panel/resend.php");
        context.startActivity(intent);
    }

    /**
     * Reads the uppercase keys DEVICE_ID and GET_TOKEN from the uppercased reply. Malformed JSON
     * or a missing key is only logged, and then nothing is saved and the listener is not called.
     */
    private void parseUserData(Intent intent) {
        String userdata = intent.getStringExtra("userdata");
        JSONObject users = null;
        try {
            users = new JSONObject(userdata);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (users == null)
            return;

        String deviceId = null, token = null;
        try {
            deviceId = users.getString("DEVICE_ID");
            token = users.getString("GET_TOKEN");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (deviceId != null && token != null) {
            // Lowercasing undoes the uppercasing from login, so the stored token and device id are
            // all lower case.
            saveAccount(token.toLowerCase(), deviceId.toLowerCase());
        }
    }

    private void saveAccount(String token, String deviceId) {
        // Persists before notifying the listener, so a listener that reads SessionPrefs sees the
        // new values; the username is saved as the phone, and the activity is finished last.
        SessionPrefs sessionPrefs = SessionPrefs.create(context);
        sessionPrefs.setPhone(username);
        sessionPrefs.setDeviceId(deviceId);
        sessionPrefs.setToken(token);
        if (listener != null) listener.onAccountSucceed(username, token, deviceId);
        ((Activity) context).finish();
    }
}
