/*
 * Runs a two-page introduction in a swipeable pager, with a dot indicator, a skip label and a next
 * arrow. The boolean extra set by createIntent picks the mode. When it is true, the arrow moves
 * through the pages, and on the last page openNextScreen starts either the interactive help or the
 * main screen. When it is false, the arrow is hidden and the label closes the activity. Creating
 * the screen also records in preferences that the intro has been seen.
 */
package tech.belnetro.abrino.sync.introduction.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.viewpagerindicator.CirclePageIndicator;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.fileExplorer.activity.MainActivity;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;
import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.interactiveHelp.activity.InteractivePageActivity;
import tech.belnetro.abrino.sync.introduction.adapter.IntroductionPagerAdapter;

public class IntroductionPageActivity extends AppCompatActivity {

    @BindView(R.id.helpViewpager)
    ViewPager pager;
    @BindView(R.id.indicator)
    CirclePageIndicator indicator;
    @BindView(R.id.txtSkip)
    CustomTextView txtSkip;
    @BindView(R.id.imgNextPage)
    ImageView imgNextPage;

    float pageOffset = 0;

    static {
        // The static block runs once, when the class loads and before any layout is inflated, so
        // vector drawables can be referenced from resources through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        ButterKnife.bind(this);
        // The flag is set as soon as the screen is created, even if the user leaves before
        // reaching the last page.
        AppPreferences.getInstance(this).setUserSeeFirstIntroPage(true);
        pager.setAdapter(new IntroductionPagerAdapter(getSupportFragmentManager()));
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // In go-to-app mode, page index 1 (the last of two) hides the indicator and the
                // arrow, and every other page shows them again; in close mode the arrow is kept
                // gone on every page.
                if(getIntent().getExtras().getBoolean("showGoToAppButton")) {
                    if (position == 1) {
                        indicator.setVisibility(View.INVISIBLE);
                        imgNextPage.setVisibility(View.INVISIBLE);
                    } else {
                        indicator.setVisibility(View.VISIBLE);
                        imgNextPage.setVisibility(View.VISIBLE);
                    }
                }else{
                    imgNextPage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }


        });

        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        imgNextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only index 0 advances; from index 1 the arrow leaves for the next screen.
                if (pager.getCurrentItem() < 1) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                } else {
                    openNextScreen();
                }
            }
        });

        txtSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In close mode the label just finishes, returning to whatever started this
                // activity.
                if (!getIntent().getExtras().getBoolean("showGoToAppButton"))
                    finish();
                else
                    openNextScreen();

            }
        });
        // Sets the close-mode state for the first page, because onPageSelected is not called for
        // the page shown at start.
        if(!getIntent().getExtras().getBoolean("showGoToAppButton")){
            imgNextPage.setVisibility(View.GONE);
            txtSkip.setText(R.string.close);
        }


    }


    /**
     * Chooses the interactive help until preferences say it was seen, otherwise the main screen.
     * It then finishes so that Back does not return to the intro.
     */
    public void openNextScreen() {
        if (!AppPreferences.getInstance(this).isUserSeeInteractiveHelp()) {
            startActivity(InteractivePageActivity.createIntent(this, true));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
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
     * The extra key written here must match the one read in onCreate and in both listeners.
     */
    public static Intent createIntent(Context context, boolean showGoToAppButton) {
        Intent intent = new Intent(context, IntroductionPageActivity.class);
        intent.putExtra("showGoToAppButton", showGoToAppButton);
        return intent;
    }
}
