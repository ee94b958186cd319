/*
 * Shows one of four store-profile pages (store details, year-to-date performance, leadership list
 * or labour figures), chosen by a page value carried in the fragment's argument bundle.
 * newInstance packs index, store ID and page into that bundle, onCreate unpacks them, and
 * onCreateView inflates the page's layout, sets its KPI captions and calls updateData to fill the
 * values. updateData reads the profile held by the DataManager singleton and either writes its
 * fields into the page's views or blanks them when no profile is loaded; it can be called again
 * later with a null view to refresh the view already shown. The isTrafficAvailable flag from
 * ApplicationDataManager's user data is read fresh at each step and decides which traffic views
 * are hidden, looked up and written, so setup and updates must see the same value.
 */
package torsazo.mobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;

import torsazo.mobile.adapters.LeadershipDataAdapter;
import torsazo.mobile.application.R;
import torsazo.mobile.common.StoreProfilePages;
import torsazo.mobile.data.MobileStoreProfile;
import torsazo.mobile.data.MobileStoreProfileTalent;
import torsazo.mobile.foundation.ApplicationDataManager;
import torsazo.mobile.foundation.DataManager;

/**
 * One instance shows one page; the three fields below hold their Java defaults until onCreate
 * fills them from the argument bundle.
 */
public class StoreProfileFragment extends SherlockFragment {

    // region Members

    /**
     * Our Store Profile page.
     */
    private StoreProfilePages  storeProfilePage;

    /**
     * Our Fragment Index.
     */
    private int index;

    /**
     * Our Store ID.
     */
    private int storeID;

    // endregion Members

    // region Properties

    public int getIndex() {
        // Returns -1 when the fragment was created without arguments, and 0 if read before
        // onCreate runs.
        return this.index;
    }

    /**
     * Same defaults as getIndex: -1 without arguments, 0 before onCreate; the values shown on
     * screen come from DataManager, not from this ID.
     */
    public int getStoreID() {
        return this.storeID;
    }

    /**
     * Both onCreateView and updateData switch on this value to pick the layout and the updater.
     */
    public StoreProfilePages getStoreProfilePage() {
        return this.storeProfilePage;
    }

    /**
     * Only the field changes; the layout was already chosen in onCreateView, so updateData will
     * then look for views of the new page inside the old layout, and the value should match what
     * was inflated.
     */
    public void setStoreProfilePage(StoreProfilePages value) {
        this.storeProfilePage = value;
    }

    // endregion Properties

    // region Constructor

	public static StoreProfileFragment newInstance(int index, int storeID, StoreProfilePages storeProfilePage) {
		// Values go into the argument bundle rather than fields so the framework can hand them
		// back when it recreates the fragment.
		StoreProfileFragment f = new StoreProfileFragment();

		// Supply index, store ID and page as arguments.
		Bundle args = new Bundle();
		args.putInt("index", index);
		args.putInt( "storeID", storeID );
		// The enum is stored as its int value(); onCreate turns it back with
		// StoreProfilePages.convert, so those two methods must stay consistent.
		args.putInt( "storeProfilePage", storeProfilePage.value() );
		f.setArguments(args);

		return f;
	}

    // endregion Constructor

    // region Overrides

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment is constructed directly instead of through
        // newInstance; index and storeID then become -1 and the page falls back to Store.
        this.index = getArguments() != null ? getArguments().getInt( "index" ) : -1;
        this.storeID = getArguments() != null ? getArguments().getInt( "storeID" ) : -1;
        this.storeProfilePage = (getArguments() != null ? StoreProfilePages.convert(getArguments().getInt("storeProfilePage")) : StoreProfilePages.Store);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View ret = null;

