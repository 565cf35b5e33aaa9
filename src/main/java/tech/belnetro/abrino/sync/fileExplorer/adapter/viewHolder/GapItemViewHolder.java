/*
 * Binds exactly like ItemViewHolder and adds no behaviour of its own. The adapter creates it only
 * for rows it draws with the gap layout.
 */
package tech.belnetro.abrino.sync.fileExplorer.adapter.viewHolder;

import android.view.View;

public class GapItemViewHolder extends ItemViewHolder {

    public GapItemViewHolder(View itemView, View.OnClickListener moreClickListener, View.OnClickListener cancelClickListener,
                             View.OnClickListener rootClickListener, View.OnLongClickListener rootLongClickListener) {
        super(itemView, moreClickListener, cancelClickListener, rootClickListener, rootLongClickListener);
    }
}
