/*
 * Connects the result dialog's list, action title, retry button and cancel button to its fields.
 * Each view is found by id under the given root and cast, throwing if it is absent or of another
 * type. unbind clears all four fields and then the target, so a second call throws
 * IllegalStateException.
 */
package tech.belnetro.abrino.sync.general.dialogs;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.customView.CustomButtonView;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class DialogUploadDownloadDeleteResult_ViewBinding<T extends DialogUploadDownloadDeleteResult> implements Unbinder {
  protected T target;

  public DialogUploadDownloadDeleteResult_ViewBinding(T target, View source) {
    this.target = target;

    target.rclItems = Utils.findRequiredViewAsType(source, R.id.rclItems, "field 'rclItems'", RecyclerView.class);
    target.txtActionName = Utils.findRequiredViewAsType(source, R.id.txtActionName, "field 'txtActionName'", CustomTextView.class);
    // The field name and the view id differ here: btnRetry is bound from btnTryAgain.
    target.btnRetry = Utils.findRequiredViewAsType(source, R.id.btnTryAgain, "field 'btnRetry'", CustomButtonView.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btnCancel, "field 'btnCancel'", CustomButtonView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rclItems = null;
    target.txtActionName = null;
    target.btnRetry = null;
    target.btnCancel = null;

    this.target = null;
  }
}
