/*
 * Binds the try-again TextView from the source view into the target activity's field, after the
 * base class binds its own views.
 */
package tech.belnetro.abrino.sync.splash;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.activity.BaseActivity_ViewBinding;

public class SplashActivity_ViewBinding<T extends SplashActivity> extends BaseActivity_ViewBinding<T> {
    public SplashActivity_ViewBinding(T target, View source) {
        super(target, source);

        target.txtTryAgain = Utils.findRequiredViewAsType(source, R.id.txt_try_again, "field 'txtTryAgain'", TextView.class);
    }
}
