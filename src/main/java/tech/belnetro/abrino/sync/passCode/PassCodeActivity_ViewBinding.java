/*
 * Binds PassCodeActivity's switch and change-passcode text by id after the base binding runs. Each
 * lookup is required, so both ids must exist in the source layout with the expected view types.
 */
package tech.belnetro.abrino.sync.passCode;

import android.support.v7.widget.SwitchCompat;
import android.view.View;

import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.activity.BaseActivity_ViewBinding;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class PassCodeActivity_ViewBinding<T extends PassCodeActivity> extends BaseActivity_ViewBinding<T> {
  public PassCodeActivity_ViewBinding(T target, View source) {
    super(target, source);

    target.switchCompat = Utils.findRequiredViewAsType(source, R.id.switchOnOff, "field 'switchCompat'", SwitchCompat.class);
    target.txtChangepass = Utils.findRequiredViewAsType(source, R.id.txtChangePass, "field 'txtChangepass'", CustomTextView.class);
  }
}
