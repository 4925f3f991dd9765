/*
 * Serves a caller-supplied list of fragments to a ViewPager, taking the page count and each page
 * straight from that list.
 */
package com.evlara.customize.store.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListAdapter extends FragmentPagerAdapter {
    private List fragments;

    public FragmentListAdapter(FragmentManager fm, List fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Positions map one-to-one onto list indexes, and each entry must be a Fragment or the
        // cast fails.
        return (Fragment) fragments.get(position);
    }
}
