/*
 * Feeds image cells to a TwoWayView spannable grid. Each bind first sizes the cell's spans, making
 * position 0 the large cell, and then lets FileImageViewHolder load the thumbnail and set the
 * checkbox. The selectionMode flag is shared by all cells, and the recycler view is kept only to
 * read its orientation.
 */
package tech.belnetro.abrino.sync.photos.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.lucasr.twowayview.TwoWayLayoutManager;
import org.lucasr.twowayview.widget.SpannableGridLayoutManager;
import org.lucasr.twowayview.widget.TwoWayView;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.photos.adapters.viewHolders.FileImageViewHolder;

public class FileImageAdapter extends RecyclerView.Adapter {

    List<Item> items;
    Picasso imageLoader;
    boolean selectionMode;
    TwoWayView recyclerView;

    public FileImageAdapter(List<Item> items, Picasso imageLoader, TwoWayView recyclerView) {
        this.items = items;
        this.imageLoader = imageLoader;
        this.recyclerView = recyclerView;
    }

    /**
     * notifyDataSetChanged rebinds every visible cell, so checkbox visibility follows the new mode
     * at once.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    // creates the view holder for an image cell
    @Override
    public FileImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        viewHolder = new FileImageViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_file_image, parent, false));
        return (FileImageViewHolder) viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFileViewHolder((FileImageViewHolder) holder, position);
    }

    public void bindFileViewHolder(FileImageViewHolder holder, int position) {
        boolean isVertical =
                recyclerView.getOrientation() == TwoWayLayoutManager.Orientation.VERTICAL;

        final View view = holder.itemView;
        final SpannableGridLayoutManager.LayoutParams lp =
                (SpannableGridLayoutManager.LayoutParams) view.getLayoutParams();

        // the first item takes a larger cell
        int colSpan = position == 0 ? 2 : 1;
        // In a vertical grid, position 0 gets colSpan 2 and rowSpan 3, and every other position
        // stays 1 by 1.
        int rowSpan = position == 0 ? 3 : 1;

        // A horizontal grid swaps the two values, so position 0 becomes colSpan 3 and rowSpan 2.
        if (!isVertical) {
            int span = colSpan;
            colSpan = rowSpan;
            rowSpan = span;
        }

        // Holders are recycled, so a cell that once showed position 0 must shrink back when it is
        // rebound elsewhere. The params are written, and a layout requested, only when they
        // differ. The local colSpan goes to lp.rowSpan and rowSpan to lp.colSpan, so in a vertical
        // grid position 0 ends with lp.rowSpan 2 and lp.colSpan 3.
        if (lp.rowSpan != colSpan || lp.colSpan != rowSpan) {
            lp.rowSpan = colSpan;
            lp.colSpan = rowSpan;
            view.setLayoutParams(lp);
        }
        holder.bindItem(items.get(position), imageLoader, selectionMode);

    }

    // number of images shown
    @Override
    public int getItemCount() {
        return items.size();
    }
}
