/*
 * Caches dashboard KPI figures fetched from SOAP web service operations and hands them to screens
 * through one shared static instance. Each fetch reads the layout's KPI IDs, the store or location
 * selection, culture, currency and comp-stores flag from ApplicationDataManager, packs them as
 * named PropertyInfo values, calls WebServiceManager.getSoapObject and turns every child of the
 * returned SoapObject into a MobileKPIDataRow. Total fetches keep their rows here and drop any
 * location rows. Location fetches regroup the rows per layout KPI and remember which comparison
 * they were built for. Per-KPI fetches return their rows inside the message without keeping them,
 * and the is...Loaded checks let callers reuse what is cached.
 */
package torsazo.mobile.foundation;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

import torsazo.mobile.async.AsyncTaskMessage;
import torsazo.mobile.async.AsyncTaskResults;
import torsazo.mobile.common.DashboardPages;
import torsazo.mobile.common.DataComparisons;
import torsazo.mobile.common.TimePeriods;
import torsazo.mobile.data.DashboardKPI;
import torsazo.mobile.data.LocationDataRow;
import torsazo.mobile.data.MobileDashboardLayout;
import torsazo.mobile.data.MobileKPIDataRow;
import torsazo.mobile.data.MobileKPIDataValue;
import torsazo.mobile.data.MobileStoreProfile;
import torsazo.mobile.data.MobileStoreProfileTalent;
import torsazo.mobile.utils.HelperFunctions;

/**
 * Holds only the most recent successful result of each kind, so a new fetch replaces rather than
 * merges with earlier data; nothing here synchronises access, so calls are expected to come one at
 * a time.
 */
public class DataManager {

	/**
	 * Key of the value that isLocationTotalRow inspects in each returned row to tell the aggregate
	 * row from per-location rows.
	 */
	public static final String LOCATION_DATA_KEY = "Stores";
	/**
	 * Marker the "Stores" value must equal, compared as text via String.valueOf, for a row to
	 * count as the aggregate row.
	 */
	public static final String TOTAL_VALUES = "VALUES_TOTALS";
	
	/**
	 * Public mutable static field shared by every caller; all cached state below lives on this one
	 * object.
	 */
	public static DataManager Singleton = new DataManager();
	
	/**
	 * Null before the first successful total fetch and after clearData; an empty list after a
	 * successful fetch that returned no children, which isTotalDataLoaded also treats as not
	 * loaded.
	 */
	private ArrayList<MobileKPIDataRow> totalDataRows = null;
	
	/**
	 * One entry per KPI in the current layout, in layout order, rebuilt by buildLocationDataRows
	 * after a successful location fetch.
	 */
	private ArrayList<LocationDataRow> locationDataRows = null;
	/**
	 * Aggregate row picked out of the last location fetch; stays null when the service sent no row
	 * marked as the total.
	 */
	private MobileKPIDataRow locationTotalDataRow = null;
	/**
	 * Comparison the cached location rows were fetched with; isLocationDataLoaded reports a hit
	 * only when the caller asks for the same one.
	 */
	private DataComparisons locationDataRowsComparison = DataComparisons.None;

	/**
	 * Set only by a successful getStoreProfileData; null otherwise.
	 */
	private MobileStoreProfile mobileStoreProfile = null;
	
	/**
	 * @return the totalDataRows
	 */
	public ArrayList<MobileKPIDataRow> getTotalDataRows() {
		// Returns the live cached list, not a copy, so it is emptied in place when the next total
		// fetch succeeds or clearData runs.
		return totalDataRows;
	}

	/**
	 * @return the locationDataRows
	 */
	public ArrayList<LocationDataRow> getLocationDataRows() {
		// Returns the live list; it is emptied in place as soon as any location fetch starts, even
		// one that later fails.
		return locationDataRows;
	}
	
	/**
	 * @return the locationTotalDataRow
	 */
	public MobileKPIDataRow getLocationTotalDataRow() {
		// Null until a location fetch finds a row whose "Stores" value is the totals marker.
		return locationTotalDataRow;
	}
	
	/**
	 * @return the mobileStoreProfile
	 */
	public MobileStoreProfile getMobileStoreProfile() {
		// Null when no profile is loaded or the last profile fetch failed.
		return mobileStoreProfile;
	}
	
	/**
	 * Empties the list before dropping the reference so that any screen still holding it from a
	 * getter sees no stale rows.
	 */
	private void clearTotalDataRows() {
		if (totalDataRows != null) {
			totalDataRows.clear();
			totalDataRows = null;
		}
	}

	/**
	 * Also forgets the aggregate row, since it came from the same fetch as the per-KPI rows.
	 */
	private void clearLocationDataRows() {
		if (locationDataRows != null) {
			locationDataRows.clear();
			locationDataRows = null;
		}
		
		locationTotalDataRow = null;
	}

	/**
	 * Empties the talent list in place for the same reason the row lists are cleared before being
	 * dropped.
	 */
	private void clearMobileStoreProfile() {
		if (mobileStoreProfile != null) {
			mobileStoreProfile.talents.clear();
			mobileStoreProfile = null;
		}
	}
	
