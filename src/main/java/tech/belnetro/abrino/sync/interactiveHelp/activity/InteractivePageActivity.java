/*
 * Shows a two-page swipeable help pager and then moves on to MainActivity once a user name and
 * token have been obtained. onCreate hides the root view and starts a token request with both
 * flags false; the page becomes visible only when that request reports success or failure. Three
 * actions call loadUserToken, which requests the token with both flags true: the next arrow on the
 * last page, the skip text, and a fast leftward fling on the last page. loadUserToken opens
 * MainActivity and finishes this activity only on success. Every touch passes through a gesture
 * detector before normal dispatch, so that fling can be consumed before the pager handles it.
 */
package tech.belnetro.abrino.sync.interactiveHelp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.viewpagerindicator.CirclePageIndicator;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.fileExplorer.activity.MainActivity;
import tech.belnetro.abrino.sync.general.activity.BaseActivity;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;
import tech.belnetro.abrino.sync.general.dialogs.MessageDialog;
import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.general.utils.AppInfoProvider;
import tech.belnetro.abrino.sync.general.utils.ErrorHandler;
import tech.belnetro.abrino.sync.general.utils.UserTokenMAnager;
import tech.belnetro.abrino.sync.interactiveHelp.PassCodeBottomSheetDialog;
import tech.belnetro.abrino.sync.interactiveHelp.adapter.IntroductionPagerAdapter;

public class InteractivePageActivity extends BaseActivity {

