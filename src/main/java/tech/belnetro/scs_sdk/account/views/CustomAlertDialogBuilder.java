/*
 * Builds an AlertDialog whose button handlers don't close it automatically. The setters only
 * record texts, listeners and the outside-touch flag in fields. show() then builds the dialog from
 * the parent builder, gives each button that has text a no-op handler, shows it, and only then
 * replaces each button's view click listener with one that calls the stored listener. Because
 * create() always throws, show() is the one way to get a dialog.
 */
package tech.belnetro.scs_sdk.account.views;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

public class CustomAlertDialogBuilder extends AlertDialog.Builder {
    private DialogInterface.OnClickListener positiveListener = null;
    private DialogInterface.OnClickListener negativeListener = null;
    private DialogInterface.OnClickListener neutralListener = null;
    private CharSequence positiveText = null;
    private CharSequence negativeText = null;
    private CharSequence neutralText = null;
    private DialogInterface.OnDismissListener dismissListener = null;
    /**
     * Boxed so that null means the caller never chose, in which case show() leaves the dialog's
     * own default untouched.
     */
    private Boolean canceledOnTouchOutside = null;


    public CustomAlertDialogBuilder(final Context context) {
        super(context);
    }

    public CustomAlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        negativeListener = listener;
        negativeText = text;
        return this;
    }

    public CustomAlertDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        neutralListener = listener;
        neutralText = text;
        return this;
    }

    public CustomAlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        positiveListener = listener;
        positiveText = text;
        return this;
    }

    public CustomAlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        // Resolves the string resource and delegates to the CharSequence overload, so both forms
        // store into the same fields.
        this.setNegativeButton(getContext().getString(textId), listener);
        return this;
    }

    public CustomAlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        this.setPositiveButton(getContext().getString(textId), listener);
        return this;
    }

    public CustomAlertDialogBuilder setCanceledOnTouchOutside(boolean cancelOnTouchOutside) {
        canceledOnTouchOutside = cancelOnTouchOutside;
        return this;
    }

    /**
     * Always throws; dialogs come only from show(), which shows them and wires the listeners.
     */
    @Override
    public AlertDialog create() {
        throw new UnsupportedOperationException("CustomAlertDialogBuilder.create(): use show() instead..");
    }

    @Override
    public AlertDialog show() {
        // Calls the parent create() directly, because this class's create() always throws.
        final AlertDialog dialog = super.create();
        // buttons get placeholder listeners here; the real ones are attached after show() so the dialog stays open on click
        final DialogInterface.OnClickListener noOp = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        // A button is added only when its text was set; null text leaves that slot empty.
        if (positiveText != null) {
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveText, noOp);
        }
        if (negativeText != null) {
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeText, noOp);
        }
        if (neutralText != null) {
            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, neutralText, noOp);
        }
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        if (canceledOnTouchOutside != null) {
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        }
        // The buttons exist only once the dialog is shown, so the getButton calls below must come
        // after show(); before it the lookups give null.
        dialog.show();
        if (positiveListener != null) {
            // Replacing the button view's own click listener bypasses AlertDialog's internal
            // handler, which is what would dismiss the dialog, so after a click the dialog stays
            // open unless the stored listener dismisses it. The listener still receives the dialog
            // and BUTTON_POSITIVE, as it would in a normal AlertDialog.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positiveListener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
                }
            });
        }
        if (negativeListener != null) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    negativeListener.onClick(dialog, AlertDialog.BUTTON_NEGATIVE);
                }
            });
        }
        if (neutralListener != null) {
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    neutralListener.onClick(dialog, AlertDialog.BUTTON_NEUTRAL);
                }
            });
        }
        return dialog;
    }
}