	/**
	 * Leaves an empty, non-null list ready for the fetch to fill.
	 */
	private void resetTotalDataRows() {
		clearTotalDataRows();
		totalDataRows = new ArrayList<MobileKPIDataRow>();
	}
	
	/**
	 * Leaves an empty list, so getLocationDataRow and getNumberOfLocations report nothing until
	 * buildLocationDataRows adds rows.
	 */
	private void resetLocationDataRows() {
		clearLocationDataRows();
		locationDataRows = new ArrayList<LocationDataRow>();
	}
	
	/**
	 * Pivots the service rows: for every KPI in the current layout it creates one LocationDataRow
	 * and feeds it every non-total row in service order, so all built rows receive the same
	 * sequence of rows. Expects locationDataRows to have been reset to an empty list first,
	 * because it only appends.
	 */
	private void buildLocationDataRows(ArrayList<MobileKPIDataRow> kpiDataRows) {
		
		// Read once up front; the layout decides both which KPIs get a row and their order.
		MobileDashboardLayout currentLayout = ApplicationDataManager.Singleton.getUserData().currentLayout;
		
		for (int i = 0; i < currentLayout.kpiIDs.size(); ++i) {
			
			// The KPI definition for this layout slot, passed to the row so later lookups by kpiID
			// in getLocationDataRow can match it.
			DashboardKPI kpi = ApplicationDataManager.Singleton.getUserData().getKPI(currentLayout.kpiIDs.get(i));
			
			LocationDataRow locationDataRow = new LocationDataRow(kpi);

			// The whole service result is walked once per KPI, so with 4 KPIs and 10 returned rows
			// addValues runs 40 times.
			for (MobileKPIDataRow kpiDataRow : kpiDataRows) {
				// Ordinary rows are added with false; only the aggregate row is ever added with
				// true.
				if (!isLocationTotalRow(kpiDataRow)) {
					locationDataRow.addValues(kpiDataRow, false);
				}
				else {
					
					// On tablets the aggregate row is also placed inside each KPI row, flagged
					// true; on other devices it is kept only in locationTotalDataRow.
					if (ApplicationDataManager.Singleton.getIsTablet()) {
						locationDataRow.addValues(kpiDataRow, true);
					}
					
					// Reassigned on each KPI pass with the same row; if several rows carry the
					// marker, the last one in service order wins.
					locationTotalDataRow = kpiDataRow;
				}
			}
			
			// Appended in layout order, so index i here matches kpiIDs index i.
			locationDataRows.add(locationDataRow);
		}
	}
	
	/**
	 * Decides by the first value whose key is "Stores" alone; a row with no such key is treated as
	 * an ordinary location row.
	 */
	private boolean isLocationTotalRow(MobileKPIDataRow kpiDataRow) {
		boolean isLocationTotalRow = false;
		
		for(MobileKPIDataValue kpiDataValue : kpiDataRow.kpiDataValues) {
			if (kpiDataValue.key.equals(LOCATION_DATA_KEY)) {
				// String.valueOf makes a null value compare as the text "null", so it never
				// matches the marker instead of throwing.
				isLocationTotalRow = String.valueOf(kpiDataValue.value).equals(TOTAL_VALUES);
				// Any later "Stores" entries in the same row are ignored.
				break;
			}
		}
		
		return isLocationTotalRow;
	}
	
	/**
	 * Fetches totals for yesterday for all layout KPIs across the user's stores. Cached rows are
	 * replaced only on success; on failure the previous totals and location rows stay as they were
	 * and the failed message is returned.
	 */
	public AsyncTaskMessage getTotalDataForDay() {
		AsyncTaskMessage asyncTaskMessage = null;

		// All layout KPIs go in one request, joined into a single string by
		// HelperFunctions.getIDsAsString.
		String kpis = HelperFunctions.getIDsAsString(ApplicationDataManager.Singleton.getUserData().currentLayout.kpiIDs);
		String storeIDs = ApplicationDataManager.Singleton.getUserData().getStoreIDs();	

		String culture = ApplicationDataManager.Singleton.getCulture();
		int currencyID = ApplicationDataManager.Singleton.getUserData().currentCurrency.currencyID;
		
		// Create a list of properties to pass to the Web Service
		ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();
		
		PropertyInfo property = new PropertyInfo();
		property.setName("kpis");
		property.setValue(kpis);
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("storeIDs");
		property.setValue(storeIDs);
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("date");
		// The "Day" request is for yesterday's date, not today's.
		property.setValue(HelperFunctions.getYesterday());
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("culture");
		property.setValue(culture);
		properties.add(property);

		property = new PropertyInfo();
		property.setName("currencyID");
		property.setValue(Integer.toString(currencyID));
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("compStoresOnly");
		// Sent as the text form of the flag rather than as a typed value, like every other
		// parameter here.
		property.setValue(String.valueOf(ApplicationDataManager.Singleton.getUserData().compStoresOnly));
		properties.add(property);
		
		// Get the result from the Web Service
		asyncTaskMessage = WebServiceManager.getSoapObject("GetTotalDataForDay", properties, true);
		// Any result other than Success returns the message untouched, with no casting or parsing
		// of its result.
		if (asyncTaskMessage.getTaskResult() == AsyncTaskResults.Success) {

			SoapObject result = (SoapObject)asyncTaskMessage.getResult();
			
			// Build list of MobileKPIDataRow objects
			int numberOfResults = result.getPropertyCount();
			
			// Clear existing data rows
			resetTotalDataRows();
			
			// Clear existing location data rows
			resetLocationDataRows();
			
			// Totals are reset here, after success is known, and the location rows are reset too
			// because they were built for the same KPI and store selection; rows keep the
			// service's order, which getTotalDataRow relies on to map indexes to dashboard pages.
			for(int i = 0; i < numberOfResults; ++i) {
				totalDataRows.add(new MobileKPIDataRow(result.getProperty(i)));
			}
			
			// The message goes back with the raw SoapObject as its result; callers read the parsed
			// rows through getTotalDataRows.
			return asyncTaskMessage;
		}
		else {
			return asyncTaskMessage;
		}
	}

