/*
 * Shows the albums stored under the image root folder as a two-column grid. loadAlbums fills the
 * shared items list from SyncDatabase, and the adapter over that list is built only after a user
 * name and token are obtained. A tap on an album opens it through PhotosActivity. A tap on the
 * more-actions control opens an action dialog for that album, and the chosen action comes back to
 * onActionSelected, which passes it to PhotosActivity.doActionOnItems. selectedPosition links the
 * dialog to that callback, and removeItems and addItem keep the database, the list and the adapter
 * in step.
 */
package tech.belnetro.abrino.sync.photos.fargments;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.activity.BaseActivity;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.general.database.SyncDatabase;
import tech.belnetro.abrino.sync.general.dialogs.DialogActionOnFilesFolder;
import tech.belnetro.abrino.sync.general.utils.ActionListFactory;
import tech.belnetro.abrino.sync.general.utils.AppInfoProvider;
import tech.belnetro.abrino.sync.general.utils.CustomToast;
import tech.belnetro.abrino.sync.general.utils.UserTokenMAnager;
import tech.belnetro.abrino.sync.photos.activity.PhotosActivity;
import tech.belnetro.abrino.sync.photos.adapters.AlbumAdapter;
import tech.belnetro.abrino.sync.photos.adapters.viewHolders.AlbumItemViewHolder;

/**
 * a fragment to show list of album.
 */

public class AlbumListFragment extends Fragment implements DialogActionOnFilesFolder.OnActionListener {
    @BindView(R.id.rclListOfItem)
    RecyclerView rclAlbumList;
    @BindView(R.id.fabAddFile)
    FloatingActionButton fabAddFile;
    AlbumAdapter albumAdapter;
    List<Item> items;
    int selectedPosition;
    SyncDatabase itemStore;
    String rootPath = "";
    private AlbumItemViewHolder.AlbumItemClickListener albumItemListener = new AlbumItemViewHolder.AlbumItemClickListener() {
        @Override
        public void onMoreActionClick(View view) {
            // The view's tag holds the item position as text. The position is kept in
            // selectedPosition because the dialog reports its choice later through
            // onActionSelected, which must act on the same item.
            selectedPosition = Integer.parseInt(view.getTag().toString());
            // The dialog gets this item's action list and this fragment as its listener, so the
            // index it reports refers to that list.
            new DialogActionOnFilesFolder(getActivity(), ActionListFactory.getActionList(items.get(selectedPosition)), 1, items.get(selectedPosition).getTitle(), AlbumListFragment.this, false);
        }

        @Override
        public void onItemClick(int position) {
            ((PhotosActivity) getActivity()).openAlbum(items.get(position));
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photos, null);
        ButterKnife.bind(this, view);
        // The spacing decoration assumes exactly two columns, because it uses position % 2 as the
        // column.
        rclAlbumList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        int spaces = getResources().getDimensionPixelSize(R.dimen.photo_grid_space);
        rclAlbumList.addItemDecoration(new ItemSpacingDecoration(spaces));
        try {
            // If this throws, rootPath keeps its empty default and albums load from that path.
            rootPath = AppInfoProvider.IMAGE_ROOT_PATH;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result of getActivity() is cast to PhotosActivity here and in onItemClick, so this
        // fragment must be hosted by a PhotosActivity.
        fabAddFile.setOnClickListener(((PhotosActivity) getActivity()).uploadClickListener);
        // The list is filled before the token request so that it already exists when onSuccessful
        // wraps it in the adapter.
        loadAlbums();
        // The RecyclerView gets its adapter only on success; on failure it stays without an
        // adapter and only a dialog or toast is shown.
        new UserTokenMAnager().getUsernamrAndToken(getActivity(), false, true, new UserTokenMAnager.OnTokenCreationComplete() {
            @Override
            public void onSuccessful(String userName, String token) {
                albumAdapter = new AlbumAdapter(getActivity(), userName, token, items, albumItemListener);
                rclAlbumList.setAdapter(albumAdapter);
            }

            @Override
            public void onFailure(Exception ex) {
                int errorCode = 0;
                try {
                    // The exception message is read as a numeric error code. For example, "-6"
                    // shows the blocked dialog, while a non-numeric message leaves errorCode at 0.
                    errorCode = Integer.parseInt(ex.getMessage().toString());
                } catch (Exception e) {

                }
                // -8: update needed, -6: user blocked, -5 and -1: token expired
                if (errorCode == -8) {
                    ((BaseActivity) getActivity()).showUpdateDialog(true);
                } else if (errorCode == -6) {
                    ((BaseActivity) getActivity()).showUserBlockedDialog();
                } else if (errorCode == -5 || errorCode == -1) {
                    CustomToast.show(getString(R.string.token_expir_login_again));
                } else {
                    // Codes not matched above, and messages that are not numbers, are shown to the
                    // user as the raw message.
                    CustomToast.show(ex.getMessage().toString());
                }
            }
        });

        return view;
    }

    public void loadAlbums() {
        items = new ArrayList<>();
        itemStore = SyncDatabase.getInstance(getActivity());
        itemStore.loadFolders(items, rootPath, "", true);
    }

    @Override
    public void onActionSelected(int position, int actionType) {
        String newPath = "";
        // The action list is rebuilt for the remembered item, and its title resource is compared
        // with R.string.move. Only a move computes a path; every other action passes an empty
        // newPath.
        if (ActionListFactory.getActionList(items.get(selectedPosition)).get(position).getTitle() == R.string.move) {
            Item copyAlbum = items.subList(selectedPosition, selectedPosition + 1).get(0);
            // The path is made relative. For example, "/webdav/Photos/Trip" becomes "Photos/Trip".
            newPath = copyAlbum.getPath().replace("/webdav/", "");
        }
        ((PhotosActivity) getActivity()).doActionOnItems(ActionListFactory.getActionList(items.get(selectedPosition)).get(position), items.subList(selectedPosition, selectedPosition + 1), newPath);

    }

    public void removeItems(List<Item> itemList) {
        // The items are deleted from the database first, then from the in-memory list, and then
        // the grid redraws.
        itemStore.deleteItems(itemList);
        items.removeAll(itemList);
        albumAdapter.notifyDataSetChanged();
    }

    public void addItem(Item item) {
        itemStore.saveItem(item);
        // The new album is saved, then appended at the end of the grid.
        items.add(item);
        albumAdapter.notifyDataSetChanged();
    }

    /**
     * Spaces the grid cells. Each cell gets bottom spacing, and only the first row (positions 0
     * and 1) also gets top spacing.
     */
    public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View itemPosition, RecyclerView rclAlbumList, RecyclerView.State state) {


            outRect.bottom = spacing;

            if (rclAlbumList.getChildLayoutPosition(itemPosition) == 0 || rclAlbumList.getChildLayoutPosition(itemPosition) == 1) {
                outRect.top = spacing;
            } else {
                outRect.top = 0;
            }

            // With spacing 8, position 4 is column 0 and gets right = 8, and position 5 gets left
            // = 8. This leaves 16 between the columns and nothing on the outer edges.
            int column = rclAlbumList.getChildLayoutPosition(itemPosition) % 2;


            if (column == 0) {
                outRect.right = spacing;
            } else {
                outRect.left = spacing;
            }


        }
    }
}
