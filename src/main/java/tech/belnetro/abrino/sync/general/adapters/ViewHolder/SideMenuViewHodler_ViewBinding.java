/*
 * Assigns the four view fields of a SideMenuViewHodler from the row view and clears them again on
 * unbind. The text and icon lookups also check each view's class. The separator and spacer are
 * taken as plain Views, so any view type works under those ids.
 */
package tech.belnetro.abrino.sync.general.adapters.ViewHolder;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class SideMenuViewHodler_ViewBinding<T extends SideMenuViewHodler> implements Unbinder {
  protected T target;

  @android.support.annotation.UiThread
  public SideMenuViewHodler_ViewBinding(T target, View source) {
    this.target = target;

    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", CustomTextView.class);
    target.imgIcon = Utils.findRequiredViewAsType(source, R.id.imgIcon, "field 'imgIcon'", ImageView.class);
    target.seprator = Utils.findRequiredView(source, R.id.seprator, "field 'seprator'");
    target.linSpace = Utils.findRequiredView(source, R.id.linSpace, "field 'linSpace'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws, because the first call nulls target below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtTitle = null;
    target.imgIcon = null;
    target.seprator = null;
    target.linSpace = null;

    this.target = null;
  }
}
