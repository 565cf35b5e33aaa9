/*
 * Looks up a session row's views by id, stores them in the holder's fields and clears them again
 * on unbind. A missing view, or one of the wrong type, makes the lookup throw with the quoted
 * field name in its error.
 */
package tech.belnetro.abrino.sync.activeSession;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class ActiveSessionViewHolder_ViewBinding<T extends ActiveSessionViewHolder>
        implements Unbinder {
    protected T target;

    public ActiveSessionViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.txtdevioceName = Utils.findRequiredViewAsType(source, R.id.txtDeviceName, "field 'txtdevioceName'", CustomTextView.class);
        target.txtDeviceIp = Utils.findRequiredViewAsType(source, R.id.txtIp, "field 'txtDeviceIp'", CustomTextView.class);
        target.txtlastActionDate = Utils.findRequiredViewAsType(source, R.id.txtLastActionDate, "field 'txtlastActionDate'", CustomTextView.class);
        target.txtBlockUnblock = Utils.findRequiredViewAsType(source, R.id.txtDeviceBlockUnBlock, "field 'txtBlockUnblock'", CustomTextView.class);
        target.linRoot = Utils.findRequiredViewAsType(source, R.id.linRoot, "field 'linRoot'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        // A second unbind finds target null and throws, so each binding can be cleared only once;
        // nulling the fields drops the holder's references to the row's views.
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.txtdevioceName = null;
        target.txtDeviceIp= null;
        target.txtlastActionDate = null;
        target.txtBlockUnblock=null;
        target.linRoot=null;
        this.target = null;
    }
}
