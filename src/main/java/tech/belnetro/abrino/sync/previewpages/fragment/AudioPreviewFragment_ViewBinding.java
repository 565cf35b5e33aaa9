/*
 * Looks up the four views the fragment binds by resource id, casts each one to its declared type
 * and writes it into the fragment's field; unbind clears those fields and drops the target, so a
 * second unbind is rejected.
 */
package tech.belnetro.abrino.sync.previewpages.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;

public class AudioPreviewFragment_ViewBinding<T extends AudioPreviewFragment> implements Unbinder {
  protected T target;

  public AudioPreviewFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted field name if the id is missing or the view has
    // another type.
    target.imgPlay = Utils.findRequiredViewAsType(source, R.id.imgPlay, "field 'imgPlay'", ImageView.class);
    target.imgPause = Utils.findRequiredViewAsType(source, R.id.imgPause, "field 'imgPause'", ImageView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekBar'", SeekBar.class);
    target.txtFileName = Utils.findRequiredViewAsType(source, R.id.txt_file_name, "field 'txtFileName'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imgPlay = null;
    target.imgPause = null;
    target.seekBar = null;
    target.txtFileName = null;

    this.target = null;
  }
}
