/*
 * Inflates the two-button sheet into this view and forwards each tap to the one
 * FolderActionListener the caller sets. Every constructor runs init, so the buttons are wired
 * however the view is created, whether in code or from XML.
 */
package tech.belnetro.abrino.sync.general.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import tech.belnetro.abrino.sync.R;

/**
 * The content of the add button's sheet: create a folder or upload a file here.
 */
public class CreateFolderUploadFileToolbar extends LinearLayout implements View.OnClickListener {

    public interface FolderActionListener {
        void onCreateFolder();

        void onUploadFile();
    }

    private FolderActionListener listener;

    public CreateFolderUploadFileToolbar(Context context) {
        super(context);
        init();
    }

    public CreateFolderUploadFileToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CreateFolderUploadFileToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_create_folder_upload_file, this, true);
        findViewById(R.id.btnCreateFolder).setOnClickListener(this);
        findViewById(R.id.btnUploadFile).setOnClickListener(this);
    }

    public void setOnOptionSelected(FolderActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Taps made before setOnOptionSelected, or after it was given null, are dropped.
        if (listener == null)
            return;
        // Any other id counts as upload. That holds because only the two buttons have this view as
        // their click listener.
        if (view.getId() == R.id.btnCreateFolder)
            listener.onCreateFolder();
        else
            listener.onUploadFile();
    }
}
