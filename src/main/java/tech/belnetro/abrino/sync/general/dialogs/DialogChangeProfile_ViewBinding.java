/*
 * Attaches the profile dialog's seven form views to its fields and later detaches them. The
 * constructor looks each view up by id under the root and assigns it to the matching field,
 * throwing if a view is missing or of another type. unbind sets all seven fields and the target to
 * null, and a second unbind throws IllegalStateException.
 */
package tech.belnetro.abrino.sync.general.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;

public class DialogChangeProfile_ViewBinding<T extends DialogChangeProfile> implements Unbinder {
  protected T target;

  public DialogChangeProfile_ViewBinding(T target, View source) {
    this.target = target;

    target.edtName = Utils.findRequiredViewAsType(source, R.id.edt_name, "field 'edtName'", EditText.class);
    target.edtFamily = Utils.findRequiredViewAsType(source, R.id.edt_family, "field 'edtFamily'", EditText.class);
    target.edtEmail = Utils.findRequiredViewAsType(source, R.id.edt_email, "field 'edtEmail'", EditText.class);
    target.btnRegister = Utils.findRequiredViewAsType(source, R.id.btnRegister, "field 'btnRegister'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.rdbFemale = Utils.findRequiredViewAsType(source, R.id.radio_female, "field 'rdbFemale'", RadioButton.class);
    target.rdbMale = Utils.findRequiredViewAsType(source, R.id.radio_male, "field 'rdbMale'", RadioButton.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The target is nulled at the end, so this check turns a repeated unbind into an error rather
    // than a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.edtName = null;
    target.edtFamily = null;
    target.edtEmail = null;
    target.btnRegister = null;
    target.progressBar = null;
    target.rdbFemale = null;
    target.rdbMale = null;

    this.target = null;
  }
}
