/*
 * Keeps the app-wide application and user data in a static singleton and fills the user data from
 * SOAP calls made through WebServiceManager. Each call sends named PropertyInfo parameters, parses
 * the returned SoapObject into data classes and stores them in userData. For loginUser and the get
 * methods, a null return means success, while a non-null AsyncTaskMessage carries the failure back
 * to the caller; initializeUser and postMessage hand the service message back instead. Login state
 * lives in applicationData, which stays null until setApplicationData or clearApplicationData
 * runs, and changes to it go through DataPersistanceManager. getMobileEstateData and postMessage
 * read userData.user, which loginUser sets.
 */
package torsazo.mobile.foundation;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

import torsazo.mobile.async.AsyncTaskMessage;
import torsazo.mobile.async.AsyncTaskResults;
import torsazo.mobile.common.AvailableServer;
import torsazo.mobile.data.Currency;
import torsazo.mobile.data.DashboardKPI;
import torsazo.mobile.data.Location;
import torsazo.mobile.data.MobileDashboardLayout;
import torsazo.mobile.data.MobileEstateItem;
import torsazo.mobile.data.MobileLoginInformation;
import torsazo.mobile.data.MobileStoreGroup;
import torsazo.mobile.data.MobileSystemOptions;
import torsazo.mobile.data.Store;
import torsazo.mobile.data.StoreAttribute;
import torsazo.mobile.utils.HelperFunctions;
import torsazo.mobile.utils.LocationHelper;
import torsazo.mobile.utils.StoreAttributeHelper;

public final class ApplicationDataManager {

    /*******************************************
     * Static variables and constants
     *******************************************/
    public static ApplicationDataManager Singleton = new ApplicationDataManager();

    /**
     * Name given to the single server that is built when the stored url holds no comma-separated
     * url,name pairs.
     */
    private static final String DEFAULT_SERVER = "Default";

    
    /*******************************************
     * Private variables
     *******************************************/

    // application and user data structures to be used
    private ApplicationData applicationData = null;
    /**
     * Starts empty and is replaced wholesale by setUserData and the clear methods; the web service
     * methods fill its fields in place.
     */
    private UserData userData = new UserData();

    /**
     * Null until setupAvailableServers first runs, and null again after
     * clearUserAndApplicationData; getAvailableServers passes that null on.
     */
    private ArrayList<AvailableServer> availableServers = null;
    /**
     * Survives rebuilds of the server list: it is only filled from the first server when empty,
     * and only cleared when the stored url is empty, by clearUserAndApplicationData or through the
     * setter.
     */
    private String selectedServerUrl = null;

    private boolean isSmallTablet;
    private boolean isLargeTablet;
    private boolean canMakeCalls;

    
    /*******************************************
     * Public properties
     *******************************************/
    public ApplicationData getApplicationData() {
        return this.applicationData;
    }

    public UserData getUserData() {
        return this.userData;
    }
    public void setUserData(UserData userData) {
        // DataManager.Singleton.clearData runs before the new user data is swapped in, the same
        // order clearUserData uses.
        DataManager.Singleton.clearData();
        this.userData = userData;
    }

    public String getSelectedServerUrl() {
        return this.selectedServerUrl;
    }
    public void setSelectedServerUrl(String value) {
        this.selectedServerUrl = value;
    }

    public AvailableServer[] getAvailableServers() {
        // Copies the list into a new array, so changing the returned array does not change the
        // stored list; gives null before any setup.
        return this.availableServers != null ? this.availableServers.toArray(new AvailableServer[this.availableServers.size()]) : null;
    }

    public boolean getCanMakeCalls() {
        return this.canMakeCalls;
    }
    public void setCanMakeCalls(boolean value) {
        this.canMakeCalls = value;
    }

    public boolean getIsTablet() {
        // A device counts as a tablet if either size flag is set; both flags are set from outside
        // this class.
        return this.isSmallTablet || this.isLargeTablet;
    }

    public boolean getIsSmallTablet() {
        return this.isSmallTablet;
    }
    public void setIsSmallTablet(boolean value) {
        this.isSmallTablet = value;
    }
    public boolean getIsLargeTablet() {
        return this.isLargeTablet;
    }
    public void setIsLargeTablet(boolean value) {
        this.isLargeTablet = value;
    }
    
    
    /*******************************************
     * Private methods
     *******************************************/

