package tech.belnetro.abrino.sync.previewpages.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a_2;

import tech.belnetro.abrino.sync.R;

/**
 * Fills each view field of the target from the inflated source view, one resource id per field.
 */
public class AudioPreviewFragment_ViewBinding<T extends AudioPreviewFragment> implements Unbinder {
  protected T target;

  public AudioPreviewFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Ids here must match the ones in the @BindView annotations.
    target.imgPlay = a_2.b(source, R.id.imgPlay, "field 'imgPlay'", ImageView.class);
    target.imgPause = a_2.b(source, R.id.imgPause, "field 'imgPause'", ImageView.class);
    target.seekBar = a_2.b(source, R.id.seekbar, "field 'seekBar'", SeekBar.class);
    target.txtFileName = a_2.b(source, R.id.txt_file_name, "field 'txtFileName'", TextView.class);
  }

}
