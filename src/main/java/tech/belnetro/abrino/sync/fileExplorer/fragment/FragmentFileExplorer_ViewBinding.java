/*
 * Binds nine views of the file explorer fragment's layout to the fragment's fields, and clears
 * them again. The constructor looks up each view by resource id under the given root view with
 * Utils.findRequiredViewAsType, so a layout missing any of these ids, or holding a view of another
 * type, fails right at bind time. unbind nulls every field and then the held target, so only one
 * unbind per binding works. Create one binding per inflated layout, and unbind it before those
 * views are thrown away.
 */
package tech.belnetro.abrino.sync.fileExplorer.fragment;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bowyer.app.fabtransitionlayout.BottomSheetLayout;
import com.bowyer.app.fabtransitionlayout.FooterLayout;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.customView.CreateFolderUploadFileToolbar;
import tech.belnetro.abrino.sync.general.customView.CustomContextualActionBar;
import tech.belnetro.abrino.sync.general.customView.CustomMultiSelectToolbarBottom;

public class FragmentFileExplorer_ViewBinding<T extends FragmentFileExplorer> implements Unbinder {
  /**
   * Holds the fragment until unbind; a null value marks that the bindings are already cleared.
   */
  protected T target;

  public FragmentFileExplorer_ViewBinding(T target, View source) {
    this.target = target;

    target.lstRootFile = Utils.findRequiredViewAsType(source, R.id.lstRootFiles, "field 'lstRootFile'", RecyclerView.class);
    target.customContextualActionBar = Utils.findRequiredViewAsType(source, R.id.contextualActionBar, "field 'customContextualActionBar'", CustomContextualActionBar.class);
    target.multiSelectToolbarBottom = Utils.findRequiredViewAsType(source, R.id.multiSelectBottomToolbar, "field 'multiSelectToolbarBottom'", CustomMultiSelectToolbarBottom.class);
    target.createFolderUploadFileBottomSheet = Utils.findRequiredViewAsType(source, R.id.fabBottomSheet, "field 'createFolderUploadFileBottomSheet'", BottomSheetLayout.class);
    target.createFolderUploadFileToolbar = Utils.findRequiredViewAsType(source, R.id.actionCreateNewFolder, "field 'createFolderUploadFileToolbar'", CreateFolderUploadFileToolbar.class);
    target.footerLayout = Utils.findRequiredViewAsType(source, R.id.fabtoolbar, "field 'footerLayout'", FooterLayout.class);
    target.fabAddFile = Utils.findRequiredViewAsType(source, R.id.fabAddFile, "field 'fabAddFile'", FloatingActionButton.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeResfreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.txtSearchEmptyResult = Utils.findRequiredViewAsType(source, R.id.txt_search_empty_result, "field 'txtSearchEmptyResult'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call finds the target already null and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lstRootFile = null;
    target.customContextualActionBar = null;
    target.multiSelectToolbarBottom = null;
    target.createFolderUploadFileBottomSheet = null;
    target.createFolderUploadFileToolbar = null;
    target.footerLayout = null;
    target.fabAddFile = null;
    target.swipeRefreshLayout = null;
    target.txtSearchEmptyResult = null;

    // The target is cleared last, so every later call trips the guard above.
    this.target = null;
  }
}