    // Handle multi-server application data; the url holds comma separated url,name pairs
    private void setupAvailableServers() {
        // The previous list is dropped so that each call to setApplicationData rebuilds the
        // servers from the current url.
        if(this.availableServers != null) {
            this.availableServers.clear();
            this.availableServers = null;
        }

        this.availableServers = new ArrayList<AvailableServer>();

        String url = this.applicationData.getUrl();
        if(!HelperFunctions.isNullOrEmpty(url)) {
            // Example: "u1,S1,u2,S2" splits into four entries and yields the servers (S1,u1) and
            // (S2,u2), while "u1" alone yields one server named Default. String.split drops
            // trailing empty strings, so "u1," also counts as a single entry, and the Default
            // server then gets the whole string "u1," as its URL.
            String[] urlEntries = url.split(",");
            if(urlEntries != null) {
                if(urlEntries.length > 1) {
                    // Steps two entries at a time over url,name pairs; the i + 1 bound keeps the
                    // name read inside the array.
                    for (int i = 0; i + 1 < urlEntries.length; i+=2) {
                        String urlEntry = urlEntries[i];
                        String nameEntry = urlEntries[i+1];
                        // A pair with an empty name or an empty URL is skipped, and so is a last URL with no name.
                        if (!HelperFunctions.isNullOrEmpty(nameEntry) && !HelperFunctions.isNullOrEmpty(urlEntry)) {
                            this.availableServers.add(new AvailableServer(nameEntry, urlEntry));
                        }
                    }
                }
                else {
                    this.availableServers.add(new AvailableServer(DEFAULT_SERVER, this.applicationData.getUrl()));
                }

                // The first server is picked only when nothing is selected yet; a selection
                // already stored is kept even if it is not among the rebuilt servers.
                if(HelperFunctions.isNullOrEmpty(this.selectedServerUrl)) {
                    this.selectedServerUrl = this.availableServers.get(0).getServerUrl();
                }
            }
            else {
                this.selectedServerUrl = null;
            }
        }
        else {
            // With no stored url the server list stays empty and any earlier selection is cleared.
            this.selectedServerUrl = null;
        }
    }

    /**
     * Linear search for the first location whose ID matches; a store whose parent ID matches no
     * location is dropped without notice.
     */
    private void addStoreToLocation(ArrayList<LocationHelper> locations, int locationID, MobileEstateItem mobileEstateItem) {
        for (LocationHelper locationHelper : locations) {
            if(locationHelper.getLocation().locationID == locationID) {
                locationHelper.getLocation().stores.add(new Store(mobileEstateItem));                
                break;
            }
        }
    }

    private void buildEstate(ArrayList<MobileEstateItem> mobileEstate) {
        this.userData.estate = new ArrayList<Location>();

        ArrayList<LocationHelper> locations = new ArrayList<LocationHelper>();
        // All locations are collected in a first pass, so stores in the second pass find their
        // parent wherever it sits in the server's list; items whose type is neither 0 nor 1 are
        // ignored.
        if(mobileEstate != null && !mobileEstate.isEmpty()) {
            // type 0 items are locations
            for (int i = 0; i < mobileEstate.size(); i++) {
                if(mobileEstate.get(i).typeOfEstate == 0) {
                    // LocationHelper keeps each location's parentID so buildEstateHierarchy can
                    // nest the locations afterwards.
                    locations.add(new LocationHelper(new Location(mobileEstate.get(i)), mobileEstate.get(i).parentID));
                }
            }

            // type 1 items are stores
            for (int i = 0; i < mobileEstate.size(); i++) {
                if(mobileEstate.get(i).typeOfEstate == 1) {
                    addStoreToLocation(locations, mobileEstate.get(i).parentID, mobileEstate.get(i));                    
                }
            }
        }

        // Null or empty input still reaches this call, with an empty helper list.
        this.userData.estate = LocationHelper.buildEstateHierarchy(locations);
    }

