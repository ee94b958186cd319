/*
 * Chart series that stores one colour per point, in a list kept parallel to the XYSeries points.
 */
package torsazo.mobile.controls;

import java.util.ArrayList;

import org.achartengine.model.XYSeries;

public class KPISeries extends XYSeries
{
	private static final long serialVersionUID = 1L;

	private ArrayList<Integer> colors = new ArrayList<Integer>();

	public KPISeries( String title )
	{
		super( title );
	}

	public synchronized int getColor( int index )
	{
		return colors.get( index );
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public synchronized ArrayList<Integer> getColors()
	{
		return colors;
	}

	/**
	 * Appends the point and its colour together, so index i in colors matches point i. Points
	 * added through the inherited add(x, y) get no colour and shift that pairing.
	 */
	public synchronized void add( double x, double y, int color )
	{
		super.add( x, y );
		colors.add( color );
	}
}