	/**
	 * Same flow as getTotalDataForDay but for the partial current day, adding a comparison window
	 * on the same weekday last week; on success it replaces both totals and location rows.
	 */
	public AsyncTaskMessage getTotalDataForToday() {
		AsyncTaskMessage asyncTaskMessage = null;

		String kpis = HelperFunctions.getIDsAsString(ApplicationDataManager.Singleton.getUserData().currentLayout.kpiIDs);
		String storeIDs = ApplicationDataManager.Singleton.getUserData().getStoreIDs();
		// End of today's window and the matching end point a week earlier, both in UTC, so the two
		// periods cover the same span of the day.
		DateTime utcEndDate = HelperFunctions.getUTCEndDateForToday();
		DateTime utcComparisonEndDate = HelperFunctions.getUTCEndDateForLastWeek();
		String culture = ApplicationDataManager.Singleton.getCulture();
		int currencyID = ApplicationDataManager.Singleton.getUserData().currentCurrency.currencyID;
		
		// Create a list of properties to pass to the Web Service
		ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();
		
		PropertyInfo property = new PropertyInfo();
		property.setName("kpis");
		property.setValue(kpis);
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("storeIDs");
		property.setValue(storeIDs);
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("date");
		property.setValue(HelperFunctions.getToday());
		properties.add(property);

		property = new PropertyInfo();
		property.setName("utcEndDate");
		// The UTC end instant travels as a string in HelperFunctions.DATETIMEFORMAT alongside the
		// plain date.
		property.setValue(HelperFunctions.getDateAsString(utcEndDate, HelperFunctions.DATETIMEFORMAT));
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("culture");
		property.setValue(culture);
		properties.add(property);

		property = new PropertyInfo();
		property.setName("currencyID");
		property.setValue(Integer.toString(currencyID));
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("compStoresOnly");
		property.setValue(String.valueOf(ApplicationDataManager.Singleton.getUserData().compStoresOnly));
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("comparisonDate");
		// The comparison day is the same weekday one week back, paired with utcComparisonEndDate
		// below.
		property.setValue(HelperFunctions.getSameDayLastWeek());
		properties.add(property);

		property = new PropertyInfo();
		property.setName("utcComparisonEndDate");
		property.setValue(HelperFunctions.getDateAsString(utcComparisonEndDate, HelperFunctions.DATETIMEFORMAT));
		properties.add(property);
			
		// Get the result from the Web Service
		asyncTaskMessage = WebServiceManager.getSoapObject("GetTotalDataForToday", properties, true);
		if (asyncTaskMessage.getTaskResult() == AsyncTaskResults.Success) {

			SoapObject result = (SoapObject)asyncTaskMessage.getResult();
			
			// Build list of MobileKPIDataRow objects
			int numberOfResults = result.getPropertyCount();
			
			// Clear existing data rows
			resetTotalDataRows();
			
			// Clear existing location data rows
			resetLocationDataRows();
			
			// Built only after a successful call, so a failure leaves earlier totals in place.
			for(int i = 0; i < numberOfResults; ++i) {
				totalDataRows.add(new MobileKPIDataRow(result.getProperty(i)));
			}
			
			return asyncTaskMessage;
		}
		else {
			return asyncTaskMessage;
		}
	}
	