    private void buildStoreAttributes(ArrayList<MobileStoreGroup> mobileStoreGroups) {
        this.userData.storeAttributes = null; 

        ArrayList<StoreAttributeHelper> storeAttributes = new ArrayList<StoreAttributeHelper>();
        if(mobileStoreGroups != null && !mobileStoreGroups.isEmpty()) {
            for (int i = 0; i < mobileStoreGroups.size(); i++) {
                MobileStoreGroup mobileStoreGroup = mobileStoreGroups.get(i);
                // Every group becomes a StoreAttribute wrapped with its parentID for the hierarchy
                // build, whether or not it has any stores.
                StoreAttributeHelper storeAttributeHelper = new StoreAttributeHelper(new StoreAttribute(mobileStoreGroup), mobileStoreGroup.parentID);
                storeAttributes.add(storeAttributeHelper);

                if(mobileStoreGroup.storeIDs != null && !mobileStoreGroup.storeIDs.isEmpty()) {
                    for (int j = 0; j < mobileStoreGroup.storeIDs.size(); j++) {
                        // Store IDs are resolved through userData.findStore, so a group only gets
                        // stores that userData already knows; IDs that find nothing are skipped.
                        Store store = userData.findStore(mobileStoreGroup.storeIDs.get(j));
                        if(store != null) {
                            storeAttributeHelper.getStoreAttribute().stores.add(store);
                        }
                    }
                }
            }
        }

        this.userData.storeAttributes = StoreAttributeHelper.buildStoreAttributes(storeAttributes);
    }


    /*******************************************
     * Public Web service methods
     *******************************************/

    public AsyncTaskMessage initializeUser(String key, String pin) {
        // create the needed input parameters
        ArrayList<PropertyInfo> propertyInfoList = new ArrayList<PropertyInfo>();
        {
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("key");
            propertyInfo.setValue(key);
            propertyInfoList.add(propertyInfo);
        }
        {
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("pin");
            propertyInfo.setValue(pin);
            propertyInfoList.add(propertyInfo);
        }

        String url = null;
        // Exchanges the key and PIN for a server URL. On success the raw SoapPrimitive result is
        // replaced by a Success message whose result is the URL string; any other outcome returns
        // the service message unchanged.
        AsyncTaskMessage webServiceResult = WebServiceManager.getSoapObject("Init", propertyInfoList , false); 
        if(webServiceResult.getTaskResult() == AsyncTaskResults.Success) {
            SoapPrimitive initSoapPrimitive = (SoapPrimitive)webServiceResult.getResult();

            // get the URL result
            try {
                // A null result throws NullPointerException on toString; it is caught and returned
                // as an Exception message instead of a Success message with no URL.
                url = initSoapPrimitive.toString();
            } catch (NullPointerException ex) {
                webServiceResult = new AsyncTaskMessage(AsyncTaskResults.Exception, ex, null);
                return webServiceResult;
            }

            webServiceResult = new AsyncTaskMessage(AsyncTaskResults.Success, null, url);
        }

        return webServiceResult;
    }
    
    public AsyncTaskMessage loginUser(String userName, String password) {
        // Mobile user login information 
        MobileLoginInformation loginInformation = null;
        
        // create the needed input parameters
        ArrayList<PropertyInfo> propertyInfoList = new ArrayList<PropertyInfo>();
        {
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("userName");
            propertyInfo.setValue(userName);
            propertyInfoList.add(propertyInfo);
        }
        {
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("password");
            propertyInfo.setValue(password);
            propertyInfoList.add(propertyInfo);
        }
        {
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("culture");
            // Culture string from getCulture, for example en-US.
            propertyInfo.setValue(getCulture());
            propertyInfoList.add(propertyInfo);
        }
        
        // make the actual web service call
        AsyncTaskMessage webServiceResult = WebServiceManager.getSoapObject("LogInUser", propertyInfoList, false);
        
        // Unlike initializeUser, success here ends with a null return, and the logged-in user is
        // kept in userData.
        if (webServiceResult.getTaskResult() == AsyncTaskResults.Success) {
            SoapObject loginSoapObject = (SoapObject)webServiceResult.getResult();
            loginInformation = new MobileLoginInformation(loginSoapObject);
            if(loginInformation != null && loginInformation.mobileUser != null) {
                // Login only counts when both the user name and the password are valid and the
                // user can reach at least one location; valid credentials with a
                // locationAccessCount of 0 still fail.
                if(loginInformation.userNameValid && loginInformation.passwordValid && loginInformation.locationAccessCount > 0) {
                    // we have a successful login, so keep the user data
                    this.userData.user = loginInformation.mobileUser;
                    
                    // clear any previous fault errors
                    webServiceResult = null;                    
                }
                else {
                    // The failure carries loginInformation, so the caller can read which of the
                    // checks failed.
                    webServiceResult = new AsyncTaskMessage(AsyncTaskResults.Error, null, loginInformation);                    
                }
            }
            else {
                // A response with no mobile user gives an Error message with no result.
                webServiceResult = new AsyncTaskMessage(AsyncTaskResults.Error, null, null); 
            }
        }
        
        return webServiceResult;
    }

