/*
 * Sets the bundled iran_sans font on a compat EditText from each of its three constructors,
 * matching the other custom views.
 */
package tech.belnetro.abrino.sync.general.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * An EditText with the app font, so it can sit inside a TextInputLayout.
 */
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context) {
        super(context);
        applyFont();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    /**
     * createFromAsset fails if the asset is missing, and each field gets its own new Typeface.
     */
    private void applyFont() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/iran_sans.ttf"));
    }
}
