/*
 * Feeds album rows to a RecyclerView. The constructor builds one Picasso loader whose OkHttp
 * client adds username and token headers to each image request. Each bind passes that loader and
 * the click listener to the row's AlbumItemViewHolder, which draws the item and wires its clicks.
 * The items list is held by reference, so changes the caller makes to it appear after a notify
 * call.
 */
package tech.belnetro.abrino.sync.photos.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import okhttp3.Response;
import okhttp3.OkHttpClient;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.photos.adapters.viewHolders.AlbumItemViewHolder;

public class AlbumAdapter extends RecyclerView.Adapter {

    /**
     * Assigned, not copied, from the constructor; getItemCount and binding read it directly, so it
     * must not be null.
     */
    List<Item> items;
    AlbumItemViewHolder.AlbumItemClickListener clickListener;
    Picasso imageLoader;
    Context context;

    public AlbumAdapter(final Context context, final String username, final String token,
                        List<Item> items,
                        AlbumItemViewHolder.AlbumItemClickListener clickListener) {
        this.items = items;
        this.clickListener = clickListener;
        this.context = context;

        // every image request carries the user's credentials as headers
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new okhttp3.Interceptor() {
            @Override
            public Response intercept(okhttp3.Interceptor.Chain chain) throws IOException {
                Response originalResponse = chain
                        .proceed(chain.request().newBuilder().addHeader("username", username).addHeader("token", token).build());
                return originalResponse;
            }
        }).build();

        // The custom downloader sends Picasso's fetches through the header-adding client; a
        // Picasso built this way is separate from the library's default singleton.
        imageLoader = new Picasso.Builder(context).downloader(new com.jakewharton.picasso.OkHttp3Downloader(client)).build();
        // With indicators on, Picasso draws a small coloured corner marker on each image that
        // shows whether it came from memory, disk or network.
        imageLoader.setIndicatorsEnabled(true);
    }

    // creates the view holder for an album row
    @Override
    public AlbumItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // still passed so the layout params resolve against it.
        View view = inflater.inflate(R.layout.adapter_photos_album_item, parent, false);
        viewHolder = new AlbumItemViewHolder(view);
        return (AlbumItemViewHolder) viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever returns AlbumItemViewHolder, so this cast holds for every
        // holder.
        bindAlbumViewHolder((AlbumItemViewHolder) holder, position);
    }

    public void bindAlbumViewHolder(AlbumItemViewHolder holder, int position) {
        holder.bindItem(items.get(position), clickListener, imageLoader);
    }

    // number of albums shown
    @Override
    public int getItemCount() {
        return items.size();
    }

}
