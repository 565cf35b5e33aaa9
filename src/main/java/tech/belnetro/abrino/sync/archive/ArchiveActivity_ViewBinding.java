/*
 * Binds three required views of the archive screen into an ArchiveActivity after the base class
 * has bound its own views. Each lookup goes through the ButterKnife utility, which fails when an
 * id is missing or has the wrong type. So the layout must contain a progress bar, a ListView for
 * the items and the contextual action bar.
 */
package tech.belnetro.abrino.sync.archive;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.activity.BaseActivity_ViewBinding;
import tech.belnetro.abrino.sync.general.customView.CustomContextualActionBar;

public class ArchiveActivity_ViewBinding<T extends ArchiveActivity> extends BaseActivity_ViewBinding<T> {

    public ArchiveActivity_ViewBinding(T target, View source) {
        super(target, source);

        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.rclItems = Utils.findRequiredViewAsType(source, R.id.rclArchiveItems, "field 'rclItems'", ListView.class);
        target.customContextualActionBar = Utils.findRequiredViewAsType(source, R.id.contextualActionBar, "field 'customContextualActionBar'", CustomContextualActionBar.class);
    }

}
