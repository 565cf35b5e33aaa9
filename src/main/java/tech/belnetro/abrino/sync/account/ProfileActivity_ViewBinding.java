/*
 * Binds the nine views ProfileActivity uses to their ids in its layout, on top of the base
 * binding: the text rows, the used-space bar, the edit button and the loading spinner. onCreate,
 * loadProfile and showProfile write through these fields, so each one has to be bound before the
 * activity touches it.
 */
package tech.belnetro.abrino.sync.account;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.activity.BaseActivity_ViewBinding;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class ProfileActivity_ViewBinding<T extends ProfileActivity> extends BaseActivity_ViewBinding<T> {
  public ProfileActivity_ViewBinding(T target, View source) {
    super(target, source);

    target.txtFullName = Utils.findRequiredViewAsType(source, R.id.txtFullName, "field 'txtFullName'", CustomTextView.class);
    target.txtPhone = Utils.findRequiredViewAsType(source, R.id.txtPhone, "field 'txtPhone'", CustomTextView.class);
    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.txtEmail, "field 'txtEmail'", CustomTextView.class);
    target.txtPlan = Utils.findRequiredViewAsType(source, R.id.txtPlan, "field 'txtPlan'", CustomTextView.class);
    target.txtPlanDate = Utils.findRequiredViewAsType(source, R.id.txtPlanDate, "field 'txtPlanDate'", CustomTextView.class);
    target.txtSpace = Utils.findRequiredViewAsType(source, R.id.txtSpace, "field 'txtSpace'", CustomTextView.class);
    // Both bars are ProgressBars: usedSpaceBar takes the rounded used percent, while progressBar
    // is only shown and hidden around the fetch.
    target.usedSpaceBar = Utils.findRequiredViewAsType(source, R.id.usedSpaceBar, "field 'usedSpaceBar'", ProgressBar.class);
    target.btnEditProfile = Utils.findRequiredViewAsType(source, R.id.btnEditProfile, "field 'btnEditProfile'", Button.class);
    // The quoted description names the field in the error raised when the layout lacks this id or
    // holds another view type.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }
}
