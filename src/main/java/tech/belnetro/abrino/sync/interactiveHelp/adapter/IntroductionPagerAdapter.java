/*
 * Supplies the two help pages: position 0 is a passcode page and position 1 an auto-upload page.
 * Each gets an argument bundle with its image, title, description and index. The three arrays are
 * parallel and share indices, and getCount uses the image array's length. Adding a page therefore
 * means extending all three arrays and the switch together.
 */
package tech.belnetro.abrino.sync.interactiveHelp.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.interactiveHelp.FragmentIntroductionAutoUpload;
import tech.belnetro.abrino.sync.interactiveHelp.FragmentPassCodePage;

public class IntroductionPagerAdapter extends FragmentPagerAdapter {
    /**
     * Drawable ids, one per page, in page order.
     */
    int[] imageIds = new int[] {
            R.drawable.security_wizard,
            R.drawable.photo_upload_wizard
    };
    int[] titles = new int[]{
            R.string.passcode_wizard_title,
            R.string.auto_upload_picture
    };
    int[] descriptions = new int[]{
            R.string.passcode_wizard,
            R.string.auto_upload_wizard
    };
    public IntroductionPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        Bundle bundle = new Bundle();
        // Keeps array indexing within the two entries; other positions skip the bundle.
        if(position < 2) {
            bundle.putInt("imageResource", imageIds[position]);
            bundle.putInt("title", titles[position]);
            bundle.putInt("description", descriptions[position]);
            bundle.putInt("position", position);
        }


        switch (position) {
            case 0:
                fragment = new FragmentPassCodePage();
                fragment.setArguments(bundle);
                break;
            case 1:
                fragment = new FragmentIntroductionAutoUpload();
                fragment.setArguments(bundle);
                break;
            default:
                fragment = new Fragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Two pages, matching the length of each array.
        return imageIds.length;
    }
}