    public AsyncTaskMessage getCurrencies() {
        // create the needed input parameters
        ArrayList<PropertyInfo> propertyInfoList = new ArrayList<PropertyInfo>();
        {
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("culture");
            propertyInfo.setValue(getCulture());
            propertyInfoList.add(propertyInfo);
        }

        AsyncTaskMessage webServiceResult = WebServiceManager.getSoapObject("GetCurrencies", propertyInfoList, true);
        if (webServiceResult.getTaskResult() == AsyncTaskResults.Success) {
            SoapObject currenciesSoapObject = (SoapObject)webServiceResult.getResult();
            // Each property of the response becomes one Currency, in response order; an empty
            // response stores an empty list in userData.
            int numberOfCurrencies = currenciesSoapObject.getPropertyCount();
            
            ArrayList<Currency> currencies = new ArrayList<Currency>();
            for (int i = 0; i < numberOfCurrencies; i++) {
                Currency currency = new Currency(currenciesSoapObject.getProperty(i));
                currencies.add(currency);
            }
            
            // set the user data currency information
            this.userData.currencies = currencies;
         
            // we are done with the web service call and the results are all set
            webServiceResult = null;
        }
        
        return webServiceResult;
    }

    public AsyncTaskMessage getMobileDashboardLayouts() {
        // This call sends no parameters, passing null in place of the list.
        AsyncTaskMessage webServiceResult = WebServiceManager.getSoapObject("GetMobileDashboardLayout", null, true);
        if (webServiceResult.getTaskResult() == AsyncTaskResults.Success) {
            SoapObject layoutsSoapObject = (SoapObject)webServiceResult.getResult();
            int numberOfLayouts = layoutsSoapObject.getPropertyCount();
            
            ArrayList<MobileDashboardLayout> layouts = new ArrayList<MobileDashboardLayout>();
            for (int i = 0; i < numberOfLayouts; i++) {
                // Each property is cast to SoapObject before parsing, unlike currencies and KPIs,
                // which take the raw property.
                SoapObject so = (SoapObject)layoutsSoapObject.getProperty(i);
                MobileDashboardLayout mobileDashboardLayout = new MobileDashboardLayout(so);
                layouts.add(mobileDashboardLayout);
            }
            
            // set the layouts and select the default one
            this.userData.layouts = layouts;
            this.userData.selectDefaultLayout();
            
            // we don't need the result of the call at this point since the layouts are all set
            webServiceResult = null;
        }
        
        return webServiceResult;
    }

    public AsyncTaskMessage getDashboardKPIs() {
        // create the needed input parameters
        ArrayList<PropertyInfo> propertyInfoList = new ArrayList<PropertyInfo>();
        {
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("culture");
            propertyInfo.setValue(getCulture());
            propertyInfoList.add(propertyInfo);
        }

        AsyncTaskMessage webServiceResult = WebServiceManager.getSoapObject("GetDashboardKPIs", propertyInfoList, true); 
        if(webServiceResult.getTaskResult() == AsyncTaskResults.Success) {
            SoapObject kpiSoapObject = (SoapObject)webServiceResult.getResult();
            int numberOfKPIs = kpiSoapObject.getPropertyCount();
            
            ArrayList<DashboardKPI> dashboardKPIs = new ArrayList<DashboardKPI>();
            for (int i = 0; i < numberOfKPIs; i++) {
                DashboardKPI dashboardKPI = new DashboardKPI(kpiSoapObject.getProperty(i));
                dashboardKPIs.add(dashboardKPI);
            }
            
            // set the user data dashboard kpis information
            this.userData.kpis = dashboardKPIs;
            
            // isTrafficAvailable is only cleared when no TotalTraffic KPI came back; this method
            // never sets it to true, so any earlier value stands otherwise.
            DashboardKPI kpi = this.userData.getKPI("TotalTraffic");
            if(kpi == null) {
                this.userData.isTrafficAvailable = false;
            }

            // we don't need the result of the call at this point since the KPIs are all correctly set
            webServiceResult = null;
        }

        return webServiceResult;
    }

