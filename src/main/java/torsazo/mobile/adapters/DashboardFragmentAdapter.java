/*
 * Supplies the dashboard pager with one DashboardPageFragment per title, passing each new fragment
 * its position, its dashboard page and the width and height given at construction. The title array
 * sets both the page count and the indicator labels. resetAdapter swaps in new titles and, when
 * the count changes, refreshes the fragments the fragment manager already holds. It finds them by
 * the name makeFragmentName builds from the vpDashboard id and a position. resetPage destroys and
 * re-creates a single page between startUpdate and finishUpdate.
 */
package torsazo.mobile.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.viewpagerindicator.TitleProvider;

import torsazo.mobile.application.R;
import torsazo.mobile.common.DashboardPages;
import torsazo.mobile.fragments.DashboardPageFragment;

public class DashboardFragmentAdapter extends FragmentPagerAdapterEx implements TitleProvider {
    private String[] titles;
    private int width;
    private int height;

    public DashboardFragmentAdapter(FragmentManager fm, String[] titles, int width, int height) {
        super(fm);
        this.titles = titles;
        this.width = width;
        this.height = height;
    }

    /**
     * Maps a pager position to its dashboard page: 0 is LY, 1 is Current and 2 is LW. Any other
     * position falls back to Current, so a fourth title at position 3 would also show the Current
     * page.
     */
    private DashboardPages getDashboardPage(int position) {
        DashboardPages page = DashboardPages.Current;

        switch (position) {
            case 0:
                page = DashboardPages.LY;
                break;
            case 1:
                page = DashboardPages.Current;
                break;
            case 2:
                page = DashboardPages.LW;
                break;
        }

        return page;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        DashboardPages dashboardPage = getDashboardPage(position);
        return DashboardPageFragment.newInstance(position, dashboardPage, width, height);
    }

    @Override
    public String getTitle(int position) {
        return titles[position];
    }

    /**
     * currentPosition marks which existing fragment is told it is the visible one when its page is
     * updated.
     */
    public void resetAdapter(String[] titles, int currentPosition) {
        int currentCount = getCount();
        this.titles = titles;
        int newCount = getCount();

        // Only a change in title count triggers a refresh; new titles of the same length leave
        // existing fragments untouched. The loop runs over the old count, so going from 3 titles
        // to 2 updates positions 2, 1 and 0, while positions added by a longer array are not
        // visited here.
        if (newCount != currentCount) {
            for (int i = currentCount - 1; i >= 0; i--) {
                DashboardPageFragment f = (DashboardPageFragment)mFragmentManager.findFragmentByTag(makeFragmentName(
                        R.id.vpDashboard, i));

                // Positions whose fragment has not been created yet are skipped.
                if (f != null) {
                    f.updatePage(getDashboardPage(i), currentPosition == i);
                }
            }
        }
    }

    public void resetPage(ViewGroup container, int position) {
        startUpdate(container);

        DashboardPageFragment pageFragment = (DashboardPageFragment) mFragmentManager.findFragmentByTag(makeFragmentName(
                R.id.vpDashboard, position));

        // Only a page whose fragment exists and already has a view is rebuilt; otherwise
        // startUpdate and finishUpdate run with nothing between them.
        if (pageFragment != null && pageFragment.getView() != null) {
            destroyItem(container, position, pageFragment);
            instantiateItem(container, position);
        }

        finishUpdate(container);
    }
}
