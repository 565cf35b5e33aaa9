/*
 * Fills the two view fields of an ActionViewHolder and later clears them. The constructor looks up
 * each id in the row view and checks its class. unbind nulls the fields so the holder no longer
 * references the views.
 */
package tech.belnetro.abrino.sync.general.adapters.ViewHolder;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class ActionViewHolder_ViewBinding<T extends ActionViewHolder> implements Unbinder {
  protected T target;

  @android.support.annotation.UiThread
  public ActionViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", CustomTextView.class);
    target.imgIcon = Utils.findRequiredViewAsType(source, R.id.imgIcon, "field 'imgIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here because the first call set target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtTitle = null;
    target.imgIcon = null;

    this.target = null;
  }
}
