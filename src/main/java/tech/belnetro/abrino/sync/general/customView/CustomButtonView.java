/*
 * Sets the bundled iran_sans font on a compat button from each of its three constructors, so
 * buttons inflated from XML and buttons made in code look the same.
 */
package tech.belnetro.abrino.sync.general.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A button with the app font, the same asset as CustomTextView.
 */
public class CustomButtonView extends AppCompatButton {

    public CustomButtonView(Context context) {
        super(context);
        applyFont();
    }

    public CustomButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public CustomButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    /**
     * createFromAsset fails if the font asset is missing, and each call builds a new Typeface for
     * each button.
     */
    private void applyFont() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/iran_sans.ttf"));
    }
}
