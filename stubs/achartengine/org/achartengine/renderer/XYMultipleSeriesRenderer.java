/*
 * Stand-in for AChartEngine's XYMultipleSeriesRenderer: how an XY chart is laid out and labelled.
 * The legend, zoom, pan and automatic X label settings are kept only: the stand-in draws no
 * legend or numeric X labels, and its charts are not interactive.
 */
package org.achartengine.renderer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer implements Serializable {
    private static final long serialVersionUID = 1L;

    private float axisTitleTextSize = 12;
    private float labelsTextSize = 10;
    private String yTitle = "";
    private boolean showLegend = true;
    private boolean zoomEnabled = true;
    private boolean panEnabled = true;
    private int[] margins = new int[] {20, 30, 10, 20};
    private double barSpacing = 0;
    private int xLabels = 5;
    private float xLabelsAngle = 0;
    private double xAxisMin;
    private double xAxisMax;
    private double yAxisMin;
    private double yAxisMax;
    private final TreeMap<Double, String> xTextLabels = new TreeMap<Double, String>();
    private final ArrayList<SimpleSeriesRenderer> seriesRenderers = new ArrayList<SimpleSeriesRenderer>();

    public float getAxisTitleTextSize() { return axisTitleTextSize; }
    public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
    public float getLabelsTextSize() { return labelsTextSize; }
    public void setLabelsTextSize(float size) { labelsTextSize = size; }
    public String getYTitle() { return yTitle; }
    public void setYTitle(String title) { yTitle = title; }
    public void setShowLegend(boolean show) { showLegend = show; }
    public void setZoomEnabled(boolean enabled) { zoomEnabled = enabled; }
    public void setZoomEnabled(boolean xEnabled, boolean yEnabled) { zoomEnabled = xEnabled || yEnabled; }
    public void setPanEnabled(boolean enabled) { panEnabled = enabled; }
    public void setPanEnabled(boolean xEnabled, boolean yEnabled) { panEnabled = xEnabled || yEnabled; }
    /** Top, left, bottom, right, in pixels. */
    public int[] getMargins() { return margins; }
    public void setMargins(int[] margins) { this.margins = margins; }
    /** The gap between bars as a share of a bar's width. */
    public double getBarSpacing() { return barSpacing; }
    public void setBarSpacing(double spacing) { barSpacing = spacing; }
    /** How many numeric X labels to draw; 0 draws only the text labels. */
    public void setXLabels(int count) { xLabels = count; }
    public float getXLabelsAngle() { return xLabelsAngle; }
    public void setXLabelsAngle(float angle) { xLabelsAngle = angle; }
    public double getXAxisMin() { return xAxisMin; }
    public void setXAxisMin(double min) { xAxisMin = min; }
    public double getXAxisMax() { return xAxisMax; }
    public void setXAxisMax(double max) { xAxisMax = max; }
    public double getYAxisMin() { return yAxisMin; }
    public void setYAxisMin(double min) { yAxisMin = min; }
    public double getYAxisMax() { return yAxisMax; }
    public void setYAxisMax(double max) { yAxisMax = max; }
    public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }
    public Map<Double, String> getXTextLabels() { return xTextLabels; }
    public void addSeriesRenderer(SimpleSeriesRenderer renderer) { seriesRenderers.add(renderer); }
    public SimpleSeriesRenderer getSeriesRendererAt(int index) { return seriesRenderers.get(index); }
}
