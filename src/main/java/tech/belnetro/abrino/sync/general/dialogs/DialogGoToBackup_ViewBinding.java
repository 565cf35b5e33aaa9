/*
 * Binds the backup dialog's description, action and cancel text views to its fields by id,
 * throwing if any view is missing or not a TextView, and clears them on unbind. unbind also drops
 * the target, so calling it a second time throws IllegalStateException.
 */
package tech.belnetro.abrino.sync.general.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;

public class DialogGoToBackup_ViewBinding<T extends DialogGoToBackup> implements Unbinder {
  protected T target;

  public DialogGoToBackup_ViewBinding(T target, View source) {
    this.target = target;

    target.txtDescription = Utils.findRequiredViewAsType(source, R.id.txtDescription, "field 'txtDescription'", TextView.class);
    target.txtAction = Utils.findRequiredViewAsType(source, R.id.txtAction, "field 'txtAction'", TextView.class);
    target.txtCancel = Utils.findRequiredViewAsType(source, R.id.txtCancel, "field 'txtCancel'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtDescription = null;
    target.txtAction = null;
    target.txtCancel = null;

    this.target = null;
  }
}
