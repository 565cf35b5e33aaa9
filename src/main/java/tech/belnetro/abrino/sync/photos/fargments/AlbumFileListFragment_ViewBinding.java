/*
 * Fills the fragment's grid, fab and bottom-toolbar fields with views found by id under a source
 * view, and unbind nulls them. Each id matches the one on that field's @BindView.
 */
package tech.belnetro.abrino.sync.photos.fargments;

import android.support.design.widget.FloatingActionButton;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.lucasr.twowayview.widget.TwoWayView;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.customView.CustomMultiSelectToolbarBottom;

public class AlbumFileListFragment_ViewBinding<T extends AlbumFileListFragment> implements Unbinder {
	protected T target;

	public AlbumFileListFragment_ViewBinding(T target, View source) {
		this.target = target;

		// The grid is found as R.id.list, so the layout must give the TwoWayView that id.
		target.rclAlbumList = Utils.findRequiredViewAsType(source, R.id.list, "field 'rclAlbumList'", TwoWayView.class);
		target.fabAddFile = Utils.findRequiredViewAsType(source, R.id.fabAddFile, "field 'fabAddFile'", FloatingActionButton.class);
		target.customMultiSelectToolbarBottom = Utils.findRequiredViewAsType(source, R.id.multiSelectBottomToolbar, "field 'customMultiSelectToolbarBottom'", CustomMultiSelectToolbarBottom.class);
	}

	@Override
	public void unbind() {
		T target = this.target;
		// A second unbind throws because target is already null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.rclAlbumList = null;
		target.fabAddFile = null;
		target.customMultiSelectToolbarBottom = null;

		this.target = null;
	}
}
