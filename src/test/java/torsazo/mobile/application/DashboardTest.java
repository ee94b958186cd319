/*
 * Drives the dashboard after a manager logs in: page controls are read from the pager's fragments,
 * found by the adapter's tags, and the tests cover totals, moving up and down the estate, refresh,
 * the options on a phone and on a tablet, currency formatting and a failed load. Its package-level
 * helpers are reused by ChartTest and EstateTest. Reloads are checked by comparing the
 * DataManager's total row by identity, since a reload must replace that object.
 */
package torsazo.mobile.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import torsazo.mobile.adapters.FragmentPagerAdapterEx;
import torsazo.mobile.common.DashboardPages;
import torsazo.mobile.common.TimePeriods;
import torsazo.mobile.controls.KPIValueControl;
import torsazo.mobile.data.Currency;
import torsazo.mobile.data.DashboardKPI;
import torsazo.mobile.data.MobileKPIDataRow;
import torsazo.mobile.foundation.ApplicationDataManager;
import torsazo.mobile.foundation.DataManager;
import torsazo.mobile.utils.KPIHelperFunctions;

/** The dashboard's pages, moving through the estate, refreshing and the options. */
public class DashboardTest extends AppTestBase {

    static ViewPager pager(DashboardActivity dashboard) {
        return (ViewPager)dashboard.findViewById(R.id.vpDashboard);
    }

    /** The KPI controls of a dashboard page, in layout order. */
    static List<KPIValueControl> controls(DashboardActivity dashboard, int page) {
        // The page's fragment is found by the same tag FragmentPagerAdapterEx gives it, so the
        // page must already be instantiated; otherwise the lookup yields no fragment and its view
        // cannot be read.
        Fragment fragment = dashboard.getSupportFragmentManager().findFragmentByTag(FragmentPagerAdapterEx.makeFragmentName(R.id.vpDashboard, page));
        List<KPIValueControl> controls = new ArrayList<KPIValueControl>();
        collect(fragment.getView(), controls);
        return controls;
    }

    /**
     * Depth-first walk: a KPIValueControl is taken whole without searching inside it, and any
     * other group is searched child by child, so the list follows layout order.
     */
    private static void collect(View view, List<KPIValueControl> controls) {
        if (view instanceof KPIValueControl) {
            controls.add((KPIValueControl)view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
                collect(((ViewGroup)view).getChildAt(i), controls);
            }
        }
    }

    /** The Net sales total of the Current page, as loaded. */
    static double currentNetSales() {
        // The first value of the Current page's total row, converted to a double by
        // getValueFromObject.
        return KPIHelperFunctions.getValueFromObject(DataManager.Singleton.getTotalDataRow(DashboardPages.Current).kpiDataValues.get(0).value);
    }

    /** Sets the options on the screen's form and saves them. */
    static void chooseOptions(View form, int timePeriod, int layout, boolean compStoresOnly) {
        ((Spinner)form.findViewById(R.id.spTimePeriods)).setSelection(timePeriod);
        ((Spinner)form.findViewById(R.id.spDashboards)).setSelection(layout);
        ((CheckBox)form.findViewById(R.id.chkCompStoresOnly)).setChecked(compStoresOnly);
        // Save is clicked last so that the three choices set above are the ones saved.
        form.findViewById(R.id.btnSave).performClick();
    }

    /** Opens the options on a phone, picks them and hands the result back to the dashboard. */
    static void optionsOnPhone(DashboardActivity dashboard, int timePeriod, int layout) throws Exception {
        shadowOf(dashboard).clickMenuItem(R.id.mnuOptions);
        // The options screen is built by hand from the intent the dashboard started, as the host
        // would.
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class, intent).setup().get();
        chooseOptions(options.findViewById(R.id.embeddedOptions), timePeriod, layout, false);
        // Saving must finish the options screen; its result code and intent are then handed to the
        // dashboard as the host does, and the reload that starts is awaited.
        assertTrue(options.isFinishing());
        shadowOf(dashboard).receiveResult(intent, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
        awaitTask();
    }

