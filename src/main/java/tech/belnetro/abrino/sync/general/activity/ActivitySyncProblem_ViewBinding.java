/*
 * Extends the shared toolbar binding for ActivitySyncProblem. super first binds the optional
 * toolbar views, then the error text and the settings row are bound as required views. Unbinding
 * is inherited, and it clears only the base fields.
 */
package tech.belnetro.abrino.sync.general.activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class ActivitySyncProblem_ViewBinding<T extends ActivitySyncProblem> extends BaseActivity_ViewBinding<T> {
  public ActivitySyncProblem_ViewBinding(T target, View source) {
    super(target, source);

    target.txtErrorMessage = Utils.findRequiredViewAsType(source, R.id.txtErrorMessage, "field 'txtErrorMessage'", CustomTextView.class);
    target.relShowWifiSetting = Utils.findRequiredViewAsType(source, R.id.relShowWifiSetting, "field 'relShowWifiSetting'", RelativeLayout.class);
  }
}
