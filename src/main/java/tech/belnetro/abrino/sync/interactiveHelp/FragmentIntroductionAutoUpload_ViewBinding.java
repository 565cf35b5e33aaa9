/*
 * Connects the auto-upload page's six annotated view fields to views in the inflated layout, and
 * clears them again. The constructor looks up each id in the source view and casts the result to
 * the field's type. If a view is absent or has another type, it fails with the quoted field name.
 * unbind sets every field and the held target to null, so the views can be released.
 */
package tech.belnetro.abrino.sync.interactiveHelp;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class FragmentIntroductionAutoUpload_ViewBinding<T extends FragmentIntroductionAutoUpload> implements Unbinder {
    protected T target;

    public FragmentIntroductionAutoUpload_ViewBinding(T target, View source) {
        this.target = target;

        target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtHelpTitle, "field 'txtTitle'", CustomTextView.class);
        target.txtDescription = Utils.findRequiredViewAsType(source, R.id.txtHelpDescription, "field 'txtDescription'", CustomTextView.class);
        target.txtAction = Utils.findRequiredViewAsType(source, R.id.txtAction, "field 'txtAction'", CustomTextView.class);
        target.imgHelp = Utils.findRequiredViewAsType(source, R.id.imgHelp, "field 'imgHelp'", ImageView.class);
        target.linWhiteBackground = Utils.findRequiredViewAsType(source, R.id.linWhiteBackground, "field 'linWhiteBackground'", LinearLayout.class);
        target.switchCompat = Utils.findRequiredViewAsType(source, R.id.switchOnOff, "field 'switchCompat'", SwitchCompat.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // The target is set to null at the end of unbind, so a second call is rejected here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.txtTitle = null;
        target.txtDescription = null;
        target.txtAction = null;
        target.imgHelp = null;
        target.linWhiteBackground = null;
        target.switchCompat = null;

        this.target = null;
    }
}