	/**
	 * Totals for the user's selected time period, sent as the text from convertTimePeriodToString,
	 * with yesterday as the reference date; caching follows getTotalDataForDay.
	 */
	public AsyncTaskMessage getTotalDataForTimePeriod() {
		AsyncTaskMessage asyncTaskMessage = null;

		String kpis = HelperFunctions.getIDsAsString(ApplicationDataManager.Singleton.getUserData().currentLayout.kpiIDs);
		String storeIDs = ApplicationDataManager.Singleton.getUserData().getStoreIDs();
		
		String culture = ApplicationDataManager.Singleton.getCulture();
		int currencyID = ApplicationDataManager.Singleton.getUserData().currentCurrency.currencyID;
		
		// Create a list of properties to pass to the Web Service
		ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();
		
		PropertyInfo property = new PropertyInfo();
		property.setName("kpis");
		property.setValue(kpis);
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("storeIDs");
		property.setValue(storeIDs);
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("date");
		property.setValue(HelperFunctions.getYesterday());
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("culture");
		property.setValue(culture);
		properties.add(property);

		property = new PropertyInfo();
		property.setName("currencyID");
		property.setValue(Integer.toString(currencyID));
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("timeperiod");
		// The period comes from user data, so changing the selected period has no effect on cached
		// totals until this is called again.
		property.setValue(ApplicationDataManager.Singleton.getUserData().convertTimePeriodToString());
		properties.add(property);

		property = new PropertyInfo();
		property.setName("compStoresOnly");
		property.setValue(String.valueOf(ApplicationDataManager.Singleton.getUserData().compStoresOnly));
		properties.add(property);
		
		// Get the result from the Web Service
		asyncTaskMessage = WebServiceManager.getSoapObject("GetTotalDataForTimePeriod", properties, true);
		if (asyncTaskMessage.getTaskResult() == AsyncTaskResults.Success) {

			SoapObject result = (SoapObject)asyncTaskMessage.getResult();
			
			// Build list of MobileKPIDataRow objects
			int numberOfResults = result.getPropertyCount();
			
			// Clear existing data rows
			resetTotalDataRows();
			
			// Clear existing location data rows
			resetLocationDataRows();
			
			for(int i = 0; i < numberOfResults; ++i) {
				totalDataRows.add(new MobileKPIDataRow(result.getProperty(i)));
			}
			
			return asyncTaskMessage;
		}
		else {
			return asyncTaskMessage;
		}
	}

	/**
	 * Fetches yesterday's rows for one KPI under the given comparison. Nothing is cached: on
	 * success the parsed rows replace the SoapObject as the result of a new message; on failure
	 * the original message comes back.
	 */
	public AsyncTaskMessage getDataForDay(int kpiID, DataComparisons dataComparison) {
		AsyncTaskMessage asyncTaskMessage = null;

		String storeIDs = ApplicationDataManager.Singleton.getUserData().getStoreIDs();	

		String culture = ApplicationDataManager.Singleton.getCulture();
		int currencyID = ApplicationDataManager.Singleton.getUserData().currentCurrency.currencyID;
		
		// Create a list of properties to pass to the Web Service
		ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();
		
		PropertyInfo property = new PropertyInfo();
		property.setName("kpiID");
		// Only one KPI ID is sent here, unlike the total and location fetches, which send the
		// whole layout.
		property.setValue(Integer.toString(kpiID));
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("storeIDs");
		property.setValue(storeIDs);
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("date");
		property.setValue(HelperFunctions.getYesterday());
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("culture");
		property.setValue(culture);
		properties.add(property);

		property = new PropertyInfo();
		property.setName("currencyID");
		property.setValue(Integer.toString(currencyID));
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("dataComparison");
		// The comparison is sent as its numeric value().
		property.setValue(Integer.toString(dataComparison.value()));
		properties.add(property);

		property = new PropertyInfo();
		property.setName("compStoresOnly");
		property.setValue(String.valueOf(ApplicationDataManager.Singleton.getUserData().compStoresOnly));
		properties.add(property);
		
		// Get the result from the Web Service
		asyncTaskMessage = WebServiceManager.getSoapObject("GetDataForDay", properties, true);
		if (asyncTaskMessage.getTaskResult() == AsyncTaskResults.Success) {

			SoapObject result = (SoapObject)asyncTaskMessage.getResult();
			
			// A local list, so repeated calls never disturb totalDataRows or locationDataRows.
			ArrayList<MobileKPIDataRow> dataRows = new ArrayList<MobileKPIDataRow>();
			
			// Build list of MobileKPIDataRow objects
			int numberOfResults = result.getPropertyCount();
			for(int i = 0; i < numberOfResults; ++i) {
				dataRows.add(new MobileKPIDataRow(result.getProperty(i)));
			}
			
			// The new message keeps the original result code and error but carries the ArrayList
			// of MobileKPIDataRow, so callers cast getResult() to that list rather than to
			// SoapObject.
			asyncTaskMessage = new AsyncTaskMessage(asyncTaskMessage.getTaskResult(), asyncTaskMessage.getError(), dataRows); 
			
			return asyncTaskMessage;
		}
		else {
			return asyncTaskMessage;
		}
	}
	