        // Each page inflates its own layout and, except Store, sets its captions first; the
        // default branch leaves ret null, so updateData falls back to getView(), which is still
        // null here, and nothing is written.
        switch( this.storeProfilePage ) {
            case Store:
                ret = inflater.inflate( R.layout.store_profile_store_layout, container, false);
                break;
            case PerformanceYTD:
                ret = inflater.inflate( R.layout.store_profile_performance_ytd_layout, container, false);
                // Captions are set once at inflate time; only values are rewritten by later
                // updateData calls.
                SetupPerformanceYTDLayout( (TableLayout)ret.findViewById( R.id.tlPerformanceYTD ) );
                break;
            case Leadership:
                ret = inflater.inflate( R.layout.store_profile_leadership_layout, container, false);
                SetupLeadershipLayout( (ListView)ret.findViewById( R.id.lstLeadership ) );
                break;
            case Labour:
                ret = inflater.inflate( R.layout.store_profile_labour_layout, container, false);
                SetupLabourLayout( (TableLayout)ret.findViewById( R.id.tlStoreLabour ) );
                break;
            default:
                break;
        }

        // The freshly inflated view is passed explicitly because getView() does not return it
        // until onCreateView has returned.
        updateData(ret);

    	return ret;
	}

    // endregion Overrides

    // region Private Methods

    private void SetupPerformanceYTDLayout( TableLayout tableLayout ) {

        // Captions are built from KPI descriptions in the user data, looked up by fixed key names
        // such as "NetSales".
        TextView txtSalesPercentToTargetCaption = (TextView)tableLayout.findViewById( R.id.txtSalesPercentToTargetCaption );
        TextView txtSalesPercentToLYCaption = (TextView)tableLayout.findViewById( R.id.txtSalesPercentToLYCaption );
        TextView txtTrafficPercentToLYCaption = null;
        TextView txtConversionRateCaption = null;

        // With traffic available the traffic and conversion caption views are found; otherwise
        // both rows are set GONE so they take no space and their caption locals stay null.
        if(ApplicationDataManager.Singleton.getUserData().isTrafficAvailable ) {
            txtTrafficPercentToLYCaption = (TextView)tableLayout.findViewById( R.id.txtTrafficPercentToLYCaption );
            txtConversionRateCaption = (TextView)tableLayout.findViewById( R.id.txtConversionRateCaption );
        }
        else {
            TableRow trTrafficRow = (TableRow)tableLayout.findViewById((R.id.trTrafficRow));
            TableRow trConversionRateRow = (TableRow)tableLayout.findViewById((R.id.trConversionRateRow));

            trTrafficRow.setVisibility( View.GONE );
            trConversionRateRow.setVisibility( View.GONE );
        }

        TextView txtATVCaption = (TextView)tableLayout.findViewById( R.id.txtATVCaption );
        TextView txtUPTCaption = (TextView)tableLayout.findViewById( R.id.txtUPTCaption );
        TextView txtAURCaption = (TextView)tableLayout.findViewById( R.id.txtAURCaption );
        TextView txtSalesBySquareFeetCaption = (TextView)tableLayout.findViewById( R.id.txtSalesBySquareFeetCaption );

        // Each sales caption is the NetSales description followed by a string resource suffix, for
        // example a description "Sales" plus a "% to target" suffix gives "Sales% to target".
        txtSalesPercentToTargetCaption.setText( String.valueOf( ApplicationDataManager.Singleton.getUserData().getKPIDescription("NetSales") ) + getString( R.string.store_profile_percent_to_target ) );
        txtSalesPercentToLYCaption.setText( String.valueOf( ApplicationDataManager.Singleton.getUserData().getKPIDescription("NetSales") ) + getString( R.string.store_profile_percent_to_ly ) );

        // Must test the same flag as above: on the false branch these caption views were never
        // looked up and are null.
        if(ApplicationDataManager.Singleton.getUserData().isTrafficAvailable ) {
            txtTrafficPercentToLYCaption.setText( String.valueOf( ApplicationDataManager.Singleton.getUserData().getKPIDescription("TotalTraffic") ) + getString(R.string.store_profile_percent_to_ly) );
            txtConversionRateCaption.setText( ApplicationDataManager.Singleton.getUserData().getKPIDescription("ConversionRate") );
        }

        // These four captions use the KPI description alone, with no suffix.
        txtATVCaption.setText( ApplicationDataManager.Singleton.getUserData().getKPIDescription("AverageTrans") );
        txtUPTCaption.setText( ApplicationDataManager.Singleton.getUserData().getKPIDescription("AverageUnits") );
        txtAURCaption.setText( ApplicationDataManager.Singleton.getUserData().getKPIDescription("AverageUnitRetail") );
        txtSalesBySquareFeetCaption.setText( ApplicationDataManager.Singleton.getUserData().getKPIDescription("SalesPerSquareFoot") );
    }

    /**
     * The adapter is built from the activity only and gets no list here; updateLeadershipData
     * later just tells it to redraw.
     */
    private void SetupLeadershipLayout( ListView storeProfileListView ) {
        LeadershipDataAdapter adapter = new LeadershipDataAdapter( getActivity() );
        storeProfileListView.setAdapter( adapter );
    }

    /**
     * Same pattern as the performance page, with a single traffic-dependent row (TPLH) that is
     * hidden when traffic is unavailable.
     */
    private void SetupLabourLayout( TableLayout tableLayout ) {
        TextView txtWagePercentageCaption = (TextView)tableLayout.findViewById( R.id.txtWagePercentageCaption );
        TextView txtSPHCaption = (TextView)tableLayout.findViewById( R.id.txtSPHCaption );
        TextView txtTPLHCaption = null;

        if(ApplicationDataManager.Singleton.getUserData().isTrafficAvailable ) {
            txtTPLHCaption = (TextView)tableLayout.findViewById( R.id.txtTPLHCaption );
        }
        else {
            TableRow trTPLHRow = (TableRow)tableLayout.findViewById((R.id.trTPLHRow));

            trTPLHRow.setVisibility( View.GONE );
        }

        txtWagePercentageCaption.setText( ApplicationDataManager.Singleton.getUserData().getKPIDescription("WagePercentage") );
        txtSPHCaption.setText( ApplicationDataManager.Singleton.getUserData().getKPIDescription("SalesPerHours") );
        // txtTPLHCaption is only non-null when this flag was true at the lookup above.
        if(ApplicationDataManager.Singleton.getUserData().isTrafficAvailable )
            txtTPLHCaption.setText( ApplicationDataManager.Singleton.getUserData().getKPIDescription("TrafficPerHours") );
    }

    /**
     * A null layout means refresh the view already shown; if getView() is also null (view not
     * created yet or already destroyed) the method does nothing.
     */
    private void updateStoreData( View fragmentLayout, MobileStoreProfile mobileStoreProfile ) {

        if( fragmentLayout == null ) {
            fragmentLayout = getView();
        }

        if( fragmentLayout != null ) {

            TextView txtStoreName = (TextView) fragmentLayout.findViewById(R.id.txtStoreName);
            TextView txtStoreManager = (TextView) fragmentLayout.findViewById(R.id.txtStoreManager);
            TextView txtDistrictManager = (TextView) fragmentLayout.findViewById(R.id.txtDistrictManager);
            TextView txtPhoneNumber = (TextView) fragmentLayout.findViewById(R.id.txtPhoneNumber);
            TextView txtAddress = (TextView) fragmentLayout.findViewById(R.id.txtAddress);
            TextView txtSquareFeet = (TextView) fragmentLayout.findViewById(R.id.txtSquareFeet);
            TextView txtOpenDate = (TextView) fragmentLayout.findViewById(R.id.txtOpenDate);
            TextView txtCompDate = (TextView) fragmentLayout.findViewById(R.id.txtCompDate);
            TextView txtStoreGroup = (TextView) fragmentLayout.findViewById(R.id.txtStoreGroup);

            if (mobileStoreProfile != null) {
                // The store name comes from currentStore in the user data, not from the profile,
                // as code and name separated by a space: code "12" and name "Downtown" give "12
                // Downtown".
                txtStoreName.setText(String.format("%s %s",
                        ApplicationDataManager.Singleton.getUserData().currentStore.storeCode,
                        ApplicationDataManager.Singleton.getUserData().currentStore.name) );
                txtStoreManager.setText(mobileStoreProfile.manager);
                txtDistrictManager.setText(mobileStoreProfile.districtManager);
                txtPhoneNumber.setText(mobileStoreProfile.phoneNumber);
                txtAddress.setText(mobileStoreProfile.address);
                txtSquareFeet.setText(mobileStoreProfile.squareFeet);
                txtOpenDate.setText((mobileStoreProfile.openDate));
                txtCompDate.setText(mobileStoreProfile.compDate);
                txtStoreGroup.setText(mobileStoreProfile.storeGroup);
            } else {
                // With no profile loaded every field is blanked, so values from an earlier load
                // are not left on screen.
                txtStoreName.setText("");
                txtStoreManager.setText("");
                txtDistrictManager.setText("");
                txtPhoneNumber.setText("");
                txtAddress.setText("");
                txtSquareFeet.setText("");
                txtOpenDate.setText("");
                txtCompDate.setText("");
                txtStoreGroup.setText("");
            }
        }
    }

    /**
     * Each performance KPI has a store value and a Company value, written as pairs into adjacent
     * views.
     */
    private void updatePerformanceYTDData( View fragmentLayout, MobileStoreProfile mobileStoreProfile ) {

        if( fragmentLayout == null ) {
            fragmentLayout = getView();
        }

        if( fragmentLayout != null ) {

            TextView txtSalesPercentToTarget = (TextView) fragmentLayout.findViewById(R.id.txtSalesPercentToTarget);
            TextView txtSalesPercentToTargetCompany = (TextView) fragmentLayout.findViewById(R.id.txtSalesPercentToTargetCompany);
            TextView txtSalesPercentToLY = (TextView) fragmentLayout.findViewById(R.id.txtSalesPercentToLY);
            TextView txtSalesPercentToLYCompany = (TextView) fragmentLayout.findViewById(R.id.txtSalesPercentToLYCompany);
            TextView txtTrafficPercentToLY = null;
            TextView txtTrafficPercentToLYCompany = null;
            TextView txtConversionRate = null;
            TextView txtConversionRateCompany = null;
            // Traffic and conversion views are only looked up with traffic available; both writes
            // below check the same flag, matching the rows hidden in SetupPerformanceYTDLayout.
            if(ApplicationDataManager.Singleton.getUserData().isTrafficAvailable ) {
                txtTrafficPercentToLY = (TextView) fragmentLayout.findViewById(R.id.txtTrafficPercentToLY);
                txtTrafficPercentToLYCompany = (TextView) fragmentLayout.findViewById(R.id.txtTrafficPercentToLYCompany);
                txtConversionRate = (TextView) fragmentLayout.findViewById(R.id.txtConversionRate);
                txtConversionRateCompany = (TextView) fragmentLayout.findViewById(R.id.txtConversionRateCompany);
            }
            TextView txtATV = (TextView) fragmentLayout.findViewById(R.id.txtATV);
            TextView txtATVCompany = (TextView) fragmentLayout.findViewById(R.id.txtATVCompany);
            TextView txtUPT = (TextView) fragmentLayout.findViewById(R.id.txtUPT);
            TextView txtUPTCompany = (TextView) fragmentLayout.findViewById(R.id.txtUPTCompany);
            TextView txtAUR = (TextView) fragmentLayout.findViewById(R.id.txtAUR);
            TextView txtAURCompany = (TextView) fragmentLayout.findViewById(R.id.txtAURCompany);
            TextView txtSalesBySquareFeet = (TextView) fragmentLayout.findViewById(R.id.txtSalesBySquareFeet);
            TextView txtSalesBySquareFeetCompany = (TextView) fragmentLayout.findViewById(R.id.txtSalesBySquareFeetCompany);

            // A non-null profile fills every value field; a null one blanks the same set of views.
            if (mobileStoreProfile != null) {
                txtSalesPercentToTarget.setText(mobileStoreProfile.salesPercentToTarget);
                txtSalesPercentToTargetCompany.setText(mobileStoreProfile.salesPercentToTargetCompany);
                txtSalesPercentToLY.setText(mobileStoreProfile.salesPercentToLY);
                txtSalesPercentToLYCompany.setText(mobileStoreProfile.salesPercentToLYCompany);
                if (ApplicationDataManager.Singleton.getUserData().isTrafficAvailable) {
                    txtTrafficPercentToLY.setText(mobileStoreProfile.trafficPercentToLY);
                    txtTrafficPercentToLYCompany.setText(mobileStoreProfile.trafficPercentToLYCompany);
                    txtConversionRate.setText(mobileStoreProfile.conversionRate);
                    txtConversionRateCompany.setText(mobileStoreProfile.conversionRateCompany);
                }
                txtATV.setText(mobileStoreProfile.atv);
                txtATVCompany.setText(mobileStoreProfile.atvCompany);
                txtUPT.setText(mobileStoreProfile.upt);
                txtUPTCompany.setText(mobileStoreProfile.uptCompany);
                txtAUR.setText(mobileStoreProfile.aur);
                txtAURCompany.setText(mobileStoreProfile.aurCompany);
                txtSalesBySquareFeet.setText(mobileStoreProfile.salesBySquareFeet);
                txtSalesBySquareFeetCompany.setText(mobileStoreProfile.salesBySquareFeetCompany);
            } else {
                txtSalesPercentToTarget.setText("");
                txtSalesPercentToTargetCompany.setText("");
                txtSalesPercentToLY.setText("");
                txtSalesPercentToLYCompany.setText("");
                // Without this check the traffic views would be null and setText would throw.
                if (ApplicationDataManager.Singleton.getUserData().isTrafficAvailable) {
                    txtTrafficPercentToLY.setText("");
                    txtTrafficPercentToLYCompany.setText("");
                    txtConversionRate.setText("");
                    txtConversionRateCompany.setText("");
                }
                txtATV.setText("");
                txtATVCompany.setText("");
                txtUPT.setText("");
                txtUPTCompany.setText("");
                txtAUR.setText("");
                txtAURCompany.setText("");
                txtSalesBySquareFeet.setText("");
                txtSalesBySquareFeetCompany.setText("");
            }
        }
    }

    /**
     * The talents argument is not read here; the displayed list is whatever the adapter installed
     * by SetupLeadershipLayout provides.
     */
    private void updateLeadershipData( View fragmentLayout, ArrayList<MobileStoreProfileTalent> mobileStoreProfileTalents ) {

        if( fragmentLayout == null ) {
            fragmentLayout = getView();
        }

        if( fragmentLayout != null ) {

            ListView lstLeadership = (ListView)fragmentLayout.findViewById(R.id.lstLeadership);
            // The cast holds only because SetupLeadershipLayout installed a LeadershipDataAdapter
            // on this list; getAdapter() returning null would make the next call throw.
            LeadershipDataAdapter adapter = (LeadershipDataAdapter) lstLeadership.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same shape as the performance updater: null layout falls back to getView(), a null profile
     * blanks the fields, and the TPLH view is touched only when traffic is available.
     */
    private void updateLabourData( View fragmentLayout, MobileStoreProfile mobileStoreProfile ) {

        if( fragmentLayout == null ) {
            fragmentLayout = getView();
        }

        if( fragmentLayout != null ) {

            TextView txtNoOfEmployees = (TextView) fragmentLayout.findViewById(R.id.txtNoOfEmployees);
            TextView txtAvgHoursPerWeek = (TextView) fragmentLayout.findViewById(R.id.txtAvgHoursPerWeek);
            TextView txtAvgHourlyRate = (TextView) fragmentLayout.findViewById(R.id.txtAvgHourlyRate);
            TextView txtAvgStoreWeeklyHours = (TextView) fragmentLayout.findViewById(R.id.txtAvgStoreWeeklyHours);
            TextView txtWagePercentage = (TextView) fragmentLayout.findViewById(R.id.txtWagePercentage);
            TextView txtSPH = (TextView) fragmentLayout.findViewById(R.id.txtSPH);
            TextView txtTPLH = null;
            // txtTPLH stays null without traffic, matching the TPLH row hidden in
            // SetupLabourLayout.
            if(ApplicationDataManager.Singleton.getUserData().isTrafficAvailable )
                txtTPLH = (TextView) fragmentLayout.findViewById(R.id.txtTPLH);

            if (mobileStoreProfile != null) {
                txtNoOfEmployees.setText(mobileStoreProfile.noOfEmployees);
                txtAvgHoursPerWeek.setText(mobileStoreProfile.averageEmployeeHoursPerWeek);
                txtAvgHourlyRate.setText(mobileStoreProfile.averageHourlyRate);
                txtAvgStoreWeeklyHours.setText(mobileStoreProfile.averageStoreWeeklyHours);
                txtWagePercentage.setText(mobileStoreProfile.wagePercentage);
                txtSPH.setText(mobileStoreProfile.sph);
                // Both the fill and the blank branch repeat this flag check because txtTPLH is
                // null otherwise.
                if(ApplicationDataManager.Singleton.getUserData().isTrafficAvailable ) {
                    txtTPLH.setText(mobileStoreProfile.tplh);
                }
            } else {
                txtNoOfEmployees.setText("");
                txtAvgHoursPerWeek.setText("");
                txtAvgHourlyRate.setText("");
                txtAvgStoreWeeklyHours.setText("");
                txtWagePercentage.setText("");
                txtSPH.setText("");
                if(ApplicationDataManager.Singleton.getUserData().isTrafficAvailable )
                    txtTPLH.setText("");
            }
        }
    }

    // endregion Private Methods

    // region Public Methods

    public void updateData( View fragmentLayout ) {

        // Public entry for refreshing the page: pass the layout during onCreateView, or null to
        // update the view currently shown once the profile has been loaded or changed.
        if( DataManager.Singleton.isMobileStoreProfileLoaded() ) {
            switch( this.storeProfilePage ) {
                case Store:
                    updateStoreData(fragmentLayout, DataManager.Singleton.getMobileStoreProfile());
                    break;
                case PerformanceYTD:
                    updatePerformanceYTDData(fragmentLayout, DataManager.Singleton.getMobileStoreProfile());
                    break;
                case Leadership:
                    // The profile's talents are read only in this loaded branch; the not-loaded
                    // branch passes null instead.
                    updateLeadershipData(fragmentLayout, DataManager.Singleton.getMobileStoreProfile().talents);
                    break;
                case Labour:
                    updateLabourData(fragmentLayout, DataManager.Singleton.getMobileStoreProfile());
                    break;
                default:
                    break;
            }
        }
        else {
            // With no profile loaded each page's updater gets null, which blanks its value fields;
            // for Leadership it only makes the adapter redraw.
            switch( this.storeProfilePage ) {
                case Store:
                    updateStoreData(fragmentLayout, null);
                    break;
                case PerformanceYTD:
                    updatePerformanceYTDData(fragmentLayout, null);
                    break;
                case Leadership:
                    updateLeadershipData(fragmentLayout, null);
                    break;
                case Labour:
                    updateLabourData(fragmentLayout, null);
                    break;
                default:
                    break;
            }
        }
    }

    // endregion Public Methods
}
