/*
 * Binds and releases the toolbar views of a FileBaseActivity: the constructor writes each field
 * from the source view, and unbind sets them back to null so the activity no longer holds the view
 * references.
 */
package tech.belnetro.abrino.sync.general.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class FileBaseActivity_ViewBinding<T extends FileBaseActivity> implements Unbinder {

    protected T target;

    public FileBaseActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", CustomTextView.class);
        target.imgBack = Utils.findRequiredViewAsType(source, R.id.imgBack, "field 'imgBack'", ImageView.class);
        // imgViewQuit is the only optional lookup: if the layout lacks that id the field stays
        // null instead of failing, while the other lookups throw when their view is absent.
        target.imgViewQuit = Utils.findOptionalViewAsType(source, R.id.imgViewQuit, "field 'imgViewQuit'", ImageView.class);
        target.imgPopupMenu = Utils.findRequiredViewAsType(source, R.id.imgPopupMenu, "field 'imgPopupMenu'", ImageView.class);
        target.imgSelectAll = Utils.findRequiredViewAsType(source, R.id.imgSelectAll, "field 'imgSelectAll'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws, so each binding can be cleared
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.toolbar = null;
        target.txtTitle = null;
        target.imgBack = null;
        target.imgViewQuit = null;
        target.imgPopupMenu = null;
        target.imgSelectAll = null;

        this.target = null;
    }
}
