/*
 * Shows one KPI's per-location table in a list and, on phones only, a totals row with the actual
 * value, the target and the percentage to target. newInstance packs the pager index, KPI ID and
 * comparison into the argument bundle, and onCreate unpacks them into fields. onCreateView builds
 * the views and the LocationDataAdapter, then does the first display. updateData reads shared
 * state from the ApplicationDataManager and DataManager singletons and uses the adapter and text
 * views created in onCreateView, so it can only run after onCreateView.
 */
package torsazo.mobile.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import torsazo.mobile.adapters.LocationDataAdapter;
import torsazo.mobile.application.R;
import torsazo.mobile.common.DataComparisons;
import torsazo.mobile.data.Currency;
import torsazo.mobile.data.DashboardKPI;
import torsazo.mobile.data.MobileKPIDataRow;
import torsazo.mobile.data.MobileKPIDataValue;
import torsazo.mobile.foundation.ApplicationDataManager;
import torsazo.mobile.foundation.DataManager;
import torsazo.mobile.utils.KPIHelperFunctions;

public class TableFragment extends SherlockFragment 
{
	/**
	 * The list and totals-row views are looked up in onCreateView and stay null until it runs.
	 */
	private ListView lstTable;
	private LinearLayout llTableTotals;
	private TextView txtPercentageToTarget;
	private TextView txtActual;
	private TextView txtTarget;
	/**
	 * Created in onCreateView with this fragment's KPI and comparison; updateData asks it to
	 * redraw the list.
	 */
	private LocationDataAdapter adapter;
	private int index; //This is the index used to distinguish between multiple fragments of the same type in a view pager
	/**
	 * KPI looked up through the user data in updateData; -1 when the fragment was created without
	 * arguments.
	 */
	private int kpiID;
	/**
	 * Decides which comparison's location data counts as loaded and how the target cell is
	 * colored.
	 */
	private DataComparisons dataComparison;
	
    public static TableFragment newInstance(int index, int kpiID, DataComparisons dataComparison) 
    {
    	TableFragment f = new TableFragment();
        
        //Supply index, kpiID and dataComparison as arguments
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putInt("kpiID", kpiID);
        // The enum travels as its int value, and onCreate turns it back with
        // DataComparisons.convert.
        args.putInt("dataComparison", dataComparison.value());
        // Fragment arguments are kept when the fragment is re-created, so onCreate reads its
        // values from here rather than from the constructor.
        f.setArguments(args);
        return f;
    }
    
    //Method to get index value
    public int getIndex()
    {
    	return index;
    }
    
    //Method to get kpiID value
    public int getKPIID()
    {
    	return kpiID;
    }
    
    //Method to get dataComparison value
    public DataComparisons getDataComparison()
    {
    	return dataComparison;
    }
    
    /**
     * This method is called when the fragment is first created
     */
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Without arguments the fields fall back to -1, -1 and None, and updateData then looks up
        // KPI -1.
        if(getArguments() != null)
        {
        	index = getArguments().getInt("index");
        	kpiID = getArguments().getInt("kpiID");
        	dataComparison = DataComparisons.convert(getArguments().getInt("dataComparison"));
        }
        else
        {
        	index = -1;
        	kpiID = -1;
        	dataComparison = DataComparisons.None;
        }
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	// Inflated with attachToRoot false because the fragment manager attaches the returned view
    	// itself.
    	View v = inflater.inflate(R.layout.table_layout, container, false);
    	
    	lstTable = (ListView)v.findViewById(R.id.lstTable);
    	llTableTotals = (LinearLayout)v.findViewById(R.id.llTableTotals);
    	txtPercentageToTarget = (TextView)v.findViewById(R.id.txtPercentageToTarget);
    	txtActual = (TextView)v.findViewById(R.id.txtActual);
    	txtTarget = (TextView)v.findViewById(R.id.txtTarget);
    	
