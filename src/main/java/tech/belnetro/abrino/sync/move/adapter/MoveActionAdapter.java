/*
 * Displays a list of Item objects in a RecyclerView, one adapter_move_action_item row per entry.
 * onCreateViewHolder inflates a row and wraps it in an ItemViewHolder, and onBindViewHolder passes
 * the item at that row's position to the holder. The adapter keeps the list it was given and reads
 * it on every count and bind, so changes to that list appear only after the adapter is notified.
 */
package tech.belnetro.abrino.sync.move.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.move.adapter.viewHolder.ItemViewHolder;

public class MoveActionAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    List<Item> items;

    public MoveActionAdapter(List<Item> items) {
        this.items = items;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself, while parent
        // still supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_move_action_item, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {

        holder.bind(items.get(position));

    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
