/*
 * Looks up the four views of a multi-select row by id and assigns them to the target's fields.
 * Each lookup fails if its view is missing or of the wrong type. unbind clears those fields and
 * drops the target.
 */
package tech.belnetro.abrino.sync.fileExplorer.adapter.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class ItemMultiSelectModeViewHolder_ViewBinding<T extends ItemMultiSelectModeViewHolder> implements Unbinder {
  protected T target;

  public ItemMultiSelectModeViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.txtName = Utils.findRequiredViewAsType(source, R.id.txtFileName, "field 'txtName'", CustomTextView.class);
    target.txtFileSize = Utils.findRequiredViewAsType(source, R.id.txtFileSize, "field 'txtFileSize'", CustomTextView.class);
    target.imgChecked = Utils.findRequiredViewAsType(source, R.id.imgCheck, "field 'imgChecked'", ImageView.class);
    target.relRoot = Utils.findRequiredViewAsType(source, R.id.relRoot, "field 'relRoot'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call to unbind throws, because the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtName = null;
    target.txtFileSize = null;
    target.imgChecked = null;
    target.relRoot = null;
  }
}
