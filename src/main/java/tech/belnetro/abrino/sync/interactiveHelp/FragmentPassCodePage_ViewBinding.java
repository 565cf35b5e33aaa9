/*
 * Attaches the passcode page's five view fields to views found by id in the given layout, and
 * detaches them again. Each lookup fails with the named field if its view is missing or has the
 * wrong type. After unbind, all fields and the target are null.
 */
package tech.belnetro.abrino.sync.interactiveHelp;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class FragmentPassCodePage_ViewBinding<T extends FragmentPassCodePage> implements Unbinder {
    protected T target;

    public FragmentPassCodePage_ViewBinding(T target, View source) {
        this.target = target;

        target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtHelpTitle, "field 'txtTitle'", CustomTextView.class);
        target.txtDescription = Utils.findRequiredViewAsType(source, R.id.txtHelpDescription, "field 'txtDescription'", CustomTextView.class);
        target.txtAction = Utils.findRequiredViewAsType(source, R.id.txtAction, "field 'txtAction'", CustomTextView.class);
        target.imgHelp = Utils.findRequiredViewAsType(source, R.id.imgHelp, "field 'imgHelp'", ImageView.class);
        target.linWhiteBackground = Utils.findRequiredViewAsType(source, R.id.linWhiteBackground, "field 'linWhiteBackground'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A null target means unbind has already run, so a repeat call throws
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.txtTitle = null;
        target.txtDescription = null;
        target.txtAction = null;
        target.imgHelp = null;
        target.linWhiteBackground = null;

        this.target = null;
    }
}
