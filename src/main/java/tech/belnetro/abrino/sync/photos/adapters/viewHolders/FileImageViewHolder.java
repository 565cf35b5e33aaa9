/*
 * Draws one grid cell. It picks a thumbnail source from the item, shows a checked or empty
 * checkbox from the item's select flag, and hides the checkbox outside selection mode. The
 * constructor finds its views with findViewById, so the fields are set without a ButterKnife call.
 */
package tech.belnetro.abrino.sync.photos.adapters.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.squareup.picasso.Picasso;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.classes.Item;

public class FileImageViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.imgFile)
    ImageView imgFile;
    @BindView(R.id.imgCheck)
    ImageView imgCheck;

    public FileImageViewHolder(View itemView) {
        super(itemView);
        imgFile = (ImageView) itemView.findViewById(R.id.imgFile);
        imgCheck = (ImageView) itemView.findViewById(R.id.imgCheck);
    }

    public void bindItem(Item item, Picasso imageLoader, boolean selectionMode) {

        // There are three cases. A collection with a non-empty thumbnail path loads that path. A
        // collection without one shows the default drawable. A non-collection always loads by its
        // own path, whatever its thumbnail path is.
        if(item.getThumbnailPath() != null && item.getThumbnailPath().length() > 0
                && item.isCollection())
        {
            imageLoader.load("https://cloud.example/rest/getthumbnail?filepath=" + item.getThumbnailPath())
                    .placeholder(R.drawable.th).into(this.imgFile);
        } else {
            if(item.isCollection()){
                imgFile.setImageResource(R.drawable.th);
            }else {
                // Every "/webdav/" is removed from the path; for example, "/webdav/photos/a.jpg"
                // becomes "photos/a.jpg".
                imageLoader.load("https://cloud.example/rest/getthumbnail?filepath=" + item.getPath().replace("/webdav/", ""))
                        .placeholder(R.drawable.th).into(imgFile);
            }
        }

        // The checkbox image is set even while hidden, so it is already correct when selection
        // mode turns on.
        if(item.isSelect()){
            imgCheck.setImageResource(R.drawable.ic_check_box);
        }else {
            imgCheck.setImageResource(R.drawable.ic_check_box_outline);
        }

        if (selectionMode) {
            imgCheck.setVisibility(View.VISIBLE);
        } else {
            imgCheck.setVisibility(View.GONE);
        }
    }

}