	/**
	 * Single-KPI counterpart of getTotalDataForToday: today's partial window plus last week's
	 * matching window, returned in a new message with parsed rows and not cached.
	 */
	public AsyncTaskMessage getDataForToday(int kpiID, DataComparisons dataComparison) {
		AsyncTaskMessage asyncTaskMessage = null;

		String storeIDs = ApplicationDataManager.Singleton.getUserData().getStoreIDs();
		DateTime utcEndDate = HelperFunctions.getUTCEndDateForToday();
		DateTime utcComparisonEndDate = HelperFunctions.getUTCEndDateForLastWeek();
		String culture = ApplicationDataManager.Singleton.getCulture();
		int currencyID = ApplicationDataManager.Singleton.getUserData().currentCurrency.currencyID;
		
		// Create a list of properties to pass to the Web Service
		ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();
		
		PropertyInfo property = new PropertyInfo();
		property.setName("kpiID");
		property.setValue(Integer.toString(kpiID));
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("storeIDs");
		property.setValue(storeIDs);
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("date");
		property.setValue(HelperFunctions.getToday());
		properties.add(property);

		property = new PropertyInfo();
		property.setName("utcEndDate");
		property.setValue(HelperFunctions.getDateAsString(utcEndDate, HelperFunctions.DATETIMEFORMAT));
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("culture");
		property.setValue(culture);
		properties.add(property);

		property = new PropertyInfo();
		property.setName("currencyID");
		property.setValue(Integer.toString(currencyID));
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("dataComparison");
		property.setValue(Integer.toString(dataComparison.value()));
		properties.add(property);

		property = new PropertyInfo();
		property.setName("compStoresOnly");
		property.setValue(String.valueOf(ApplicationDataManager.Singleton.getUserData().compStoresOnly));
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("comparisonDate");
		property.setValue(HelperFunctions.getSameDayLastWeek());
		properties.add(property);

		property = new PropertyInfo();
		property.setName("utcComparisonEndDate");
		property.setValue(HelperFunctions.getDateAsString(utcComparisonEndDate, HelperFunctions.DATETIMEFORMAT));
		properties.add(property);
		
		// Get the result from the Web Service
		asyncTaskMessage = WebServiceManager.getSoapObject("GetDataForToday", properties, true);
		if (asyncTaskMessage.getTaskResult() == AsyncTaskResults.Success) {

			SoapObject result = (SoapObject)asyncTaskMessage.getResult();
			
			ArrayList<MobileKPIDataRow> dataRows = new ArrayList<MobileKPIDataRow>();
			
			// Build list of MobileKPIDataRow objects
			int numberOfResults = result.getPropertyCount();
			for(int i = 0; i < numberOfResults; ++i) {
				dataRows.add(new MobileKPIDataRow(result.getProperty(i)));
			}
			
			// As in getDataForDay, the result is swapped from the SoapObject to the parsed row
			// list.
			asyncTaskMessage = new AsyncTaskMessage(asyncTaskMessage.getTaskResult(), asyncTaskMessage.getError(), dataRows); 
			
			return asyncTaskMessage;
		}
		else {
			return asyncTaskMessage;
		}
	}
	
	/**
	 * Single-KPI fetch for the selected time period with yesterday as reference date; parsed rows
	 * come back in a new message and are not cached.
	 */
	public AsyncTaskMessage getDataForTimePeriod(int kpiID, DataComparisons dataComparison) {
		AsyncTaskMessage asyncTaskMessage = null;

		String storeIDs = ApplicationDataManager.Singleton.getUserData().getStoreIDs();
		
		String culture = ApplicationDataManager.Singleton.getCulture();
		int currencyID = ApplicationDataManager.Singleton.getUserData().currentCurrency.currencyID;
		
		// Create a list of properties to pass to the Web Service
		ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();
		
		PropertyInfo property = new PropertyInfo();
		property.setName("kpiID");
		property.setValue(Integer.toString(kpiID));
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("storeIDs");
		property.setValue(storeIDs);
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("date");
		property.setValue(HelperFunctions.getYesterday());
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("culture");
		property.setValue(culture);
		properties.add(property);

		property = new PropertyInfo();
		property.setName("dataComparison");
		property.setValue(Integer.toString(dataComparison.value()));
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("currencyID");
		property.setValue(Integer.toString(currencyID));
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("timeperiod");
		property.setValue(ApplicationDataManager.Singleton.getUserData().convertTimePeriodToString());
		properties.add(property);

		property = new PropertyInfo();
		property.setName("compStoresOnly");
		property.setValue(String.valueOf(ApplicationDataManager.Singleton.getUserData().compStoresOnly));
		properties.add(property);

		// Get the result from the Web Service
		asyncTaskMessage = WebServiceManager.getSoapObject("GetDataForTimePeriod", properties, true);
		if (asyncTaskMessage.getTaskResult() == AsyncTaskResults.Success) {

			SoapObject result = (SoapObject)asyncTaskMessage.getResult();
			
			ArrayList<MobileKPIDataRow> dataRows = new ArrayList<MobileKPIDataRow>();
			
			// Build list of MobileKPIDataRow objects
			int numberOfResults = result.getPropertyCount();
			for(int i = 0; i < numberOfResults; ++i) {
				dataRows.add(new MobileKPIDataRow(result.getProperty(i)));
			}
			
			// Success carries the parsed rows; the failure branch below returns the service
			// message with its own result.
			asyncTaskMessage = new AsyncTaskMessage(asyncTaskMessage.getTaskResult(), asyncTaskMessage.getError(), dataRows); 
			
			return asyncTaskMessage;
		}
		else {
			return asyncTaskMessage;
		}
	}
	
