// Stand-in for the MPAndroidChart chart library (not served by any registry here),
// written for this app from its own calls; only what the app uses plus what drawing needs.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

/**
 * A labelled line of entries. The set keeps the list it is given (no copy), so addEntry and
 * removeFirst change the caller's own list.
 */
public class LineDataSet {
    private List<Entry> values;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private float lineWidth = 1f;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private int fillAlpha = 85;
    private int fillColor = Color.rgb(140, 234, 255);
    private int highLightColor = Color.rgb(255, 187, 115);
    private boolean drawCircles = true;
    private boolean drawCircleHole = true;
    private boolean drawFilled = false;
    private boolean visible = true;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values != null ? values : new ArrayList<Entry>();
        this.label = label;
    }

    public String getLabel() { return label; }

    public List<Entry> getValues() { return values; }

    public void setValues(List<Entry> values) {
        this.values = values != null ? values : new ArrayList<Entry>();
    }

    public boolean addEntry(Entry e) {
        if (e == null) return false;
        return values.add(e);
    }

    public boolean removeFirst() {
        if (values.isEmpty()) return false;
        values.remove(0);
        return true;
    }

    public int getEntryCount() { return values.size(); }

    public int getColor() { return color; }

    public void setColor(int color) { this.color = color; }

    public float getLineWidth() { return lineWidth; }

    /**
     * Stored as given with a default of 1, while MPAndroidChart clamps the width to at most 10,
     * converts it from dp to pixels and defaults to 2.5.
     */
    public void setLineWidth(float width) { this.lineWidth = width; }

    public YAxis.AxisDependency getAxisDependency() { return axisDependency; }

    public void setAxisDependency(YAxis.AxisDependency dependency) { this.axisDependency = dependency; }

    public int getFillAlpha() { return fillAlpha; }

    public void setFillAlpha(int alpha) { this.fillAlpha = alpha; }

    public int getFillColor() { return fillColor; }

    public void setFillColor(int color) { this.fillColor = color; }

    public int getHighLightColor() { return highLightColor; }

    public void setHighLightColor(int color) { this.highLightColor = color; }

    public void setDrawCircles(boolean enabled) { this.drawCircles = enabled; }

    public void setDrawCircleHole(boolean enabled) { this.drawCircleHole = enabled; }

    public void setDrawFilled(boolean enabled) { this.drawFilled = enabled; }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }

    /** Smallest x of the current values, 0 when there are none. */
    public float getXMin() {
        // Scans the list on every call, while MPAndroidChart returns a minimum cached by
        // calcMinMax, which stays Float.MAX_VALUE for an empty set rather than 0.
        if (values.isEmpty()) return 0f;
        float m = Float.MAX_VALUE;
        for (Entry e : values) if (e != null && e.getX() < m) m = e.getX();
        return m == Float.MAX_VALUE ? 0f : m;
    }

    /** Largest x of the current values, 0 when there are none. */
    public float getXMax() {
        if (values.isEmpty()) return 0f;
        float m = -Float.MAX_VALUE;
        for (Entry e : values) if (e != null && e.getX() > m) m = e.getX();
        return m == -Float.MAX_VALUE ? 0f : m;
    }

    /** Smallest y of the current values, 0 when there are none. */
    public float getYMin() {
        if (values.isEmpty()) return 0f;
        float m = Float.MAX_VALUE;
        for (Entry e : values) if (e != null && e.getY() < m) m = e.getY();
        return m == Float.MAX_VALUE ? 0f : m;
    }

    /** Largest y of the current values, 0 when there are none. */
    public float getYMax() {
        if (values.isEmpty()) return 0f;
        float m = -Float.MAX_VALUE;
        for (Entry e : values) if (e != null && e.getY() > m) m = e.getY();
        return m == -Float.MAX_VALUE ? 0f : m;
    }
}
