/*
 * Displays the outcome of an upload or delete for one Item. bind sets the item's title and type
 * image, plus a result message given as a string resource. ButterKnife fills five view fields in
 * the constructor, but bind changes only three, leaving relRoot and seprator as they are.
 */
package tech.belnetro.abrino.sync.general.adapters.ViewHolder;

import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class UploadDeleteResultViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.txtFileName)
    CustomTextView txtName;

    @BindView(R.id.txtResult)
    CustomTextView txtResult;

    @BindView(R.id.imgType)
    ImageView imgFileType;

    @BindView(R.id.relRoot)
    RelativeLayout relRoot;

    @BindView(R.id.seprator)
    View seprator;

    public UploadDeleteResultViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(Item item,@StringRes int resultRes){
        txtName.setText(item.getTitle());
        imgFileType.setImageResource(item.getImageResource());
        txtResult.setText(resultRes);

    }
}
