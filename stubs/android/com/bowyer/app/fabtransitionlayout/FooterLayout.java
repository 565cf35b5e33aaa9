// Part of a small replacement for FabTransitionLayout, written for this project.
package com.bowyer.app.fabtransitionlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A bottom bar that takes the place of the floating action button; see FabTransitionLayout.
 */
public class FooterLayout extends FabTransitionLayout {

    public FooterLayout(Context context) {
        this(context, null);
    }

    public FooterLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FooterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
