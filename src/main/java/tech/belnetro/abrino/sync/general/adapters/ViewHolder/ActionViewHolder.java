/*
 * Holds the title text view and icon of one list row for an Action. The constructor resolves the
 * annotated fields through ButterKnife, and bind copies the action's title and icon resource into
 * them each time the row is reused.
 */
package tech.belnetro.abrino.sync.general.adapters.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.classes.Action;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class ActionViewHolder extends RecyclerView.ViewHolder {


    @BindView(R.id.txtTitle)
    CustomTextView txtTitle;

    @BindView(R.id.imgIcon)
    ImageView imgIcon;

    /**
     * The fields are usable only after ButterKnife.bind returns; calling bind earlier would hit
     * null views.
     */
    public ActionViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(Action action){
        txtTitle.setText(action.getTitle());
        imgIcon.setImageResource(action.getIcon());
    }
}
