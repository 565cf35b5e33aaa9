/*
 * Binding helper for NotificationActivity: after the base activity binding runs, it assigns
 * rclNotificationList and txtError from the views with matching ids. Both are required lookups, so
 * a layout that lacks either id, or holds the wrong view type there, makes the constructor throw.
 */
package tech.belnetro.abrino.sync.notification;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.activity.BaseActivity_ViewBinding;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class NotificationActivity_ViewBinding<T extends NotificationActivity>
        extends BaseActivity_ViewBinding<T> {
    public NotificationActivity_ViewBinding(T target, View source) {
        super(target, source);

        target.rclNotificationList = butterknife.internal.Utils.findRequiredViewAsType(source,
                R.id.rclNotificationList, "field 'rclNotificationList'",
                RecyclerView.class);
        target.txtError = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.txtError, "field 'txtError'",
                CustomTextView.class);
    }
}
