/*
 * Fills the fragment's image field from the layout's imagePreview view through a type-checked
 * lookup and clears it again on unbind; a repeated unbind throws IllegalStateException.
 */
package tech.belnetro.abrino.sync.previewpages.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;

public class ImagePreviewFragment_ViewBinding<T extends ImagePreviewFragment> implements Unbinder {
  protected T target;

  public ImagePreviewFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.imagePreview, "field 'image'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.image = null;

    this.target = null;
  }
}
