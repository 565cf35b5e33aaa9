/*
 * Binds the four status text views of AccountStatusActivity to their layout ids, on top of the
 * base binding. showStatus writes into these fields, and findRequiredViewAsType fails, naming the
 * quoted field, when the layout lacks an id or holds another view type there.
 */
package tech.belnetro.abrino.sync.account;

import android.view.View;

import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.activity.BaseActivity_ViewBinding;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class AccountStatusActivity_ViewBinding<T extends AccountStatusActivity> extends BaseActivity_ViewBinding<T> {
  public AccountStatusActivity_ViewBinding(T target, View source) {
    // The base binding runs first, so the inherited views are bound before these four.
    super(target, source);

    target.txtUserState = Utils.findRequiredViewAsType(source, R.id.txtUserState, "field 'txtUserState'", CustomTextView.class);
    target.txtAccountLevel = Utils.findRequiredViewAsType(source, R.id.txtAccountLevel, "field 'txtAccountLevel'", CustomTextView.class);
    target.txtPlan = Utils.findRequiredViewAsType(source, R.id.txtPlan, "field 'txtPlan'", CustomTextView.class);
    target.txtPlanEnd = Utils.findRequiredViewAsType(source, R.id.txtPlanEnd, "field 'txtPlanEnd'", CustomTextView.class);
  }
}
