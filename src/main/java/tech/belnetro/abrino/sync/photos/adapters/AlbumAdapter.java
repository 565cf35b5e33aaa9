package tech.belnetro.abrino.sync.photos.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import c.ab;
import c.w;

import com.e.b.t;

import java.io.IOException;
import java.util.List;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.photos.adapters.viewHolders.AlbumItemViewHolder;

/**
 * Lists albums. Each row's cover comes through an image loader built here, whose requests carry
 * the user's credentials.
 */
public class AlbumAdapter extends RecyclerView.a_2 {

    List<Item> items;
    AlbumItemViewHolder.AlbumItemClickListener clickListener;
    t imageLoader;
    Context context;

    /**
     * items is kept by reference, not copied, so the caller's own list is what the adapter shows.
     */
    public AlbumAdapter(final Context context, final String username, final String token,
                        List<Item> items,
                        AlbumItemViewHolder.AlbumItemClickListener clickListener) {
        this.items = items;
        this.clickListener = clickListener;
        this.context = context;

        // every image request carries the user's credentials as headers
        w client = new w.a_2().a(new c.t() {
            @Override
            public ab a(c.t.a_2 chain) throws IOException {
                ab originalResponse = chain
                        .a(chain.a().e().b("username", username).b("token", token).a());
                return originalResponse;
            }
        }).a();

        imageLoader = new t.a_2(context).a(new com.d.a.a_2(client)).a();
        imageLoader.a(true);
    }

    // creates the view holder for an album row
    @Override
    public AlbumItemViewHolder b(ViewGroup parent, int viewType) {
        RecyclerView.u viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.adapter_photos_album_item, parent, false);
        viewHolder = new AlbumItemViewHolder(view);
        return (AlbumItemViewHolder) viewHolder;
    }

    @Override
    public void a(RecyclerView.u holder, int position) {
        bindAlbumViewHolder((AlbumItemViewHolder) holder, position);
    }

    /**
     * position must be a valid index into items. Every row shares one listener and one loader.
     */
    public void bindAlbumViewHolder(AlbumItemViewHolder holder, int position) {
        holder.bindItem(items.get(position), clickListener, imageLoader);
    }

    // number of albums shown
    @Override
    public int a() {
        return items.size();
    }

}