    public AsyncTaskMessage getMobileSystemOptions() {
        AsyncTaskMessage webServiceResult = WebServiceManager.getSoapObject("GetMobileSystemOptions", null, true);
        if(webServiceResult.getTaskResult() == AsyncTaskResults.Success) {
            SoapObject systemOptionsSoapObject = (SoapObject)webServiceResult.getResult();
            // Replaces the whole options object in userData with the newly parsed one.
            this.userData.systemOptions = new MobileSystemOptions(systemOptionsSoapObject);
            
            // we don't need the result of the call at this point since the systemOptions are all correctly set
            webServiceResult = null;
        }

        return webServiceResult;
    }

    public AsyncTaskMessage getMobileEstateData() {
        // create the needed input parameters
        ArrayList<PropertyInfo> propertyInfoList = new ArrayList<PropertyInfo>();
        {
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("userID");
            // Requires userData.user, which loginUser sets on a successful login; before that,
            // this line throws NullPointerException.
            propertyInfo.setValue(userData.user.userID);
            propertyInfoList.add(propertyInfo);
        }
        
        AsyncTaskMessage webServiceResult = WebServiceManager.getSoapObject("GetMobileEstate", propertyInfoList, true);
        if (webServiceResult.getTaskResult() == AsyncTaskResults.Success) {
            SoapObject estateSoapObject = (SoapObject)webServiceResult.getResult();
            int numberOfLocations = estateSoapObject.getPropertyCount();

            ArrayList<MobileEstateItem> mobileEstateItems = new ArrayList<MobileEstateItem>();
            // Locations and stores arrive as one flat list; buildEstate separates them by type and
            // links stores to their parents before the default location is chosen.
            for (int i = 0; i < numberOfLocations; i++) {
                MobileEstateItem mobileEstateItem = new MobileEstateItem(estateSoapObject.getProperty(i));
                mobileEstateItems.add(mobileEstateItem);
            }
            
            // build the estate for locations and stores
            this.buildEstate(mobileEstateItems);
            
            // now select the default location
            this.userData.selectDefaultLocation();

            // we don't need the result of the call at this point since the estate is all correctly set
            webServiceResult = null;
        }

        return webServiceResult;
    }

    public AsyncTaskMessage getMobileStoreGroups() {
        // create the needed input parameters
        ArrayList<PropertyInfo> propertyInfoList = new ArrayList<PropertyInfo>();
        {
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("culture");
            propertyInfo.setValue(getCulture());
            propertyInfoList.add(propertyInfo);
        }
        
        AsyncTaskMessage webServiceResult = WebServiceManager.getSoapObject("GetMobileStoreGroups", propertyInfoList, true);
        if(webServiceResult.getTaskResult() == AsyncTaskResults.Success) {
            SoapObject storeGroupsSoapObject = (SoapObject)webServiceResult.getResult();
            int numberOfStoreGroups = storeGroupsSoapObject.getPropertyCount();

            ArrayList<MobileStoreGroup> mobileStoreGroups = new ArrayList<MobileStoreGroup>();
            // Groups are parsed first, then buildStoreAttributes attaches stores found in the
            // estate already held in userData.
            for (int i = 0; i < numberOfStoreGroups; i++) {
                MobileStoreGroup mobileStoreGroup = new MobileStoreGroup(storeGroupsSoapObject.getProperty(i));
                mobileStoreGroups.add(mobileStoreGroup);
            }
            
            // build the StoreAttribute structures
            buildStoreAttributes(mobileStoreGroups);

            // we don't need the result of the call at this point since the mobileStoreGroups are all correctly set
            webServiceResult = null; 
        }
        else if (webServiceResult.getTaskResult() == AsyncTaskResults.NoData) {
            // NoData is treated as success with an empty attribute list, so the caller sees the
            // same null as after a normal load.
            this.userData.storeAttributes = new ArrayList<StoreAttribute>();
            
            // no store groups exist, so there are no errors to report
            webServiceResult = null;
        }

        return webServiceResult;
    }

