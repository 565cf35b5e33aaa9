/*
 * Fills FileImageViewHolder's image and checkbox fields with views found by id under a source
 * view, and unbind nulls them.
 */
package tech.belnetro.abrino.sync.photos.adapters.viewHolders;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;

public class FileImageViewHolder_ViewBinding<T extends FileImageViewHolder> implements Unbinder {
	protected T target;

	public FileImageViewHolder_ViewBinding(T target, View source) {
		this.target = target;

		target.imgFile = Utils.findRequiredViewAsType(source, R.id.imgFile, "field 'imgFile'", ImageView.class);
		target.imgCheck = Utils.findRequiredViewAsType(source, R.id.imgCheck, "field 'imgCheck'", ImageView.class);
	}

	@Override
	public void unbind() {
		T target = this.target;
		// A second unbind throws, because the first one already cleared target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.imgFile = null;
		target.imgCheck = null;

		this.target = null;
	}
}
