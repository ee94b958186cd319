/*
 * Tests choosing the dashboard's location in three ways: the estate tree screen, the org chart on
 * a tablet, and the search results screen, each handing its result back to the screen that opened
 * it. The helpers find tree rows by name, tap org chart items at the centres of their drawing
 * rectangles, and build the results screen from the intent a search starts. The selection rules
 * test saves the estate screen again and again and reads the LocationChanged extra of each result
 * to see whether that choice counted as a change.
 */
package torsazo.mobile.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import pl.polidea.treeview.TreeViewList;
import torsazo.mobile.common.TimePeriods;
import torsazo.mobile.controls.OrgChartControl;
import torsazo.mobile.controls.OrgItem;
import torsazo.mobile.data.EstateItem;
import torsazo.mobile.foundation.ApplicationDataManager;
import torsazo.mobile.foundation.UserData;

/** Choosing the location: the estate tree, the org chart and the search. */
public class EstateTest extends AppTestBase {

    /**
     * Searches the tree's shown rows by item name and returns -1 when the name is not shown, for
     * example a row under a collapsed parent, which the tests use to tell open branches from
     * closed ones.
     */
    private static int row(TreeViewList tree, String name) {
        ListAdapter adapter = tree.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((EstateItem)adapter.getItem(i)).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps a row: it expands or collapses a row with children. */
    private static void tapRow(TreeViewList tree, String name) {
        int position = row(tree, name);
        // A row view is built from the adapter and passed to the list's item click with the
        // position as both position and id.
        tree.performItemClick(tree.getAdapter().getView(position, null, tree), position, position);
    }

    /** Taps a row's name: it selects the row. */
    private static void tapName(TreeViewList tree, String name) {
        int position = row(tree, name);
        // The click goes to the name's own view rather than the list's item click, which is how
        // selecting a row differs from opening it.
        tree.getAdapter().getView(position, null, tree).findViewById(R.id.txtEstateItem).performClick();
    }

    /** Hands the result of a screen the dashboard started back to it and waits for the reload. */
    private static void returnTo(DashboardActivity dashboard, Activity screen) throws Exception {
        // The screen must already have finished itself; its intent, result code and result intent
        // are handed to the dashboard, whose reload is awaited.
        assertTrue(screen.isFinishing());
        shadowOf(dashboard).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        awaitTask();
    }

    private static String estateButton(DashboardActivity dashboard) {
        return ((Button)dashboard.findViewById(R.id.btnEstate)).getText().toString();
    }

    @Test
    public void theEstateTreeChoosesALocation() throws Exception {
        DashboardActivity dashboard = LoginTest.logIn("manager");
        dashboard.findViewById(R.id.btnEstate).performClick();
        EstateActivity estate = next(dashboard, EstateActivity.class);
        TreeViewList tree = (TreeViewList)estate.findViewById(R.id.tvEstate);

        // the selection's branch is open, the store groups closed
        assertEquals(3, tree.getAdapter().getCount());
        assertEquals(-1, row(tree, "North"));
        // Tapping Company shows North, then tapping North opens, closes and reopens its branch,
        // checked by whether North East is shown.
        tapRow(tree, "Company");
        tapRow(tree, "North");
        assertTrue(row(tree, "North East") > 0);
        tapRow(tree, "North");
        assertEquals(-1, row(tree, "North East"));
        tapRow(tree, "North");
        tapName(tree, "North East");

        estate.findViewById(R.id.btnSave).performClick();
        returnTo(dashboard, estate);
        assertEquals("North East", estateButton(dashboard));
        // In the service's data, North East is location 4.
        assertEquals(4, ApplicationDataManager.Singleton.getUserData().currentLocation.locationID);
    }

    @Test
    public void cancelAndAHeadingLeaveTheSelection() throws Exception {
        DashboardActivity dashboard = LoginTest.logIn("manager");
        dashboard.findViewById(R.id.btnEstate).performClick();
        EstateActivity estate = next(dashboard, EstateActivity.class);
        TreeViewList tree = (TreeViewList)estate.findViewById(R.id.tvEstate);
        // The store groups heading is not a location, so Save leaves the screen open with nothing
        // chosen.
        tapName(tree, estate.getString(R.string.tree_store_groups));
        estate.findViewById(R.id.btnSave).performClick();
        assertFalse(estate.isFinishing());

        estate.findViewById(R.id.btnCancel).performClick();
        // Cancel sets RESULT_CANCELED, and once that is handed back the dashboard keeps Company.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(estate).getResultCode());
        returnTo(dashboard, estate);
        assertEquals("Company", estateButton(dashboard));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void theOrgChartChoosesALocationAndKeepsItOnRotation() throws Exception {
        DashboardActivity dashboard = LoginTest.logIn("manager");
        dashboard.findViewById(R.id.btnEstate).performClick();
        // The intent the estate button started is built into the org chart screen, held by a
        // controller so the screen can be recreated later.
        ActivityController<OrgChartActivity> controller = Robolectric.buildActivity(OrgChartActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup();
        // Each touch must select the item it hits, and the three touches lead down to North East's
        // stores.
        touch(controller.get(), "Company");
        touch(controller.get(), "North");
        touch(controller.get(), "North East");
        // the twelve stores of North East are drawn in two rows, the last one on the second
        OrgChartControl chart = (OrgChartControl)controller.get().findViewById(R.id.occEstate);
        // Millbrook is drawn in a lower row than Ashford, with a width above zero, and ends inside
        // the chart's right edge.
        assertTrue(find(chart, "Millbrook").getDrawingRect().top > find(chart, "Ashford").getDrawingRect().top);
        assertTrue(find(chart, "Millbrook").getDrawingRect().width() > 0);
        assertTrue(find(chart, "Millbrook").getBounds().right <= chart.getWidth());

        // recreate destroys and rebuilds the screen as a rotation does, and the new instance must
        // still have North East selected.
        controller.recreate();
        OrgChartActivity orgChart = controller.get();
        assertTrue(find((OrgChartControl)orgChart.findViewById(R.id.occEstate), "North East").getIsSelected());
        orgChart.findViewById(R.id.btnSave).performClick();
        returnTo(dashboard, orgChart);
        assertEquals("North East", estateButton(dashboard));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void theOrgChartKeepsAChoiceInTheOtherBranchOnRotation() throws Exception {
        LoginTest.logIn("manager");
        String groups = org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.tree_store_groups);
        // A store group is saved first so the org chart opens with it current.
        saveWith(groups, "Mall stores");
        ActivityController<OrgChartActivity> controller = Robolectric.buildActivity(OrgChartActivity.class).setup();
        // Touching down the hierarchy moves the choice into the other branch, to North West.
        for (String name : new String[] {"Estate hierarchy", "Company", "North", "North West"}) {
            touch(controller.get(), name);
        }

        controller.recreate();
        // After recreation the store groups item must not be selected.
        assertFalse(find((OrgChartControl)controller.get().findViewById(R.id.occEstate), groups).getIsSelected());
        controller.get().findViewById(R.id.btnSave).performClick();
        // North West is location 5, so the choice made before rotation is the one saved.
        assertEquals(5, ApplicationDataManager.Singleton.getUserData().currentLocation.locationID);
    }

    private static OrgItem find(OrgChartControl chart, String name) {
        // The chart is drawn before each lookup, then its item tree is searched.
        draw(chart);
        return find(chart.getOrgItems(), name);
    }

    private static OrgItem find(Iterable<OrgItem> items, String name) {
        for (OrgItem item : items) {
            // Depth first: an item matches by its name, or else its children are searched; the
            // first match found wins, and null means there is none.
            OrgItem found = item.getName().equals(name) ? item : find(item.getOrgItems(), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void draw(View view) {
        // The view must be laid out first, because a bitmap cannot be created with a width or
        // height of zero.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void touch(OrgChartActivity orgChart, String name) {
        OrgChartControl chart = (OrgChartControl)orgChart.findViewById(R.id.occEstate);
        // The touch lands at the centre of the item's drawing rectangle.
        PointF at = new PointF(find(chart, name).getDrawingRect().centerX(), find(chart, name).getDrawingRect().centerY());
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point form one tap, with meta state 0.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        // Each tap must leave the touched item selected.
        assertTrue(find(chart, name).getIsSelected());
    }

    /** Delivers a search to a screen, as the host does, and returns the results screen it opened. */
    private static SearchableActivity search(ActivityController<? extends Activity> screen, String query) {
        // newIntent delivers ACTION_SEARCH to the running screen as the host does, and that screen
        // must then start the results screen.
        screen.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
        Intent started = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(SearchableActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SearchableActivity.class, started).setup().get();
    }

    private static String[] results(SearchableActivity results) {
        ListView list = results.getListView();
        String[] names = new String[list.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            // Each result's text comes from its item's toString.
            names[i] = list.getAdapter().getItem(i).toString();
        }
        return names;
    }

    @Test
    public void searchFromTheDashboardChoosesAStore() throws Exception {
        LoginTest.logIn("manager");
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        awaitTask();
        SearchableActivity results = search(controller, "NORTH");
        // Upper-case NORTH matches names in mixed case, with the locations listed before the
        // store; a query that matches nothing gives an empty list.
        assertEquals("North, North East, North West, 113 Northgate", String.join(", ", results(results)));
        assertEquals(0, results(search(controller, "no such place")).length);

        results = search(controller, "101");
        assertEquals("101 Ashford", results(results)[0]);
        // The results screen was already taken from the queue, so null here means the dashboard
        // started nothing else.
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        results.getListView().performItemClick(null, 0, 0);
        assertTrue(results.isFinishing());
        // The result reaches the dashboard with an intent naming the results screen, and the
        // dashboard reloads for the chosen store.
        shadowOf(controller.get()).receiveResult(new Intent(controller.get(), SearchableActivity.class), shadowOf(results).getResultCode(), shadowOf(results).getResultIntent());
        awaitTask();
        assertNull(started);
        assertEquals("101 Ashford", estateButton(controller.get()));
        // Choosing a store from the results makes it the current store, 101.
        assertEquals(101, ApplicationDataManager.Singleton.getUserData().currentStore.storeID);
    }

    @Test
    public void searchFromTheEstateScreenClosesIt() throws Exception {
        LoginTest.logIn("manager");
        ActivityController<EstateActivity> estate = Robolectric.buildActivity(EstateActivity.class).setup();
        SearchableActivity results = search(estate, "south central");
        results.getListView().performItemClick(null, 0, 0);
        shadowOf(estate.get()).receiveResult(new Intent(estate.get(), SearchableActivity.class), shadowOf(results).getResultCode(), shadowOf(results).getResultIntent());
        // Choosing a location through the estate screen's search finishes that screen with
        // LocationChanged set to true.
        assertTrue(estate.get().isFinishing());
        assertTrue(shadowOf(estate.get()).getResultIntent().getBooleanExtra("torsazo.mobile.application.LocationChanged", false));
        // South Central is location 6.
        assertEquals(6, ApplicationDataManager.Singleton.getUserData().currentLocation.locationID);

        // the same location found again is no change, and the estate screen stays open
        estate = Robolectric.buildActivity(EstateActivity.class).setup();
        // The first result for SC is the location that is now current, so the result reports no
        // change and the estate screen stays open.
        results = search(estate, "SC");
        results.getListView().performItemClick(null, 0, 0);
        assertFalse(shadowOf(results).getResultIntent().getBooleanExtra("torsazo.mobile.application.LocationChanged", true));
        shadowOf(estate.get()).receiveResult(new Intent(estate.get(), SearchableActivity.class), shadowOf(results).getResultCode(), shadowOf(results).getResultIntent());
        assertFalse(estate.get().isFinishing());
    }

    /** Saves the estate screen with the named item selected and tells whether the location changed. */
    private static boolean saveWith(String... path) {
        EstateActivity estate = Robolectric.buildActivity(EstateActivity.class).setup().get();
        TreeViewList tree = (TreeViewList)estate.findViewById(R.id.tvEstate);
        // A row is tapped open only when the next name is not yet shown, so branches that are
        // already open stay open; for example, the path Company, North, Oakham taps Company only
        // if North is hidden.
        for (int i = 0; i < path.length - 1; i++) {
            if (row(tree, path[i + 1]) < 0) {
                tapRow(tree, path[i]);
            }
        }
        tapName(tree, path[path.length - 1]);
        estate.findViewById(R.id.btnSave).performClick();
        // The LocationChanged extra defaults to false when the result leaves it out.
        return shadowOf(estate).getResultIntent().getBooleanExtra("torsazo.mobile.application.LocationChanged", false);
    }

    @Test
    public void selectionRules() throws Exception {
        LoginTest.logIn("manager");
        UserData user = ApplicationDataManager.Singleton.getUserData();
        String groups = org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.tree_store_groups);

        // the same location again is no change
        assertFalse(saveWith("Company"));
        // a store under a location selects it there
        assertTrue(saveWith("Company", "North", "North West", "Oakham"));
        // Oakham is store 114 under North West, location 5.
        assertEquals(5, user.currentLocation.locationID);
        assertEquals(114, user.currentStore.storeID);
        // Saving the same store again is no change.
        assertFalse(saveWith("Company", "North", "North West", "Oakham"));
        // the location of the current store is a change: the selection moves up to it
        assertTrue(saveWith("Company", "North", "North West"));
        assertNull(user.currentStore);
        // a store under a store group selects it within the group
        assertTrue(saveWith(groups, "Mall stores", "Bexley"));
        // Bexley is store 102 in store group 1.
        assertEquals(1, user.currentStoreAttribute.storeAttributeID);
        assertEquals(102, user.currentStore.storeID);
        // a location found while a store group is current selects it
        assertTrue(pick("south", "South Central"));
        assertEquals(6, user.currentLocation.locationID);
        // a store under a location leaves the store group, so the org chart preselects the store
        saveWith(groups, "Mall stores");
        assertTrue(saveWith("Estate hierarchy", "Company", "North", "North East", "Harwood"));
        assertNull(user.currentStoreAttribute);
        // The org chart now opens with the store preselected, so saving without a touch is no
        // change.
        OrgChartActivity orgChart = start(OrgChartActivity.class);
        orgChart.findViewById(R.id.btnSave).performClick();
        assertFalse(shadowOf(orgChart).getResultIntent().getBooleanExtra("torsazo.mobile.application.LocationChanged", true));
        // the location of the current store, found, is a change: the selection moves up to it
        assertTrue(pick("North East", "North East"));
        // The selection moves up to the location, so no store is current.
        assertNull(user.currentStore);
    }

    /** Searches from the estate screen, picks the named result and tells whether the location changed. */
    private static boolean pick(String query, String name) {
        SearchableActivity results = search(Robolectric.buildActivity(EstateActivity.class).setup(), query);
        // The result is chosen by its shown name, not by a fixed position.
        int position = java.util.Arrays.asList(results(results)).indexOf(name);
        results.getListView().performItemClick(null, position, position);
        return shadowOf(results).getResultIntent().getBooleanExtra("torsazo.mobile.application.LocationChanged", false);
    }

    @Test
    public void aStoreUserIsOfferedAndCountedOnlyItsStoresInTheStoreGroups() throws Exception {
        DashboardActivity dashboard = LoginTest.logIn("store114");
        // A store user has no store groups, and the tree opens with its own location, North West,
        // as the first row.
        assertTrue(ApplicationDataManager.Singleton.getUserData().storeAttributes.isEmpty());
        TreeViewList tree = (TreeViewList)start(EstateActivity.class).findViewById(R.id.tvEstate);
        assertEquals("North West", ((EstateItem)tree.getAdapter().getItem(0)).getName());

        // a store that a group and its child group both hold counts once in the group's figures
        shadowOf(dashboard).clickMenuItem(R.id.mnuLogOut);
        // Logging out opens the login screen, from which another store user logs in.
        dashboard = LoginTest.logIn(next(dashboard, LoginActivity.class), "store101");
        ApplicationDataManager.Singleton.getUserData().currentTimePeriod = TimePeriods.Yesterday;
        shadowOf(dashboard).clickMenuItem(R.id.mnuRefresh);
        awaitTask();
        // The user's own store total, loaded for Yesterday, before switching to the group.
        double store = DashboardTest.currentNetSales();
        dashboard.findViewById(R.id.btnEstate).performClick();
        EstateActivity estate = next(dashboard, EstateActivity.class);
        tapName((TreeViewList)estate.findViewById(R.id.tvEstate), "Mall stores");
        estate.findViewById(R.id.btnSave).performClick();
        returnTo(dashboard, estate);
        assertEquals("Mall stores", estateButton(dashboard));
        // Mall stores holds this user's store once, so its total equals the store's total exactly.
        assertEquals(store, DashboardTest.currentNetSales(), 0);
    }
}
