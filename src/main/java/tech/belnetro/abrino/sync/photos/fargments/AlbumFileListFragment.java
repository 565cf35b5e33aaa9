/*
 * Shows one album's images in a TwoWayView grid and handles multi-selection over them. The items
 * list belongs to the album Item and is shared by reference with the adapter, so addItem,
 * removeItems and reloadItems change it in place and then notify. A long press enters selection
 * mode, taps toggle items, and the bottom toolbar or the action dialog hands the selection and
 * albumPath to PhotosActivity. The adapter exists only after the token lookup in onCreateView
 * succeeds. Broadcasts received between onResume and onStop reload the list from SyncDatabase.
 */
package tech.belnetro.abrino.sync.photos.fargments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import okhttp3.Response;
import okhttp3.OkHttpClient;

import com.bowyer.app.fabtransitionlayout.FooterLayout;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.lucasr.twowayview.widget.TwoWayView;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.activity.BaseActivity;
import tech.belnetro.abrino.sync.general.activity.FileBaseActivity;
import tech.belnetro.abrino.sync.general.classes.Action;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.general.customView.CustomMultiSelectToolbarBottom;
import tech.belnetro.abrino.sync.general.database.SyncDatabase;
import tech.belnetro.abrino.sync.general.dialogs.DialogActionOnFilesFolder;
import tech.belnetro.abrino.sync.general.touch.RecyclerTouchListener;
import tech.belnetro.abrino.sync.general.utils.ActionListFactory;
import tech.belnetro.abrino.sync.general.utils.CustomToast;
import tech.belnetro.abrino.sync.general.utils.FileManager;
import tech.belnetro.abrino.sync.general.utils.UserTokenMAnager;
import tech.belnetro.abrino.sync.photos.activity.PhotosActivity;
import tech.belnetro.abrino.sync.photos.adapters.FileImageAdapter;

