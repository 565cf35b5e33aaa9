/*
 * Binds the details screen's text and image views by id for ButterKnife, after the base binding
 * has set the fields that BaseActivity declares. Each lookup is required, so the layout must
 * contain all six ids with matching view types.
 */
package tech.belnetro.abrino.sync.fileDetails;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.activity.BaseActivity_ViewBinding;

public class FileDetailsActivity_ViewBinding<T extends FileDetailsActivity> extends BaseActivity_ViewBinding<T> {
  public FileDetailsActivity_ViewBinding(T target, View source) {
    // The base binding runs first, so inherited fields are set before this subclass's own fields.
    super(target, source);

    target.txtLastModifyDate = Utils.findRequiredViewAsType(source, R.id.txtFileLastModifyDate, "field 'txtLastModifyDate'", TextView.class);
    target.txtCreateDate = Utils.findRequiredViewAsType(source, R.id.txtFileCreateDate, "field 'txtCreateDate'", TextView.class);
    target.txtFileName = Utils.findRequiredViewAsType(source, R.id.txtFileName, "field 'txtFileName'", TextView.class);
    target.txtFileSize = Utils.findRequiredViewAsType(source, R.id.txtFileSize, "field 'txtFileSize'", TextView.class);
    target.txtFileType = Utils.findRequiredViewAsType(source, R.id.txtFileType, "field 'txtFileType'", TextView.class);
    target.imgFileType = Utils.findRequiredViewAsType(source, R.id.imgFileType, "field 'imgFileType'", ImageView.class);
  }
}
