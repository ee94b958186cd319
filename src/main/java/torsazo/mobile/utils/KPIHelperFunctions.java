/*
 * Turns numeric KPI values into display pieces: a rounded value, a status colour measured against
 * a target, and a text form as a plain number, currency or percentage. It also builds a chart
 * label from key-value data points. roundValue is shared by the colour and formatting paths, so
 * the target comparison uses the same precision the user sees. Each KPI's numberFormatID picks its
 * format through NumberFormats.convert, and chart labels depend on the current time period in
 * ApplicationDataManager's user data.
 */
package torsazo.mobile.utils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.ksoap2.serialization.SoapPrimitive;

import torsazo.mobile.common.NumberFormats;
import torsazo.mobile.common.TimePeriods;
import torsazo.mobile.data.Currency;
import torsazo.mobile.data.DashboardKPI;
import torsazo.mobile.data.MobileKPIDataValue;
import torsazo.mobile.foundation.ApplicationDataManager;

public class KPIHelperFunctions
{
    /**
     * getLabel looks up these keys in data-point lists, and the first matching key decides the
     * label.
     */
    public final static String DATE_DATA_KEY = "Date";
    public final static String TIME_INTERVAL_DATA_KEY = "TimeInterval";

    /**
     * Rounds to precision fractional digits by formatting with Locale.US and no grouping, then
     * parsing the text back, so the separator is always a dot and parseDouble accepts it. For
     * example, 12.3456 at precision 2 becomes "12.35" and then 12.35. Precision 0 uses Math.round
     * instead, which rounds halves upward, and the None format leaves the value untouched.
     */
    private static double roundValue(double value, byte precision, NumberFormats numberFormat)
    {
        switch(numberFormat)
        {
            case None:
                break;
            default:
                if (precision == 0)
                    value = Math.round(value);
                else
                {
                    NumberFormat formatter = NumberFormat.getInstance(Locale.US);
                    formatter.setMaximumFractionDigits(precision);
                    formatter.setGroupingUsed(false);
                    String valueString = formatter.format(value);
                    value = Double.parseDouble(valueString);
                }
                break;
        }
        return value;
    }

    /**
     * Expects a SoapPrimitive whose text is a decimal number. A null gives 0.0, another object
     * type throws ClassCastException, and unparsable text throws NumberFormatException.
     */
    public static double getValueFromObject(Object value)
    {
        double tempValue = 0.0;
        SoapPrimitive soapPrimitive = (SoapPrimitive) value;
        if (soapPrimitive != null)
            tempValue = Double.parseDouble(soapPrimitive.toString());
        return tempValue;
    }

    /**
     * Returns an ARGB colour: green, yellow or red.
     */
    public static int getBackgroundColor(double value, double targetValue, DashboardKPI kpi)
    {
        int backgroundColor = 0xFF63BD31; //green
        NumberFormats numberFormat = NumberFormats.convert(kpi.numberFormatID);
        value = roundValue(value, kpi.precision, numberFormat);
        targetValue = roundValue(targetValue, kpi.precision, numberFormat);
        // A zero target is always green, and so is an exact hit after both sides are rounded.
        if (targetValue == 0 || targetValue == value)
            return backgroundColor;
        // Tolerances are percentages of the target: target 100 with negativeTolerance 10 and
        // positiveTolerance 5 gives minVal 90 and maxVal 105.
        double minVal = targetValue - (kpi.negativeTolerance/100.0)*targetValue;
        double maxVal = targetValue + (kpi.positiveTolerance/100.0)*targetValue;
        // With both tolerances the band is two-sided, and anything inside it is yellow, even a
        // value slightly above target: 102 gives yellow and 110 gives red. When neither tolerance
        // is above zero, no branch runs and the colour stays green.
        if (kpi.positiveTolerance > 0 && kpi.negativeTolerance > 0)
        {
            if (value >= minVal && value <= maxVal) //if value within range set yellow
                backgroundColor = 0xFFFBF626;
            else
                backgroundColor = 0xFFFF1919; //red
        }
        else if (kpi.negativeTolerance > 0)
        {
            // With only a lower tolerance, reaching the target is green, 90 up to 100 is yellow in
            // the example above, and anything below 90 is red.
            if (value >= targetValue) //target met - set green
                backgroundColor = 0xFF63BD31;
            else
            {
                if (value >= minVal) //if value within range set yellow
                    backgroundColor = 0xFFFBF626;
                else
                    backgroundColor = 0xFFFF1919; //red
            }
        }
        else if (kpi.positiveTolerance > 0)
        {
            // With only an upper tolerance, staying at or under the target is green, anything up
            // to maxVal is yellow, and anything above it is red.
            if (value <= targetValue) //target met - set green
                backgroundColor = 0xFF63BD31;
            else
            {
                if (value <= maxVal) //if value within range set yellow
                    backgroundColor = 0xFFFBF626;
                else
                    backgroundColor = 0xFFFF1919; //red
            }
        }
        return backgroundColor;
    }

