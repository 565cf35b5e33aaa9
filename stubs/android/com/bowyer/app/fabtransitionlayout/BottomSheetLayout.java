// Part of a small replacement for FabTransitionLayout, written for this project.
package com.bowyer.app.fabtransitionlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A bottom sheet that takes the place of the floating action button; see FabTransitionLayout.
 */
public class BottomSheetLayout extends FabTransitionLayout {

    public BottomSheetLayout(Context context) {
        this(context, null);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