    @Test
    public void theDashboardShowsTheTotalsOfEachPage() throws Exception {
        DashboardActivity dashboard = LoginTest.logIn("manager");
        // By default there are three pages, with the middle one current.
        assertEquals(3, pager(dashboard).getAdapter().getCount());
        assertEquals(1, pager(dashboard).getCurrentItem());
        assertEquals("Company", ((Button)dashboard.findViewById(R.id.btnEstate)).getText().toString());
        // The information line starts with the period's name followed by " - ".
        assertTrue(((TextView)dashboard.findViewById(R.id.txtInformation)).getText().toString().startsWith(dashboard.getString(R.string.time_period_today) + " - "));

        List<KPIValueControl> current = controls(dashboard, 1);
        assertEquals(3, current.size());
        assertEquals("NetSales", current.get(0).getKPI().name);
        double netSales = currentNetSales();
        // The first value must be the loaded total formatted with its KPI and the user's current
        // currency.
        assertEquals(KPIHelperFunctions.getFormattedValue(netSales, current.get(0).getKPI(), ApplicationDataManager.Singleton.getUserData().currentCurrency), current.get(0).getValue());
        assertTrue(current.get(0).getValue().startsWith("$"));
        assertTrue(current.get(0).getTarget().startsWith("$"));
        // Page 0, next to the current page, is built too, so its controls can be read.
        assertEquals(3, controls(dashboard, 0).size());
    }

    @Test
    public void moveDownAndUpReloadTheNewSelection() throws Exception {
        DashboardActivity dashboard = LoginTest.logIn("manager");
        // The period is switched and refreshed so that the rows compared below are loaded for
        // Yesterday.
        ApplicationDataManager.Singleton.getUserData().currentTimePeriod = TimePeriods.Yesterday;
        shadowOf(dashboard).clickMenuItem(R.id.mnuRefresh);
        awaitTask();
        // Company's row is kept to compare with the row loaded after moving down.
        MobileKPIDataRow company = DataManager.Singleton.getTotalDataRow(DashboardPages.Current);
        dashboard.findViewById(R.id.btnMoveDown).performClick();
        awaitTask();
        assertEquals("North", ((Button)dashboard.findViewById(R.id.btnEstate)).getText().toString());
        MobileKPIDataRow north = DataManager.Singleton.getTotalDataRow(DashboardPages.Current);
        // The move must load a new row object, not leave the old one in place.
        assertNotSame(company, north);
        // North lies under Company, so its net sales must be strictly smaller.
        assertTrue(KPIHelperFunctions.getValueFromObject(north.kpiDataValues.get(0).value)
                < KPIHelperFunctions.getValueFromObject(company.kpiDataValues.get(0).value));

        dashboard.findViewById(R.id.btnMoveUp).performClick();
        awaitTask();
        assertEquals("Company", ((Button)dashboard.findViewById(R.id.btnEstate)).getText().toString());
    }

    @Test
    public void refreshReloadsTheTotals() throws Exception {
        DashboardActivity dashboard = LoginTest.logIn("manager");
        MobileKPIDataRow before = DataManager.Singleton.getTotalDataRow(DashboardPages.Current);
        shadowOf(dashboard).clickMenuItem(R.id.mnuRefresh);
        awaitTask();
        assertNotSame(before, DataManager.Singleton.getTotalDataRow(DashboardPages.Current));
    }

    @Test
    public void optionsOnAPhoneChangeThePeriodAndTheLayout() throws Exception {
        DashboardActivity dashboard = LoginTest.logIn("manager");
        // Period index 2, whose information line starts with the WTD text, leaves two pages;
        // layout index 1 puts four KPIs on page 1.
        optionsOnPhone(dashboard, 2, 1);
        assertEquals(2, pager(dashboard).getAdapter().getCount());
        assertEquals(4, controls(dashboard, 1).size());
        assertTrue(((TextView)dashboard.findViewById(R.id.txtInformation)).getText().toString().startsWith(dashboard.getString(R.string.time_period_wtd)));

        // back to a day view: the LW page comes back
        optionsOnPhone(dashboard, 0, 1);
        // A day period at index 0 brings the count back to three pages.
        assertEquals(3, pager(dashboard).getAdapter().getCount());
    }

