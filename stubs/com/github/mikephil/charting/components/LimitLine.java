// Stand-in for the MPAndroidChart chart library (not served by any registry here),
// written for this app from its own calls; only what the app uses plus what drawing needs.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

/** A horizontal line at a fixed axis value, with an optional label. */
public class LimitLine {
    public enum LimitLabelPosition { LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM }

    private final float limit;
    private final String label;
    private int textColor = Color.BLACK;
    private int lineColor = Color.RED;
    /**
     * Defaults to 1 here, while MPAndroidChart's LimitLine defaults to 2.
     */
    private float lineWidth = 1f;
    private LimitLabelPosition labelPosition = LimitLabelPosition.RIGHT_TOP;
    private Typeface typeface = null;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label == null ? "" : label;
    }

    public float getLimit() { return limit; }

    public String getLabel() { return label; }

    public int getTextColor() { return textColor; }

    public void setTextColor(int color) { this.textColor = color; }

    public int getLineColor() { return lineColor; }

    public void setLineColor(int color) { this.lineColor = color; }

    public float getLineWidth() { return lineWidth; }

    /**
     * Stored as given, while MPAndroidChart clamps the width to 0.2 to 12 and converts it from dp
     * to pixels.
     */
    public void setLineWidth(float width) { this.lineWidth = width; }

    public LimitLabelPosition getLabelPosition() { return labelPosition; }

    public void setLabelPosition(LimitLabelPosition position) { this.labelPosition = position; }

    public Typeface getTypeface() { return typeface; }

    public void setTypeface(Typeface typeface) { this.typeface = typeface; }
}
