/*
 * Dialog that points the user to a separate backup app, identified by its package name. onCreate
 * checks whether that package is installed and labels the action button either to open it or to
 * download it, adding a download note to the description in the second case. The action button
 * repeats the check at click time, so it follows an install or removal made while the dialog is
 * showing. It then launches the app or opens its download page, and the dialog closes either way.
 */
package tech.belnetro.abrino.sync.general.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import tech.belnetro.abrino.sync.R;

public class DialogGoToBackup extends Dialog {
    @BindView(R.id.txtDescription)
    TextView txtDescription;
    @BindView(R.id.txtAction)
    TextView txtAction;
    @BindView(R.id.txtCancel)
    TextView txtCancel;

    public DialogGoToBackup(Context context) {
        super(context, R.style.Theme_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_go_to_backup);
        ButterKnife.bind(this);

        if (isPackageInstalled("tech.belnetro.abrino.backup"))
            txtAction.setText(R.string.open_copio);
        else {
            txtAction.setText(R.string.downlaod);
            // Appends to the text the layout already holds, separated by a newline.
            txtDescription.setText(txtDescription.getText() + "\n" + getContext().getString(R.string.download_now));
        }
        txtAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPackageInstalled("tech.belnetro.abrino.backup")) {
                    Intent LaunchIntent = getContext().getPackageManager()
                            .getLaunchIntentForPackage("tech.belnetro.abrino.backup");
                    // null when the package is disabled or has no launcher entry
                    if (LaunchIntent != null)
                        getContext().startActivity(LaunchIntent);
                    dismiss();
                } else {
                    // The download page opens through whichever app handles a view intent for that
                    // link.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafebazaar.ir/app/tech.belnetro.abrino.backup/?l=fa"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getContext().startActivity(intent);
                    dismiss();
                }
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Only existence matters here. getPackageInfo throws NameNotFoundException for a package that
     * is not installed, and the returned info is discarded.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getContext().getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
