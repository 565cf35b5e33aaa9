/*
 * Shows a list of Action objects in a RecyclerView, inflating every row from the one layout id
 * given to the constructor and handing each row's Action to ActionViewHolder.bind.
 */
package tech.belnetro.abrino.sync.general.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import tech.belnetro.abrino.sync.general.adapters.ViewHolder.ActionViewHolder;
import tech.belnetro.abrino.sync.general.classes.Action;

public class ActionAdapter extends RecyclerView.Adapter {
    /**
     * Stored by reference and not copied, so the item count and binding read the caller's list
     * directly.
     */
    List<Action> actions;
    int layoutId;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder always returns an ActionViewHolder.
        bindViewHolder((ActionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is ignored: all rows use layoutId.
        return inflateViewHolder(viewGroup, viewType);
    }

    public ActionAdapter(List<Action> actions, int layoutId) {
        this.actions = actions;
        this.layoutId = layoutId;
    }


    public ActionViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        return new ActionViewHolder(itemView);
    }


    public void bindViewHolder(ActionViewHolder holder, int position) {
        holder.bind(actions.get(position));
    }


    @Override
    public int getItemCount() {
        return actions.size();
    }
}
