/*
 * Copies the four views the intro activity uses into its fields, looking each up by resource id,
 * and clears the fields again on unbind. ButterKnife.bind(this) in the activity's onCreate builds
 * this object after setContentView, so the fields are set before any listener is attached.
 */
package tech.belnetro.abrino.sync.introduction.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.viewpagerindicator.CirclePageIndicator;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class IntroductionPageActivity_ViewBinding<T extends IntroductionPageActivity> implements Unbinder {
  protected T target;

  public IntroductionPageActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each required lookup fails with an error naming the field if the view is missing or has
    // another type.
    target.pager = Utils.findRequiredViewAsType(source, R.id.helpViewpager, "field 'pager'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", CirclePageIndicator.class);
    target.txtSkip = Utils.findRequiredViewAsType(source, R.id.txtSkip, "field 'txtSkip'", CustomTextView.class);
    target.imgNextPage = Utils.findRequiredViewAsType(source, R.id.imgNextPage, "field 'imgNextPage'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.pager = null;
    target.indicator = null;
    target.txtSkip = null;
    target.imgNextPage = null;

    this.target = null;
  }
}
