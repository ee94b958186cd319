/*
 * Pages through a store's profile with one StoreProfileFragment per title. Each fragment gets its
 * position, the store ID fixed at construction and the page that StoreProfilePages.convert maps
 * that position to. The title array sets both the page count and the indicator labels.
 */
package torsazo.mobile.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.viewpagerindicator.TitleProvider;

import torsazo.mobile.common.StoreProfilePages;
import torsazo.mobile.fragments.StoreProfileFragment;

public class StoreProfileFragmentAdapter extends FragmentPagerAdapter implements TitleProvider {
    private String[] titles;
    private int storeID;

    public StoreProfileFragmentAdapter(FragmentManager fm, String[] titles, int storeID) {
        super(fm);
        this.titles = titles;
        this.storeID = storeID;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only for a position whose fragment it does not already
        // hold, so the store ID is fixed once a page has been created.
        return StoreProfileFragment.newInstance(position, storeID, StoreProfilePages.convert(position));
    }

    @Override
    public String getTitle(int position) {
        return titles[position];
    }
}
