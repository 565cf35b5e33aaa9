/*
 * Lists one result row for each Item in a RecyclerView, inflating adapter_delete_result_item and
 * passing the item and a status string resource to UploadDeleteResultViewHolder.bind.
 */
package tech.belnetro.abrino.sync.general.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.adapters.ViewHolder.UploadDeleteResultViewHolder;
import tech.belnetro.abrino.sync.general.classes.Item;

public class UploadDeleteResultAdapter extends RecyclerView.Adapter {
    List<Item> items;
    List<Integer> succeededIndices;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder returns the only holder type this adapter
        // creates.
        bindViewHolder((UploadDeleteResultViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    /**
     * Both lists are stored by reference and not copied.
     */
    public UploadDeleteResultAdapter(List<Item> items, List<Integer> succeededIndices) {
        this.items = items;
        this.succeededIndices = succeededIndices;
    }


    public UploadDeleteResultViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new UploadDeleteResultViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_delete_result_item, parent, false));
    }


    public void bindViewHolder(UploadDeleteResultViewHolder holder, int position) {
        // Every row is bound with R.string.failed as its status resource, whatever its position.
        holder.bind(items.get(position), R.string.failed);

    }


    @Override
    public int getItemCount() {
        // The row count comes from items only, and succeededIndices is not consulted.
        return items.size();
    }
}
