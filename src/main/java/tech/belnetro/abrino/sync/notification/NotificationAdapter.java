/*
 * Shows a list of AppNotification objects, one adapter_notifications row per entry. Each row is
 * wrapped in a NotificationViewHolder that fills in the title and message. The adapter keeps the
 * list it was given and reads it on every count and bind, so that list must not change without the
 * adapter being notified.
 */
package tech.belnetro.abrino.sync.notification;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.notification.a.AppNotification;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationViewHolder> {

    List<AppNotification> notifications;

    public NotificationAdapter(List<AppNotification> notifications) {
        super();
        this.notifications = notifications;
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(final ViewGroup parent,
                                                     int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.adapter_notifications, parent, false);
        NotificationViewHolder viewHolder = new NotificationViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, final int position) {
        // position lies in 0..getItemCount()-1, because RecyclerView binds only the rows the count
        // reports.
        holder.bind(notifications.get(position));

    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }
}
