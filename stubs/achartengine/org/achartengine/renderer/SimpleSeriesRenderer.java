/*
 * Stand-in for AChartEngine's SimpleSeriesRenderer: the colour of one series.
 */
package org.achartengine.renderer;

import java.io.Serializable;

import android.graphics.Color;

public class SimpleSeriesRenderer implements Serializable {
    private static final long serialVersionUID = 1L;

    private int color = Color.BLUE;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
