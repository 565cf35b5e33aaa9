/*
 * Shows one side-menu row with a title string resource and an optional icon. Only the row at
 * adapter position 4 also shows an extra spacer and separator. ButterKnife fills the four view
 * fields in the constructor, and bind must run once the holder has an adapter position.
 */
package tech.belnetro.abrino.sync.general.adapters.ViewHolder;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class SideMenuViewHodler extends RecyclerView.ViewHolder{

    @BindView(R.id.txtTitle)
    CustomTextView txtTitle;

    @BindView(R.id.imgIcon)
    ImageView imgIcon;

    @BindView(R.id.seprator)
    View seprator;

    @BindView(R.id.linSpace)
    View linSpace;

    public SideMenuViewHodler(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(@StringRes int title,@DrawableRes int icon){
        txtTitle.setText(title);
        // An icon of -1 means no icon; INVISIBLE, unlike GONE, keeps the icon's space in the
        // layout.
        if(icon != -1){
            imgIcon.setImageResource(icon);
            imgIcon.setVisibility(View.VISIBLE);
        }else
            imgIcon.setVisibility(View.INVISIBLE);

        // only the item at position 4 shows the spacer and separator
        if(getAdapterPosition() == 4){
            linSpace.setVisibility(View.VISIBLE);
            seprator.setVisibility(View.VISIBLE);
        }
        else {
            // These views are set to GONE on every other row because a recycled holder may still
            // show them from an earlier bind at position 4.
            linSpace.setVisibility(View.GONE);
            seprator.setVisibility(View.GONE);
        }


    }
}
