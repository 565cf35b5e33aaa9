/*
 * Fills the drawer view fields of a BaseDrawerActivity from an inflated view tree, after the
 * parent binding has filled the BaseActivity fields.
 */
package tech.belnetro.abrino.sync.general.activity;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class BaseDrawerActivity_ViewBinding<T extends BaseDrawerActivity> extends BaseActivity_ViewBinding<T> {

    public BaseDrawerActivity_ViewBinding(T target, View source) {
        // super runs first so the inherited bindings exist. Every lookup below is required, so a
        // layout that lacks any of these ids, or holds a view of another type under one, makes
        // construction throw.
        super(target, source);
        target.txtUserName = Utils.findRequiredViewAsType(source, R.id.txtUserName, "field 'txtUserName'", CustomTextView.class);
        target.imgUserImage = Utils.findRequiredViewAsType(source, R.id.imgUser, "field 'imgUserImage'", ImageView.class);
        target.imgMenu = Utils.findRequiredViewAsType(source, R.id.imgMenu, "field 'imgMenu'", ImageView.class);
        target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer, "field 'drawer'", DrawerLayout.class);
        target.rclSideMenu = Utils.findRequiredViewAsType(source, R.id.rclSideMenu, "field 'rclSideMenu'", RecyclerView.class);
        target.relUserInfo = Utils.findRequiredViewAsType(source, R.id.rel_user_name, "field 'relUserInfo'", RelativeLayout.class);
    }
}
