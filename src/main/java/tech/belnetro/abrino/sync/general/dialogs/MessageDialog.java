/*
 * Builds a dialog with no title from dialog_message and fills in the message. It keeps references
 * to the two buttons and their container, so callers can relabel or hide them after construction.
 * Both buttons send taps to onClick, which tells the listener which one was pressed and then
 * always dismisses the dialog.
 */
package tech.belnetro.abrino.sync.general.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.customView.CustomButtonView;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

/**
 * A message with accept and cancel buttons (yes and no unless other labels are given). A button
 * tap is reported to the ButtonClickListener, then the dialog closes.
 */
public class MessageDialog extends Dialog implements View.OnClickListener {

    /**
     * Button mode with the accept button alone, labelled OK.
     */
    public static final int MODE_ACCEPT_ONLY = 4;

    public interface ButtonClickListener {
        void AcceptButtonClicked();

        void CancleButtonClicked();
    }

    private CustomButtonView btnAccept;
    private CustomButtonView btnCancel;
    private View linButtons;
    private ButtonClickListener buttonClickListener;

    public MessageDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        // The window spans the screen width, and its height follows the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((CustomTextView) findViewById(R.id.txtMessage)).setText(message);
        btnAccept = (CustomButtonView) findViewById(R.id.btnAccept);
        btnCancel = (CustomButtonView) findViewById(R.id.btnCancel);
        linButtons = findViewById(R.id.linButtons);
        btnAccept.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    /**
     * The labels are applied after the other constructor has bound the buttons, so they replace
     * the layout's defaults.
     */
    public MessageDialog(Context context, String message, @StringRes int acceptText, @StringRes int cancelText) {
        this(context, message);
        btnAccept.setText(acceptText);
        btnCancel.setText(cancelText);
    }

    public void setButtonClickListener(ButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    /**
     * Any mode other than MODE_ACCEPT_ONLY leaves both buttons as they are.
     */
    public void setButtonMode(int mode) {
        if (mode == MODE_ACCEPT_ONLY) {
            btnCancel.setVisibility(View.GONE);
            // This runs after any labels from the four-argument constructor, so it overrides a
            // custom accept label.
            btnAccept.setText(R.string.khoob);
        }
    }

    /**
     * GONE leaves the message alone, closed with back or a touch outside.
     */
    public void setButtonVisibility(int visibility) {
        linButtons.setVisibility(visibility);
    }

    @Override
    public void onClick(View view) {
        if (buttonClickListener != null) {
            // Any view that is not btnAccept counts as cancel; only the two buttons use this
            // listener.
            if (view == btnAccept)
                buttonClickListener.AcceptButtonClicked();
            else
                buttonClickListener.CancleButtonClicked();
        }
        // Dismissal happens whether or not a listener is set, and only after the callback returns,
        // so the callback runs while the dialog is still showing.
        dismiss();
    }
}