public class AlbumFileListFragment extends Fragment
        implements DialogActionOnFilesFolder.OnActionListener {

	@BindView(R.id.list)
	TwoWayView rclAlbumList;
	@BindView(R.id.fabAddFile)
	FloatingActionButton fabAddFile;
	@BindView(R.id.multiSelectBottomToolbar)
	CustomMultiSelectToolbarBottom customMultiSelectToolbarBottom;


	/**
	 * This fragment's own album path, set by newInstance, or by onCreate when recreated.
	 */
	String albumPath;
	/**
	 * This is the same list object as album.getItems(). setAlbum sets both together, and
	 * reloadItems refills the list in place, so the adapter never needs a new list.
	 */
	List<Item> items;
	Item album;
	FileImageAdapter adapter;
	/**
	 * True from a long press until clearSelection; taps change the selection only while it is set.
	 */
	boolean selectionMode;
	FooterLayout footerLayout;
	List<Item> selectedItems;
	/**
	 * Every method that changes selectedItems also updates this count to match its size; the
	 * toolbar title and the action list read it.
	 */
	int selectedCount;
	/**
	 * toggleSelectAll flips this to decide whether its next call selects every item or clears them
	 * all.
	 */
	boolean allSelected;

	ProgressDialog progressDialog;
	SyncDatabase itemStore;
	/**
	 * Built in the token callback with the credential headers and then handed to the adapter.
	 */
	Picasso imageLoader;
	FileManager fileManager;
	
	/**
	 * Keeps the caller's Item, so items is the album's own list. The raw path goes into the
	 * arguments for recreation, and albumPath drops "/webdav/"; for example,
	 * "/webdav/Pictures/Trip" becomes "Pictures/Trip".
	 */
	public static AlbumFileListFragment newInstance(Item album) {
		AlbumFileListFragment albumFileListFragment = new AlbumFileListFragment();
		albumFileListFragment.setAlbum(album);
		Bundle arguments = new Bundle();
		arguments.putString("albumPath", album.getPath());
		albumFileListFragment.setArguments(arguments);
		albumFileListFragment.albumPath = album.getPath().replace("/webdav/", "");
		return albumFileListFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Created here, before any view callback, so the selection handlers find a list.
		selectedItems = new ArrayList<>();
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.send_info_to_server));
		fileManager = new FileManager(getActivity());
		// The store used for the restore below and later by reloadItems and removeItems.
		itemStore = SyncDatabase.getInstance(getActivity());
		// Recreated by the system (after a rotation) it has only its arguments, so the album and
		// its items are read back from the store by the path.
		if (album == null) {
			Item restored = new Item();
			restored.setPath(getArguments().getString("albumPath"));
			// Items are listed by the raw path, the same key that reloadItems uses.
			restored.setItems(itemStore.listItems(restored.getPath(), false));
			setAlbum(restored);
			albumPath = restored.getPath().replace("/webdav/", "");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_album_file_list, null);
		ButterKnife.bind(this, view);

		Drawable divider = getResources().getDrawable(R.drawable.divider);
		// Draws the divider drawable between grid cells.
		rclAlbumList.addItemDecoration(new org.lucasr.twowayview.widget.DividerItemDecoration(divider));
		rclAlbumList.setClickable(true);
		rclAlbumList.setLongClickable(true);

		rclAlbumList.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
		                                         new RecyclerTouchListener.TouchActionListener() {
			                                         @Override
			                                         public void onItemClick(View view, int pos) {
				                                         // Outside selection mode a tap changes nothing here.
				                                         if (selectionMode) {
					
					                                         // The counters are updated before the flag flips, so
					                                         // the current flag says whether this tap removes or
					                                         // adds the item; for example, with 2 selected,
					                                         // tapping an unselected item makes 3.
					                                         if (items.get(pos).isSelect()) {
						                                         selectedCount--;
						                                         selectedItems.remove(items.get(pos));
					                                         } else {
						                                         selectedCount++;
						                                         selectedItems.add(items.get(pos));
					                                         }
					
					                                         items.get(pos).setSelect(!items.get(pos).isSelect());
					                                         // A full rebind redraws the tapped cell's checkbox,
					                                         // and then the title shows the new count.
					                                         adapter.notifyDataSetChanged();
					                                         ((FileBaseActivity) getActivity())
							                                         .setToolbarTitle(getString(R.string.selected) + " " +
							                                                          selectedCount);
				                                         }
			                                         }
			
			                                         @Override
			                                         public void onItemLongClick(View view, int pos) {
				                                         // The footer is expanded only on entering selection
				                                         // mode, so later long presses don't expand it again.
				                                         if (!selectionMode) {
					                                         footerLayout.expandFab();
				                                         }
				                                         selectionMode = true;
				                                         // The adapter shows a checkbox on every cell, and
				                                         // the activity reveals its select-all control.
				                                         adapter.setSelectionMode(true);
				                                         ((FileBaseActivity) getActivity()).setSelectAllVisibility(View.VISIBLE);
			                                         }
		                                         }));

		// getActivity() must return a PhotosActivity here, or the cast throws.
		fabAddFile.setOnClickListener(((PhotosActivity) getActivity()).uploadClickListener);
		footerLayout = (FooterLayout) view.findViewById(R.id.fabtoolbar);
		// Gives the footer this fab, which its expandFab and slideInFab calls then act on.
		footerLayout.setFab(fabAddFile);
		// The adapter is created only when this lookup succeeds. Until then adapter is null and
		// the grid has no adapter, so code that calls adapter must run after that.
		new UserTokenMAnager()
				.getUsernamrAndToken(getActivity(), false, true, new UserTokenMAnager.OnTokenCreationComplete() {
					@Override
					public void onSuccessful( final String username,final String token) {
						// every image request carries the user's credentials as headers
						OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new okhttp3.Interceptor() {
							@Override
							public Response intercept(okhttp3.Interceptor.Chain chain) throws IOException {
								Response originalResponse = chain
										.proceed(chain.request().newBuilder().addHeader("username", username).
												addHeader("token", token).build());
								return originalResponse;
							}
						}).build();

						// A new loader and adapter are built each time this succeeds, both bound
						// to the same items list.
						imageLoader= new Picasso.Builder(getActivity()).downloader(new com.jakewharton.picasso.OkHttp3Downloader(client)).build();
						adapter = new FileImageAdapter(items, imageLoader, rclAlbumList);
						rclAlbumList.setAdapter(adapter);
					}

					@Override
					public void onFailure(Exception error) {
						// the failure message carries a numeric error code
						int errorCode = 0;
						try {
							errorCode = Integer.parseInt(error.getMessage().toString());
						}catch (Exception e){
							// not a numeric code
						}
						// A message that is not a number leaves the code at 0, which reaches the
						// last branch and shows the raw message. For example, "-6" opens the
						// blocked-user dialog, "-5" and "-1" both show the login-again toast, and
						// "timeout" is shown as is.
						if (errorCode == -8) {
							((BaseActivity) getActivity()).showUpdateDialog(true);
						} else if (errorCode == -6) {
							((BaseActivity) getActivity()).showUserBlockedDialog();
						} else if (errorCode == -5 ||
								errorCode == -1) {
							CustomToast.show(getString(R.string.token_expir_login_again));
						} else {
							CustomToast.show(error.getMessage().toString());
						}
					}
				});

		// The bottom toolbar's buttons go to toolbarListener below.
		customMultiSelectToolbarBottom.setOnItemClick(toolbarListener);
		return view;
	}

	/**
	 * Sets album and items together so they stay one list.
	 */
	private void setAlbum(Item album) {
		this.album = album;
		this.items = album.getItems();
	}
	
	/**
	 * Returns the path without "/webdav/", the form passed with every action to PhotosActivity.
	 */
	public String getAlbumPath() {
		return albumPath;
	}
	
	/**
	 * Undoes what selection mode set: the fab comes back, the mode turns off, the count and list
	 * are emptied, every item's flag is cleared, cells are rebound without checkboxes, select-all
	 * is hidden and the title reset. It needs footerLayout and adapter, so it only works after
	 * onCreateView and a successful token lookup.
	 */
	public void clearSelection() {
		footerLayout.slideInFab();
		selectionMode = false;
		selectedCount = 0;
		selectedItems.clear();
		for (Item item : items) {
			item.setSelect(false);
		}
		adapter.setSelectionMode(false);
		((FileBaseActivity) getActivity()).setSelectAllVisibility(View.GONE);
		((FileBaseActivity) getActivity()).setToolbarTitle(getString(R.string.app_name));
	}
	
	/**
	 * index picks from a list rebuilt from the same selectedCount and selectedItems that
	 * onMoreAction used for the dialog, so it matches while the selection is unchanged; position
	 * is not read.
	 */
	@Override
	public void onActionSelected(int index, int position) {
		((PhotosActivity) getActivity())
				.doActionOnItems(ActionListFactory.getActionOnMultipleFile(selectedCount, selectedItems).get(index),
				                 selectedItems, albumPath);
	}
	
	public void toggleSelectAll() {
		// Does nothing outside selection mode.
		if (selectionMode) {
			
			// For example, with 5 items and allSelected false, all 5 are flagged, selectedItems
			// becomes those 5 and the count becomes 5; the next call clears all three.
			if (!allSelected) {
				for (Item item : items) {
					item.setSelect(true);
				}
				// The list is cleared first so items already selected are not added twice.
				selectedItems.clear();
				selectedItems.addAll(items);
				selectedCount = selectedItems.size();
			} else {
				for (Item item : items) {
					item.setSelect(false);
				}
				selectedItems.clear();
				selectedCount = 0;
			}
			allSelected = !allSelected;
			((FileBaseActivity) getActivity())
					.setToolbarTitle(getString(R.string.selected) + " " + selectedCount);
			adapter.notifyDataSetChanged();
		}
	}
	
	public boolean isFooterOpen() {
		return footerLayout.isFabExpanded();
	}
	
	/**
	 * Appends to the shared list and rebinds; the store is not written here.
	 */
	public void addItem(Item newItem) {
		items.add(newItem);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * The parameter hides the field, so this.items is the shown list. Rows are deleted from the
	 * store first, then from the list, and the selection is cleared because removed items may have
	 * been selected.
	 */
	public void removeItems(List<Item> items) {
		itemStore.deleteItems(items);
		this.items.removeAll(items);
		adapter.notifyDataSetChanged();
		clearSelection();
	}

	/**
	 * Each action needs at least one selected item; otherwise a toast asks the user to select a
	 * file.
	 */
	private CustomMultiSelectToolbarBottom.MultiSelectActionListener toolbarListener=new CustomMultiSelectToolbarBottom.MultiSelectActionListener() {

		@Override
		public void onCopy() {
		}

		@Override
		public void onDelete() {
			if (selectedCount > 0) {
				// The Action holds a label, an icon, the "delete" key, and the progress and
				// completion messages; PhotosActivity runs it on the selection for this album
				// path.
				Action action = new Action(R.string.delete, R.drawable.ic_export, "delete",
						R.string.send_info_to_server, R.string.complete);
				((PhotosActivity) getActivity()).doActionOnItems(action, selectedItems, albumPath);
			} else {
				Toast.makeText(getActivity(), getString(R.string.select_file), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onDownload() {
			if (selectedCount > 0) {
				// Same pattern as delete, with the "download" key and download messages.
				Action action = new Action(R.string.downlaod, R.drawable.ic_download, "download",
						R.string.downloading, R.string.downlaod_complete);
				((PhotosActivity) getActivity()).doActionOnItems(action, selectedItems, albumPath);
			} else {
				Toast.makeText(getActivity(), getString(R.string.select_file), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onMoreAction() {
			if (selectedCount > 0) {
				// Passes this fragment as the dialog's listener, so the chosen entry comes back to
				// onActionSelected as an index.
				DialogActionOnFilesFolder dialog =
						new DialogActionOnFilesFolder(getActivity(),
								ActionListFactory.getActionOnMultipleFile(selectedCount, selectedItems), 1,
								getString(R.string.selected) + " " + selectedCount, AlbumFileListFragment.this, true);
			} else {
				Toast.makeText(getActivity(), getString(R.string.select_file), Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * Both receivers only reload the list and never read the intent.
	 */
	private BroadcastReceiver taskReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reloadItems();
		}
	};
	private BroadcastReceiver newTaskReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reloadItems();
		}
	};
	
	// reload the list whenever tasks change
	@Override
	public void onResume() {
		super.onResume();
		// Registration here and unregistration in onStop() must stay paired, or unregistering throws
		// for a receiver that was never registered.
		getActivity().registerReceiver(taskReceiver, new IntentFilter("taskServices"));
		getActivity().registerReceiver(newTaskReceiver, new IntentFilter("newTaskAddToDatabase"));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		getActivity().unregisterReceiver(taskReceiver);
		getActivity().unregisterReceiver(newTaskReceiver);
	}
	
	private void reloadItems() {
		// The list is refilled in place, not replaced, because the adapter and items hold this
		// same object; the raw album path is the store key.
		album.getItems().clear();
		album.getItems().addAll(itemStore.listItems(album.getPath(), false));
		adapter.notifyDataSetChanged();
	}
}