	/**
	 * Fetches yesterday's per-location figures for all layout KPIs and rebuilds locationDataRows.
	 * The cache is emptied before the call, so after a failure isLocationDataLoaded is false for
	 * every comparison, and the stored comparison changes only on success.
	 */
	public AsyncTaskMessage getLocationDataForDay(DataComparisons dataComparison) {
		AsyncTaskMessage asyncTaskMessage = null;

		// Clear existing location data rows
		resetLocationDataRows();

		String kpis = HelperFunctions.getIDsAsString(ApplicationDataManager.Singleton.getUserData().currentLayout.kpiIDs);
		// The comparison's numeric value is sent under the name "what".
		int what = dataComparison.value();
		
		// Defaults sent when neither a store nor a location is selected: locationID -1 and a null
		// storeIDs.
		int locationID = -1;
		String storeIDs = null;
		// A selected store takes precedence: its IDs are sent and locationID stays -1.
		if (ApplicationDataManager.Singleton.getUserData().currentStore != null) {
			storeIDs = ApplicationDataManager.Singleton.getUserData().getStoreIDs();	
		}
		else if (ApplicationDataManager.Singleton.getUserData().currentLocation != null) {
			// With only a location selected, storeIDs is sent as null and the location's ID
			// identifies the scope.
			storeIDs = null;
			locationID = ApplicationDataManager.Singleton.getUserData().currentLocation.locationID;
		}
		
		String culture = ApplicationDataManager.Singleton.getCulture();
		int currencyID = ApplicationDataManager.Singleton.getUserData().currentCurrency.currencyID;

		// Create a list of properties to pass to the Web Service
		ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();
		
		PropertyInfo property = new PropertyInfo();
		property.setName("kpis");
		property.setValue(kpis);
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("locationID");
		property.setValue(Integer.toString(locationID));
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("storeIDs");
		// May be null, per the branches above.
		property.setValue(storeIDs);
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("date");
		property.setValue(HelperFunctions.getYesterday());
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("culture");
		property.setValue(culture);
		properties.add(property);

		property = new PropertyInfo();
		property.setName("currencyID");
		property.setValue(Integer.toString(currencyID));
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("what");
		property.setValue(Integer.toString(what));
		properties.add(property);

		property = new PropertyInfo();
		property.setName("compStoresOnly");
		property.setValue(String.valueOf(ApplicationDataManager.Singleton.getUserData().compStoresOnly));
		properties.add(property);
		
		// Get the result from the Web Service
		asyncTaskMessage = WebServiceManager.getSoapObject("GetLocationDataForDay", properties, true);
		if (asyncTaskMessage.getTaskResult() == AsyncTaskResults.Success) {

			SoapObject result = (SoapObject)asyncTaskMessage.getResult();
			
			// Build list of MobileKPIDataRow objects
			int numberOfResults = result.getPropertyCount();
			
			ArrayList<MobileKPIDataRow> kpiDataRows = new ArrayList<MobileKPIDataRow>();
			for(int i = 0; i < numberOfResults; ++i) {
				kpiDataRows.add(new MobileKPIDataRow(result.getProperty(i)));
			}

			// Stored before building so isLocationDataLoaded can later match it against the
			// caller's comparison.
			this.locationDataRowsComparison = dataComparison;
			// Fills the list reset at the top of the method and sets locationTotalDataRow if a
			// totals row is present.
			buildLocationDataRows(kpiDataRows);

			return asyncTaskMessage;
		}
		else {
			return asyncTaskMessage;
		}
	}
	
