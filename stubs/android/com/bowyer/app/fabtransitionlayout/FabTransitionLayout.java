// Part of a small replacement for FabTransitionLayout, written for this project: what FooterLayout
// and BottomSheetLayout share, without the animations.
package com.bowyer.app.fabtransitionlayout;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layout that takes the place of a floating action button: expanding it hides the button and
 * shows the layout, contracting it does the opposite. The layout starts hidden but keeps its size.
 */
abstract class FabTransitionLayout extends FrameLayout {

    private FloatingActionButton fab;
    private boolean expanded;

    FabTransitionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(INVISIBLE);
    }

    public void setFab(FloatingActionButton fab) {
        this.fab = fab;
    }

    public void expandFab() {
        expanded = true;
        fab.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    public void contractFab() {
        expanded = false;
        setVisibility(INVISIBLE);
        fab.setVisibility(VISIBLE);
    }

    public boolean isFabExpanded() {
        return expanded;
    }

    /**
     * Brings the button back, contracting the layout first when it is expanded.
     */
    public void slideInFab() {
        if (expanded) {
            contractFab();
        }
        fab.setVisibility(VISIBLE);
    }
}
