/*
 * Builds the rows of a per-location KPI table, one row per location counted by DataManager. Each
 * row shows a name, the percentage to target, the value and, optionally, the target. The adapter
 * holds only the KPI id, the comparison mode and the totals label. On each bind the view holder
 * reads the current currency and the showTarget flag from ApplicationDataManager and the location
 * data row from DataManager, so changes there appear on the next redraw. Cell colours come from
 * KPIHelperFunctions, and the comparison mode picks the colours of the target cell. When no data
 * row exists for the KPI, each row shows "N/A" with zero values formatted for that KPI.
 */
package torsazo.mobile.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import torsazo.mobile.application.R;
import torsazo.mobile.common.DataComparisons;
import torsazo.mobile.data.Currency;
import torsazo.mobile.data.DashboardKPI;
import torsazo.mobile.data.LocationDataRow;
import torsazo.mobile.data.LocationDataValue;
import torsazo.mobile.foundation.ApplicationDataManager;
import torsazo.mobile.foundation.DataManager;
import torsazo.mobile.utils.KPIHelperFunctions;

public class LocationDataAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private int kpiID;
    private DataComparisons dataComparison;
    /**
     * Label shown in place of the location name on the row whose value is flagged as the totals
     * value.
     */
    private String totalsString;

    public LocationDataAdapter(Context context, int kpiID, DataComparisons dataComparison, String totalsString) {
        layoutInflater = LayoutInflater.from(context);
        this.kpiID = kpiID;
        this.dataComparison = dataComparison;
        this.totalsString = totalsString;
    }

    public int getCount() {
        return DataManager.Singleton.getNumberOfLocations();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.table_row, null);
            holder = new ViewHolder();

            holder.txtLocationName = (TextView)convertView.findViewById(R.id.txtLocationName);
            holder.txtLocationPercentageToTargetValue = (TextView)convertView.findViewById(R.id.txtLocationPercentageToTargetValue);
            holder.txtLocationValue = (TextView)convertView.findViewById(R.id.txtLocationValue);
            holder.txtLocationTarget = (TextView)convertView.findViewById(R.id.txtLocationTarget);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        // The holder is static and keeps no reference to the adapter, so the adapter's settings
        // are passed in on every bind.
        holder.setValues(position, kpiID, dataComparison, totalsString);

        return convertView;
    }

    static class ViewHolder {
        public TextView txtLocationName;
        public TextView txtLocationPercentageToTargetValue;
        public TextView txtLocationValue;
        public TextView txtLocationTarget;

        public void setValues(int index, int kpiID, DataComparisons dataComparison, String totalsString) {
            Currency currentCurrency = ApplicationDataManager.Singleton.getUserData().currentCurrency;
            // The same LocationDataRow, looked up by KPI id, serves every row of the list; rows
            // differ only by the index into its dataValues.
            LocationDataRow locationDataRow = DataManager.Singleton.getLocationDataRow(kpiID);

            if (locationDataRow != null) {
                // The list position is used directly as the index into dataValues, so the location
                // count from DataManager has to match the entries in this row.
                LocationDataValue locationDataValue = locationDataRow.dataValues.get(index);

                // A null entry leaves the row untouched, so a reused row keeps whatever it showed
                // before.
                if (locationDataValue != null) {
                    // Here the percentage comes from the data value itself; the fallback branch
                    // below formats a fixed zero instead.
                    String formattedPercentageToTarget = locationDataValue.calculatePercentageToTarget();
                    String formattedValue = KPIHelperFunctions.getFormattedValue(locationDataValue.value, locationDataRow.kpi, currentCurrency);
                    String formattedTarget = KPIHelperFunctions.getFormattedValue(locationDataValue.targetValue, locationDataRow.kpi, currentCurrency);
                    int backgroundColor = KPIHelperFunctions.getBackgroundColor(locationDataValue.value, locationDataValue.targetValue, locationDataRow.kpi);
                    // Text colour defaults to white. It changes only when getBackgroundColor
                    // returns the one value checked below, so changing that helper's colours needs
                    // a matching change here.
                    int textColor = Color.WHITE;

                    if (backgroundColor == 0xFFFBF626) {
                        textColor = Color.BLACK;
                    }

                    // The totals entry is one of the ordinary data values, told apart only by this
                    // flag.
                    if (locationDataValue.isTotalsValue) {
                        txtLocationName.setText(totalsString);
                    }
                    else {
                        txtLocationName.setText(locationDataValue.location);
                    }

                    txtLocationPercentageToTargetValue.setTextColor(textColor);
                    txtLocationPercentageToTargetValue.setBackgroundColor(backgroundColor);
                    txtLocationPercentageToTargetValue.setText(formattedPercentageToTarget);
                    txtLocationValue.setTextColor(textColor);
                    txtLocationValue.setBackgroundColor(backgroundColor);
                    txtLocationValue.setText(formattedValue);

                    // GONE removes the target cell from the layout entirely, so the other cells
                    // can use its space when targets are switched off.
                    if (ApplicationDataManager.Singleton.getUserData().showTarget) {
                        txtLocationTarget.setVisibility(View.VISIBLE);

                        // The comparison mode sets the target cell's colours: None gives white on
                        // blue, LastWeek white on black and LastYear black on white. Any other
                        // mode matches None.
                        switch (dataComparison) {
                            case None:
                                txtLocationTarget.setTextColor(Color.WHITE);
                                txtLocationTarget.setBackgroundColor(Color.BLUE);
                                break;
                            case LastWeek:
                                txtLocationTarget.setTextColor(Color.WHITE);
                                txtLocationTarget.setBackgroundColor(Color.BLACK);
                                break;
                            case LastYear:
                                txtLocationTarget.setTextColor(Color.BLACK);
                                txtLocationTarget.setBackgroundColor(Color.WHITE);
                                break;
                            default:
                                txtLocationTarget.setTextColor(Color.WHITE);
                                txtLocationTarget.setBackgroundColor(Color.BLUE);
                                break;
                        }

                        txtLocationTarget.setText(formattedTarget);
                    }
                    else {
                        txtLocationTarget.setVisibility(View.GONE);
                    }
                }
            }
            else {
                // Fallback when DataManager has no row for this KPI; if the user data has no KPI
                // with this id either, the row is left unchanged.
                DashboardKPI dashboardKPI = ApplicationDataManager.Singleton.getUserData().getKPI(kpiID);

                if (dashboardKPI != null) {
                    // Value, target and percentage are all zero, so the cell colours are whatever
                    // getBackgroundColor gives for 0 against a target of 0.
                    double value = 0.0;
                    double targetValue = 0.0;
                    double percentageToTargetValue = 0.0;

                    String formattedValue = KPIHelperFunctions.getFormattedValue(value, dashboardKPI, currentCurrency);
                    String formattedTarget = KPIHelperFunctions.getFormattedValue(targetValue, dashboardKPI, currentCurrency);
                    String formattedPercentageToTarget = KPIHelperFunctions.getFormattedPercentageValue(percentageToTargetValue);
                    int backgroundColor = KPIHelperFunctions.getBackgroundColor(value, targetValue, dashboardKPI);
                    int textColor = Color.WHITE;

                    if (backgroundColor == 0xFFFBF626) {
                        textColor = Color.BLACK;
                    }

                    // Every row shows "N/A" here, including the position that would hold totals,
                    // because totalsString is not used in this branch.
                    txtLocationName.setText("N/A");

                    txtLocationPercentageToTargetValue.setTextColor(textColor);
                    txtLocationPercentageToTargetValue.setBackgroundColor(backgroundColor);
                    txtLocationPercentageToTargetValue.setText(formattedPercentageToTarget);
                    txtLocationValue.setTextColor(textColor);
                    txtLocationValue.setBackgroundColor(backgroundColor);
                    txtLocationValue.setText(formattedValue);

                    // Same target-cell rules as in the data branch above.
                    if (ApplicationDataManager.Singleton.getUserData().showTarget) {
                        txtLocationTarget.setVisibility(View.VISIBLE);

                        switch (dataComparison) {
                            case None:
                                txtLocationTarget.setTextColor(Color.WHITE);
                                txtLocationTarget.setBackgroundColor(Color.BLUE);
                                break;
                            case LastWeek:
                                txtLocationTarget.setTextColor(Color.WHITE);
                                txtLocationTarget.setBackgroundColor(Color.BLACK);
                                break;
                            case LastYear:
                                txtLocationTarget.setTextColor(Color.BLACK);
                                txtLocationTarget.setBackgroundColor(Color.WHITE);
                                break;
                            default:
                                txtLocationTarget.setTextColor(Color.WHITE);
                                txtLocationTarget.setBackgroundColor(Color.BLUE);
                                break;
                        }

                        txtLocationTarget.setText(formattedTarget);
                    }
                    else {
                        txtLocationTarget.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
