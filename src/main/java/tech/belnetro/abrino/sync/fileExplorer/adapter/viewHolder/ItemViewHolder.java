/*
 * Draws one normal row: title, type icon, size for non-collections, and a status area that
 * replaces the "more" button while a task is waiting or running. For TaskRecord rows the status
 * comes from the record and the cancel icon is hidden. For other items the status comes from the
 * downloadStatus the adapter passes in. The root, more and cancel views are tagged with a position
 * and given the shared listeners, so one listener of each kind serves every row.
 */
package tech.belnetro.abrino.sync.fileExplorer.adapter.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import tech.belnetro.abrino.sync.MyApplication;
import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;
import tech.belnetro.abrino.sync.recenttask.model.TaskRecord;
import tech.belnetro.abrino.sync.recenttask.model.TaskState;

public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemBindable {
    View.OnClickListener moreClickListener,cancelClickListener,rootClickListener;
    @BindView(R.id.txtFileName)
    CustomTextView txtName;
    @BindView(R.id.txtFileSize)
    CustomTextView txtFileSize;
    @BindView(R.id.txtDownloadStatus)
    CustomTextView txtDownloadStatus;
    @BindView(R.id.imgType)
    ImageView imgFileType;
    @BindView(R.id.linMore)
    LinearLayout linMore;
    @BindView(R.id.linState)
    LinearLayout linState;

    @BindView(R.id.gap)
    View relGap;
    @BindView(R.id.seprator)
    View seprator;
    @BindView(R.id.imgCancelDownload)
    ImageView imgCancelDownload;

    @BindView(R.id.relRoot)
    RelativeLayout relRoot;

    View.OnLongClickListener rootLongClickListener;

    public ItemViewHolder(View itemView,View.OnClickListener moreClickListener,View.OnClickListener cancelClickListener,
                          View.OnClickListener rootClickListener,View.OnLongClickListener rootLongClickListener) {
        super(itemView);
        this.moreClickListener = moreClickListener;
        this.cancelClickListener = cancelClickListener;
        ButterKnife.bind(this, itemView);
        this.rootClickListener = rootClickListener;
        this.rootLongClickListener = rootLongClickListener;
    }

    @Override
    public void bind(Item item, int position,boolean multiSelectMode,int downloadStatus) {
        txtName.setText(item.getTitle());
        imgFileType.setImageResource(item.getImageResource());
        // The root is tagged with getAdapterPosition, while the more and cancel views below are
        // tagged with the position argument.
        relRoot.setTag(getAdapterPosition());
        relRoot.setOnClickListener(rootClickListener);
        relRoot.setOnLongClickListener(rootLongClickListener);
        // With a null more listener, linMore gets neither a tag nor a listener here.
        if (moreClickListener!=null) {
            linMore.setTag(position);
            linMore.setOnClickListener(moreClickListener);
        }
        // condition to show state
        if (item instanceof TaskRecord) {
            imgCancelDownload.setVisibility(View.GONE);
            // NOT_START shows the waiting-for-upload text and DOING shows the uploading text; in
            // both cases the more button is hidden. Any other code hides the status area and shows
            // the more button.
            if  (((TaskRecord)item).getStatus() == TaskState.NOT_START.getCode()){
                linState.setVisibility(View.VISIBLE);
                linMore.setVisibility(View.GONE);
                txtDownloadStatus.setText(MyApplication.getInstance().getString(R.string.wait_for_uplaod));
            }else if (((TaskRecord)item).getStatus() == TaskState.DOING.getCode()){
                linState.setVisibility(View.VISIBLE);
                linMore.setVisibility(View.GONE);
                txtDownloadStatus.setText(MyApplication.getInstance().getString(R.string.uploading));
            }else {
                linState.setVisibility(View.GONE);
                linMore.setVisibility(View.VISIBLE);
            }
        }else {
            imgCancelDownload.setVisibility(View.VISIBLE);
            // Downloads follow the same three-way rule, using the status the adapter read from
            // SyncDatabase.
            if (downloadStatus == TaskState.NOT_START.getCode()){
                linState.setVisibility(View.VISIBLE);
                linMore.setVisibility(View.GONE);
                txtDownloadStatus.setText(MyApplication.getInstance().getString(R.string.wait_for_download));
            }else if (downloadStatus == TaskState.DOING.getCode()){
                linState.setVisibility(View.VISIBLE);
                linMore.setVisibility(View.GONE);
                txtDownloadStatus.setText(MyApplication.getInstance().getString(R.string.downloading));
            }else {
                linState.setVisibility(View.GONE);
                linMore.setVisibility(View.VISIBLE);
            }
        }

        // Sizes use the same KB/MB/GB thresholds as the multi-select row; for example, 2147483648
        // bytes becomes "2.00" plus the gb string.
        if (!item.isCollection()) {
            String size = item.getSize()< 1048576L ?String.format("%.2f", (double) item.getSize()/1024)+" "+MyApplication.getInstance().getString(R.string.kb) :
                     item.getSize()<1073741824L? String.format("%.2f", (double) item.getSize()/1048576)+" "+MyApplication.getInstance().getString(R.string.mb):
                            String.format("%.2f", (double) item.getSize()/1073741824)+" "+ MyApplication.getInstance().getString(R.string.gb);
            txtFileSize.setText(size);
            txtFileSize.setVisibility(View.VISIBLE);
        }else {
            txtFileSize.setText("");
            txtFileSize.setVisibility(View.GONE);
        }
        // The cancel view gets a tag and listener on every bind, including TaskRecord rows where
        // it is hidden.
        imgCancelDownload.setTag(position);
        imgCancelDownload.setOnClickListener(cancelClickListener);
    }
}