    /**
     * currency is dereferenced only for the Currency format.
     */
    public static String getFormattedValue(double value, DashboardKPI kpi, Currency currency)
    {
        String formattedValue = null;
        byte precision = kpi.precision;
        // Values of 100 or more are shown with no decimals, so 1234.56 at precision 2 prints as
        // 1,235 in Number format under an English locale. Negative values never meet this check
        // and keep their precision.
        if (value >= 100 && kpi.precision > 0) {
            precision = 0;
        }
        NumberFormats kpiNumberFormat = NumberFormats.convert(kpi.numberFormatID);
        value = roundValue(value, precision, kpiNumberFormat);
        NumberFormat numberFormat;
        switch (kpiNumberFormat)
        {
            case None:
                formattedValue = Double.toString(value);
                break;
            case Number:
                // Uses the device's default locale, so the grouping and decimal separators can
                // differ from the Locale.US rounding step.
                numberFormat = NumberFormat.getNumberInstance();
                numberFormat.setMaximumFractionDigits(precision);
                formattedValue = numberFormat.format(value);
                break;
            case Currency:
                numberFormat = NumberFormat.getNumberInstance();
                numberFormat.setMaximumFractionDigits(precision);
                String valueString = numberFormat.format(value);
                // Zero counts as positive. The number text is built once, and only the position of
                // the currency symbol changes.
                if (value >= 0)
                {
                    // Unknown positivePattern values fall back to the prefix form.
                    switch (currency.positivePattern)
                    {
                        case 0:
                            formattedValue = String.format("%s%s", currency.symbol, valueString); //Prefix $100
                            break;
                        case 1:
                            formattedValue = String.format("%s%s", valueString, currency.symbol); //Suffix 100$
                            break;
                        case 2:
                            formattedValue = String.format("%s %s", currency.symbol, valueString); //Prefix $ 100
                            break;
                        case 3:
                            formattedValue = String.format("%s %s", valueString, currency.symbol); //Suffix 100 $
                            break;
                        default:
                            formattedValue = String.format("%s%s", currency.symbol, valueString); //Prefix $100
                            break;
                    }
                }
                else
                {
                    // valueString already carries the minus sign from NumberFormat, so each
                    // pattern only places the symbol, and never with a space. Patterns 0 to 3, 11,
                    // 12, 14 and unknown values prefix the symbol, giving "$-100". Patterns 4 to
                    // 10, 13 and 15 suffix it, giving "-100$".
                    switch (currency.negativePattern)	//negativePattern decides the symbol position for negative values
                    {
                        case 0:
                            formattedValue = String.format("%s%s", currency.symbol, valueString); //Prefix $100
                            break;
                        case 4:
                            formattedValue = String.format("%s%s", valueString, currency.symbol); //Suffix 100$
                            break;
                        case 1:
                            formattedValue = String.format("%s%s", currency.symbol, valueString); //Prefix $100
                            break;
                        case 5:
                            formattedValue = String.format("%s%s", valueString, currency.symbol); //Suffix 100$
                            break;
                        case 2:
                            formattedValue = String.format("%s%s", currency.symbol, valueString); //Prefix $100
                            break;
                        case 6:
                            formattedValue = String.format("%s%s", valueString, currency.symbol); //Suffix 100$
                            break;
                        case 3:
                            formattedValue = String.format("%s%s", currency.symbol, valueString); //Prefix $100
                            break;
                        case 7:
                            formattedValue = String.format("%s%s", valueString, currency.symbol); //Suffix 100$
                            break;
                        case 8:
                            formattedValue = String.format("%s%s", valueString, currency.symbol); //Suffix 100$
                            break;
                        case 9:
                            formattedValue = String.format("%s%s", valueString, currency.symbol); //Suffix 100$
                            break;
                        case 10:
                            formattedValue = String.format("%s%s", valueString, currency.symbol); //Suffix 100$
                            break;
                        case 11:
                            formattedValue = String.format("%s%s", currency.symbol, valueString); //Prefix $100
                            break;
                        case 12:
                            formattedValue = String.format("%s%s", currency.symbol, valueString); //Prefix $100
                            break;
                        case 13:
                            formattedValue = String.format("%s%s", valueString, currency.symbol); //Suffix 100$
                            break;
                        case 14:
                            formattedValue = String.format("%s%s", currency.symbol, valueString); //Prefix $100
                            break;
                        case 15:
                            formattedValue = String.format("%s%s", valueString, currency.symbol); //Suffix 100$
                            break;
                        default:
                            formattedValue = String.format("%s%s", currency.symbol, valueString); //Prefix $100
                            break;
                    }
                }
                break;
            // The percent formatter multiplies by 100, so the value, which is already a
            // percentage, is divided first: 12.5 shows as 12.5%.
            case Percent:
                numberFormat = NumberFormat.getPercentInstance();
                numberFormat.setMaximumFractionDigits(precision);
                formattedValue = numberFormat.format(value/100.0);
                break;
            default:
                formattedValue = Double.toString(value);
                break;
        }
        return formattedValue;
    }

