/*
 * Draws one row in multi-select mode: the title, a readable size for non-collections only, and a
 * checkbox icon plus background colour taken from item.isSelect(). The constructor binds the views
 * with ButterKnife and stores the listeners. bind tags the root view with the adapter position, so
 * one shared root listener can work out which row was tapped.
 */
package tech.belnetro.abrino.sync.fileExplorer.adapter.viewHolder;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import tech.belnetro.abrino.sync.MyApplication;
import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class ItemMultiSelectModeViewHolder extends RecyclerView.ViewHolder implements ItemBindable {
    @BindView(R.id.txtFileName)
    CustomTextView txtName;
    @BindView(R.id.txtFileSize)
    CustomTextView txtFileSize;
    @BindView(R.id.imgCheck)
    ImageView imgChecked;
    @BindView(R.id.relRoot)
    RelativeLayout relRoot;

    View.OnClickListener checkClickListener, rootClickListener;

    public ItemMultiSelectModeViewHolder(View itemView, View.OnClickListener checkClickListener, View.OnClickListener rootClickListener) {
        super(itemView);
        this.checkClickListener = checkClickListener;
        this.rootClickListener = rootClickListener;

        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(Item item, int position, boolean multiSelectMode, int downloadStatus) {
        txtName.setText(item.getTitle());
        // The tag uses getAdapterPosition rather than the position argument.
        relRoot.setTag(getAdapterPosition());
        relRoot.setOnClickListener(rootClickListener);
        if (!item.isCollection()) {
            // Sizes below 1 MiB are shown in KB, sizes below 1 GiB in MB, and larger sizes in GB,
            // each with two decimals. For example, 1536 bytes becomes "1.50" plus the kb string,
            // and 5242880 bytes becomes "5.00" plus the mb string. String.format uses the default
            // locale, so the decimal separator can vary.
            String size = item.getSize() < 1048576L ? String.format("%.2f", (double) item.getSize() / 1024) + " " + MyApplication.getInstance().getString(R.string.kb) :
                    item.getSize() < 1073741824L ? String.format("%.2f", (double) item.getSize() / 1048576) + " " + MyApplication.getInstance().getString(R.string.mb) :
                            String.format("%.2f", (double) item.getSize() / 1073741824) + " " + MyApplication.getInstance().getString(R.string.gb);
            txtFileSize.setText(size);
            txtFileSize.setVisibility(View.VISIBLE);
        } else {
            // Collections clear and hide the size, so a recycled holder never shows a stale file
            // size.
            txtFileSize.setText("");
            txtFileSize.setVisibility(View.GONE);
        }

        // Both branches set the icon and the background, because holders are reused for rows whose
        // selection differs.
        if (item.isSelect()) {
            imgChecked.setImageResource(R.drawable.ic_check_box);
            relRoot.setBackgroundColor(Color.parseColor("#cacaca"));
        }else {
            imgChecked.setImageResource(R.drawable.ic_check_box_outline);
            relRoot.setBackgroundColor(Color.parseColor("#ffffff"));

        }
    }
}