	/**
	 * Location counterpart of getTotalDataForToday, with the same store-or-location choice and
	 * early reset as getLocationDataForDay; rebuilds locationDataRows only on success.
	 */
	public AsyncTaskMessage getLocationDataForToday(DataComparisons dataComparison) {
		
		AsyncTaskMessage asyncTaskMessage = null;

		// Clear existing location data rows
		resetLocationDataRows();

		String kpis = HelperFunctions.getIDsAsString(ApplicationDataManager.Singleton.getUserData().currentLayout.kpiIDs);
		int what = dataComparison.value();
		
		int locationID = -1;
		String storeIDs = null;
		if (ApplicationDataManager.Singleton.getUserData().currentStore != null) {
			storeIDs = ApplicationDataManager.Singleton.getUserData().getStoreIDs();	
		}
		else if (ApplicationDataManager.Singleton.getUserData().currentLocation != null) {
			storeIDs = null;
			locationID = ApplicationDataManager.Singleton.getUserData().currentLocation.locationID;
		}
		
		// Today's UTC end and last week's matching end, sent so both windows cover the same span
		// of the day.
		DateTime utcEndDate = HelperFunctions.getUTCEndDateForToday();
		DateTime utcComparisonEndDate = HelperFunctions.getUTCEndDateForLastWeek();
		
		String culture = ApplicationDataManager.Singleton.getCulture();
		int currencyID = ApplicationDataManager.Singleton.getUserData().currentCurrency.currencyID;

		// Create a list of properties to pass to the Web Service
		ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();
		
		PropertyInfo property = new PropertyInfo();
		property.setName("kpis");
		property.setValue(kpis);
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("locationID");
		property.setValue(Integer.toString(locationID));
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("storeIDs");
		property.setValue(storeIDs);
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("date");
		property.setValue(HelperFunctions.getToday());
		properties.add(property);

		property = new PropertyInfo();
		property.setName("utcEndDate");
		property.setValue(HelperFunctions.getDateAsString(utcEndDate, HelperFunctions.DATETIMEFORMAT));
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("culture");
		property.setValue(culture);
		properties.add(property);

		property = new PropertyInfo();
		property.setName("currencyID");
		property.setValue(Integer.toString(currencyID));
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("what");
		property.setValue(Integer.toString(what));
		properties.add(property);

		property = new PropertyInfo();
		property.setName("compStoresOnly");
		property.setValue(String.valueOf(ApplicationDataManager.Singleton.getUserData().compStoresOnly));
		properties.add(property);

		property = new PropertyInfo();
		property.setName("comparisonDate");
		property.setValue(HelperFunctions.getSameDayLastWeek());
		properties.add(property);

		property = new PropertyInfo();
		property.setName("utcComparisonEndDate");
		property.setValue(HelperFunctions.getDateAsString(utcComparisonEndDate, HelperFunctions.DATETIMEFORMAT));
		properties.add(property);
		
		// Get the result from the Web Service
		asyncTaskMessage = WebServiceManager.getSoapObject("GetLocationDataForToday", properties, true);
		if (asyncTaskMessage.getTaskResult() == AsyncTaskResults.Success) {

			SoapObject result = (SoapObject)asyncTaskMessage.getResult();
			
			// Build list of MobileKPIDataRow objects
			int numberOfResults = result.getPropertyCount();
			
			ArrayList<MobileKPIDataRow> kpiDataRows = new ArrayList<MobileKPIDataRow>();
			for(int i = 0; i < numberOfResults; ++i) {
				kpiDataRows.add(new MobileKPIDataRow(result.getProperty(i)));
			}

			// Recorded only on success; after a failure the old comparison remains but the list is
			// empty, so the loaded check still fails.
			this.locationDataRowsComparison = dataComparison;
			buildLocationDataRows(kpiDataRows);

			return asyncTaskMessage;
		}
		else {
			return asyncTaskMessage;
		}
	}
	
	/**
	 * Location figures for the selected time period with yesterday as reference date; scope
	 * choice, early reset and rebuild follow getLocationDataForDay.
	 */
	public AsyncTaskMessage getLocationDataForTimePeriod(DataComparisons dataComparison) {
		AsyncTaskMessage asyncTaskMessage = null;

		// Clear existing location data rows
		resetLocationDataRows();

		String kpis = HelperFunctions.getIDsAsString(ApplicationDataManager.Singleton.getUserData().currentLayout.kpiIDs);
		int what = dataComparison.value();
		
		int locationID = -1;
		String storeIDs = null;
		if (ApplicationDataManager.Singleton.getUserData().currentStore != null) {
			storeIDs = ApplicationDataManager.Singleton.getUserData().getStoreIDs();	
		}
		else if (ApplicationDataManager.Singleton.getUserData().currentLocation != null) {
			storeIDs = null;
			locationID = ApplicationDataManager.Singleton.getUserData().currentLocation.locationID;
		}
		
		String culture = ApplicationDataManager.Singleton.getCulture();
		int currencyID = ApplicationDataManager.Singleton.getUserData().currentCurrency.currencyID;

		// Create a list of properties to pass to the Web Service
		ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();
		
		PropertyInfo property = new PropertyInfo();
		property.setName("kpis");
		property.setValue(kpis);
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("locationID");
		property.setValue(Integer.toString(locationID));
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("storeIDs");
		property.setValue(storeIDs);
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("date");
		property.setValue(HelperFunctions.getYesterday());
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("culture");
		property.setValue(culture);
		properties.add(property);

		property = new PropertyInfo();
		property.setName("currencyID");
		property.setValue(Integer.toString(currencyID));
		properties.add(property);
		
		property = new PropertyInfo();
		property.setName("timeperiod");
		property.setValue(ApplicationDataManager.Singleton.getUserData().convertTimePeriodToString());
		properties.add(property);

		property = new PropertyInfo();
		property.setName("what");
		property.setValue(Integer.toString(what));
		properties.add(property);

		property = new PropertyInfo();
		property.setName("compStoresOnly");
		property.setValue(String.valueOf(ApplicationDataManager.Singleton.getUserData().compStoresOnly));
		properties.add(property);
		
		// Get the result from the Web Service
		asyncTaskMessage = WebServiceManager.getSoapObject("GetLocationDataForTimePeriod", properties, true);
		if (asyncTaskMessage.getTaskResult() == AsyncTaskResults.Success) {

			SoapObject result = (SoapObject)asyncTaskMessage.getResult();
			
			// Build list of MobileKPIDataRow objects
			int numberOfResults = result.getPropertyCount();
			
			ArrayList<MobileKPIDataRow> kpiDataRows = new ArrayList<MobileKPIDataRow>();
			for(int i = 0; i < numberOfResults; ++i) {
				kpiDataRows.add(new MobileKPIDataRow(result.getProperty(i)));
			}

			// Comparison and rows are updated together so the loaded check matches what was built.
			this.locationDataRowsComparison = dataComparison;
			buildLocationDataRows(kpiDataRows);

			return asyncTaskMessage;
		}
		else {
			return asyncTaskMessage;
		}
	}
	
