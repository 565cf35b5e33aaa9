/*
 * A CoordinatorLayout behavior that hides a floating action button while content scrolls one way
 * and shows it again on the reverse scroll. It accepts every nested scroll, then on each scroll
 * step checks the vertical distance the scrolling view consumed. A positive value with the button
 * visible hides it. A negative value with the button not visible shows it.
 */
package tech.belnetro.abrino.sync.general.utils;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class FABScrollBehavior extends FloatingActionButton.Behavior {

    /**
     * The Context and AttributeSet constructor is the form CoordinatorLayout needs to create a
     * behavior named in a layout attribute.
     */
    public FABScrollBehavior(Context context, AttributeSet attrs) {
        super();
    }

    public FABScrollBehavior() {
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, final FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        Log.i("SCROLLLLLLL", "true");
        return true;
    }


    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, final FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // Only consumed distance counts, so over-scroll at the ends of the content (reported in
        // dyUnconsumed) never toggles the button.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    super.onShown(fab);
                    // Setting INVISIBLE leaves the visibility as not VISIBLE, which is the state
                    // the else branch checks before calling show on a reverse scroll.
                    fab.setVisibility(View.INVISIBLE);

                }
            });
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            child.show();
        }
    }
}
