/*
 * Supplies the intro pager's pages. Each position gets a new page fragment whose arguments hold an
 * image, a title, a description resource and the position, read from three parallel arrays.
 * getCount uses the image array's length, so all three arrays must keep the same length and order.
 */
package tech.belnetro.abrino.sync.introduction.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.introduction.FragmentFirstIntroductionPage;

public class IntroductionPagerAdapter extends FragmentPagerAdapter {


    public IntroductionPagerAdapter(FragmentManager fm) {
        super(fm);

    }

    int[] imageResources = {
            R.drawable.every_where_wizard,
            R.drawable.login_wizard};

    int[] titleResources = {
            R.string.help_title_3,
            R.string.help_title_1};


    int[] descriptionResources = {
            R.string.help_page_3,
            R.string.help_page_1};


    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new FragmentFirstIntroductionPage();
        Bundle arguments = new Bundle();

        // Positions from 2 up would get an empty Fragment. Because getCount returns 2, the pager
        // only asks for positions 0 and 1.
        if (position < 2) {
            arguments.putInt("imageResource", imageResources[position]);
            arguments.putInt("title", titleResources[position]);
            arguments.putInt("description", descriptionResources[position]);
            arguments.putInt("position", position);
            fragment.setArguments(arguments);
        } else {
            fragment = new Fragment();
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return imageResources.length;
    }
}
