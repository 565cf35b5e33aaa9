/*
 * Gives file screens a toolbar-based base: setting the layout binds the toolbar widgets and
 * installs the toolbar as the action bar. Subclasses then use the setters to fill the title and
 * attach click handlers to the back, popup-menu and select-all buttons.
 */
package tech.belnetro.abrino.sync.general.activity;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class FileBaseActivity extends AppCompatActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.txtTitle)
    CustomTextView txtTitle;
    @BindView(R.id.imgBack)
    ImageView imgBack;
    @BindView(R.id.imgViewQuit)
    ImageView imgViewQuit;
    @BindView(R.id.imgPopupMenu)
    ImageView imgPopupMenu;
    @BindView(R.id.imgSelectAll)
    ImageView imgSelectAll;


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding must follow super.setContentView, since the views exist only once the layout is
        // inflated, and initToolbar must follow binding because it reads toolbar.
        ButterKnife.bind(this);
        initToolbar();
    }


    public void initToolbar() {
        setSupportActionBar(toolbar);
        // The built-in title is hidden; the title is shown in txtTitle through setToolbarTitle
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Zero insets remove the toolbar's default start and end padding, so custom views reach
        // the edges.
        toolbar.setContentInsetsAbsolute(0, 0);
    }

    public void setToolbarTitle(String title) {
        txtTitle.setText(title);
    }

    protected void setPopupMenuListener(View.OnClickListener onClickListener) {
        imgPopupMenu.setOnClickListener(onClickListener);
    }

    protected ImageView getPopupMenuView() {
        return imgPopupMenu;
    }

    protected void setBackListener(View.OnClickListener onClickListener) {
        imgBack.setOnClickListener(onClickListener);
    }

    /**
     * visibility takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    protected void setPopupMenuVisibility(int visibility) {
        imgPopupMenu.setVisibility(visibility);
    }

    protected void setSelectAllListener(View.OnClickListener onClickListener) {
        imgSelectAll.setOnClickListener(onClickListener);
    }

    public void setSelectAllVisibility(int visibility) {
        imgSelectAll.setVisibility(visibility);
    }
}
