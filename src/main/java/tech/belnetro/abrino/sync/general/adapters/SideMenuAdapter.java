/*
 * Supplies the drawer's menu rows from two parallel arrays of string and drawable resource ids,
 * binding the title and icon at the same index into each SideMenuViewHodler.
 */
package tech.belnetro.abrino.sync.general.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.adapters.ViewHolder.SideMenuViewHodler;

public class SideMenuAdapter extends RecyclerView.Adapter {
    /**
     * BaseDrawerActivity.onItemClick matches this row order by position, so reordering or
     * inserting a title changes which screen a tap opens; the number of titles also sets
     * getItemCount.
     */
    int[] titleIds = {R.string.side_menu_photos
            , R.string.side_menu_musics
            , R.string.side_menu_movie
            , R.string.side_menu_archive
            , R.string.side_menu_recent
            , R.string.premium_account
            , R.string.convert_to_backup
            , R.string.side_menu_auto_upload
            , R.string.side_menu_preferences
    };

    // -1 marks entries without an icon
    int[] iconIds = {R.drawable.ic_photos
            , R.drawable.ic_musics
            , R.drawable.ic_video_file
            , R.drawable.ic_archive
            , R.drawable.ic_archive
            , -1
            , -1
            , -1
            , -1
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((SideMenuViewHodler) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }


    public SideMenuViewHodler inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_side_menu, parent, false);
        return new SideMenuViewHodler(itemView);
    }


    public void bindViewHolder(SideMenuViewHodler holder, int position) {
        // iconIds needs at least as many entries as titleIds, since the same position indexes both
        // arrays; for position 5 the title is premium_account and the icon value is -1.
        holder.bind(titleIds[position], iconIds[position]);
    }


    @Override
    public int getItemCount() {
        // Nine titles give nine rows.
        return titleIds.length;
    }
}
