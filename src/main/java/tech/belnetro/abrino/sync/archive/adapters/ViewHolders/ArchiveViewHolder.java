/*
 * Holds the views of one archive row and fills them from an Item. bind sets the icon, title and
 * parent folder, then picks one of two layouts. In normal mode the more and cancel buttons are
 * wired with the row index or the item as their tag. In selection mode a checkbox is drawn from
 * the item's own select flag. For TaskRecord items the more button gives way to a status line
 * whose text depends on the task's action and state.
 */
package tech.belnetro.abrino.sync.archive.adapters.ViewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import tech.belnetro.abrino.sync.MyApplication;
import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;
import tech.belnetro.abrino.sync.recenttask.model.TaskAction;
import tech.belnetro.abrino.sync.recenttask.model.TaskRecord;
import tech.belnetro.abrino.sync.recenttask.model.TaskState;

public class ArchiveViewHolder {

    @BindView(R.id.imgType)
    ImageView imgType;
    @BindView(R.id.imgMore)
    ImageView imgMore;
    @BindView(R.id.imgDelete)
    ImageView imgDelete;
    @BindView(R.id.imgCheckBox)
    ImageView imgCheckbox;
    @BindView(R.id.txtFileName)
    CustomTextView txtFileName;
    @BindView(R.id.txtFilePath)
    CustomTextView txtFilePath;
    @BindView(R.id.linRoot)
    LinearLayout linRoot;

    @BindView(R.id.linState)
    LinearLayout linTaskStatus;
    @BindView(R.id.txtTaskStatus)
    TextView txtTaskStatus;
    @BindView(R.id.imgCancelTask)
    ImageView imgCancelTask;

    public ArchiveViewHolder(View view) {
        ButterKnife.bind(this, view);
    }

    public void bind(Item item, int index, boolean showDeleteIcon, View.OnClickListener onMoreClickListener
            , View.OnClickListener onCancelClickListener, boolean selectionMode) {
        imgType.setImageResource(item.getImageResource());
        txtFileName.setText(item.getTitle());
        // Parent folder relative to the sync root
        String folderPath = item.getPath().replace("/webdav/syncs/", "").replace(item.getTitle(), "");
        // Example: "/webdav/syncs/docs/a.txt" with title "a.txt" becomes "docs/".
        // "/webdav/syncs/a.txt" becomes an empty string, which is shown as "/".
        if (folderPath.length() == 0) {
            folderPath = "/";
        }
        txtFilePath.setText(folderPath);

        if (showDeleteIcon) {
            imgDelete.setVisibility(View.VISIBLE);
        } else {
            imgDelete.setVisibility(View.GONE);
        }


        if (!selectionMode) {
            // The index tag lets the shared more listener find the tapped row, while the cancel
            // button carries the Item itself.
            imgMore.setTag(index);
            imgMore.setOnClickListener(onMoreClickListener);

            imgCancelTask.setTag(item);
            imgCancelTask.setOnClickListener(onCancelClickListener);

            imgCheckbox.setVisibility(View.GONE);
            imgCancelTask.setVisibility(View.VISIBLE);
            imgType.setVisibility(View.VISIBLE);
            imgMore.setVisibility(View.VISIBLE);

            // For task records this hides the more button again, right after it was made visible
            // above.
            if (item instanceof TaskRecord) {
                imgMore.setVisibility(View.GONE);
                linTaskStatus.setVisibility(View.VISIBLE);
                txtTaskStatus.setText(getStatusText((TaskRecord) item));
            } else {
                imgMore.setVisibility(View.VISIBLE);
                linTaskStatus.setVisibility(View.GONE);
            }
        } else {
            imgCheckbox.setVisibility(View.VISIBLE);
            imgCancelTask.setVisibility(View.GONE);
            imgType.setVisibility(View.GONE);
            imgMore.setVisibility(View.GONE);
            // The checkbox image follows item.isSelect(), not the checked state the adapter passes
            // in as showDeleteIcon.
            if (item.isSelect()) {
                imgCheckbox.setImageResource(R.drawable.ic_check_box);
            } else {
                imgCheckbox.setImageResource(R.drawable.ic_check_box_outline);
            }
        }

    }

    public String getStatusText(TaskRecord task) {
        String statusText;

        // Any action name other than DOWNLOAD's is treated as an upload.
        if (task.getActionName().equals(TaskAction.DOWNLOAD.name())) {
            statusText = resolveStatusText(task, MyApplication.getInstance().getString(R.string.wait_for_download)
                    , MyApplication.getInstance().getString(R.string.downloading));

        } else {
            statusText = resolveStatusText(task, MyApplication.getInstance().getString(R.string.wait_for_uplaod)
                    , MyApplication.getInstance().getString(R.string.uploading));
        }

        return statusText;
    }

    /**
     * States other than NOT_START and DOING return an empty string, so the status line is shown
     * blank.
     */
    private String resolveStatusText(TaskRecord task, String waitText, String doingText) {
        String status = "";
        if (task.getStatus() == TaskState.NOT_START.getCode()) {
            status = waitText;
        } else if (task.getStatus() == TaskState.DOING.getCode()) {
            status = doingText;
        }
        return status;
    }
}
