package torsazo.mobile.controls;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * A bar chart whose bars each take their point's own colour from the KPISeries, the colour that
 * KPIHelperFunctions.getBackgroundColor gave for that value against its target.
 */
public class KPIBarChart extends BarChart
{
	private static final long serialVersionUID = 1L;

	public KPIBarChart( XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type )
	{
		super( dataset, renderer, type );
	}

	@Override
	protected int getBarColor( int seriesIndex, int pointIndex )
	{
		return ( (KPISeries)mDataset.getSeriesAt( seriesIndex ) ).getColor( pointIndex );
	}
}
