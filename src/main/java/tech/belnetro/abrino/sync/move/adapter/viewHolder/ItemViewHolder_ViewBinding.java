/*
 * Binding helper for ItemViewHolder: the constructor assigns txtName from the view with id
 * txtFolderName, and unbind clears that field and the target again.
 */
package tech.belnetro.abrino.sync.move.adapter.viewHolder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class ItemViewHolder_ViewBinding<T extends ItemViewHolder> implements Unbinder {
    protected T target;

    public ItemViewHolder_ViewBinding(T target, View view) {
        this.target = target;

        // A required lookup: a layout without txtFolderName, or with a view there that is not a
        // CustomTextView, makes this throw with "field 'txtName'" in the message.
        target.txtName = Utils.findRequiredViewAsType(view, R.id.txtFolderName, "field 'txtName'", CustomTextView.class);
    }

    public void unbind() {
        T target = this.target;
        // A second unbind call throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.txtName = null;

        this.target = null;
    }
}
