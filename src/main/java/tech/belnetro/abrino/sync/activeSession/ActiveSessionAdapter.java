/*
 * Supplies the rows of the session list. Each session is drawn with a blocked or an active layout,
 * chosen by its blocked flag, and a holder kept in the row's tag fills the row and passes block
 * taps to the listener. The list is stored as given, not copied, so the activity's edits to it
 * appear on the next redraw.
 */
package tech.belnetro.abrino.sync.activeSession;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.classes.ActiveSession;

public class ActiveSessionAdapter extends BaseAdapter {

    List<ActiveSession> sessions;
    BlockToggleListener listener;


    public ActiveSessionAdapter(List<ActiveSession> sessions, BlockToggleListener listener) {
        this.sessions = sessions;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return sessions.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ActiveSessionViewHolder viewHolder;
        // A recycled row is only reused when it was made with this row's layout type
        if (view == null || ((ActiveSessionViewHolder) view.getTag()).viewType != getItemViewType(i)) {
            int layoutId;
            if(getItemViewType(i) == 0) {
                layoutId = R.layout.adapter_blocked_session;
            }
            else{
                layoutId = R.layout.adapter_active_session;
            }
            view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
            viewHolder = new ActiveSessionViewHolder(view);
            viewHolder.viewType = getItemViewType(i);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ActiveSessionViewHolder) view.getTag();
        }
        viewHolder.bind(sessions.get(i), listener, i);

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 means blocked and selects the blocked layout; 1 means active.
        return sessions.get(position).isBlocked() ? 0 : 1;
    }

    /**
     * Implemented by the activity to receive the position of the row whose block button was
     * tapped.
     */
    public interface BlockToggleListener {
        void onBlockToggle(int position);
    }
}
