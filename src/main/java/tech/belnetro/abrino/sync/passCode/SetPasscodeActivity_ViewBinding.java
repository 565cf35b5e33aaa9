/*
 * Fills SetPasscodeActivity's four bound fields (back and done icons, passcode field and prompt
 * text) from source by id after the base binding has run. Each lookup is required, so a layout
 * lacking one of these ids, or holding a different view type under it, fails at binding time.
 */
package tech.belnetro.abrino.sync.passCode;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.activity.BaseActivity_ViewBinding;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class SetPasscodeActivity_ViewBinding<T extends SetPasscodeActivity> extends BaseActivity_ViewBinding<T> {
  public SetPasscodeActivity_ViewBinding(T target, View source) {
    super(target, source);

    target.imgBack = Utils.findRequiredViewAsType(source, R.id.imgBack, "field 'imgBack'", ImageView.class);
    target.imgDone = Utils.findRequiredViewAsType(source, R.id.imgDone, "field 'imgDone'", ImageView.class);
    target.edtPasscode = Utils.findRequiredViewAsType(source, R.id.edtPasscode, "field 'edtPasscode'", EditText.class);
    target.txtEnetrPassCode = Utils.findRequiredViewAsType(source, R.id.txtEnterPass, "field 'txtEnetrPassCode'", CustomTextView.class);
  }
}
