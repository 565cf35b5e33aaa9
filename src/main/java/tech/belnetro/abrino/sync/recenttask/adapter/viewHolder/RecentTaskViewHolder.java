/*
 * Fills one recent-task list row from a TaskRecord. It sets the title, the type icon, a shortened
 * path, and a result icon chosen by the record's status. The constructor binds the views through
 * ButterKnife, so bind only works on a constructed holder. The same click listener goes on the row
 * and on the result icon, and both carry the task id as their tag.
 */
package tech.belnetro.abrino.sync.recenttask.adapter.viewHolder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.recenttask.model.TaskRecord;
import tech.belnetro.abrino.sync.recenttask.model.TaskState;

public class RecentTaskViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.txtFileName)
    TextView txtFileName;

    @BindView(R.id.txtFilePath)
    TextView txtFilePath;

    @BindView(R.id.imgType)
    ImageView imgType;

    @BindView(R.id.imgResult)
    ImageView imgResult;
    @BindView(R.id.imgError)
    ImageView imgError;
    @BindView(R.id.linRoot)
    LinearLayout linRoot;

    public RecentTaskViewHolder(View itemView) {
        super(itemView);
        // Assigns the @BindView fields from itemView; without this every field used in bind would
        // be null.
        ButterKnife.bind(this, itemView);
    }

    public void bind(TaskRecord taskRecord, View.OnClickListener onClickListener, Context context) {


        txtFileName.setText(taskRecord.getTitle());
        imgType.setImageResource(taskRecord.getImageResource());
        // The row and the result icon share one listener, and the id tags set below let that
        // listener tell which task's view was clicked.
        linRoot.setOnClickListener(onClickListener);
        imgResult.setOnClickListener(onClickListener);
        imgResult.setTag(taskRecord.getId());
        linRoot.setTag(taskRecord.getId());
        // Strips the "/webdav/syncs" prefix, e.g. "/webdav/syncs/a/b.txt" becomes "/a/b.txt"; a
        // path equal to the prefix becomes empty and is then shown as "/".
        txtFilePath.setText(taskRecord.getPath()
                .replace("/webdav/syncs", ""));
        if (txtFilePath.getText().length() == 0)
            txtFilePath.setText("/");
        else {
            // shorten long paths to "first/second/.../last"
            String[] path = txtFilePath.getText().toString().split("/");
            // A leading "/" makes path[0] empty: "/a/b/c/d.txt" splits into 5 parts and becomes
            // "/a/.../d.txt", while "/a/b.txt" splits into 3 and is kept.
            if (path.length > 3) {
                txtFilePath.setText(path[0] + "/" + path[1] + "/" + ".../" + path[path.length-1]);
            }
        }
        // Every branch sets the visibility of both icons, because a recycled holder keeps the
        // previous row's state; only FAILED shows imgError, and NOT_START and unknown codes share
        // the close icon.
        if (taskRecord.getStatus() == TaskState.COMPLETE.getCode()) {
            imgError.setVisibility(View.GONE);
            imgResult.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_done));
            imgResult.setVisibility(View.VISIBLE);
        } else if (taskRecord.getStatus() == TaskState.FAILED.getCode()) {
            imgResult.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_more_red));
            imgError.setVisibility(View.VISIBLE);
            imgResult.setVisibility(View.VISIBLE);
        } else if (taskRecord.getStatus() == TaskState.NOT_START.getCode()) {
            imgError.setVisibility(View.GONE);
            imgResult.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_close));
            imgResult.setVisibility(View.VISIBLE);
        } else {
            imgError.setVisibility(View.GONE);
            imgResult.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_close));

            imgResult.setVisibility(View.VISIBLE);
        }
    }

}
