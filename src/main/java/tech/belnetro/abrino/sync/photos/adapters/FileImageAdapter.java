package tech.belnetro.abrino.sync.photos.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.e.b.t;

import java.util.List;

import org.lucasr.twowayview.TwoWayLayoutManager;
import org.lucasr.twowayview.widget.SpannableGridLayoutManager;
import org.lucasr.twowayview.widget.TwoWayView;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.photos.adapters.viewHolders.FileImageViewHolder;

/**
 * Grid of album images. The first cell is enlarged, and check boxes appear only in selection mode.
 */
public class FileImageAdapter extends RecyclerView.a_2 {

    List<Item> items;
    t imageLoader;
    boolean selectionMode;
    TwoWayView recyclerView;

    public FileImageAdapter(List<Item> items, t imageLoader, TwoWayView recyclerView) {
        this.items = items;
        this.imageLoader = imageLoader;
        this.recyclerView = recyclerView;
    }

    /**
     * Cells read this flag only when bound, so a cell bound earlier keeps its old check-box
     * visibility until it is bound again.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        e();
    }

    // creates the view holder for an image cell
    @Override
    public FileImageViewHolder b(ViewGroup parent, int viewType) {
        RecyclerView.u viewHolder = null;
        viewHolder = new FileImageViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_file_image, parent, false));
        return (FileImageViewHolder) viewHolder;
    }

    @Override
    public void a(RecyclerView.u holder, int position) {
        bindFileViewHolder((FileImageViewHolder) holder, position);
    }

    public void bindFileViewHolder(FileImageViewHolder holder, int position) {
        boolean isVertical =
                recyclerView.getOrientation() == TwoWayLayoutManager.b_2.VERTICAL;

        final View view = holder.a;
        final SpannableGridLayoutManager.LayoutParams lp =
                (SpannableGridLayoutManager.LayoutParams) view.getLayoutParams();

        // the first item takes a larger cell
        int colSpan = position == 0 ? 2 : 1;
        int rowSpan = position == 0 ? 3 : 1;

        // Spans are written as columns by rows for a vertical grid. A horizontal grid swaps them,
        // so the first cell is 3 by 2 instead of 2 by 3.
        if (!isVertical) {
            int span = colSpan;
            colSpan = rowSpan;
            rowSpan = span;
        }

        // A recycled view still carries the spans of the position it last showed, e.g. the view
        // from position 0 reused at position 5 must drop from 2x3 to 1x1. The spans are reapplied
        // only when they differ.
        if (lp.a != colSpan || lp.b != rowSpan) {
            lp.a = colSpan;
            lp.b = rowSpan;
            view.setLayoutParams(lp);
        }
        holder.bindItem(items.get(position), imageLoader, selectionMode);

    }

    // number of images shown
    @Override
    public int a() {
        return items.size();
    }
}
