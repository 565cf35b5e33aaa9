/*
 * Binds SettingActivity's view fields. The constructor first lets the base binding fill the
 * inherited fields, then looks up each id in the source view and assigns it to the matching field,
 * cast to the declared type.
 */
package tech.belnetro.abrino.sync.setting;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.activity.BaseActivity_ViewBinding;

public class SettingActivity_ViewBinding<T extends SettingActivity> extends BaseActivity_ViewBinding<T> {


    public SettingActivity_ViewBinding(T target, View source) {
        super(target, source);
        // findRequiredViewAsType throws if the id is absent or the view has another type, and the
        // quoted field name appears in that error. Some field names differ from their ids, such as
        // txtKeepFileUntile for txtKeepFilesValue.
        target.txtAppVersion = Utils.findRequiredViewAsType(source, R.id.txtAppVersion, "field 'txtAppVersion'", TextView.class);
        target.txtKeepFileUntile = Utils.findRequiredViewAsType(source, R.id.txtKeepFilesValue, "field 'txtKeepFileUntile'", TextView.class);
        target.txtAutoUploadValue = Utils.findRequiredViewAsType(source, R.id.txtUplaodWhenValue, "field 'txtAutoUploadValue'", TextView.class);
        target.txtUserNameFamily = Utils.findRequiredViewAsType(source, R.id.txtUserName, "field 'txtUserNameFamily'", TextView.class);
        target.fabViewProfile = Utils.findRequiredViewAsType(source, R.id.fab_view_profile, "field 'fabViewProfile'", FloatingActionButton.class);
        target.coordinatorLayoutPerson = Utils.findRequiredViewAsType(source, R.id.coordinateLayout_person, "field 'coordinatorLayoutPerson'", CoordinatorLayout.class);
        target.relPerson = Utils.findRequiredViewAsType(source, R.id.rel_person, "field 'relPerson'", RelativeLayout.class);


    }
}
