/*
 * Feeds a list of auto-upload folders into a RecyclerView. Each row is inflated from one layout
 * and bound by AutoUploadFolderViewHolder, and every row receives the same shared listener.
 */
package tech.belnetro.abrino.sync.autoUpload.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.classes.AutoUploadFolder;

public class AutoUploadFolderAdapter extends RecyclerView.Adapter<AutoUploadFolderViewHolder> {

	List<AutoUploadFolder> folders;

	AutoUploadFolderViewHolder.OnFolderActionListener listener;

	public AutoUploadFolderAdapter(List<AutoUploadFolder> folders, AutoUploadFolderViewHolder.OnFolderActionListener listener) {
		this.folders = folders;
		this.listener = listener;
	}

	@Override
	public AutoUploadFolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating with attachToRoot false lets the RecyclerView attach the row itself. The
		// parent is still passed so that the layout's size parameters apply.
		return new AutoUploadFolderViewHolder(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.adapter_auto_upload_folder_list, parent, false));
	}

	@Override
	public void onBindViewHolder(AutoUploadFolderViewHolder holder, int position) {
		holder.bind(folders.get(position), listener);
	}

	@Override
	public int getItemCount() {
		return folders.size();
	}
}
