// Part of a small replacement for TwoWayView (org.lucasr.twowayview), written for this project.
package org.lucasr.twowayview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.lucasr.twowayview.TwoWayLayoutManager;

/**
 * A grid of square cells: the lanes (columns of a vertical grid, rows of a horizontal one) share
 * the view's breadth, and the grid scrolls along the orientation. Each item covers rowSpan by
 * colSpan cells, as its adapter sets them in the item's LayoutParams while binding it, and items
 * are placed in order, each at the first free spot.
 */
public class SpannableGridLayoutManager extends TwoWayLayoutManager {

    private final int laneCount;
    /**
     * Cell of each placed item, by position: lanes from left to right, lines from top to bottom.
     */
    private final List<Rect> cells = new ArrayList<>();
    /**
     * Which lanes of each line are taken.
     */
    private final List<boolean[]> taken = new ArrayList<>();
    /**
     * Every line before it is full, so no later item starts above it.
     */
    private int firstFreeLine;
    /**
     * The line after the lowest placed item.
     */
    private int endLine;
    /**
     * Pixels scrolled along the orientation.
     */
    private int offset;

    public SpannableGridLayoutManager(Orientation orientation, int laneCount) {
        super(orientation);
        this.laneCount = laneCount;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context context, AttributeSet attrs) {
        return new LayoutParams(context, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams source) {
        return source instanceof ViewGroup.MarginLayoutParams
                ? new LayoutParams((ViewGroup.MarginLayoutParams) source) : new LayoutParams(source);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams params) {
        return params instanceof LayoutParams;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // items were added, removed or replaced: place them all again
        if (state.didStructureChange()) {
            cells.clear();
            taken.clear();
            firstFreeLine = 0;
            endLine = 0;
        }
        scrollBy(0, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler, state);
    }

    /**
     * Moves by up to delta pixels, stopping at either end, and lays out the items in view.
     * Returns the distance moved.
     */
    private int scrollBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        boolean vertical = getOrientation() == Orientation.VERTICAL;
        int breadth = vertical ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        int length = vertical ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
        int cell = breadth / laneCount;
        int start = offset;
        if (cell > 0) {
            // later items start at firstFreeLine or below, so they are out of view
            while (cells.size() < state.getItemCount() && firstFreeLine * cell < offset + delta + length) {
                place(recycler.getViewForPosition(cells.size()), recycler, vertical);
            }
            offset = Math.max(0, Math.min(offset + delta, endLine * cell - length));
            for (int position = 0; position < Math.min(cells.size(), state.getItemCount()); position++) {
                Rect c = cells.get(position);
                int top = c.top * cell - offset;
                int bottom = c.bottom * cell - offset;
                if (bottom > 0 && top < length) {
                    View view = recycler.getViewForPosition(position);
                    addView(view);
                    if (vertical) {
                        layoutCell(view, getPaddingLeft() + c.left * cell, getPaddingTop() + top,
                                getPaddingLeft() + c.right * cell, getPaddingTop() + bottom);
                    } else {
                        layoutCell(view, getPaddingLeft() + top, getPaddingTop() + c.left * cell,
                                getPaddingLeft() + bottom, getPaddingTop() + c.right * cell);
                    }
                }
            }
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
        return offset - start;
    }

    /**
     * Places the next item at the first free spot. Its view is only read for the spans, and goes
     * back to the recycler.
     */
    private void place(View view, RecyclerView.Recycler recycler, boolean vertical) {
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        recycler.recycleView(view);
        int laneSpan = Math.min(Math.max(1, vertical ? params.colSpan : params.rowSpan), laneCount);
        int lineSpan = Math.max(1, vertical ? params.rowSpan : params.colSpan);
        for (int line = firstFreeLine; ; line++) {
            for (int lane = 0; lane + laneSpan <= laneCount; lane++) {
                if (isFree(lane, line, laneSpan, lineSpan)) {
                    for (int l = line; l < line + lineSpan; l++) {
                        for (int k = lane; k < lane + laneSpan; k++) {
                            lanes(l)[k] = true;
                        }
                    }
                    cells.add(new Rect(lane, line, lane + laneSpan, line + lineSpan));
                    endLine = Math.max(endLine, line + lineSpan);
                    while (isFull(firstFreeLine)) {
                        firstFreeLine++;
                    }
                    return;
                }
            }
        }
    }

    private boolean isFree(int lane, int line, int laneSpan, int lineSpan) {
        for (int l = line; l < line + lineSpan; l++) {
            for (int k = lane; k < lane + laneSpan; k++) {
                if (lanes(l)[k]) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isFull(int line) {
        for (boolean isTaken : lanes(line)) {
            if (!isTaken) {
                return false;
            }
        }
        return true;
    }

    /**
     * The taken lanes of a line, adding empty lines up to it.
     */
    private boolean[] lanes(int line) {
        while (taken.size() <= line) {
            taken.add(new boolean[laneCount]);
        }
        return taken.get(line);
    }

    /**
     * Measures the item to fill its cells, less the decoration and margins, and lays it out there.
     */
    private void layoutCell(View view, int left, int top, int right, int bottom) {
        Rect insets = new Rect();
        calculateItemDecorationsForChild(view, insets);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        view.measure(exactly(right - left - insets.left - insets.right - params.leftMargin - params.rightMargin),
                exactly(bottom - top - insets.top - insets.bottom - params.topMargin - params.bottomMargin));
        layoutDecoratedWithMargins(view, left, top, right, bottom);
    }

    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(Math.max(0, size), View.MeasureSpec.EXACTLY);
    }

    /**
     * An item's spans, in cells: rowSpan down and colSpan across.
     */
    public static class LayoutParams extends RecyclerView.LayoutParams {

        public int rowSpan = 1;
        public int colSpan = 1;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
