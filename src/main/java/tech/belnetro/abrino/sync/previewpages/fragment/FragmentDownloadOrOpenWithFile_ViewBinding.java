package tech.belnetro.abrino.sync.previewpages.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a_2;

import tech.belnetro.abrino.sync.R;

public class FragmentDownloadOrOpenWithFile_ViewBinding<T extends FragmentDownloadOrOpenWithFile> implements Unbinder {
  protected T target;

  public FragmentDownloadOrOpenWithFile_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted field names must match the target's field names.
    target.progressBar = a_2.b(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.txtDownloadingStatusMessage = a_2.b(source, R.id.txtDownloadStatus, "field 'txtDownloadingStatusMessage'", TextView.class);
    target.linTryAgain = a_2.b(source, R.id.linTryAgain, "field 'linTryAgain'", LinearLayout.class);
    target.linDownlaodStatus = a_2.b(source, R.id.linDownloadProgress, "field 'linDownlaodStatus'", LinearLayout.class);
    target.linOpenWidth = a_2.b(source, R.id.linOpenWith, "field 'linOpenWidth'", LinearLayout.class);
    target.imgCancelDownload = a_2.b(source, R.id.imgCancelDownload, "field 'imgCancelDownload'", ImageView.class);
  }

}
