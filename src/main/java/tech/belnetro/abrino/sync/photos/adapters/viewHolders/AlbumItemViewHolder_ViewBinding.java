/*
 * Fills AlbumItemViewHolder's four view fields with views found by id under a source view, and
 * unbind clears them again. Each field-name string only labels the error raised when a view is
 * missing or has the wrong type.
 */
package tech.belnetro.abrino.sync.photos.adapters.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class AlbumItemViewHolder_ViewBinding<T extends AlbumItemViewHolder> implements Unbinder {
    protected T target;

    public AlbumItemViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.txtAlbumName = Utils.findRequiredViewAsType(source, R.id.txtAlbumName, "field 'txtAlbumName'", CustomTextView.class);
        target.imgMoreAction = Utils.findRequiredViewAsType(source, R.id.imgMoreAction, "field 'imgMoreAction'", ImageView.class);
        target.imgAlbumCover = Utils.findRequiredViewAsType(source, R.id.imgAlbumCover, "field 'imgAlbumCover'", ImageView.class);
        target.relRoot = Utils.findRequiredViewAsType(source, R.id.relRoot, "field 'relRoot'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, since the first one nulls target at its end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling the fields drops the holder's references to the row's views.
        target.txtAlbumName = null;
        target.imgMoreAction = null;
        target.imgAlbumCover = null;
        target.relRoot = null;

        this.target = null;
    }
}
