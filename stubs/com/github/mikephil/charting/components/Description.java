// Stand-in for the MPAndroidChart chart library (not served by any registry here),
// written for this app from its own calls; only what the app uses plus what drawing needs.
package com.github.mikephil.charting.components;

/** Chart description text (kept but not drawn by this stand-in). */
public class Description {
    /**
     * Empty by default here, while MPAndroidChart's Description starts with the text "Description
     * Label".
     */
    private String text = "";

    public String getText() { return text; }

    public void setText(String text) { this.text = text; }
}
