/*
 * Binds the six views used by the download-or-open screen: each field of the target fragment is
 * filled from the inflated layout by id through a type-checked lookup, and unbind sets every one
 * of them back to null.
 */
package tech.belnetro.abrino.sync.previewpages.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;

public class FragmentDownloadOrOpenWithFile_ViewBinding<T extends FragmentDownloadOrOpenWithFile> implements Unbinder {
  protected T target;

  public FragmentDownloadOrOpenWithFile_ViewBinding(T target, View source) {
    this.target = target;

    // A missing id or a wrong view type fails here, naming the field in the message, before the
    // fragment uses any of the views.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.txtDownloadingStatusMessage = Utils.findRequiredViewAsType(source, R.id.txtDownloadStatus, "field 'txtDownloadingStatusMessage'", TextView.class);
    target.linTryAgain = Utils.findRequiredViewAsType(source, R.id.linTryAgain, "field 'linTryAgain'", LinearLayout.class);
    target.linDownlaodStatus = Utils.findRequiredViewAsType(source, R.id.linDownloadProgress, "field 'linDownlaodStatus'", LinearLayout.class);
    target.linOpenWidth = Utils.findRequiredViewAsType(source, R.id.linOpenWith, "field 'linOpenWidth'", LinearLayout.class);
    target.imgCancelDownload = Utils.findRequiredViewAsType(source, R.id.imgCancelDownload, "field 'imgCancelDownload'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind, or any unbind after the target was cleared, throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.progressBar = null;
    target.txtDownloadingStatusMessage = null;
    target.linTryAgain = null;
    target.linDownlaodStatus = null;
    target.linOpenWidth = null;
    target.imgCancelDownload = null;

    this.target = null;
  }
}
