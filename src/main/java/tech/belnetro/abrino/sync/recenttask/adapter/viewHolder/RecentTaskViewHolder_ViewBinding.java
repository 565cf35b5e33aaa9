/*
 * Assigns each view field of a RecentTaskViewHolder from the inflated row by its id, and clears
 * those fields again on unbind.
 */
package tech.belnetro.abrino.sync.recenttask.adapter.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;

public class RecentTaskViewHolder_ViewBinding<T extends RecentTaskViewHolder> implements Unbinder {
  protected T target;

  public RecentTaskViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type, and the
    // description string names the field in that error.
    target.txtFileName = Utils.findRequiredViewAsType(source, R.id.txtFileName, "field 'txtFileName'", TextView.class);
    target.txtFilePath = Utils.findRequiredViewAsType(source, R.id.txtFilePath, "field 'txtFilePath'", TextView.class);
    target.imgType = Utils.findRequiredViewAsType(source, R.id.imgType, "field 'imgType'", ImageView.class);
    target.imgResult = Utils.findRequiredViewAsType(source, R.id.imgResult, "field 'imgResult'", ImageView.class);
    target.imgError = Utils.findRequiredViewAsType(source, R.id.imgError, "field 'imgError'", ImageView.class);
    target.linRoot = Utils.findRequiredViewAsType(source, R.id.linRoot, "field 'linRoot'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtFileName = null;
    target.txtFilePath = null;
    target.imgType = null;
    target.imgResult = null;
    target.imgError = null;
    target.linRoot = null;

    this.target = null;
  }
}
