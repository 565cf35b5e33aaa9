/*
 * Builds the login layout, stores its widgets in fields for subclasses, and sizes the logo and
 * white card from the screen width. The left password icon is dimmed at start. Tapping the icon
 * toggles masking, and passwordVisible keeps the icon and the text mode in step.
 * changePasswordVisibility lets a checkbox toggle the same field without touching that flag. The
 * name and password are restored from the saved-state Bundle when present. forgotPassword opens a
 * web view, but nothing in this class registers it as a listener.
 */
package tech.belnetro.scs_sdk.account.activities.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tech.belnetro.scs_sdk.AppResources;
import tech.belnetro.scs_sdk.account.activities.WebViewActivity;

public class RefreshAccountActivityView extends AppCompatActivity {

    /**
     * Static and shared by every instance; onCreate refills it from the display before widthPixels
     * is used.
     */
    private static final DisplayMetrics displayMetrics = new DisplayMetrics();
    protected EditText accountNameField;
    protected EditText passwordField;
    protected ImageView logoImage;
    private LinearLayout whiteBackground;
    protected LinearLayout mainLayout;
    protected TextView submitButton;
    protected ImageView captchaImage;
    protected EditText captchaField;
    private boolean passwordVisible=false;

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

        whiteBackground = (LinearLayout) findViewById(AppResources.Id.linWhiteBackground);

        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        RelativeLayout.LayoutParams relParam = (RelativeLayout.LayoutParams) logoImage.getLayoutParams();
        // The logo becomes a square of (int)(widthPixels*0.8/3) pixels; at a 720 px width that is
        // 192 px.
        relParam.width = (int) (displayMetrics.widthPixels * 0.8 / 3);
        relParam.height = (int) (displayMetrics.widthPixels * 0.8 / 3);
        logoImage.setLayoutParams(relParam);
        logoImage.invalidate();

        FrameLayout.LayoutParams flParam = (FrameLayout.LayoutParams) whiteBackground.getLayoutParams();
        // The top margin is half the logo side: 96 px at a 720 px width.
        flParam.setMargins(0, (int) (displayMetrics.widthPixels * 0.8 / 6), 0, 0);
        whiteBackground.setLayoutParams(flParam);
        whiteBackground.invalidate();

        // Dims the left icon from the start. Like the listener below, it reads slot 0 without a
        // check, so the layout must supply a left drawable.
        passwordField.getCompoundDrawables()[0].setAlpha(60);
        // Tapping the left drawable toggles whether the password is shown
        passwordField.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Slot 0 of the getCompoundDrawables array is the left drawable.
                final int DRAWABLE_LEFT = 0;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Only a lift within the icon's width, measured from the field's left edge,
                    // toggles visibility.
                    if (event.getX() <= passwordField.getCompoundDrawables()[DRAWABLE_LEFT].getBounds().width()) {
                        // The text is saved and then written back after the change, trimmed of
                        // surrounding spaces.
                        String key = passwordField.getText().toString().trim();
                        int drawableResId;
                        if (!passwordVisible) {
                            drawableResId = AppResources.Drawable.ic_visibility_off_black_18dp;
                            passwordField.setCompoundDrawablesWithIntrinsicBounds(drawableResId,0,0,0);
                            passwordField.setTransformationMethod(null);
                            passwordVisible=true;

                        } else {
                            drawableResId = AppResources.Drawable.ic_visibility_black_18dp;
                            passwordField.setCompoundDrawablesWithIntrinsicBounds(drawableResId,0,0,0);
                            passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            passwordVisible=false;
                        }
                        passwordField.setText(key);
                        // The swapped drawable comes back opaque, so the dim alpha is set again.
                        passwordField.getCompoundDrawables()[0].setAlpha(60);
                        // Consuming the event keeps the field from handling the icon tap itself.
                        // Other touches return false and are handled normally.
                        return true;
                    }
                }
                return false;
            }
        });

        // Restores the name and password only when the activity is recreated; Bundle.getString
        // gives null for a missing key.
        if (savedInstanceState != null) {
            String storedUsername = savedInstanceState.getString("BundleName");
            String storedPassword = savedInstanceState.getString("BundlePass");
            accountNameField.setText(storedUsername);
            passwordField.setText(storedPassword);
        }
    }

    public void changePasswordVisibility(View v) {
        // Looks the field up again if onCreate has not set it yet.
        if(passwordField==null)
        {
            passwordField = (EditText) findViewById(AppResources.Id.accountPassword);
        }

        String key=passwordField.getText().toString().trim();
        // The caller must be a CheckBox: checked shows plain text and unchecked masks it. This
        // path leaves passwordVisible and the icon unchanged.
        if (((CheckBox) v).isChecked()) {
            passwordField.setTransformationMethod(null);
        } else {
            passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Writing the trimmed text back after the change drops leading and trailing spaces.
        passwordField.setText(key);
    }

    public void forgotPassword(View view){
        // Acts only when the clicked view has the forgot-password id.
        if (view.getId() == AppResources.Id.forgot_password) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("FORGOT_PASSWORD_LINK", "https://accounts.example/panel/forgot.php");
            startActivity(intent);
        }
    }

}
