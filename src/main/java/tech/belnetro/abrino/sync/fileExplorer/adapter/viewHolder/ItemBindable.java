/*
 * A shared bind contract that lets the adapter bind every holder type through one cast.
 */
package tech.belnetro.abrino.sync.fileExplorer.adapter.viewHolder;

import tech.belnetro.abrino.sync.general.classes.Item;

public interface ItemBindable {
    void bind(Item item,int position,boolean multiSelectMode,int downloadStatus);
}
