/*
 * Holds one row of the move list and shows an Item's title. The txtFolderName view is bound into
 * txtName when the holder is constructed.
 */
package tech.belnetro.abrino.sync.move.adapter.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.txtFolderName)
    CustomTextView txtName;

    public ItemViewHolder(View view) {
        super(view);
        // txtName is filled here, so bind can only work once construction has finished.
        ButterKnife.bind(this, view);
    }

    public void bind(Item file) {

        txtName.setText(file.getTitle());
    }
}
