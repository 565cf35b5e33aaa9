/*
 * Connects the rename dialog's two buttons, its text field and the TextInputLayout around it to
 * the dialog's fields, then disconnects them. Each view is looked up by id under the given root,
 * and the lookup throws if the view is absent or of another type. unbind nulls all four fields and
 * the target, so only the first call succeeds.
 */
package tech.belnetro.abrino.sync.general.dialogs;

import android.support.design.widget.TextInputLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.customView.CustomButtonView;
import tech.belnetro.abrino.sync.general.customView.CustomEditText;

public class DialogCreateRenameFolder_ViewBinding<T extends DialogCreateRenameFolder> implements Unbinder {
  protected T target;

  public DialogCreateRenameFolder_ViewBinding(T target, View source) {
    this.target = target;

    target.btnAccept = Utils.findRequiredViewAsType(source, R.id.btnAccept, "field 'btnAccept'", CustomButtonView.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btnCancel, "field 'btnCancel'", CustomButtonView.class);
    target.edtFileFolderName = Utils.findRequiredViewAsType(source, R.id.edtFileFolderName, "field 'edtFileFolderName'", CustomEditText.class);
    target.textInputLayout = Utils.findRequiredViewAsType(source, R.id.textInputLayout, "field 'textInputLayout'", TextInputLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnAccept = null;
    target.btnCancel = null;
    target.edtFileFolderName = null;
    target.textInputLayout = null;

    // Dropping the target last is what makes the next unbind fail the check above.
    this.target = null;
  }
}
