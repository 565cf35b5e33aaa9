/*
 * Looks up the ten views an ArchiveViewHolder needs and assigns them to its package-visible
 * fields, then clears them on unbind. Each lookup goes through ButterKnife's utility, which fails
 * when an id is absent or has the wrong type, so the row layout must contain every listed id.
 */
package tech.belnetro.abrino.sync.archive.adapters.ViewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class ArchiveViewHolder_ViewBinding<T extends ArchiveViewHolder> implements Unbinder {
  /**
   * Set to null by unbind; that null is how a repeated unbind is detected.
   */
  protected T target;

  public ArchiveViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.imgType = Utils.findRequiredViewAsType(source, R.id.imgType, "field 'imgType'", ImageView.class);
    target.imgMore = Utils.findRequiredViewAsType(source, R.id.imgMore, "field 'imgMore'", ImageView.class);
    target.txtFileName = Utils.findRequiredViewAsType(source, R.id.txtFileName, "field 'txtFileName'", CustomTextView.class);
    target.txtFilePath = Utils.findRequiredViewAsType(source, R.id.txtFilePath, "field 'txtFilePath'", CustomTextView.class);
    target.linRoot = Utils.findRequiredViewAsType(source, R.id.linRoot, "field 'linRoot'", LinearLayout.class);
    target.linTaskStatus = Utils.findRequiredViewAsType(source, R.id.linState, "field 'linTaskStatus'", LinearLayout.class);
    target.txtTaskStatus = Utils.findRequiredViewAsType(source, R.id.txtTaskStatus, "field 'txtTaskStatus'", TextView.class);
    target.imgCancelTask = Utils.findRequiredViewAsType(source, R.id.imgCancelTask, "field 'imgCancelTask'", ImageView.class);
    target.imgDelete = Utils.findRequiredViewAsType(source, R.id.imgDelete, "field 'imgDelete'", ImageView.class);
    target.imgCheckbox = Utils.findRequiredViewAsType(source, R.id.imgCheckBox, "field 'imgCheckbox'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws here, because the first one cleared target below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imgType = null;
    target.imgMore = null;
    target.txtFileName = null;
    target.txtFilePath = null;
    target.linRoot = null;
    target.linTaskStatus = null;
    target.txtTaskStatus = null;
    target.imgCancelTask = null;
    target.imgDelete = null;
    target.imgCheckbox = null;

    // Dropping the reference releases the holder and arms the already-cleared check above.
    this.target = null;
  }
}
