/*
 * Stand-in for AChartEngine's BarChart: each point of each series is a bar from the X axis to its
 * value, centred on its X, in the series renderer's colour.
 */
package org.achartengine.chart;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import android.graphics.Canvas;
import android.graphics.Paint;

public class BarChart extends XYChart {
    private static final long serialVersionUID = 1L;

    public enum Type {
        DEFAULT
    }

    protected Type mType;

    public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
        super(dataset, renderer);
        mType = type;
    }

    @Override
    protected void drawSeries(Canvas canvas, Paint paint, int seriesIndex) {
        XYSeries series = mDataset.getSeriesAt(seriesIndex);
        float halfWidth = (float)(getXUnit() / (2 * (1 + mRenderer.getBarSpacing())));
        float zero = getXAxisY();
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < series.getItemCount(); i++) {
            float centre = toScreenX(series.getX(i));
            float value = toScreenY(series.getY(i));
            paint.setColor(getBarColor(seriesIndex, i));
            canvas.drawRect(centre - halfWidth, Math.min(zero, value), centre + halfWidth, Math.max(zero, value), paint);
        }
    }

    /** The colour of one bar: its series renderer's colour. */
    protected int getBarColor(int seriesIndex, int pointIndex) {
        return mRenderer.getSeriesRendererAt(seriesIndex).getColor();
    }
}
