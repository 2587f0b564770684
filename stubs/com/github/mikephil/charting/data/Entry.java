// Stand-in for the MPAndroidChart chart library (not served by any registry here),
// written for this app from its own calls; only what the app uses plus what drawing needs.
package com.github.mikephil.charting.data;

/** One (x, y) point of a data set. */
public class Entry {
    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() { return x; }

    public float getY() { return y; }

    @Override
    public String toString() { return "Entry(" + x + ", " + y + ")"; }
}
