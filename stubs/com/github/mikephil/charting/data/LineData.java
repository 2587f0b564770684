// Stand-in for the MPAndroidChart chart library (not served by any registry here),
// written for this app from its own calls; only what the app uses plus what drawing needs.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** The line data sets of a chart, with the x range over all of them. */
public class LineData {
    private final List<LineDataSet> dataSets = new ArrayList<>();
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 9f;
    private float xMin = 0f;
    private float xMax = 0f;

    public LineData(LineDataSet... sets) {
        if (sets != null) {
            for (LineDataSet s : sets) if (s != null) dataSets.add(s);
        }
        notifyDataChanged();
    }

    public List<LineDataSet> getDataSets() { return dataSets; }

    public int getDataSetCount() { return dataSets.size(); }

    /**
     * Kept on LineData only, while MPAndroidChart passes the value text color and size on to every
     * data set it holds.
     */
    public void setValueTextColor(int color) { this.valueTextColor = color; }

    public void setValueTextSize(float size) { this.valueTextSize = size; }

    /** Recomputes x min/max over all non-empty sets (0..0 when every set is empty). */
    public void notifyDataChanged() {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (LineDataSet s : dataSets) {
            if (s.getEntryCount() == 0) continue;
            min = Math.min(min, s.getXMin());
            max = Math.max(max, s.getXMax());
        }
        if (min > max) {
            min = 0f;
            max = 0f;
        }
        xMin = min;
        xMax = max;
    }

    public float getXMin() { return xMin; }

    public float getXMax() { return xMax; }
}
