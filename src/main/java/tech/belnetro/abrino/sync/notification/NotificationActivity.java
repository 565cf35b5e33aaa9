/*
 * Screen that lists the notifications stored in SyncDatabase, or shows an error text when none are
 * stored. loadNotifications reads the list and either shows txtError or attaches a new
 * NotificationAdapter. It runs once in onCreate and again on each "notifAdd" broadcast that
 * arrives while the receiver is registered. The receiver is registered in onResume and
 * unregistered in onStop.
 */
package tech.belnetro.abrino.sync.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import java.util.List;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.activity.BaseActivity;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;
import tech.belnetro.abrino.sync.general.database.SyncDatabase;
import tech.belnetro.abrino.sync.notification.a.AppNotification;

public class NotificationActivity extends BaseActivity {


    @BindView(R.id.rclNotificationList)
    RecyclerView rclNotificationList;

    @BindView(R.id.txtError)
    CustomTextView txtError;

    List<AppNotification> notifications;

    SyncDatabase store = null;

    /**
     * On every broadcast, the whole list is read again and replaced rather than appended to.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationActivity.this.loadNotifications();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_notification_list);

        setActionIconsVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE);

        // The layout manager is set before loadNotifications attaches an adapter, because
        // RecyclerView lays out no rows without one.
        rclNotificationList.setLayoutManager(new LinearLayoutManager(this));

        loadNotifications();

    }

    /**
     * Gets the database once, then shows either the error text for an empty list or a fresh
     * adapter.
     */
    private void loadNotifications() {
        // The database handle is fetched on the first load and kept in store, so later reloads
        // reuse it.
        if (store == null)
            store = SyncDatabase.getInstance(getApplicationContext());

        notifications = store.getNotifications();

        if (notifications.size() == 0) {
            setErrorVisible(View.VISIBLE);
        } else {
            setErrorVisible(View.GONE);

            showNotifications(notifications);

        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        registerReceiver(receiver, new IntentFilter("notifAdd"));

    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    /**
     * Each call builds a new adapter over the given list instead of updating the current one.
     */
    protected void showNotifications(List<AppNotification> notifications) {

        rclNotificationList.setAdapter(new NotificationAdapter(notifications));


    }


    /**
     * Shows exactly one of txtError and the list: VISIBLE for the error hides the list, and any
     * other value, such as GONE or INVISIBLE, shows the list.
     */
    protected void setErrorVisible(int visibility) {

        txtError.setVisibility(visibility);

        if (visibility == View.VISIBLE)
            rclNotificationList.setVisibility(View.GONE);
        else
            rclNotificationList.setVisibility(View.VISIBLE);

    }
}