	/**
	 * Fetches the profile for one store. The old profile is cleared first, so a failed call leaves
	 * no profile and isMobileStoreProfileLoaded returns false.
	 */
	public AsyncTaskMessage getStoreProfileData(int storeID) {
		AsyncTaskMessage asyncTaskMessage = null;
		
		// Clear existing mobile store profile
		clearMobileStoreProfile();
		
		// Create a list of properties to pass to the Web Service
		ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();
		
		PropertyInfo property = new PropertyInfo();
		property.setName("storeID");
		property.setValue(Integer.toString(storeID));
		properties.add(property);
		
		// Get the result from the Web Service
		asyncTaskMessage = WebServiceManager.getSoapObject("GetMobileStoreProfile", properties, true);
		if (asyncTaskMessage.getTaskResult() == AsyncTaskResults.Success) {
			SoapObject result = (SoapObject)asyncTaskMessage.getResult();
			
			// Parsed from the whole SoapObject rather than from its children one by one.
			this.mobileStoreProfile = new MobileStoreProfile(result);
		}
		
		// Success and failure both return the service message unchanged; callers read the parsed
		// profile through getMobileStoreProfile.
		return asyncTaskMessage;
	}

	/**
	 * An empty list after a successful fetch counts as not loaded, so callers will fetch again.
	 */
	public boolean isTotalDataLoaded() {
		return totalDataRows != null && totalDataRows.size() > 0;
	}
	
	/**
	 * Cached location rows are reused only for the same comparison; a different one means fetching
	 * again.
	 */
	public boolean isLocationDataLoaded(DataComparisons dataComparison) {
		return locationDataRows != null && locationDataRows.size() > 0 && locationDataRowsComparison == dataComparison;
	}
	
	public boolean isMobileStoreProfileLoaded() {
		return mobileStoreProfile != null;
	}
	
	/**
	 * Maps a dashboard page to a cached total row by position: Current is row 0 and LW row 1. For
	 * LY with Yesterday or Today the row is index 2, returned only when exactly three rows came
	 * back; for other periods LY reads row 1. Returns null when no totals are cached.
	 */
	public MobileKPIDataRow getTotalDataRow(DashboardPages dashboardPage) {
		
		MobileKPIDataRow dataRow = null;

		if (this.totalDataRows != null && this.totalDataRows.size() > 0) { 
			
			// Read from user data on each call, so the LY mapping follows the currently selected
			// period.
			TimePeriods currentTimePeriod = ApplicationDataManager.Singleton.getUserData().currentTimePeriod;
			
			switch (dashboardPage)
			{
				case Current:
						dataRow = totalDataRows.get(0);
					break;
				case LW:
						dataRow = totalDataRows.get(1);
					break;
				case LY:
					if (currentTimePeriod == TimePeriods.Yesterday || 
							currentTimePeriod == TimePeriods.Today) {
						// Yesterday and Today results put LY third; if the service sent only two
						// rows, LY yields null rather than a row.
						if (totalDataRows.size() == 3) {
							dataRow = totalDataRows.get(2);
						}
					}
					else {
						// For other periods the second row serves LY, so for those periods LW and
						// LY share row 1.
						dataRow = totalDataRows.get(1);
					}
					break;
			}
		}
		
		return dataRow;
	}
	
	public int getNumberOfLocations() {
		// Uses the first KPI row's dataValues count as the location count, since
		// buildLocationDataRows feeds each KPI row the same service rows; 0 when nothing is
		// cached.
		return (this.locationDataRows != null && this.locationDataRows.size() > 0) ? this.locationDataRows.get(0).dataValues.size() : 0;
	}
	
	/**
	 * Linear search over the layout's KPI rows, returning the first whose KPI ID matches, or null
	 * when none matches or nothing is cached.
	 */
	public LocationDataRow getLocationDataRow(int kpiID) {
		if (this.locationDataRows != null && this.locationDataRows.size() > 0) {
			for(LocationDataRow dataRow : this.locationDataRows) {
				if (dataRow.kpi.kpiID == kpiID) {
					return dataRow;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Treats a missing profile, a null talent list and an empty one alike as 0.
	 */
	public int getNumberOfLeaders() {
		return (mobileStoreProfile != null && mobileStoreProfile.talents != null && mobileStoreProfile.talents.size() > 0) ? mobileStoreProfile.talents.size() : 0;
	}
	
	public MobileStoreProfileTalent getMobileStoreProfileTalent(int index) {
		int numberOfLeaders = getNumberOfLeaders();
		// Out-of-range or negative indexes return null instead of throwing, so a list view can ask
		// for any index.
		return (numberOfLeaders != 0 && index >= 0 && index < numberOfLeaders) ? mobileStoreProfile.talents.get(index) : null;
	}
	
	/**
	 * Drops totals, location rows with their aggregate row, and the store profile, emptying each
	 * list in place first so views holding references see no stale data.
	 */
	public void clearData() {
		clearTotalDataRows();
		clearLocationDataRows();
		clearMobileStoreProfile();
	}
}
