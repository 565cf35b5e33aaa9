/*
 * Feeds a ListView with one row per Item. Inflated rows are reused by keeping an ArchiveViewHolder
 * in each row's tag. The caller supplies the item list and a parallel list of Booleans, and both
 * are read by position. Each row's bind also receives two shared click listeners and the
 * adapter-wide selection-mode flag, which decides which controls the row shows.
 */
package tech.belnetro.abrino.sync.archive.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.archive.adapters.ViewHolders.ArchiveViewHolder;
import tech.belnetro.abrino.sync.general.classes.Item;

public class ArchiveAdapter extends BaseAdapter {

    List<Item> items;
    View.OnClickListener onMoreClickListener;
    View.OnClickListener onCancelClickListener;
    /**
     * Read at the same index as items, so it needs at least as many entries as items and no null
     * entries; otherwise getView throws.
     */
    List<Boolean> checkedStates;
    boolean selectionMode;

    public boolean getSelectionMode() {
        return selectionMode;
    }

    /**
     * Redraws every visible row, because bind shows or hides the checkbox, type, more and cancel
     * icons based on this flag.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    public ArchiveAdapter(List<Item> items, List<Boolean> checkedStates, View.OnClickListener onMoreClickListener, View.OnClickListener onCancelClickListener) {
        this.items = items;
        this.onMoreClickListener = onMoreClickListener;
        this.onCancelClickListener = onCancelClickListener;
        this.checkedStates = checkedStates;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ArchiveViewHolder archiveViewHolder;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_archive, null);
            archiveViewHolder = new ArchiveViewHolder(view);
            // The holder stays in the tag, so a recycled row reaches its views without binding
            // them again.
            view.setTag(archiveViewHolder);
        } else {
            archiveViewHolder = (ArchiveViewHolder) view.getTag();
        }

        // The checked state for this position is passed as showDeleteIcon, so it only controls
        // whether the delete icon is visible.
        archiveViewHolder.bind(items.get(position), position, checkedStates.get(position).booleanValue(), onMoreClickListener, onCancelClickListener, getSelectionMode());

        return view;
    }
}
