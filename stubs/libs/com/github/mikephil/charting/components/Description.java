// Stand-in for MPAndroidChart's Description: the chart's caption, drawn by the renderer that the stand-in leaves out.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    public void setText(String text) {
    }
}
