// Stand-in for the MPAndroidChart chart library (not served by any registry here),
// written for this app from its own calls; only what the app uses plus what drawing needs.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

/** Members shared by XAxis and YAxis. */
public abstract class AxisBase {
    private boolean enabled = true;
    private boolean drawLabels = true;
    private boolean drawGridLines = true;
    private int labelCount = 6;
    private boolean forceLabels = false;
    private Typeface typeface = null;
    private int axisLineColor = Color.GRAY;
    private int textColor = Color.BLACK;

    public void setLabelCount(int count, boolean force) {
        // Only stores the count, while MPAndroidChart clamps it to the range 2 to 25 before
        // storing it.
        this.labelCount = count;
        this.forceLabels = force;
    }

    public int getLabelCount() { return labelCount; }

    public boolean isForceLabelsEnabled() { return forceLabels; }

    public void setDrawLabels(boolean enabled) { this.drawLabels = enabled; }

    public boolean isDrawLabelsEnabled() { return drawLabels; }

    public void setDrawGridLines(boolean enabled) { this.drawGridLines = enabled; }

    public boolean isDrawGridLinesEnabled() { return drawGridLines; }

    public Typeface getTypeface() { return typeface; }

    public void setTypeface(Typeface typeface) { this.typeface = typeface; }

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public int getAxisLineColor() { return axisLineColor; }

    public void setAxisLineColor(int color) { this.axisLineColor = color; }

    public int getTextColor() { return textColor; }

    public void setTextColor(int color) { this.textColor = color; }
}
