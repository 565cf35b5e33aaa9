/*
 * Shows one auto-upload folder as a row with a title, a description, an on/off switch and an
 * optional check-interval label, and routes taps on the switch and the label to an
 * OnFolderActionListener. Views are bound once in the constructor, while bind runs on every reuse
 * of the row and replaces both click handlers.
 */
package tech.belnetro.abrino.sync.autoUpload.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.autoUpload.AutoUploadIntervals;
import tech.belnetro.abrino.sync.general.classes.AutoUploadFolder;

public class AutoUploadFolderViewHolder extends RecyclerView.ViewHolder {
	@BindView(R.id.txtTitle)
	TextView txtTitle;
	@BindView(R.id.txtDescription)
	TextView txtDescription;
	@BindView(R.id.txtStatus)
	TextView timeForCheck;
	@BindView(R.id.switchCompact)
	SwitchCompat switchCompat;

	public AutoUploadFolderViewHolder(View itemView) {
		super(itemView);
		ButterKnife.bind(this, itemView);

	}

	public void bind(final AutoUploadFolder folder, final OnFolderActionListener listener) {
		txtTitle.setText(folder.getTitle());
		txtDescription.setText(folder.getDescription());
		switchCompat.setChecked(folder.isOn());
		// A value of -1 means no interval. Any other value is used as an index into
		// intervalLabels, so it must lie within that array. INVISIBLE rather than GONE keeps the
		// label's space in the row.
		if (folder.getTimeForCheck() != -1) {
			timeForCheck.setText(AutoUploadIntervals.intervalLabels[folder.getTimeForCheck()]);
			timeForCheck.setVisibility(View.VISIBLE);
		}else {
			timeForCheck.setVisibility(View.INVISIBLE);
		}

		switchCompat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read when the tap happens rather than at bind time, so it
				// follows rows that moved after binding.
				if (listener != null)
					listener.onSwitchClicked(switchCompat, folder, getAdapterPosition());
			}
		});
		switchCompat.setTag(getAdapterPosition());

		timeForCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onTimeClicked(timeForCheck, folder, getAdapterPosition());
			}
		});
		timeForCheck.setTag(getAdapterPosition());
	}

	public interface OnFolderActionListener {
		void onSwitchClicked(SwitchCompat switchCompat, AutoUploadFolder folder, int position);

		void onTimeClicked(TextView switchCompat, AutoUploadFolder folder, int position);
	}
}
