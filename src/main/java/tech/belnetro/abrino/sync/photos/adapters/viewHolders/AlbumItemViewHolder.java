/*
 * Draws one album row: the title, a cover loaded through the given Picasso or a default drawable,
 * and two click targets that report to an AlbumItemClickListener. ButterKnife.bind in the
 * constructor fills the view fields.
 */
package tech.belnetro.abrino.sync.photos.adapters.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class AlbumItemViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.imgAlbumCover)
    ImageView imgAlbumCover;
    @BindView(R.id.imgMoreAction)
    ImageView imgMoreAction;
    @BindView(R.id.txtAlbumName)
    CustomTextView txtAlbumName;
    @BindView(R.id.relRoot)
    RelativeLayout relRoot;

    public AlbumItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this,itemView);
    }

    public void bindItem(final Item item, final AlbumItemClickListener listener,
                         Picasso imageLoader) {
        this.txtAlbumName.setText(item.getTitle());
        // A null or empty thumbnail path shows the bundled default drawable and makes no request.
        if(item.getThumbnailPath() != null && item.getThumbnailPath().length() > 0) {
            // The thumbnail path is added unencoded as the query value of the thumbnail endpoint.
            imageLoader.load("https://cloud.example/rest/getthumbnail?filepath=" + item.getThumbnailPath())
                    .into(imgAlbumCover);
        }else{
            imgAlbumCover.setImageResource(R.drawable.th);

        }

        // The position is read at bind time and stored on the view, so the listener can get it
        // from the tag of the view it receives.
        imgMoreAction.setTag(getAdapterPosition());
        imgMoreAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMoreActionClick(v);
            }
        });

        relRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not bind time, so it is the row's current
                // adapter position.
                listener.onItemClick(getAdapterPosition());
            }
        });
    }

    /**
     * onItemClick receives a position; onMoreActionClick receives the tapped view, whose tag holds
     * the position from bind time.
     */
    public interface AlbumItemClickListener{
        void onItemClick(int index);
        void onMoreActionClick(View view);
    }
}
