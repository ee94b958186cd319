/*
 * Builds a dashboard page as a grid of KPIValueControl tiles, one per KPI ID in the user's current
 * layout, and fills each tile with actual and target values from a MobileKPIDataRow. onCreate
 * restores the page, index and pixel size from the arguments written by newInstance. onCreateView
 * then lays out tiles for the current orientation and fills them from DataManager's total data, or
 * with zero placeholders when that data is not loaded. The layout methods rebuild the shared
 * kpiControls list and the smallest tile size, and updateData reads both, so a layout must be
 * built before values are shown. Tapping a tile opens its table and a long press opens its chart
 * through DashboardActivity.
 */
package torsazo.mobile.fragments;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.Iterator;

import torsazo.mobile.application.DashboardActivity;
import torsazo.mobile.application.R;
import torsazo.mobile.common.DashboardPages;
import torsazo.mobile.common.DataComparisons;
import torsazo.mobile.controls.KPIValueControl;
import torsazo.mobile.data.Currency;
import torsazo.mobile.data.DashboardKPI;
import torsazo.mobile.data.MobileDashboardLayout;
import torsazo.mobile.data.MobileKPIDataRow;
import torsazo.mobile.data.MobileKPIDataValue;
import torsazo.mobile.foundation.ApplicationDataManager;
import torsazo.mobile.foundation.DataManager;
import torsazo.mobile.utils.KPIHelperFunctions;

