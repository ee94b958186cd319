/*
 * Tests the chart screen opened by a long press on a dashboard KPI. The first test draws the chart
 * into a bitmap and scans its pixel columns to check bar colours, the number of bars and the space
 * after the last one. The second checks the title on the last-week page and that a failed load
 * shows the service's error and leaves the chart area empty.
 */
package torsazo.mobile.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import torsazo.mobile.common.TimePeriods;
import torsazo.mobile.foundation.ApplicationDataManager;

/** The KPI chart: a long press on a dashboard KPI. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartTest extends AppTestBase {

    /**
     * Exact ARGB values compared with pixels and with the actual value's background; a column
     * counts as a bar column when any of its pixels equals one of them.
     */
    private static final int GREEN = -10240719, YELLOW = -264666, RED = -59111;

    @Test
    public void aLongPressChartsTheKPIAgainstItsTarget() throws Exception {
        DashboardActivity dashboard = LoginTest.logIn("manager");
        // The period is switched to Yesterday in the user data before the long press, so the chart
        // opens for it.
        ApplicationDataManager.Singleton.getUserData().currentTimePeriod = TimePeriods.Yesterday;
        // Page 1 is the Current page, and its first control is the one the title check below
        // expects to be Net sales.
        DashboardTest.controls(dashboard, 1).get(0).performLongClick();
        ChartActivity chart = next(dashboard, ChartActivity.class);
        // The chart's data loads as a background task, so its views are read only after that task
        // is handled.
        awaitTask();

        assertEquals("Net sales", ((TextView)chart.findViewById(R.id.txtKPI)).getText().toString());
        TextView actual = (TextView)chart.findViewById(R.id.txtChartActual);
        TextView target = (TextView)chart.findViewById(R.id.txtChartTarget);
        assertTrue(actual.getText().toString().matches("\\$[0-9,]+"));
        assertTrue(target.getText().toString().matches("\\$[0-9,]+"));
        int actualColor = ((ColorDrawable)actual.getBackground()).getColor();
        // The actual value's background takes one of the three status colours.
        assertTrue(actualColor == GREEN || actualColor == YELLOW || actualColor == RED);

        LinearLayout area = (LinearLayout)chart.findViewById(R.id.llChart);
        GraphicalView view = (GraphicalView)area.getChildAt(0);
        // The view is laid out to the bitmap's own 480 by 320 so the whole chart is drawn into it.
        Bitmap bitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
        view.layout(0, 0, 480, 320);
        view.draw(new Canvas(bitmap));
        Set<Integer> colours = new HashSet<Integer>();
        List<int[]> bars = new ArrayList<int[]>();
        // Scans column by column and joins adjacent bar columns into [first, last] runs; for
        // example bar columns 10, 11, 12 and 20 give runs [10, 12] and [20, 20].
        for (int x = 0; x < bitmap.getWidth(); x++) {
            boolean bar = false;
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int colour = bitmap.getPixel(x, y);
                colours.add(colour);
                bar |= colour == GREEN || colour == YELLOW || colour == RED;
            }
            // A column starts a new run unless the last run ended at the column just before it.
            if (bar && (bars.isEmpty() || bars.get(bars.size() - 1)[1] != x - 1)) {
                bars.add(new int[] {x, x});
            } else if (bar) {
                bars.get(bars.size() - 1)[1] = x;
            }
        }
        // the bars take their points' colours against target, not the series colour
        assertTrue(colours.contains(GREEN) || colours.contains(YELLOW) || colours.contains(RED));
        assertFalse(colours.contains(Color.BLUE));
        // a bar for each of the service's 12 opening hours, the smallest one too, and no empty
        // slot after the last
        assertEquals(12, bars.size());
        // The space right of the last bar must be narrower than the gap between the first two
        // bars; for example a last bar ending at column 470 leaves 10, which passes only if bar 1
        // starts more than 10 columns after bar 0 ends.
        assertTrue(bitmap.getWidth() - bars.get(11)[1] < bars.get(1)[0] - bars.get(0)[1]);
    }

    @Test
    public void aLastWeekChartIsMarkedAndAFailedLoadShowsTheError() throws Exception {
        DashboardActivity dashboard = LoginTest.logIn("manager");
        // Page 2 is the last-week page; idling the main looper lets the pager build its fragment
        // before its controls are read.
        DashboardTest.pager(dashboard).setCurrentItem(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DashboardTest.controls(dashboard, 2).get(1).performLongClick();
        // The session key is spoiled after the long press but before the chart screen is built, so
        // the chart's own load is the request that fails.
        ApplicationDataManager.Singleton.getUserData().user.key = "expired";
        ChartActivity chart = next(dashboard, ChartActivity.class);
        awaitTask();
        assertEquals("Traffic (" + chart.getString(R.string.dashboard_lw) + ")", ((TextView)chart.findViewById(R.id.txtKPI)).getText().toString());
        assertEquals("The session is not valid. Please log in again.", alertMessage());
        // The title is still set from the KPI and page, but nothing is added to the chart area.
        assertEquals(0, ((LinearLayout)chart.findViewById(R.id.llChart)).getChildCount());
    }
}
