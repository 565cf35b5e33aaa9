/*
 * Binds the activity's views after the base class binding: each is found by id in the inflated
 * layout and assigned to its field. findRequiredView throws if an id is absent, and the AsType
 * variants also check the view's class. So a layout that drops or retypes root, helpViewpager,
 * indicator, txtSkip or imgNextPage fails at bind time.
 */
package tech.belnetro.abrino.sync.interactiveHelp.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.viewpagerindicator.CirclePageIndicator;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.activity.BaseActivity_ViewBinding;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class InteractivePageActivity_ViewBinding<T extends InteractivePageActivity> extends BaseActivity_ViewBinding<T> {
    public InteractivePageActivity_ViewBinding(T target, View source) {
        super(target, source);
        target.root = Utils.findRequiredView(source, R.id.root, "field 'root'");
        target.pager = Utils.findRequiredViewAsType(source, R.id.helpViewpager, "field 'pager'", ViewPager.class);
        target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", CirclePageIndicator.class);
        target.txtSkip = Utils.findRequiredViewAsType(source, R.id.txtSkip, "field 'txtSkip'", CustomTextView.class);
        target.imgNextPage = Utils.findRequiredViewAsType(source, R.id.imgNextPage, "field 'imgNextPage'", ImageView.class);
    }
}
