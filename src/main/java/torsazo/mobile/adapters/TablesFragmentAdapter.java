/*
 * Pages through KPI tables, one TableFragment per title, all sharing the comparison mode given at
 * construction. For each position it reads the KPI id at that index of the user's current layout
 * and fetches the matching DashboardKPI from ApplicationDataManager. It then passes that KPI's
 * kpiID to the new fragment.
 */
package torsazo.mobile.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.viewpagerindicator.TitleProvider;

import torsazo.mobile.common.DataComparisons;
import torsazo.mobile.data.DashboardKPI;
import torsazo.mobile.foundation.ApplicationDataManager;
import torsazo.mobile.fragments.TableFragment;

public class TablesFragmentAdapter extends FragmentPagerAdapter implements TitleProvider {
    private String[] titles;
    private DataComparisons dataComparison;

    public TablesFragmentAdapter(FragmentManager fm, String[] titles, DataComparisons dataComparison) {
        super(fm);
        this.titles = titles;
        this.dataComparison = dataComparison;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Titles must follow the order of the current layout's kpiIDs, because the position
        // indexes that list. If getKPI returns null for an id, the next line throws
        // NullPointerException.
        DashboardKPI dashboardKPI = ApplicationDataManager.Singleton.getUserData().getKPI(ApplicationDataManager.Singleton.getUserData().currentLayout.kpiIDs.get(position));
        return TableFragment.newInstance(position, dashboardKPI.kpiID, dataComparison);
    }

    @Override
    public String getTitle(int position) {
        return titles[position];
    }
}