    /**
     * Fixed one-decimal percentage: 12.34 rounds to 12.3 and then prints as 12.3% in the default
     * locale's percent style.
     */
    public static String getFormattedPercentageValue(double value)
    {
        String formattedValue = null;
        byte precision = 1;
        NumberFormats kpiNumberFormat = NumberFormats.Percent;
        value = roundValue(value, precision, kpiNumberFormat);
        NumberFormat numberFormat = NumberFormat.getPercentInstance();
        numberFormat.setMaximumFractionDigits(precision);
        formattedValue = numberFormat.format(value/100.0);
        return formattedValue;
    }

    /**
     * Scans the data points in order. The first one keyed Date or TimeInterval sets the label and
     * ends the loop, and null is returned when neither key appears.
     */
    public static String getLabel(ArrayList<MobileKPIDataValue> kpiDataValues)
    {
        String label = null;
        for (MobileKPIDataValue kpiDataValue : kpiDataValues)
        {
            if (kpiDataValue.key.equals(KPIHelperFunctions.DATE_DATA_KEY))
            {
                DateTime chartTime = DateTime.parse(kpiDataValue.value.toString());
                // For the Week period a Date point is labelled with its full weekday name, and
                // every other period uses the locale's short time style.
                label = (ApplicationDataManager.Singleton.getUserData().currentTimePeriod == TimePeriods.Week) ? chartTime.toString(DateTimeFormat.forPattern("EEEE")) : chartTime.toString(DateTimeFormat.shortTime());
                break;
            }
            else if (kpiDataValue.key.equals(KPIHelperFunctions.TIME_INTERVAL_DATA_KEY))
            {
                // The interval's numeric value is truncated to an int, so 7.9 becomes "7".
                label = Integer.toString((int) KPIHelperFunctions.getValueFromObject(kpiDataValue.value));
                break;
            }
        }
        return label;
    }
}
