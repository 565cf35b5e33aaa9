/*
 * Binds the nine shared toolbar views of BaseActivity and clears them again. Every lookup uses
 * Utils.findOptionalViewAsType, which leaves a field null when its id is absent, so the same base
 * class serves layouts with and without a toolbar. Subclass bindings call this constructor first
 * and then add their own views. unbind nulls these nine fields and then the target, and a second
 * call throws.
 */
package tech.belnetro.abrino.sync.general.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class BaseActivity_ViewBinding<T extends BaseActivity> implements Unbinder {
  /**
   * Protected so subclass bindings can reach the same target.
   */
  protected T target;

  public BaseActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.txtTitle = Utils.findOptionalViewAsType(source, R.id.txtTitle, "field 'txtTitle'", CustomTextView.class);
    target.imgBack = Utils.findOptionalViewAsType(source, R.id.imgBack, "field 'imgBack'", ImageView.class);
    target.imgMenu = Utils.findOptionalViewAsType(source, R.id.imgMenu, "field 'imgMenu'", ImageView.class);
    target.imgSearch = Utils.findOptionalViewAsType(source, R.id.imgSearch, "field 'imgSearch'", ImageView.class);
    target.imgPopupMenu = Utils.findOptionalViewAsType(source, R.id.imgPopupMenu, "field 'imgPopupMenu'", ImageView.class);
    target.edtSearch = Utils.findOptionalViewAsType(source, R.id.edtSearch, "field 'edtSearch'", EditText.class);
    target.linFakeSpace = Utils.findOptionalViewAsType(source, R.id.linFakeSpace, "field 'linFakeSpace'", LinearLayout.class);
    target.txtParentFolderName = Utils.findOptionalViewAsType(source, R.id.txtParentFolder, "field 'txtParentFolderName'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The target is null after the first unbind, so a repeated unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.txtTitle = null;
    target.imgBack = null;
    target.imgMenu = null;
    target.imgSearch = null;
    target.imgPopupMenu = null;
    target.edtSearch = null;
    target.linFakeSpace = null;
    target.txtParentFolderName = null;

    // Subclass views stay set after this, because only the base fields are cleared.
    this.target = null;
  }
}
