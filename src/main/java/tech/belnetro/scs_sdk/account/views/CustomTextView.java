/*
 * A text view that sets its typeface from a font file under the assets fonts folder. It takes the
 * file name from the first attribute of the TextViewWithCustomFont styleable when present, and
 * otherwise uses the default in fontName.
 */
package tech.belnetro.scs_sdk.account.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import tech.belnetro.scs_sdk.R;

public class CustomTextView extends AppCompatTextView {

    String fontName = "iran_sans.ttf";


    public CustomTextView(Context context) {
        super(context);
        applyFont();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.TextViewWithCustomFont);
        // Index 0 is the first attribute of that styleable; without it the default file name
        // stays.
        if (arr.hasValue(0)) {
            fontName = arr.getString(0);
        }
        applyFont();

    }


    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.TextViewWithCustomFont);
        if (arr.hasValue(0)) {
            fontName = arr.getString(0);

        }
        applyFont();

    }

    private void applyFont() {
        // For example, the default name loads assets/fonts/iran_sans.ttf.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }


}
