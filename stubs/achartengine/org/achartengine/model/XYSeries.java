/*
 * Stand-in for AChartEngine's XYSeries, which no registry reached here serves: a titled list of
 * (x, y) points, written for this project.
 */
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;

public class XYSeries implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String title;
    private final ArrayList<Double> xs = new ArrayList<Double>();
    private final ArrayList<Double> ys = new ArrayList<Double>();

    public XYSeries(String title) {
        this.title = title;
    }

    public synchronized void add(double x, double y) {
        xs.add(x);
        ys.add(y);
    }

    public synchronized int getItemCount() {
        return xs.size();
    }

    public synchronized double getX(int index) {
        return xs.get(index);
    }

    public synchronized double getY(int index) {
        return ys.get(index);
    }
}
