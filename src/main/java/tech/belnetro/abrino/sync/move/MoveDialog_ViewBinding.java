/*
 * Copies the fourteen views the move dialog uses into its fields, looking each up by resource id,
 * and clears the fields on unbind. ButterKnife.bind(this) in the dialog's onCreate builds this
 * object after setContentView, so every lookup searches the inflated dialog layout and the fields
 * are set before onCreate attaches its listeners.
 */
package tech.belnetro.abrino.sync.move;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;

public class MoveDialog_ViewBinding<T extends MoveDialog> implements Unbinder {
  protected T target;

  public MoveDialog_ViewBinding(T target, View source) {
    this.target = target;

    // Each required lookup fails with an error naming the field if the view is missing from the
    // layout or has another type, so every id here must exist in the dialog layout.
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.imgBack, "field 'imgBack'", ImageView.class);
    target.imgSort = Utils.findRequiredViewAsType(source, R.id.imgSort, "field 'imgSort'", ImageView.class);
    // Several fields do not share their id's name: txtPath comes from txtTitle, imgPlusFolder from
    // imgCreateNewFolder and createFolderProgress from addFolderProgress. Renaming either side
    // means changing both.
    target.txtPath = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtPath'", TextView.class);
    target.txtOk = Utils.findRequiredViewAsType(source, R.id.txtOk, "field 'txtOk'", TextView.class);
    target.txtCancel = Utils.findRequiredViewAsType(source, R.id.txtCancel, "field 'txtCancel'", TextView.class);
    target.rclItemList = Utils.findRequiredViewAsType(source, R.id.rclListOfItem, "field 'rclItemList'", RecyclerView.class);
    target.linTryAgain = Utils.findRequiredViewAsType(source, R.id.linTryAgain, "field 'linTryAgain'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.relCreateFolder = Utils.findRequiredViewAsType(source, R.id.relCreateFolder, "field 'relCreateFolder'", RelativeLayout.class);
    target.imgCreateFolder = Utils.findRequiredViewAsType(source, R.id.imgCreateFolder, "field 'imgCreateFolder'", ImageView.class);
    target.imgPlusFolder = Utils.findRequiredViewAsType(source, R.id.imgCreateNewFolder, "field 'imgPlusFolder'", ImageView.class);
    target.imgCancelCreateFolder = Utils.findRequiredViewAsType(source, R.id.imgCancelCreateFolder, "field 'imgCancelCreateFolder'", ImageView.class);
    target.createFolderProgress = Utils.findRequiredViewAsType(source, R.id.addFolderProgress, "field 'createFolderProgress'", ProgressBar.class);
    target.edtFolderName = Utils.findRequiredViewAsType(source, R.id.edtFolderName, "field 'edtFolderName'", EditText.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imgBack = null;
    target.imgSort = null;
    target.txtPath = null;
    target.txtOk = null;
    target.txtCancel = null;
    target.rclItemList = null;
    target.linTryAgain = null;
    target.progressBar = null;
    target.relCreateFolder = null;
    target.imgCreateFolder = null;
    target.imgPlusFolder = null;
    target.imgCancelCreateFolder = null;
    target.createFolderProgress = null;
    target.edtFolderName = null;

    // Dropping the target reference lets the dialog be collected and makes a second unbind fail
    // the check above.
    this.target = null;
  }
}
