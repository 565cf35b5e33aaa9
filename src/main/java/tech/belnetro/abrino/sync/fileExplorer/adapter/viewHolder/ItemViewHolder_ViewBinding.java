/*
 * Looks up ItemViewHolder's views by id and assigns them to its fields. Every lookup except the
 * gap view fails if the view is missing or of the wrong type. unbind nulls all ten fields and
 * drops the target.
 */
package tech.belnetro.abrino.sync.fileExplorer.adapter.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class ItemViewHolder_ViewBinding<T extends ItemViewHolder> implements Unbinder {
  protected T target;

  public ItemViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.txtName = Utils.findRequiredViewAsType(source, R.id.txtFileName, "field 'txtName'", CustomTextView.class);
    target.txtFileSize = Utils.findRequiredViewAsType(source, R.id.txtFileSize, "field 'txtFileSize'", CustomTextView.class);
    target.txtDownloadStatus = Utils.findRequiredViewAsType(source, R.id.txtDownloadStatus, "field 'txtDownloadStatus'", CustomTextView.class);
    target.imgFileType = Utils.findRequiredViewAsType(source, R.id.imgType, "field 'imgFileType'", ImageView.class);
    target.linMore = Utils.findRequiredViewAsType(source, R.id.linMore, "field 'linMore'", LinearLayout.class);
    // The gap view is looked up with plain findViewById, so it is null in layouts without that id
    // and binding still succeeds.
    target.relGap = source.findViewById(R.id.gap);
    target.seprator = Utils.findRequiredView(source, R.id.seprator, "field 'seprator'");
    target.imgCancelDownload = Utils.findRequiredViewAsType(source, R.id.imgCancelDownload, "field 'imgCancelDownload'", ImageView.class);
    target.linState = Utils.findRequiredViewAsType(source, R.id.linState, "field 'linState'", LinearLayout.class);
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
    target.txtDownloadStatus = null;
    target.imgFileType = null;
    target.linMore = null;
    target.relGap = null;
    target.seprator = null;
    target.imgCancelDownload = null;
    target.linState = null;
    target.relRoot = null;
  }
}