    /**
     * Sends a message tied to a location, store or store attribute over a date range, with the IDs
     * and dates passed as the strings given. The service message is returned as is, so unlike the
     * get methods a success comes back as a non-null message.
     */
    public AsyncTaskMessage postMessage(String description, 
                                        String locationID, 
                                        String storeID, 
                                        String storeAttributeID, 
                                        String startDate, 
                                        String endDate) {
        // create the needed input parameters
        ArrayList<PropertyInfo> propertyInfoList = new ArrayList<PropertyInfo>();
        {
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("description");
            propertyInfo.setValue(description);
            propertyInfoList.add(propertyInfo);
        }
        {
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("locationID");
            propertyInfo.setValue(locationID);
            propertyInfoList.add(propertyInfo);
        }
        {
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("storeID");
            propertyInfo.setValue(storeID);
            propertyInfoList.add(propertyInfo);
        }
        {
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("startDate");
            propertyInfo.setValue(startDate);
            propertyInfoList.add(propertyInfo);
        }
        {
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("endDate");
            propertyInfo.setValue(endDate);
            propertyInfoList.add(propertyInfo);
        }
        {
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("userID");
            // userID is sent as text here, while getMobileEstateData sends the raw userID value.
            propertyInfo.setValue(String.valueOf(userData.user.userID));
            propertyInfoList.add(propertyInfo);
        }
        {
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("createDate");
            // createDate is the current device time, formatted with
            // HelperFunctions.DATETIMEFORMAT.
            propertyInfo.setValue(HelperFunctions.getDateAsString(DateTime.now(), HelperFunctions.DATETIMEFORMAT));
            propertyInfoList.add(propertyInfo);
        }
        {
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName("storeAttributeID");
            propertyInfo.setValue(storeAttributeID);
            propertyInfoList.add(propertyInfo);
        }
        
        // execute the actual web service call
        return WebServiceManager.getSoapObject("PostMessage", propertyInfoList, true);
    }

    public boolean isUserInitialized() {
        // False while applicationData is still null, that is, before setApplicationData or a clear
        // method has run.
        return this.applicationData != null ? this.applicationData.getIsUserInitialized() : false;
    }

    public boolean isUserLoggedIn() {
        // Needs both the stored flag and a login date of today, so a login from an earlier day
        // reads as logged out without any call to setUserAsLoggedOut.
        return this.applicationData != null ? this.applicationData.getIsUserLoggedIn() && this.applicationData.isTodayLastLogInDate() : false;
    }

    public void setUserAsLoggedIn(Context context) {
        // Requires applicationData to exist; the new state is then handed to
        // DataPersistanceManager.updateLoginStatus with the given context.
        this.applicationData.setIsUserLoggedIn(true);
        this.applicationData.setLastLogInDate(DateMidnight.now());
        DataPersistanceManager.Singleton.updateLoginStatus(context);
    }

    public void setUserAsLoggedOut(Context context) {
        this.applicationData.setIsUserLoggedIn(false);
        // Uses the same fixed past date as ApplicationData.Clear, so isTodayLastLogInDate reports
        // false afterwards.
        this.applicationData.setLastLogInDate(new DateMidnight(2000, 1, 1));
        DataPersistanceManager.Singleton.updateLoginStatus(context);
    }
    
    public void setApplicationData(String key, String pin, String url, boolean isUserLoggedIn, DateMidnight lastLoggedIn) {
        // An existing instance is reused, so references already handed out by getApplicationData
        // see the new values.
        if(this.applicationData == null) {
            this.applicationData = new ApplicationData();
        }

        this.applicationData.setKey(key);
        this.applicationData.setPIN(pin);
        this.applicationData.setUrl(url);
        this.applicationData.setIsUserLoggedIn(isUserLoggedIn);
        this.applicationData.setLastLogInDate(lastLoggedIn);

        // The server list is rebuilt from the new url on every call; the current selection is kept
        // if one exists.
        this.setupAvailableServers();
    }

    public void clearApplicationData() {
        // Only applicationData is replaced; the server list, the selection and the user data stay
        // as they are.
        this.applicationData = new ApplicationData();
    }

    public void clearUserData() {
        DataManager.Singleton.clearData();

        this.userData = new UserData();
    }

    public void clearUserAndApplicationData() {
        DataManager.Singleton.clearData();
        this.userData = new UserData();
        this.applicationData = new ApplicationData();

        // Unlike clearApplicationData, this also drops the server list and the selection,
        // returning the manager to its state before setApplicationData, except that
        // applicationData is now an empty instance rather than null.
        if(this.availableServers != null) {
            this.availableServers.clear();
            this.availableServers = null;
        }

        this.selectedServerUrl = null;
    }

    public String getCulture() {
        String cultureName = Locale.getDefault().getLanguage();
        String countryName = Locale.getDefault().getCountry();
        if(!HelperFunctions.isNullOrEmpty(countryName)) {
            // Example: language en with country US gives en-US; an empty country leaves just en.
            cultureName = String.format("%s-%s", cultureName, countryName);
        }
        return cultureName;
    }
}
