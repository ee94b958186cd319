/*
 * Robolectric tests of the tables that a dashboard KPI opens. Each test logs in as manager and
 * taps a KPI to capture the Intent the dashboard starts. It then builds the phone or tablet
 * activity from that Intent and waits with awaitTask before reading views. rows flattens a table's
 * list into one string that the assertions match with regular expressions. The tests also cover
 * the target toggle and an expired session.
 */
package torsazo.mobile.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import torsazo.mobile.fragments.TableFragment;
import torsazo.mobile.foundation.ApplicationDataManager;

/** Tables by location, on a phone and on a tablet. */
public class TablesTest extends AppTestBase {

    /** Taps the KPI at the index of the dashboard's current page and returns the intent it starts. */
    static Intent tapKPI(DashboardActivity dashboard, int index) {
        // Robolectric records the Intent instead of starting it; getNextStartedActivity hands back
        // and removes the oldest one, or gives null when the tap started nothing.
        DashboardTest.controls(dashboard, 1).get(index).performClick();
        return shadowOf(dashboard).getNextStartedActivity();
    }

    /** The rows of a table: the name and the value of each. */
    static String rows(View table) {
        ListView list = (ListView)table.findViewById(R.id.lstTable);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with no recycled view, so rows that are off screen are read
            // too.
            View row = list.getAdapter().getView(i, null, list);
            // With the target shown, North at 1,200 against 1,300 gives "North=1,200/1,300;"; with
            // it hidden the row gives "North=1,200;", which is what the toggle test's check for
            // "/" relies on.
            rows.append(text(row, R.id.txtLocationName)).append('=').append(text(row, R.id.txtLocationValue))
                    .append(row.findViewById(R.id.txtLocationTarget).getVisibility() == View.VISIBLE ? "/" + text(row, R.id.txtLocationTarget) : "")
                    .append(';');
        }
        return rows.toString();
    }

    static String text(View view, int id) {
        return ((TextView)view.findViewById(id)).getText().toString();
    }

    private static View page(TablesActivity tables, int position) {
        // The tag is the one FragmentPagerAdapter gives the fragments it adds; a page not built
        // yet has no fragment, and getView then throws NullPointerException.
        Fragment fragment = tables.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpTables + ":" + position);
        return fragment.getView();
    }

    @Test
    public void aKPIOpensItsTableOnAPhone() throws Exception {
        DashboardActivity dashboard = LoginTest.logIn("manager");
        Intent started = tapKPI(dashboard, 1);
        TablesActivity tables = Robolectric.buildActivity(TablesActivity.class, started).setup().get();
        awaitTask();
        ViewPager pager = (ViewPager)tables.findViewById(R.id.vpTables);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        View traffic = page(tables, 1);
        // Exactly two rows, North then South, each with a target and with figures of digits and
        // commas only, so a Total row or a currency sign fails the match.
        assertTrue(rows(traffic).matches("North=[0-9,]+/[0-9,]+;South=[0-9,]+/[0-9,]+;"));
        assertTrue(text(traffic, R.id.txtActual).matches("[0-9,]+"));
        assertTrue(text(traffic, R.id.txtPercentageToTarget).endsWith("%"));
        // Page 0 is read while page 1 shows, so it must have been built beside it.
        assertTrue(rows(page(tables, 0)).startsWith("North=$"));
    }

    @Test
    public void toggleTargetHidesAndShowsTheTargets() throws Exception {
        DashboardActivity dashboard = LoginTest.logIn("manager");
        TablesActivity tables = Robolectric.buildActivity(TablesActivity.class, tapKPI(dashboard, 0)).setup().get();
        awaitTask();
        android.view.MenuItem toggle = menu(tables).findItem(R.id.mnuToggleTarget);
        assertEquals(tables.getString(R.string.hide_target), toggle.getTitle().toString());
        // Runs the options handler as a tap would; the checks after it expect this same MenuItem's
        // title to have changed.
        tables.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, toggle);
        assertFalse(ApplicationDataManager.Singleton.getUserData().showTarget);
        assertFalse(rows(page(tables, 0)).contains("/"));
        assertEquals(View.GONE, page(tables, 0).findViewById(R.id.txtTarget).getVisibility());
        assertEquals(tables.getString(R.string.show_target), toggle.getTitle().toString());

        tables.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, toggle);
        assertTrue(rows(page(tables, 0)).contains("/"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onATabletTheKPIsAreAListBesideOneTable() throws Exception {
        DashboardActivity dashboard = LoginTest.logIn("manager");
        ActivityController<TablesTabletActivity> controller = Robolectric.buildActivity(TablesTabletActivity.class, tapKPI(dashboard, 0)).setup();
        awaitTask();
        TablesTabletActivity tables = controller.get();
        ListView kpis = (ListView)tables.findViewById(R.id.lstTableKPIs);
        assertEquals(3, kpis.getAdapter().getCount());
        View table = tables.findViewById(R.id.flTable);
        assertTrue(rows(table).matches("North=\\$[0-9,]+/\\$[0-9,]+;South=\\$[0-9,]+/\\$[0-9,]+;Total=\\$[0-9,]+/\\$[0-9,]+;"));

        // Clicks position 2 with id 2 and no view; idling the main looper then runs whatever the
        // click posted before the fragment is read.
        kpis.performItemClick(null, 2, 2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TableFragment shown = (TableFragment)tables.getSupportFragmentManager().findFragmentById(R.id.flTable);
        assertEquals(3, shown.getKPIID());
        assertTrue(rows(tables.findViewById(R.id.flTable)).contains("%"));

        // recreate rebuilds the activity as a configuration change does, so the fragment is
        // fetched from the new instance and must still show KPI 3.
        controller.recreate();
        shown = (TableFragment)controller.get().getSupportFragmentManager().findFragmentById(R.id.flTable);
        assertEquals(3, shown.getKPIID());
    }

    @Test
    public void aFailedLoadShowsTheError() throws Exception {
        DashboardActivity dashboard = LoginTest.logIn("manager");
        Intent started = tapKPI(dashboard, 0);
        // The key is changed after the tap but before the activity loads, so the load sends a
        // session key the service does not know.
        ApplicationDataManager.Singleton.getUserData().user.key = "expired";
        Robolectric.buildActivity(TablesActivity.class, started).setup();
        awaitTask();
        assertEquals("The session is not valid. Please log in again.", alertMessage());
    }
}
