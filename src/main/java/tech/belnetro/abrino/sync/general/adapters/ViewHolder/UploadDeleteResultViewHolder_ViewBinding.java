/*
 * Looks up the five views of an UploadDeleteResultViewHolder in the row view and stores them in
 * its fields, then nulls them all on unbind. Field names and ids differ in places: txtName comes
 * from R.id.txtFileName, and imgFileType from R.id.imgType. Renaming a layout id therefore needs
 * the matching change here.
 */
package tech.belnetro.abrino.sync.general.adapters.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class UploadDeleteResultViewHolder_ViewBinding<T extends UploadDeleteResultViewHolder> implements Unbinder {
  protected T target;

  @android.support.annotation.UiThread
  public UploadDeleteResultViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.txtName = Utils.findRequiredViewAsType(source, R.id.txtFileName, "field 'txtName'", CustomTextView.class);
    target.txtResult = Utils.findRequiredViewAsType(source, R.id.txtResult, "field 'txtResult'", CustomTextView.class);
    target.imgFileType = Utils.findRequiredViewAsType(source, R.id.imgType, "field 'imgFileType'", ImageView.class);
    target.relRoot = Utils.findRequiredViewAsType(source, R.id.relRoot, "field 'relRoot'", RelativeLayout.class);
    // seprator is fetched without a class check, so it may be any View subtype.
    target.seprator = Utils.findRequiredView(source, R.id.seprator, "field 'seprator'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Rejects a repeated unbind, since target becomes null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtName = null;
    target.txtResult = null;
    target.imgFileType = null;
    target.relRoot = null;
    target.seprator = null;

    this.target = null;
  }
}
