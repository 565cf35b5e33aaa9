/*
 * Assigns the fragment's five views from the inflated page layout by id, and can clear them again.
 * Each lookup checks both that the id exists and that the view has the expected class, so a
 * missing or retyped view throws during binding.
 */
package tech.belnetro.abrino.sync.introduction;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class FragmentFirstIntroductionPage_ViewBinding<T extends FragmentFirstIntroductionPage> implements Unbinder {
    /**
     * Held until unbind clears it; null means the bindings have been released.
     */
    protected T target;

    public FragmentFirstIntroductionPage_ViewBinding(T target, View source) {
        this.target = target;
        target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtHelpTitle, "field 'txtTitle'", CustomTextView.class);
        target.txtDescription = Utils.findRequiredViewAsType(source, R.id.txtHelpDescription, "field 'txtDescription'", CustomTextView.class);
        target.txtAction = Utils.findRequiredViewAsType(source, R.id.txtAction, "field 'txtAction'", CustomTextView.class);
        target.imgHelp = Utils.findRequiredViewAsType(source, R.id.imgHelp, "field 'imgHelp'", ImageView.class);
        target.linWhiteBackground = Utils.findRequiredViewAsType(source, R.id.linWhiteBackground, "field 'linWhiteBackground'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        // Every bound field is nulled and then the target itself, so a second call throws
        // IllegalStateException instead of clearing twice.
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.txtTitle = null;
        target.txtDescription = null;
        target.txtAction = null;
        target.imgHelp = null;
        target.linWhiteBackground = null;

        this.target = null;
    }
}