    static {
        // Runs once when the class loads, before any instance inflates its layout, so vector
        // drawable resources can be loaded through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * These fields are filled by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.helpViewpager)
    ViewPager pager;
    @BindView(R.id.indicator)
    CirclePageIndicator indicator;
    @BindView(R.id.txtSkip)
    CustomTextView txtSkip;
    @BindView(R.id.imgNextPage)
    ImageView imgNextPage;
    @BindView(R.id.root)
    View root;

    /**
     * Created at the start of onCreate and fed touches from dispatchTouchEvent and onTouchEvent.
     */
    private GestureDetector gestureDetector;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gestureDetector = new GestureDetector(new SwipeGestureListener());
        setContentView(R.layout.activity_introduction);
        // Must follow setContentView, because binding looks the views up in the inflated layout.
        ButterKnife.bind(this);
        // Stays hidden until the token callback below fires; either outcome makes it visible
        // again.
        root.setVisibility(View.INVISIBLE);
        // Only a successful result records that the interactive help was seen.
        new UserTokenMAnager().getUsernamrAndToken(this, false, false, new UserTokenMAnager.OnTokenCreationComplete() {
            @Override
            public void onSuccessful(String userName, String userToken) {
                AppPreferences.getInstance(InteractivePageActivity.this).setUserSeeInteractiveHelp(true);
                root.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Exception e) {
                // Made visible before the error is handled, so the page can still be used when the
                // token request fails.
                root.setVisibility(View.VISIBLE);
                ErrorHandler.handleError(e, InteractivePageActivity.this);
            }
        });

        // Recorded right away, whatever the token request's result.
        AppPreferences.getInstance(this).setUserSeeFirstIntroPage(true);
        pager.setAdapter(new IntroductionPagerAdapter(getSupportFragmentManager()));

        // Links the indicator from the same id to the pager, so its dots follow page changes.
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        imgNextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager has pages 0 and 1: on page 0 the arrow moves to page 1, and on page 1
                // it requests the token.
                if (pager.getCurrentItem() < 1)
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                else
                    loadUserToken();
            }
        });

        txtSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUserToken();
            }
        });
    }

    /**
     * On success it starts MainActivity and finishes this activity, so Back does not return here.
     * On failure it stays on the page and reports the error.
     */
    public void loadUserToken(){
        new UserTokenMAnager().getUsernamrAndToken(InteractivePageActivity.this, true, true, new UserTokenMAnager.OnTokenCreationComplete() {
            @Override
            public void onSuccessful(String userName, String userToken) {
                InteractivePageActivity.this.startActivity(new Intent(InteractivePageActivity.this, MainActivity.class));
                InteractivePageActivity.this.finish();
            }

            @Override
            public void onFailure(Exception e) {
                ErrorHandler.handleError(e, InteractivePageActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Stores the flag in the returned intent under the key showGoToAppButton.
     */
    public static Intent createIntent(Context context, boolean showGoToAppButton) {
        Intent intent = new Intent(context, InteractivePageActivity.class);
        intent.putExtra("showGoToAppButton", showGoToAppButton);
        return intent;
    }

    public void showPassCodeDialog(){
        new PassCodeBottomSheetDialog().show(getSupportFragmentManager(), "");
    }

    /**
     * The message is the stored update text for finishOnCancel plus the current version's download
     * link on a new line. Accept opens the link and finishes. The cancel button finishes only when
     * finishOnCancel is true. Cancelling the dialog fires the cancel listener, which always
     * finishes.
     */
    @Override
    public void showUpdateDialog(final boolean finishOnCancel) {
        final MessageDialog dialog = new MessageDialog(this, AppPreferences.getInstance(this).getUpdateMessage(finishOnCancel) + System.getProperty("line.separator") + AppPreferences.getInstance(this).getDownloadLink(AppInfoProvider.getAppVersion(this) + ""), R.string.updateApp, R.string.cancel);
        dialog.setButtonClickListener(new MessageDialog.ButtonClickListener() {
            @Override
            public void AcceptButtonClicked() {
                // Looked up with the same version key as in the message, so the opened URL matches
                // the one shown.
                String gotoUrl = AppPreferences.getInstance(InteractivePageActivity.this).getDownloadLink(AppInfoProvider.getAppVersion(InteractivePageActivity.this) + "");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(gotoUrl));
                startActivity(browserIntent);
                // Dismissed before finish so the dialog is closed while its activity window still
                // exists.
                dialog.dismiss();
                finish();
            }

            @Override
            public void CancleButtonClicked() {
                dialog.dismiss();
                if (finishOnCancel)
                    finish();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void showUserBlockedDialog() {
        // Accepting closes the dialog and finishes this activity; the cancel callback does
        // nothing.
        final MessageDialog dialog = new MessageDialog(this, getString(R.string.userIsBlock));
        dialog.setButtonMode(MessageDialog.MODE_ACCEPT_ONLY);
        dialog.setButtonClickListener(new MessageDialog.ButtonClickListener() {
            @Override
            public void AcceptButtonClicked() {
                dialog.dismiss();
                InteractivePageActivity.this.finish();
            }

            @Override
            public void CancleButtonClicked() {

            }
        });
        dialog.show();
    }

    /**
     * If the detector reports an event handled, it is consumed here and the pager never sees it;
     * otherwise normal dispatch continues. With this listener that happens on the event that
     * completes a qualifying fling.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            if (gestureDetector.onTouchEvent(ev))
                return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return gestureDetector.onTouchEvent(ev);
    }

    /**
     * Turns a fast leftward swipe on the last page into the same exit as the skip text.
     */
    private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.i("SWSWSWSW", (e2.getX() < e1.getX()) + " " + (Math.abs(e2.getX() - e1.getX()) > 120) + " " + Math.abs(velocityX));
            // Example: a fling from x=500 to x=300 moves left by 200, which is over 120. With
            // velocityX of -900, whose magnitude is over 200, on page 1 it calls loadUserToken and
            // consumes the event. The same fling on page 0 returns false, and the pager turns the
            // page normally.
            if (e2.getX() < e1.getX() && Math.abs(e2.getX() - e1.getX()) > 120 && Math.abs(velocityX) > 200 && pager.getCurrentItem() == 1) {
                loadUserToken();

                return true;
            } else {
                return false;
            }

        }
    }

}
