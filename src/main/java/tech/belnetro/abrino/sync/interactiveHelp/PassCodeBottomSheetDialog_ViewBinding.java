/*
 * Binds the bottom sheet's close icon, passcode input and prompt text to views found by id in its
 * layout. Each lookup fails with the field's name when a view is absent or has another type.
 * unbind sets all three fields and the target to null.
 */
package tech.belnetro.abrino.sync.interactiveHelp;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class PassCodeBottomSheetDialog_ViewBinding<T extends PassCodeBottomSheetDialog> implements Unbinder {
    protected T target;

    public PassCodeBottomSheetDialog_ViewBinding(T target, View source) {
        this.target = target;

        target.imgClose = Utils.findRequiredViewAsType(source, R.id.imgClose, "field 'imgClose'", ImageView.class);
        target.edtPasscode = Utils.findRequiredViewAsType(source, R.id.edtPasscode, "field 'edtPasscode'", EditText.class);
        target.txtEnetrPassCode = Utils.findRequiredViewAsType(source, R.id.txtEnterPass, "field 'txtEnetrPassCode'", CustomTextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // The target is null only after unbind has run, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.imgClose = null;
        target.edtPasscode = null;
        target.txtEnetrPassCode = null;

        this.target = null;
    }
}
