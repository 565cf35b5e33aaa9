/*
 * Every intercepted event first records the child under the finger and its adapter position, then
 * goes to a GestureDetector. On a single tap up the detector returns true, and onItemClick gets
 * the child looked up again for that event. On a long press the detector's callback passes the
 * last recorded view and position to onItemLongClick. onInterceptTouchEvent always returns false,
 * so the RecyclerView still receives every event and scrolling keeps working.
 */
package tech.belnetro.abrino.sync.general.touch;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touches on RecyclerView items into click and long-click callbacks.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    GestureDetector gestureDetector;
    private TouchActionListener listener;
    private int currentPosition;
    /**
     * The last view under a touch, or null when the touch landed outside every item.
     */
    private View currentView;

    public RecyclerTouchListener(Context context, final TouchActionListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here makes gestureDetector.onTouchEvent report the tap up, which
                // triggers the click below.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // A long press fires only over an item; this path does not check that the listener
                // is non-null, unlike the click path.
                if (currentView != null) {
                    listener.onItemLongClick(currentView, currentPosition);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        currentView = recyclerView.findChildViewUnder(event.getX(), event.getY());
        currentPosition = recyclerView.getChildAdapterPosition(currentView);
        View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
        if (child != null && listener != null && gestureDetector.onTouchEvent(event)) {
            listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
        }
        // false means events are never taken from the RecyclerView, so the two empty callbacks
        // below are never needed.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    public interface TouchActionListener{
        void onItemClick(View v, int position);
        void onItemLongClick(View v, int position);
    }
}
