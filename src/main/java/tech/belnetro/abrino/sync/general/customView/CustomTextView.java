package tech.belnetro.abrino.sync.general.customView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The SDK's text view with the app font, under the name the app's layouts use.
 */
public class CustomTextView extends tech.belnetro.scs_sdk.account.views.CustomTextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
