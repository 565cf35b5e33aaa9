/*
 * Inflates the bottom bar for a multi-item selection and maps each of its four buttons to one
 * method of a single MultiSelectActionListener. Every constructor runs init, and a tap made before
 * a listener is set does nothing.
 */
package tech.belnetro.abrino.sync.general.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import tech.belnetro.abrino.sync.R;

/**
 * The bottom bar shown while items are selected: copy, delete, download and more actions.
 */
public class CustomMultiSelectToolbarBottom extends LinearLayout implements View.OnClickListener {

    public interface MultiSelectActionListener {
        void onCopy();

        void onDelete();

        void onMoreAction();

        void onDownload();
    }

    private MultiSelectActionListener listener;

    public CustomMultiSelectToolbarBottom(Context context) {
        super(context);
        init();
    }

    public CustomMultiSelectToolbarBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomMultiSelectToolbarBottom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_multi_select_toolbar_bottom, this, true);
        findViewById(R.id.btnMultiCopy).setOnClickListener(this);
        findViewById(R.id.btnMultiDelete).setOnClickListener(this);
        findViewById(R.id.btnMultiDownload).setOnClickListener(this);
        findViewById(R.id.btnMultiMore).setOnClickListener(this);
    }

    /**
     * Replaces any earlier listener; passing null silences the buttons without removing their
     * click wiring.
     */
    public void setOnItemClick(MultiSelectActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener == null)
            return;
        // Each id is checked on its own, so a click from any other view calls nothing, and since
        // resource ids differ, the order of the checks does not matter.
        if (view.getId() == R.id.btnMultiCopy)
            listener.onCopy();
        else if (view.getId() == R.id.btnMultiDelete)
            listener.onDelete();
        else if (view.getId() == R.id.btnMultiDownload)
            listener.onDownload();
        else if (view.getId() == R.id.btnMultiMore)
            listener.onMoreAction();
    }
}
