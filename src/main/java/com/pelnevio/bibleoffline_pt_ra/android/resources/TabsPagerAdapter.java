/*
 * Supplies a pager with fragments and titles from two parallel lists. addFragment keeps them
 * index-aligned, so position i returns the i-th fragment and title.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import java.util.ArrayList;
import java.util.List;

public class TabsPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private final List<android.support.v4.app.Fragment> fragments = new ArrayList<android.support.v4.app.Fragment>();
    private final List<String> titles = new ArrayList<String>();

    public TabsPagerAdapter(android.support.v4.app.FragmentManager fm) {
        super(fm);
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Add every page before the adapter is attached, since this method does not call
     * notifyDataSetChanged.
     */
    public void addFragment(android.support.v4.app.Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
