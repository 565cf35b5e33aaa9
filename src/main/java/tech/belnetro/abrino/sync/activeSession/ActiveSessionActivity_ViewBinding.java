/*
 * Connects the activity's fields to the views of its layout by id, after the base class has bound
 * its own views. Each lookup is required: a missing id or a view of another type makes it throw,
 * and the quoted field name appears in that error.
 */
package tech.belnetro.abrino.sync.activeSession;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.activity.BaseActivity_ViewBinding;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class ActiveSessionActivity_ViewBinding<T extends ActiveSessionActivity> extends BaseActivity_ViewBinding<T> {

    /**
     * The quoted names and assigned fields follow the activity's field names, misspellings
     * included, so renaming a field there means changing it here as well.
     */
    public ActiveSessionActivity_ViewBinding(T target, View view) {
        super(target, view);
        target.rclActiveSessionList = Utils.findRequiredViewAsType(view, R.id.rclActiveSession, "field 'rclActiveSessionList'", ListView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(view, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.txtDeviceState = Utils.findRequiredViewAsType(view, R.id.txtDeviceState, "field 'txtDeviceState'", CustomTextView.class);
        target.txtdevioceName = Utils.findRequiredViewAsType(view, R.id.txtDeviceName, "field 'txtdevioceName'", CustomTextView.class);
        target.txtDeviceIp = Utils.findRequiredViewAsType(view, R.id.txtIp, "field 'txtDeviceIp'", CustomTextView.class);
        target.txtlastActionDate = Utils.findRequiredViewAsType(view, R.id.txtLastActionDate, "field 'txtlastActionDate'", CustomTextView.class);
        target.txtDeviceNotExsist = Utils.findRequiredViewAsType(view, R.id.txtNoDeviceExsist, "field 'txtDeviceNotExsist'", CustomTextView.class);
        target.linDevices = Utils.findRequiredViewAsType(view, R.id.linDevices, "field 'linDevices'", LinearLayout.class);
        target.linRoot = Utils.findRequiredViewAsType(view, R.id.linRoot, "field 'linRoot'", LinearLayout.class);
    }
}