public class DashboardPageFragment extends SherlockFragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Page position given by the creator; -1 when the fragment has no arguments.
     */
    private int index;
    /**
     * Tiles currently in the view, in layout order; rebuilt by each layout pass and walked by
     * updateData and updatePage.
     */
    private ArrayList<KPIValueControl> kpiControls = new ArrayList<KPIValueControl>();
    private DashboardPages dashboardPage;

    /**
     * Pixel size passed to newInstance and used to size tiles; -1 when no arguments were given.
     */
    private int width;
    private int height;
    /**
     * Size of one tile, worked out by the layout methods and handed to
     * KPIValueControl.calculateTextSize in updateData.
     */
    private int smallestBoxWidth;
    private int smallestBoxHeight;

	/**
	 * Stores every value in the arguments Bundle rather than in fields, so onCreate can read them
	 * back even when the system recreates the fragment; the page travels as its int value() and is
	 * decoded with DashboardPages.convert.
	 */
	public static DashboardPageFragment newInstance(int index, DashboardPages dashboardPage, int width, int height) {
		DashboardPageFragment fragment = new DashboardPageFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putInt("dashboardPage", dashboardPage.value());
        args.putInt("width", width);
        args.putInt("height", height);
        fragment.setArguments(args);
        return fragment;
	}

	public int getIndex() {
		return index;
	}
	
	public DashboardPages getDashboardPage() {
		return dashboardPage;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each value falls back on its own when there are no arguments: index, width and height to
        // -1, and the page to Current.
        index = (getArguments() != null) ? getArguments().getInt("index") : -1;   
        dashboardPage = (getArguments() != null) ? DashboardPages.convert(getArguments().getInt("dashboardPage")) : DashboardPages.Current;
        width = (getArguments() != null) ? getArguments().getInt("width") : -1;
        height = (getArguments() != null) ? getArguments().getInt("height") : -1;
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dashboard_layout, container, false);
        LinearLayout dashboardLayout = (LinearLayout)v.findViewById(R.id.llDashboard);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            SetupLandscapeLayout(dashboardLayout, false);
        } else {
            SetupPortraitLayout(dashboardLayout, false);
        }

        // Without loaded totals, updateData(null) still paints every tile, with zero values, so no
        // tile is left blank.
        if (DataManager.Singleton.isTotalDataLoaded()) {
        	MobileKPIDataRow kpiDataRow = DataManager.Singleton.getTotalDataRow(dashboardPage);
        	updateData(kpiDataRow);
        } else {
        	updateData(null);
        }
        
        return v;
    }

	/**
	 * Takes each tile out of the list and drops its click and long-click listeners, so tiles about
	 * to leave the view no longer point back at this fragment; the list is then replaced by a new
	 * empty one.
	 */
	private void ClearKPIControls() {
		while (kpiControls.size() > 0) {
			KPIValueControl kpiControl = kpiControls.remove(0);
			setListeners(kpiControl, true);
		}
		
		kpiControls.clear();
		kpiControls = null;
		
		kpiControls = new ArrayList<KPIValueControl>();
	}
	
	private void setListeners(KPIValueControl kpiControl, boolean clearListeners) {
		kpiControl.setOnClickListener(clearListeners ? null : this);
		kpiControl.setOnLongClickListener(clearListeners ? null : this);
	}
	
	@Override
	public void onClick(View v) {
		// Listeners are set only on KPIValueControl tiles by setListeners, so the view is cast
		// directly; the tile's KPI ID picks the table to show.
		KPIValueControl kpiControl = (KPIValueControl)v;
		if (kpiControl != null) {
			DashboardActivity parentActivity = (DashboardActivity)getActivity();
			if (parentActivity != null) {
				parentActivity.displayTable(kpiControl.getKPI().kpiID);
			}
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		KPIValueControl kpiControl = (KPIValueControl)v;
		if (kpiControl != null) {
			DashboardActivity parentActivity = (DashboardActivity)getActivity();
			if (parentActivity != null) {
				parentActivity.displayChart(kpiControl.getKPI().kpiID);
				// Returning true consumes the long press so the normal click does not also fire;
				// without an activity nothing is shown, and false lets the event go on.
				return true;
			}
		}
		
		return false;
	}
	
    /**
     * Portrait lays KPIs out in rows of two; with an odd count the first KPI gets a full-width row
     * of its own on top. Example: 5 KPIs give newRow true and (4 / 2) + 1 = 3 rows, while 4 KPIs
     * give 2 rows.
     */
    private void SetupPortraitLayout(LinearLayout dashboardLayout, boolean refreshView) {
    	// before clearing the views, make sure the kpiControls array is empty
    	ClearKPIControls();
    	
    	// now safe to clear the views
        dashboardLayout.removeAllViews();
        
        MobileDashboardLayout currentLayout = ApplicationDataManager.Singleton.getUserData().currentLayout;
        
        boolean newRow = false;
        int numberOfRows = 0;
        if ((currentLayout.kpiIDs.size() % 2) != 0) {
            newRow = true;
            numberOfRows = (((currentLayout.kpiIDs.size() - 1) / 2) + 1);
        } else {
            numberOfRows = currentLayout.kpiIDs.size() / 2;
        }

        // get the number of columns
        int numberOfColumns = getNumberOfItems(currentLayout.kpiIDs.size());
        // Example: width 1080, height 1600 and 5 KPIs give 2 columns, so a tile 540 wide and 1600
        // / 3 - 120 = 413 high; the height is clamped at 0 when a row is under 120 pixels.
        smallestBoxWidth = width / numberOfColumns;
        smallestBoxHeight = Math.max(0,(height / numberOfRows) - 120); 
        
        // set the layout weight for the row        
        float rowLayoutWeight = 1.0F / numberOfRows;

        int i = 0;
        // The solo KPI is index 0 and goes straight into the dashboard layout with the row weight,
        // so it spans the full width.
        if (newRow) {
        	KPIValueControl kpiControl = new KPIValueControl(getActivity(), DataComparisons.convert(dashboardPage));
        	kpiControl.setPadding(2, 2, 2, 2);
        	setListeners(kpiControl, false);
            DashboardKPI kpi = ApplicationDataManager.Singleton.getUserData().getKPI(currentLayout.kpiIDs.get(0));
            kpiControl.setKPI(kpi);
            kpiControls.add(kpiControl);
            dashboardLayout.addView(kpiControl, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, rowLayoutWeight));
            i++;
        }

        LinearLayout rowLayout = null;
        if (currentLayout.kpiIDs.size() >= 1) {
            boolean addNewLayout = true;
            // After the solo first KPI, a row is opened at odd i and added at even i, so i = 1,2
            // and then 3,4 share rows; with no solo KPI, i = 0,1 and then 2,3 do.
            for (; i < currentLayout.kpiIDs.size(); i++) {
                if (addNewLayout) {
                    rowLayout = new LinearLayout(getActivity());
                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                }
                KPIValueControl kpiControl = new KPIValueControl(getActivity(), DataComparisons.convert(dashboardPage));
                kpiControl.setPadding(2, 2, 2, 2);
                setListeners(kpiControl, false);
                DashboardKPI kpi = ApplicationDataManager.Singleton.getUserData().getKPI(currentLayout.kpiIDs.get(i));
                kpiControl.setKPI(kpi);
                kpiControls.add(kpiControl);
                // Each tile takes half its row's weight, so the two tiles of a pair split the
                // width equally.
                rowLayout.addView(kpiControl, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f));                       
                // A row is added to the dashboard only after its second tile is placed. An
                // unpaired last tile cannot occur, because the solo tile takes the odd one and
                // leaves an even count.
                if ((i % 2) == (newRow ? 0 : 1)) {
                    dashboardLayout.addView(rowLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, rowLayoutWeight));
                    addNewLayout = true;
                } else {
                    addNewLayout = false;
                }
            }
        }

        // Only a rebuild of a view already on screen needs a new layout pass and a redraw; the
        // first build from onCreateView happens before the view is attached.
        if (refreshView) {
            dashboardLayout.requestLayout();
            dashboardLayout.invalidate();
        }
    }

    /**
     * Returns 1 for one or two KPIs and 2 for any other count; used as the column count in
     * portrait and as the row count in landscape.
     */
    private int getNumberOfItems(int numberOfKPIs) {
    	int numberOfColumns;
    	
        switch (numberOfKPIs) {
            case 1:
            case 2: 
            	numberOfColumns = 1;
            	break;
            default:
            	numberOfColumns = 2;
            	break;
        }

        return numberOfColumns;
    }
    
    /**
     * Portrait layout turned sideways: the dashboard layout is made horizontal and KPIs are
     * stacked in vertical columns of two, and an odd first KPI gets a full-height column of its
     * own on the left.
     */
    private void SetupLandscapeLayout(LinearLayout dashboardLayout, boolean refreshView) {
    	// before clearing the views, make sure the kpiControls array is empty
    	ClearKPIControls();
        
        // now safe to clear the views
        dashboardLayout.removeAllViews();
        dashboardLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        MobileDashboardLayout currentLayout = ApplicationDataManager.Singleton.getUserData().currentLayout;
        
        // calculate the number of columns
        boolean newColumn = false;
        int numberOfColumns = 0;
        if ((currentLayout.kpiIDs.size() % 2) != 0) {
        	newColumn = true;
        	numberOfColumns = (((currentLayout.kpiIDs.size() - 1) / 2) + 1);
        } else {
        	numberOfColumns = currentLayout.kpiIDs.size() / 2;
        }
        
        // get the number of rows
        int numberOfRows = getNumberOfItems(currentLayout.kpiIDs.size());
        // Here the pair count divides the width and getNumberOfItems divides the height; for 5
        // KPIs, width 1600 and height 1080, tiles are 1600 / 3 = 533 wide and 1080 / 2 - 120 = 420
        // high.
        smallestBoxWidth = width / numberOfColumns;
        smallestBoxHeight = Math.max(0,(height / numberOfRows) - 120); 
        
        // calculate the layout weight for the column
        float columnLayoutWeight = 1.0F / numberOfColumns;
        
        int i = 0;
        if (newColumn) {
        	KPIValueControl kpiControl = new KPIValueControl(getActivity(), DataComparisons.convert(dashboardPage));
        	kpiControl.setPadding(2, 2, 2, 2);
        	setListeners(kpiControl, false);
            DashboardKPI kpi = ApplicationDataManager.Singleton.getUserData().getKPI(currentLayout.kpiIDs.get(0));
            kpiControl.setKPI(kpi);
            kpiControls.add(kpiControl);
            dashboardLayout.addView(kpiControl, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, columnLayoutWeight));
            i++;
        }
        
        LinearLayout columnLayout = null;
        if (currentLayout.kpiIDs.size() >= 1)
        {
        	boolean addNewLayout = true;
            for (; i < currentLayout.kpiIDs.size(); i++)
            {
                if (addNewLayout)
                {
                    columnLayout = new LinearLayout(getActivity());
                    columnLayout.setOrientation(LinearLayout.VERTICAL);
                }
                KPIValueControl kpiControl = new KPIValueControl(getActivity(), DataComparisons.convert(dashboardPage));
                kpiControl.setPadding(2, 2, 2, 2);
                setListeners(kpiControl, false);
                DashboardKPI kpi = ApplicationDataManager.Singleton.getUserData().getKPI(currentLayout.kpiIDs.get(i));
                kpiControl.setKPI(kpi);
                kpiControls.add(kpiControl);
                columnLayout.addView(kpiControl, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f));                       
                // Same pairing as the portrait rows: a column joins the dashboard once it holds
                // two tiles.
                if ((i % 2) == (newColumn ? 0 : 1))
                {
                	dashboardLayout.addView(columnLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, columnLayoutWeight));
                    addNewLayout = true;
                }
                else
                {
                    addNewLayout = false;
                }
            }
        }
        
        if (refreshView)
        {
        	dashboardLayout.requestLayout();
            dashboardLayout.invalidate();
        }
    }
    
    /**
     * Looks the dashboard up through the activity rather than the fragment's own view, so the
     * fragment must be attached and its view placed in the activity. It rebuilds the tiles with a
     * forced redraw but does not call updateData, so new tiles carry no values until it is called.
     */
    public void rebuildDashboard()
    {
    	LinearLayout dashboardLayout = (LinearLayout)getActivity().findViewById(R.id.llDashboard);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            SetupLandscapeLayout(dashboardLayout, true);
        }
        else
        {
            SetupPortraitLayout(dashboardLayout, true);
        }
    }
    
    /**
     * Fills every tile from one data row by matching the tile's KPI name against each value's key;
     * a tile whose name is null or has no match is left unchanged here. A null row instead paints
     * each tile with 0 as both actual and target. Afterwards tiles are sized for text and redrawn.
     */
    public void updateData(MobileKPIDataRow kpiDataRow) {
        Currency currentCurrency = ApplicationDataManager.Singleton.getUserData().currentCurrency;
        if (kpiDataRow != null) {
        	
            MobileKPIDataValue kpiDataValue = null;
            boolean kpiFound = false;
            for (KPIValueControl kpiControl : kpiControls) {
                String kpiName = kpiControl.getKPI().name;
                if (kpiName != null)
                {
                    Iterator<MobileKPIDataValue> kpiDataValueEnum = kpiDataRow.kpiDataValues.iterator();
                    while (kpiDataValueEnum.hasNext()) {
                    	kpiDataValue = kpiDataValueEnum.next();

                        // The first value whose key equals the name wins; kpiDataValue is read
                        // only when kpiFound is true, so a failed search never reuses the last
                        // value it looked at.
                        if (kpiName.equals(kpiDataValue.key)) {
                        	kpiFound = true;
                            break;
                        }
                    }
                }

                if (kpiFound) {
                	// Reset at once so the next tile starts its search unmatched.
                	kpiFound = false;
                    double actualValue = KPIHelperFunctions.getValueFromObject(kpiDataValue.value);
                    double targetValue = KPIHelperFunctions.getValueFromObject(kpiDataValue.targetValue);

                    String actual = KPIHelperFunctions.getFormattedValue(actualValue, kpiControl.getKPI(), currentCurrency);
                    String target = KPIHelperFunctions.getFormattedValue(targetValue, kpiControl.getKPI(), currentCurrency);
                    
                    // The background is chosen by KPIHelperFunctions from the actual value, the
                    // target value and the KPI.
                    int backgroundColor = KPIHelperFunctions.getBackgroundColor(actualValue, targetValue, kpiControl.getKPI());
                    int foregroundColor = Color.WHITE;
                    
                    // the yellow background needs dark text
                    if (backgroundColor == 0xFFFBF626) {
                    	foregroundColor = Color.BLACK;
                    }

                    kpiControl.updateKPIView(actual, target, foregroundColor, backgroundColor);
                }
            }
            
        } else {
        	KPIValueControl kpiControl = null;
        	Iterator<KPIValueControl> kpiControlEnum = kpiControls.iterator();
        	while (kpiControlEnum.hasNext()) {
        		kpiControl = kpiControlEnum.next();
        		
        		// With no data both values are formatted from 0, so each tile still shows a value
        		// in its KPI's format.
        		String actual = KPIHelperFunctions.getFormattedValue(0, kpiControl.getKPI(), currentCurrency);
                String target = KPIHelperFunctions.getFormattedValue(0, kpiControl.getKPI(), currentCurrency);
                
                int backgroundColor = KPIHelperFunctions.getBackgroundColor(0, 0, kpiControl.getKPI());
                int foregroundColor = Color.WHITE;
                
                // the yellow background needs dark text
                if (backgroundColor == 0xFFFBF626) {
                	foregroundColor = Color.BLACK;
                }

                kpiControl.updateKPIView(actual, target, foregroundColor, backgroundColor);
        	}
        }

      // Text sizing runs only when the dimension for the current orientation is over 800 pixels;
      // otherwise tiles are just redrawn.
      int sizeToCheck = getSizeForOrientation();
      if (sizeToCheck > 800)
      {
    	  String largestValue = null;
          int largestValueLength = 0;
          
          // get the largest value's length
          for (KPIValueControl kpiControl : kpiControls)
          {
              // The strict comparison keeps the first of several equally long values, and every
              // tile is then sized against this one string and the smallest tile size. If every
              // value is empty, largestValue stays null.
              if (kpiControl.getValue().length() > largestValueLength)
              {
                  largestValueLength = kpiControl.getValue().length();
                  largestValue = kpiControl.getValue();
              }
          }
          
          for (KPIValueControl kpiControl : kpiControls) {
        	  kpiControl.calculateTextSize(largestValue, largestValueLength, smallestBoxWidth, smallestBoxHeight);
              kpiControl.invalidate();
          }

      } else {
    	  for (KPIValueControl kpiControl : kpiControls) {
              kpiControl.invalidate();
          }
      }
    }

    private int getSizeForOrientation()
    {
        // Width in landscape, height in portrait: the dimension compared with 800 in updateData.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? width : height;
    }
    
    /**
     * Does nothing when the page is unchanged; otherwise each tile gets the comparison for the new
     * page and a redraw, but no new values are fetched here.
     */
    public void updatePage(DashboardPages newPage, boolean isCurrent) {
    	if (dashboardPage != newPage) {
    		dashboardPage = newPage;
    		// need to inform all the kpiControls so they can refresh correctly
    		DataComparisons dataComparison = DataComparisons.convert(dashboardPage);
    		for (KPIValueControl kpiControl : kpiControls) {
    			kpiControl.setDataComparison(dataComparison);
    			kpiControl.invalidate();
    		}
    	}
    }
}
