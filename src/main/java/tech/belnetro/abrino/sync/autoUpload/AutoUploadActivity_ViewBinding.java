/*
 * Binds the image auto-upload switch, the folder RecyclerView and the add-folder button into an
 * AutoUploadActivity, after the base class has bound its own views. Each lookup goes through the
 * ButterKnife utility, which fails when the id is missing or has the wrong type.
 */
package tech.belnetro.abrino.sync.autoUpload;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.activity.BaseActivity_ViewBinding;

public class AutoUploadActivity_ViewBinding<T extends AutoUploadActivity> extends BaseActivity_ViewBinding<T> {

  public AutoUploadActivity_ViewBinding(T target, View source) {
    super(target, source);

    target.swImageAutoUpload = Utils.findRequiredViewAsType(source, R.id.switchUploadImageAfterTake, "field 'swImageAutoUpload'", SwitchCompat.class);
    target.rclAutoUploadFolders = Utils.findRequiredViewAsType(source, R.id.rcl_auto_upload_folder, "field 'rclAutoUploadFolders'", RecyclerView.class);
    target.imgAddFolder = Utils.findRequiredViewAsType(source, R.id.imgAddNewFolder, "field 'imgAddFolder'", ImageView.class);
  }

}
