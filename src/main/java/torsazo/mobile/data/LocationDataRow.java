package torsazo.mobile.data;

import java.util.ArrayList;

import torsazo.mobile.foundation.DataManager;
import torsazo.mobile.utils.KPIHelperFunctions;

/**
 * One KPI with one value per location, plus a totals entry when one is added.
 */
public class LocationDataRow {
	// Members
	public DashboardKPI kpi;
	public ArrayList<LocationDataValue> dataValues;
	
	/**
	 * Creates a new instance of the LocationDataRow class.
	 * @param kpi
	 */
	public LocationDataRow(DashboardKPI kpi) {
		this.kpi = kpi;
		this.dataValues = new ArrayList<LocationDataValue>();
	}
	
	/**
	 * Adds a new data value to this data row.
	 * @param kpiDataRow Data row that has the data being added.
	 * @param isTotalsRow Whether the value being added is the totals row.
	 */
	public void addValues(MobileKPIDataRow kpiDataRow, boolean isTotalsRow) {
		LocationDataValue value = new LocationDataValue(isTotalsRow); 
		
		// Only the "Stores" key and the key equal to the KPI name are read, and other keys are
		// ignored. If neither key appears, the value is still added with a null location and zero
		// amounts.
		for(MobileKPIDataValue dataValue : kpiDataRow.kpiDataValues) {			
			if(dataValue.key.equals(DataManager.LOCATION_DATA_KEY)) {
				value.location = String.valueOf(dataValue.value);
			}
			else if(dataValue.key.equals(kpi.name)) {
				value.value = KPIHelperFunctions.getValueFromObject(dataValue.value);
				value.targetValue = KPIHelperFunctions.getValueFromObject(dataValue.targetValue); 
			}						
		}
		
		this.dataValues.add(value);
	}
}
