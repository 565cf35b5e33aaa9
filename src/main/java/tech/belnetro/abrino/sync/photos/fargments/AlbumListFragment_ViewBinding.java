/*
 * Connects the fragment's RecyclerView and add button to the views with the matching ids in the
 * inflated layout, and clears both fields again on unbind.
 */
package tech.belnetro.abrino.sync.photos.fargments;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;

/**
 * a view binder to fragment layout.
 */

public class AlbumListFragment_ViewBinding<T extends AlbumListFragment> implements Unbinder {
  protected T target;

  public AlbumListFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The view is looked up by id and cast; the quoted field name appears in the exception raised
    // if the view is missing or has another type.
    target.rclAlbumList = Utils.findRequiredViewAsType(source, R.id.rclListOfItem, "field 'rclAlbumList'", RecyclerView.class);
    target.fabAddFile = Utils.findRequiredViewAsType(source, R.id.fabAddFile, "field 'fabAddFile'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // After the first unbind, target is null, so a second call throws instead of clearing anything
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rclAlbumList = null;
    target.fabAddFile = null;

    this.target = null;
  }
}