    @Test
    public void cancelledOptionsChangeNothing() throws Exception {
        DashboardActivity dashboard = LoginTest.logIn("manager");
        MobileKPIDataRow before = DataManager.Singleton.getTotalDataRow(DashboardPages.Current);
        shadowOf(dashboard).clickMenuItem(R.id.mnuOptions);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class, intent).setup().get();
        ((Spinner)options.findViewById(R.id.spTimePeriods)).setSelection(3);
        // Cancel discards the period chosen on the spinner, so after the result is handed back the
        // page count is still 3 and the total row equals the one from before.
        options.findViewById(R.id.btnCancel).performClick();
        shadowOf(dashboard).receiveResult(intent, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
        awaitTask();
        assertEquals(3, pager(dashboard).getAdapter().getCount());
        assertEquals(before, DataManager.Singleton.getTotalDataRow(DashboardPages.Current));
    }

    @Test
    public void aLayoutOfTwoKPIsShowsBoth() throws Exception {
        DashboardActivity dashboard = LoginTest.logIn("manager");
        // Layout index 2 shows two KPIs, and the second must have a non-empty value.
        optionsOnPhone(dashboard, 1, 2);
        List<KPIValueControl> current = controls(dashboard, 1);
        assertEquals(2, current.size());
        assertTrue(current.get(1).getValue().length() > 0);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void optionsOnATabletAreADialog() throws Exception {
        DashboardActivity dashboard = LoginTest.logIn("manager");
        // The xlarge landscape qualifier makes the app count the device as a tablet.
        assertTrue(ApplicationDataManager.Singleton.getIsTablet());
        shadowOf(dashboard).clickMenuItem(R.id.mnuOptions);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // On a tablet the options open as a dialog fragment tagged "optionsdialog", not as a
        // separate screen, so no result is handed back.
        Fragment dialog = dashboard.getSupportFragmentManager().findFragmentByTag("optionsdialog");
        // Period index 3, layout index 2 and comp stores only are saved straight from the dialog's
        // view.
        chooseOptions(dialog.getView(), 3, 2, true);
        awaitTask();
        assertEquals(2, pager(dashboard).getAdapter().getCount());
        assertEquals(2, controls(dashboard, 1).size());
        assertTrue(ApplicationDataManager.Singleton.getUserData().compStoresOnly);
        // With comp stores only, the information line ends with the comp text.
        assertTrue(((TextView)dashboard.findViewById(R.id.txtInformation)).getText().toString().endsWith(dashboard.getString(R.string.comp_information)));
    }

    @Test
    public void aNegativeCurrencyValueTakesTheNegativePattern() {
        // The KPI and currency are built by hand with no service: in this case positive pattern 0
        // puts the symbol before the number, and negative pattern 8 puts the minus first and the
        // symbol after.
        DashboardKPI netSales = new DashboardKPI();
        netSales.numberFormatID = 2;
        Currency euro = new Currency();
        euro.symbol = "EUR";
        euro.positivePattern = 0;
        euro.negativePattern = 8;
        assertEquals("EUR100", KPIHelperFunctions.getFormattedValue(100, netSales, euro));
        assertEquals("-100EUR", KPIHelperFunctions.getFormattedValue(-100, netSales, euro));
    }

    @Test
    public void aFailedLoadShowsTheError() throws Exception {
        DashboardActivity dashboard = LoginTest.logIn("manager");
        // Spoiling the session key makes the next request fail, so refresh must show the service's
        // error.
        ApplicationDataManager.Singleton.getUserData().user.key = "expired";
        shadowOf(dashboard).clickMenuItem(R.id.mnuRefresh);
        awaitTask();
        assertEquals("The session is not valid. Please log in again.", alertMessage());

        // a dashboard opened with nothing loaded shows a placeholder in every KPI
        DataManager.Singleton.clearData();
        // With the cached data cleared, any load the new dashboard starts is awaited before each
        // value is compared with zero formatted for that KPI and the current currency.
        DashboardActivity reopened = start(DashboardActivity.class);
        awaitTask();
        for (KPIValueControl control : controls(reopened, 1)) {
            assertEquals(KPIHelperFunctions.getFormattedValue(0, control.getKPI(), ApplicationDataManager.Singleton.getUserData().currentCurrency), control.getValue());
        }
    }
}
