/*
 * Inflates a bar with back, select-all, deselect-all and refresh buttons plus a more button, and
 * routes taps to one ContextualActionListener. The more button stays as the layout sets it until
 * setPopupView supplies content; that popup is kept in popupWindow and reused on each tap. close
 * dismisses the popup and then leaves the mode through onBack, hiding the bar itself only when no
 * listener is set.
 */
package tech.belnetro.abrino.sync.general.customView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import tech.belnetro.abrino.sync.R;

/**
 * Stands in for the toolbar while items are selected. The screen shows and hides it and keeps its
 * title; the buttons are reported to the ContextualActionListener.
 */
public class CustomContextualActionBar extends LinearLayout implements View.OnClickListener {

    public interface ContextualActionListener {
        void onSelectAll();

        void onDeselectAll();

        void onBack();

        void onRefresh();
    }

    private CustomTextView txtTitle;
    private View btnMore;
    private ContextualActionListener listener;
    private PopupWindow popupWindow;

    public CustomContextualActionBar(Context context) {
        super(context);
        init();
    }

    public CustomContextualActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomContextualActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_contextual_action_bar, this, true);
        txtTitle = (CustomTextView) findViewById(R.id.txtBarTitle);
        btnMore = findViewById(R.id.btnBarMore);
        findViewById(R.id.btnBarBack).setOnClickListener(this);
        findViewById(R.id.btnBarSelectAll).setOnClickListener(this);
        findViewById(R.id.btnBarDeselectAll).setOnClickListener(this);
        findViewById(R.id.btnBarRefresh).setOnClickListener(this);
        btnMore.setOnClickListener(this);
    }

    public void setOnItemClick(ContextualActionListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        txtTitle.setText(title);
    }

    /**
     * Shows the more button, which opens this view in a popup under it.
     */
    public void setPopupView(View popupView) {
        // Dismissing the old popup first keeps a replaced popup from staying on screen.
        if (popupWindow != null)
            popupWindow.dismiss();
        // The last argument makes the popup focusable, so it receives key events such as back
        // while it is shown.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        btnMore.setVisibility(VISIBLE);
    }

    /**
     * Leaves contextual mode as the back button does, after closing the popup.
     */
    public void close() {
        if (popupWindow != null)
            popupWindow.dismiss();
        // With a listener set, hiding the bar is up to onBack; without one the bar hides itself,
        // so close still ends the mode.
        if (listener != null)
            listener.onBack();
        else
            setVisibility(GONE);
    }

    @Override
    public void onClick(View view) {
        if (view == btnMore) {
            // popupWindow is created only in setPopupView, the same call that makes this button
            // visible.
            popupWindow.showAsDropDown(btnMore);
        } else if (listener != null) {
            // A view with none of the four ids falls through, and no method is called.
            if (view.getId() == R.id.btnBarBack)
                listener.onBack();
            else if (view.getId() == R.id.btnBarSelectAll)
                listener.onSelectAll();
            else if (view.getId() == R.id.btnBarDeselectAll)
                listener.onDeselectAll();
            else if (view.getId() == R.id.btnBarRefresh)
                listener.onRefresh();
        }
    }
}
