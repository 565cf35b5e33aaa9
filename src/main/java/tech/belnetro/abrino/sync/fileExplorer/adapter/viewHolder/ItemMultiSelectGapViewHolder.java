/*
 * A multi-select holder for the gap layout; all of its behaviour comes from
 * ItemMultiSelectModeViewHolder.
 */
package tech.belnetro.abrino.sync.fileExplorer.adapter.viewHolder;

import android.view.View;

public class ItemMultiSelectGapViewHolder extends ItemMultiSelectModeViewHolder {

    public ItemMultiSelectGapViewHolder(View itemView, View.OnClickListener checkClickListener, View.OnClickListener rootClickListener) {
        super(itemView,checkClickListener,rootClickListener);

    }
}
