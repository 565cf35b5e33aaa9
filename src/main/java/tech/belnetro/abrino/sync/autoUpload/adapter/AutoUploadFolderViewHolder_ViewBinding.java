/*
 * Connects the holder's view fields to views found by id in a row, and clears them again on
 * unbind.
 */
package tech.belnetro.abrino.sync.autoUpload.adapter;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;

public class AutoUploadFolderViewHolder_ViewBinding<T extends AutoUploadFolderViewHolder> implements Unbinder {
	protected T target;

	public AutoUploadFolderViewHolder_ViewBinding(T target, View source) {
		this.target = target;

		// Each lookup throws an exception naming the field if the id is absent from the row or the
		// view has another type.
		target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
		target.txtDescription = Utils.findRequiredViewAsType(source, R.id.txtDescription, "field 'txtDescription'", TextView.class);
		target.switchCompat = Utils.findRequiredViewAsType(source, R.id.switchCompact, "field 'switchCompat'", SwitchCompat.class);
		target.timeForCheck = Utils.findRequiredViewAsType(source, R.id.txtStatus, "field 'timeForCheck'", TextView.class);
	}

	@Override
	public void unbind() {
		T target = this.target;
		// A second unbind finds target already null and throws instead of clearing again.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.txtTitle = null;
		target.txtDescription = null;
		target.switchCompat = null;
		target.timeForCheck = null;

		this.target = null;
	}
}
