/*
 * Stand-in for AChartEngine's XYChart: maps data to the area inside the renderer's margins and
 * draws the axes, the text labels under the X axis at their angle, and the Y title.
 */
package org.achartengine.chart;

import java.io.Serializable;
import java.util.Map;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public abstract class XYChart implements Serializable {
    private static final long serialVersionUID = 1L;

    protected XYMultipleSeriesDataset mDataset;
    protected XYMultipleSeriesRenderer mRenderer;

    private float left, top, right, bottom;

    public XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        mDataset = dataset;
        mRenderer = renderer;
    }

    protected float toScreenX(double x) {
        double span = mRenderer.getXAxisMax() - mRenderer.getXAxisMin();
        return (float)(left + (x - mRenderer.getXAxisMin()) * (right - left) / (span == 0 ? 1 : span));
    }

    protected float toScreenY(double y) {
        double min = Math.min(mRenderer.getYAxisMin(), 0);
        double max = Math.max(mRenderer.getYAxisMax(), 0);
        double span = max - min;
        return (float)(bottom - (y - min) * (bottom - top) / (span == 0 ? 1 : span));
    }

    /** The width on screen of one unit along X. */
    protected float getXUnit() {
        return toScreenX(1) - toScreenX(0);
    }

    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        int[] margins = mRenderer.getMargins();
        float labelRoom = mRenderer.getLabelsTextSize() * 4;
        left = x + margins[1] + mRenderer.getAxisTitleTextSize() * 2;
        top = y + margins[0];
        right = x + width - margins[3];
        bottom = y + height - margins[2] - labelRoom;

        for (int i = 0; i < mDataset.getSeriesCount(); i++) {
            drawSeries(canvas, paint, i);
        }

        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(1);
        float zero = toScreenY(0);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, zero, right, zero, paint);

        paint.setTextSize(mRenderer.getLabelsTextSize());
        paint.setTextAlign(Paint.Align.RIGHT);
        for (Map.Entry<Double, String> label : mRenderer.getXTextLabels().entrySet()) {
            float labelX = toScreenX(label.getKey());
            canvas.save();
            canvas.rotate(mRenderer.getXLabelsAngle(), labelX, bottom + mRenderer.getLabelsTextSize());
            canvas.drawText(label.getValue(), labelX, bottom + mRenderer.getLabelsTextSize(), paint);
            canvas.restore();
        }

        paint.setTextSize(mRenderer.getAxisTitleTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        float titleX = x + margins[1] + mRenderer.getAxisTitleTextSize();
        float titleY = (top + bottom) / 2;
        canvas.save();
        canvas.rotate(-90, titleX, titleY);
        canvas.drawText(mRenderer.getYTitle(), titleX, titleY, paint);
        canvas.restore();
    }

    protected abstract void drawSeries(Canvas canvas, Paint paint, int seriesIndex);
}
