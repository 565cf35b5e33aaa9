/*
 * Sets up the login-style account screen: it inflates the login layout, stores its widgets in
 * fields that subclasses can reach, and sizes the logo and white card from the screen width. A
 * touch listener on the password field switches between masked and plain text, and passwordVisible
 * records the current mode. onSaveInstanceState writes the typed name and password to the
 * saved-state Bundle, and onCreate reads them back under the same two keys. The forgot-password
 * link opens a web view screen.
 */
package tech.belnetro.scs_sdk.account.activities.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tech.belnetro.scs_sdk.AppResources;
import tech.belnetro.scs_sdk.account.activities.WebViewActivity;

public class CreateAccountActivityView extends AppCompatActivity{

    /**
     * Static, so every instance of this class shares one metrics object; onCreate refills it from
     * the current display before reading widthPixels.
     */
    protected static final DisplayMetrics displayMetrics = new DisplayMetrics();
    protected EditText accountNameField;
    protected EditText passwordField;
    protected ImageView logoImage;
    private LinearLayout whiteBackground;
    protected LinearLayout mainLayout;
    protected TextView submitButton;
    protected ImageView captchaImage;
    protected EditText captchaField;
    /**
     * False means the password is masked. Only the touch listener changes it, and it keeps the
     * flag in step with the icon and the transformation method.
     */
    private boolean passwordVisible=false;
    protected TextView forgotPasswordLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.Layout.act_login);

        accountNameField = (EditText) findViewById(AppResources.Id.accountName);
        passwordField = (EditText) findViewById(AppResources.Id.accountPassword);
        logoImage = (ImageView) findViewById(AppResources.Id.imgLogo);
        mainLayout = (LinearLayout) findViewById(AppResources.Id.main);
        submitButton = (TextView) findViewById(AppResources.Id.submit);
        captchaField = (EditText) findViewById(AppResources.Id.edit_captcha);
        captchaImage = (ImageView) findViewById(AppResources.Id.img_captcha);
        forgotPasswordLink = (TextView) findViewById(AppResources.Id.forgot_password);
        whiteBackground = (LinearLayout) findViewById(AppResources.Id.linWhiteBackground);

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        RelativeLayout.LayoutParams relParam = (RelativeLayout.LayoutParams) logoImage.getLayoutParams();
        // The logo becomes a square whose side is a third of 80% of the screen width. For example,
        // 1080 px gives (int)(1080*0.8/3) = 288 px, and the cast truncates any fraction.
        relParam.width = (int) (displayMetrics.widthPixels * 0.8 / 3);
        relParam.height = (int) (displayMetrics.widthPixels * 0.8 / 3);
        logoImage.setLayoutParams(relParam);
        logoImage.invalidate();

        FrameLayout.LayoutParams flParam = (FrameLayout.LayoutParams) whiteBackground.getLayoutParams();
        // The top margin is half the logo side: 144 px at a 1080 px width.
        flParam.setMargins(0, (int) (displayMetrics.widthPixels * 0.8 / 6), 0, 0);
        whiteBackground.setLayoutParams(flParam);
        whiteBackground.invalidate();

        // Tapping the left drawable toggles whether the password is shown
        passwordField.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only a finger lift whose x falls within the width of the left compound drawable
                // counts as a tap on the icon. Index 0 is read without a check, so the layout must
                // give the field a left drawable.
                if (event.getAction() == MotionEvent.ACTION_UP && (event.getX() <= passwordField.getCompoundDrawables()[0].getBounds().width())) {
                    // The text is read before the transformation change and written back after it,
                    // so trimming removes any leading or trailing spaces that were typed.
                    String key = passwordField.getText().toString().trim();
                    int drawableResId;
                    if (!passwordVisible) {
                        drawableResId = AppResources.Drawable.ic_visibility_off_black_18dp;
                        passwordField.setCompoundDrawablesWithIntrinsicBounds(drawableResId,0,0,0);
                        // A null transformation method shows the raw characters.
                        passwordField.setTransformationMethod(null);
                        passwordVisible=true;
                    } else {
                        drawableResId = AppResources.Drawable.ic_visibility_black_18dp;
                        passwordField.setCompoundDrawablesWithIntrinsicBounds(drawableResId,0,0,0);
                        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        passwordVisible=false;
                    }
                    passwordField.setText(key);
                    // The drawable set by setCompoundDrawablesWithIntrinsicBounds starts fully
                    // opaque, so the dim alpha has to be applied again after each swap.
                    passwordField.getCompoundDrawables()[0].setAlpha(60);
                    // Returning true consumes the lift so the field does not also handle it. Any
                    // other event returns false and is handled normally.
                    return true;
                }
                return false;
            }
        });

        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgotPassword(view);
            }
        });

        // A non-null Bundle means the activity is being recreated; these keys must match the ones
        // written in onSaveInstanceState.
        if (savedInstanceState != null) {
            String storedUsername = savedInstanceState.getString("BundleName");
            String storedPassword = savedInstanceState.getString("BundlePass");
            accountNameField.setText(storedUsername);
            passwordField.setText(storedPassword);
        }
    }


    /**
     * Closes the screen and does nothing else.
     */
    public void onCancel(View view) {
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String userName = accountNameField.getText().toString();
        String password = passwordField.getText().toString();
        outState.putString("BundleName", userName);
        outState.putString("BundlePass", password);

    }

    public void forgotPassword(View view){
        // Any other view is ignored, so this handler acts only for the forgot-password link.
        if (view.getId() == AppResources.Id.forgot_password) {
            Intent intent = new Intent(this, WebViewActivity.class);
            // The address is passed to the web view screen under the FORGOT_PASSWORD_LINK extra
            // key.
            intent.putExtra("FORGOT_PASSWORD_LINK", "https://accounts.example/panel/forgot.php");
            startActivity(intent);
        }
    }

}
