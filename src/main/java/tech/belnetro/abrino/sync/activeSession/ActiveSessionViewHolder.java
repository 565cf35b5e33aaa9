/*
 * Holds the views of one session row and fills them from a session. viewType records which layout
 * the row was inflated from, so the adapter can decide whether the row may be reused for another
 * position.
 */
package tech.belnetro.abrino.sync.activeSession;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.classes.ActiveSession;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class ActiveSessionViewHolder {

    @BindView(R.id.txtDeviceName)
    CustomTextView txtdevioceName;

    @BindView(R.id.txtIp)
    CustomTextView txtDeviceIp;

    @BindView(R.id.txtLastActionDate)
    CustomTextView txtlastActionDate;

    @BindView(R.id.txtDeviceBlockUnBlock)
    CustomTextView txtBlockUnblock;

    @BindView(R.id.linRoot)
    LinearLayout linRoot;

    int viewType;

    public ActiveSessionViewHolder(View view) {
        ButterKnife.bind(this, view);
    }

    /**
     * Each bind replaces the click listener, so a tap reports the position from the latest bind.
     * An empty IP hides its text, and the date is shown as the raw server text, unlike the header.
     */
    public void bind(final ActiveSession session, final ActiveSessionAdapter.BlockToggleListener listener, final int position) {
        txtDeviceIp.setText(session.getIp());
        txtDeviceIp.setVisibility(session.getIp().length()==0 ? View.GONE : View.VISIBLE);
        txtdevioceName.setText(session.getDeviceName());
        txtlastActionDate.setText(session.getLastActionDate());
        txtBlockUnblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null) {
                    listener.onBlockToggle(position);
                }
            }
        });
    }
}
