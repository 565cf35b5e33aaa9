/*
 * Dialog that asks for a name, used both to create a folder and to rename an item. The constructor
 * taking parentPath leaves item null, which means create; the constructor taking an Item means
 * rename. Accept checks the name, builds a new Item when creating, passes the item and the typed
 * name to onConfirm, then dismisses. Cancel calls onCancel. hintResId is used both as the field
 * hint and as the error text.
 */
package tech.belnetro.abrino.sync.general.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Calendar;
import java.util.TimeZone;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.general.customView.CustomButtonView;
import tech.belnetro.abrino.sync.general.customView.CustomEditText;

public class DialogCreateRenameFolder extends Dialog {
    @BindView(R.id.btnAccept)
    CustomButtonView btnAccept;
    @BindView(R.id.btnCancel)
    CustomButtonView btnCancel;
    @BindView(R.id.edtFileFolderName)
    CustomEditText edtFileFolderName;
    @BindView(R.id.textInputLayout)
    TextInputLayout textInputLayout;
    RenameFolderCallback callback;
    String parentPath;
    Item item;
    /**
     * Passing -1 to a constructor keeps this default.
     */
    int hintResId = R.string.enterFolderName;

    public DialogCreateRenameFolder(Context context, int hintResId, String parentPath, RenameFolderCallback callback) {
        super(context);
        this.callback = callback;
        this.parentPath = parentPath;
        if (hintResId != -1) this.hintResId = hintResId;
    }

    public DialogCreateRenameFolder(Context context, int hintResId, Item item, RenameFolderCallback callback) {
        super(context);
        this.item = item;
        this.callback = callback;
        if (hintResId != -1) this.hintResId = hintResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setContentView(R.layout.dialog_create_rename_folder);
        ButterKnife.bind(this);

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name is accepted when it is non-empty and item is null or a folder. For a file
                // item, the name needs a non-empty part before its first dot and at least one part
                // after it. So 'a.txt' passes, while '.txt', 'a.' and 'notes' fail.
                if (edtFileFolderName.getText().length() > 0 && (item == null || item.isCollection()) || (item != null && !item.isCollection() && edtFileFolderName.getText().toString().split("\\.").length >= 2 && edtFileFolderName.getText().toString().split("\\.")[0].length() > 0)) {
                    if (callback != null) {
                        // Create mode builds the new Item from the typed name. Its path is the
                        // bare name when parentPath is empty, for example 'docs'. Otherwise it is
                        // parent + '/' + name + '/', so 'a' becomes 'a/docs/'.
                        if (item == null)
                            item = new Item(-1, edtFileFolderName.getText().toString(), "", parentPath.length() == 0 ? edtFileFolderName.getText().toString() : parentPath + "/" + edtFileFolderName.getText().toString() + "/", "", 0L, true, null, "", Calendar.getInstance(TimeZone.getTimeZone("Asia/Tehran")).getTimeInMillis(), Calendar.getInstance(TimeZone.getTimeZone("Asia/Tehran")).getTime().toString());

                        callback.onConfirm(item, edtFileFolderName.getText().toString());
                    }
                    dismiss();
                } else textInputLayout.setError(getContext().getString(hintResId));
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onCancel();
                dismiss();
            }
        });

        // Rename mode prefills the current title and selects it so typing replaces it. For a file
        // the selection stops before the last dot, so 'report.pdf' selects 'report'.
        if (this.item != null && this.item.getTitle() != null && this.item.getTitle().length() > 0) {
            edtFileFolderName.setText(this.item.getTitle());
            if (!this.item.isCollection()) {
                // select the name without its extension, or the whole name if it has none
                int extensionIndex = this.item.getTitle().lastIndexOf(".");
                edtFileFolderName.setSelection(0, extensionIndex >= 0 ? extensionIndex : this.item.getTitle().length());
                hintResId = R.string.enterFileName;
            } else {
                edtFileFolderName.setSelection(0, this.item.getTitle().length());
                hintResId = R.string.enterFolderName;
            }
            edtFileFolderName.requestFocus();
        }
        // Set after the branch above, so rename mode shows the file or folder hint, and that same
        // text is the error shown for a rejected name.
        textInputLayout.setHint(getContext().getString(hintResId));
    }

    public interface RenameFolderCallback {
        void onConfirm(Item item, String title);

        void onCancel();
    }

}
