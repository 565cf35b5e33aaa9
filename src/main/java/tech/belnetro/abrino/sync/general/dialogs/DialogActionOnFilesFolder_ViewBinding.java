/*
 * Fills and clears the sheet's two view fields. The constructor looks each view up by id under the
 * given root and casts it, throwing if a view is missing or of another type. unbind nulls both
 * fields and the target, so it may run only once.
 */
package tech.belnetro.abrino.sync.general.dialogs;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class DialogActionOnFilesFolder_ViewBinding<T extends DialogActionOnFilesFolder> implements Unbinder {
  protected T target;

  public DialogActionOnFilesFolder_ViewBinding(T target, View source) {
    this.target = target;

    target.rclActions = Utils.findRequiredViewAsType(source, R.id.rclActions, "field 'rclActions'", RecyclerView.class);
    target.txtTilte = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTilte'", CustomTextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rclActions = null;
    target.txtTilte = null;

    this.target = null;
  }
}
