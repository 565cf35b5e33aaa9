/*
 * Feeds a RecyclerView from an Item list. For each row it chooses one of five view types, then
 * binds the row through ItemBindable together with that row's download status from SyncDatabase.
 * Every holder it creates gets the listeners passed to the constructor. Turning on multi-select
 * mode switches rows to checkbox layouts and redraws the whole list. setItems swaps the list
 * without notifying, so the caller has to signal the change itself.
 */
package tech.belnetro.abrino.sync.fileExplorer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.fileExplorer.adapter.viewHolder.GapItemViewHolder;
import tech.belnetro.abrino.sync.fileExplorer.adapter.viewHolder.ItemBindable;
import tech.belnetro.abrino.sync.fileExplorer.adapter.viewHolder.ItemMultiSelectGapViewHolder;
import tech.belnetro.abrino.sync.fileExplorer.adapter.viewHolder.ItemMultiSelectModeViewHolder;
import tech.belnetro.abrino.sync.fileExplorer.adapter.viewHolder.ItemViewHolder;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.general.database.SyncDatabase;
import tech.belnetro.abrino.sync.recenttask.model.TaskRecord;

public class FileExplorerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<Item> items;
    View.OnClickListener moreClickListener,cancelClickListener,rootClickListener;
    View.OnLongClickListener rootLongClickListener;
    boolean multiSelectMode;
    SyncDatabase database;
    public FileExplorerAdapter(List<Item> items, View.OnClickListener moreClickListener, View.OnClickListener cancelClickListener, View.OnClickListener rootItemClickListener
    , View.OnLongClickListener longClickListener,SyncDatabase database) {
        this.items = items;
        this.moreClickListener = moreClickListener;
        this.database = database;
        this.cancelClickListener = cancelClickListener;
        this.rootClickListener = rootItemClickListener;
        this.rootLongClickListener = longClickListener;
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 4 and type 1 share the plain row layout, type 0 is the multi-select row and type 2
        // is the multi-select row with gap. Any other value, which in practice means type 3, falls
        // to the gap layout.
        if (viewType==4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_root_item, parent, false);
            return new ItemViewHolder(view, moreClickListener, cancelClickListener, rootClickListener, rootLongClickListener);
        }else if (viewType==0){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_root_item_multi_select, parent, false);
            return new ItemMultiSelectModeViewHolder(view,moreClickListener, rootClickListener);
        }else if (viewType==2){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_root_item_with_gap_multi_select, parent, false);
            return  new ItemMultiSelectGapViewHolder(view,moreClickListener, rootClickListener);
        }else if (viewType==1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_root_item, parent, false);
            return new ItemViewHolder(view, moreClickListener, cancelClickListener, rootClickListener, rootLongClickListener);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_root_item_with_gap, parent, false);
            return new GapItemViewHolder(view, moreClickListener, cancelClickListener, rootClickListener, rootLongClickListener);
        }
    }

    /**
     * Every holder that onCreateViewHolder returns implements ItemBindable, so the cast in the
     * body holds. The database is queried for each row on every bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ItemBindable) holder).bind(items.get(position) ,position,multiSelectMode,database.getDownloadStatus(items.get(position)));
    }

    @Override
    public int getItemViewType(int position) {
        // TaskRecord rows are tested first, so they keep type 4 even in multi-select mode.
        if (items.get(position) instanceof TaskRecord)
            return 4;
        if (multiSelectMode){
            // The gap variant marks the last collection that sits directly before a
            // non-collection. The bounds test keeps the last row from reading past the end. For
            // example, [folder, folder, file] outside multi-select gives types 1, 3, 1.
            if (position+1<=items.size()-1 && items.get(position).isCollection() && ! items.get(position+1).isCollection()){
                return 2;
            }else {
                return 0;
            }
        }else {
            if (position+1<=items.size()-1 && items.get(position).isCollection() && ! items.get(position+1).isCollection()){
                return 3;
            }else {
                return 1;
            }
        }
    }

    /**
     * notifyDataSetChanged is needed because the view type depends on this flag; without it, rows
     * already on screen would keep their old layouts.
     */
    public void setMultiSelectMode(boolean multiSelectMode) {
        this.multiSelectMode = multiSelectMode;
        this.notifyDataSetChanged();
    }

    /**
     * The list reference is replaced and no redraw is triggered.
     */
    public void setItems(List<Item> items) {
        this.items = items;
    }
}
