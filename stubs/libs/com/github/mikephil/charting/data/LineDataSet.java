// Stand-in for MPAndroidChart's LineDataSet: the points of one line; its colour is for the renderer.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {
    private final List<Entry> entries;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = new ArrayList<>(entries);
    }

    public void setColor(int color) {
    }
}
