// Stand-in for the MPAndroidChart chart library (not served by any registry here),
// written for this app from its own calls; only what the app uses plus what drawing needs.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

/** Vertical axis with a fixed value range and limit lines. */
public class YAxis extends AxisBase {
    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency dependency;
    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private float axisMinimum = 0f;
    private float axisMaximum = 0f;
    private final List<LimitLine> limitLines = new ArrayList<>();

    public YAxis() { this(AxisDependency.LEFT); }

    public YAxis(AxisDependency dependency) { this.dependency = dependency; }

    public AxisDependency getAxisDependency() { return dependency; }

    public YAxisLabelPosition getPosition() { return position; }

    public void setPosition(YAxisLabelPosition position) { this.position = position; }

    public float getAxisMaximum() { return axisMaximum; }

    /**
     * Only stores the value, while MPAndroidChart also marks the maximum as custom so that the
     * data no longer sets it.
     */
    public void setAxisMaximum(float max) { this.axisMaximum = max; }

    public float getAxisMinimum() { return axisMinimum; }

    public void setAxisMinimum(float min) { this.axisMinimum = min; }

    public void addLimitLine(LimitLine line) {
        if (line != null) limitLines.add(line);
    }

    public void removeAllLimitLines() { limitLines.clear(); }

    public List<LimitLine> getLimitLines() { return limitLines; }
}
