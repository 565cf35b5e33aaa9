/*
 * Binds the sheet's RecyclerView field by id for ButterKnife and clears it again on unbind. A
 * second unbind throws IllegalStateException because the first one nulls the stored target.
 */
package tech.belnetro.abrino.sync.fileDetails;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;

public class ActionOnItemBottomSheetDialog_ViewBinding<T extends ActionOnItemBottomSheetDialog> implements Unbinder {
  protected T target;

  public ActionOnItemBottomSheetDialog_ViewBinding(T target, View source) {
    this.target = target;

    // ButterKnife throws here if the view is missing or is not a RecyclerView.
    target.rclActions = Utils.findRequiredViewAsType(source, R.id.action_recycler_view, "field 'rclActions'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rclActions = null;

    this.target = null;
  }
}
