/*
 * Stand-in for AChartEngine's XYChart: maps the renderer's X and Y ranges to the area inside its
 * margins and draws the axes, the text labels under the X axis at their angle, and the Y title.
 * The X axis stands at zero, or at the bottom when zero lies below the Y range.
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
        double span = mRenderer.getYAxisMax() - mRenderer.getYAxisMin();
        return (float)(bottom - (y - mRenderer.getYAxisMin()) * (bottom - top) / (span == 0 ? 1 : span));
    }

    /** Where the X axis stands on screen. */
    protected float getXAxisY() {
        return Math.min(toScreenY(0), bottom);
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
        float zero = getXAxisY();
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
