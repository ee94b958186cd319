/*
 * Holds one chart point: its label, value, target and color.
 */
package torsazo.mobile.data;

public class ChartDataValue {
	public String label;
	public double value;
	public double targetValue;
	public int color;
}