		// Tablets hide the totals row entirely, and updateData likewise skips filling it on
		// tablets.
		if(ApplicationDataManager.Singleton.getIsTablet() == true)
		{
			llTableTotals.setVisibility(View.GONE);
		}
		
    	//Create the data adapter for this dashboard fragment
		adapter = new LocationDataAdapter(getActivity(), kpiID, dataComparison, getString(R.string.total));
		
    	//Set the table's adapter
		lstTable.setAdapter(adapter);
		
		//Display all data
		updateData();
		
    	return v;
    }
    
    /**
     * This method is called to update the user interface with the
     * current data.
     */
    public void updateData()
    {
    	// The list is redrawn on every device; only the totals row below is phone-only.
    	adapter.notifyDataSetChanged();
    	
    	if(ApplicationDataManager.Singleton.getIsTablet() == false)
    	{
    		// Stays null when the location data for this comparison has not been loaded, which
    		// sends the code to the zero-value branch further down.
    		MobileKPIDataRow locationTotalDataRow = null;
    		
	    	//If we have selected or loaded in a new time period then we need
	    	//to update our data row
	    	if(DataManager.Singleton.isLocationDataLoaded(dataComparison) == true)
	    	{
	    		// The total row itself is fetched without a comparison argument; only the loaded
	    		// check above uses dataComparison.
	    		locationTotalDataRow = DataManager.Singleton.getLocationTotalDataRow();
	    	}
    	
    		// Currency used to format both the actual value and the target.
    		Currency currentCurrency =  ApplicationDataManager.Singleton.getUserData().currentCurrency;
    		
    		//If we have a location data row for this object
    		if(locationTotalDataRow != null)
    		{
	    		//Get the KPI object for this object
	        	DashboardKPI kpi = ApplicationDataManager.Singleton.getUserData().getKPI(kpiID);
	        	
		    	//If we have a valid kpi
		    	if(kpi != null)
		    	{
		    		//Get the kpi data value object
		    		for(MobileKPIDataValue kpiDataValue : locationTotalDataRow.kpiDataValues)
		    		{
		    			// The KPI is matched to a data value by comparing its name with the
		    			// value's key; if no key matches, the totals views keep whatever they
		    			// showed before.
		    			if(kpi.name.equals(kpiDataValue.key) == true)
		    			{
		    				// Converts the stored value and target to doubles, which feed both the
		    				// formatting and the color choice.
		    				double actualValue = KPIHelperFunctions.getValueFromObject(kpiDataValue.value);
		    				double targetValue = KPIHelperFunctions.getValueFromObject(kpiDataValue.targetValue);
		    				
		    				// The percentage text comes from the data value itself, not from the
		    				// two doubles above.
		    				String percentageToTarget = kpiDataValue.calculatePercentageToTarget();
		    				String actual = KPIHelperFunctions.getFormattedValue(actualValue, kpi, currentCurrency);
		    				String target = KPIHelperFunctions.getFormattedValue(targetValue, kpi, currentCurrency);
		    				
		    				// The background depends on actual, target and KPI; the text stays
		    				// white unless that color is exactly 0xFFFBF626, in which case it
		    				// turns black.
		    				int backgroundColor = KPIHelperFunctions.getBackgroundColor(actualValue, targetValue, kpi);
		    				int foregroundColor = Color.WHITE;
		    				
		    				if(backgroundColor == 0xFFFBF626)
		    				{
		    					foregroundColor = Color.BLACK;
		    				}
		    				
		    				// The percentage and actual cells share the same colors; the target
		    				// cell gets its own colors below.
		    				txtPercentageToTarget.setTextColor(foregroundColor);
		    				txtPercentageToTarget.setBackgroundColor(backgroundColor);
		    				txtPercentageToTarget.setText(percentageToTarget);
		    				
		    				txtActual.setTextColor(foregroundColor);
		    				txtActual.setBackgroundColor(backgroundColor);
		    				txtActual.setText(actual);
		    				
		    				// The user's showTarget setting decides whether the target cell is
		    				// shown at all; when it is hidden, its text and colors are left as
		    				// they were.
		    				if(ApplicationDataManager.Singleton.getUserData().showTarget == true)
							{
								txtTarget.setVisibility(View.VISIBLE);
		    				
								// Target colors depend only on the comparison: None and any other
								// value give white on blue, LastWeek gives black on white, and
								// LastYear gives blue on white.
								switch(dataComparison)
			    				{
			    					case None:
			    						txtTarget.setTextColor(Color.WHITE);
			    						txtTarget.setBackgroundColor(Color.BLUE);
			    						break;
			    					case LastWeek:
		    							txtTarget.setTextColor(Color.BLACK);
			    						txtTarget.setBackgroundColor(Color.WHITE);
			    						break;
			    					case LastYear:
			    						txtTarget.setTextColor(Color.BLUE);
			    						txtTarget.setBackgroundColor(Color.WHITE);
			    						break;
			    					default:
			    						txtTarget.setTextColor(Color.WHITE);
			    						txtTarget.setBackgroundColor(Color.BLUE);
			    						break;
			    				}
								
			    				txtTarget.setText(target);
							}
		    				else
		    				{
		    					txtTarget.setVisibility(View.GONE);
		    				}
		    			}
		    		}
		    	}
    		}
    		else
	    	{
    			
	    		//Get the KPI object for this object
	        	DashboardKPI kpi = ApplicationDataManager.Singleton.getUserData().getKPI(kpiID);
	        	
		    	//If we have a valid kpi
		    	if(kpi != null)
		    	{
	    			// With no loaded total row, the row is drawn as if actual, target and
	    			// percentage were all 0.0, formatted and colored through the same helpers as
	    			// real data.
	    			double actualValue = 0.0;
					double targetValue = 0.0;
					double percentageToTargetValue = 0.0;
					String actual = KPIHelperFunctions.getFormattedValue(actualValue, kpi, currentCurrency);
					String target = KPIHelperFunctions.getFormattedValue(targetValue, kpi, currentCurrency);
					String percentageToTarget = KPIHelperFunctions.getFormattedPercentageValue(percentageToTargetValue);
					
					// The color in this case is whatever getBackgroundColor returns for 0.0
					// against 0.0 for this KPI.
					int backgroundColor = KPIHelperFunctions.getBackgroundColor(actualValue, targetValue, kpi);
    				int foregroundColor = Color.WHITE;
    				
    				if(backgroundColor == 0xFFFBF626)
    				{
    					foregroundColor = Color.BLACK;
    				}
    				
    				txtPercentageToTarget.setTextColor(foregroundColor);
    				txtPercentageToTarget.setBackgroundColor(backgroundColor);
    				txtPercentageToTarget.setText(percentageToTarget);
    				
    				txtActual.setTextColor(foregroundColor);
    				txtActual.setBackgroundColor(backgroundColor);
    				txtActual.setText(actual);
    				
    				// The target cell follows the same visibility and coloring rules as in the
    				// loaded branch above.
    				if(ApplicationDataManager.Singleton.getUserData().showTarget == true)
					{
						txtTarget.setVisibility(View.VISIBLE);
	    				
						switch(dataComparison)
	    				{
	    					case None:
	    						txtTarget.setTextColor(Color.WHITE);
	    						txtTarget.setBackgroundColor(Color.BLUE);
	    						break;
	    					case LastWeek:
        						txtTarget.setTextColor(Color.BLACK);
	    						txtTarget.setBackgroundColor(Color.WHITE);
	    						break;
	    					case LastYear:
	    						txtTarget.setTextColor(Color.BLUE);
	    						txtTarget.setBackgroundColor(Color.WHITE);
	    						break;
	    					default:
	    						txtTarget.setTextColor(Color.WHITE);
	    						txtTarget.setBackgroundColor(Color.BLUE);
	    						break;
	    				}
						
	    				txtTarget.setText(target);
					}
    				else
    				{
    					txtTarget.setVisibility(View.GONE);
    				}
		    	}
	    	}
    	}
    }
}
