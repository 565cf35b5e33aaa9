/*
 * Row for one notification that shows its title and a one-line message. A tap anywhere on the row
 * toggles the message between one line and unlimited lines. The expanded state is kept in maxLines
 * on the holder itself, not on the notification.
 */
package tech.belnetro.abrino.sync.notification;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;
import tech.belnetro.abrino.sync.notification.a.AppNotification;

public class NotificationViewHolder extends RecyclerView.ViewHolder {

    LinearLayout root;
    CustomTextView title, description;
    /**
     * Current line limit for description, switched between 1 and Integer.MAX_VALUE by each tap.
     */
    int maxLines = 1;

    public NotificationViewHolder(View view) {
        super(view);

        title = (CustomTextView) view.findViewById(R.id.txtTitle);
        description = (CustomTextView) view.findViewById(R.id.txtDescription);

        // Rows start collapsed, matching the initial maxLines value of 1.
        description.setMaxLines(1);

        root = (LinearLayout) view.findViewById(R.id.linRoot);


    }

    public void bind(final AppNotification notification) {

        title.setText(notification.getTitle());
        description.setText(notification.getMessage());

        // A new listener is set on each bind, while maxLines and the description's limit are left
        // unchanged, so a reused holder keeps whatever state its previous row had.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (maxLines == 1)
                    maxLines = Integer.MAX_VALUE;
                else
                    maxLines = 1;

                description.setMaxLines(maxLines);
            }

        });
    }
}
