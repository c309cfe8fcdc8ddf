// Stand-in for MPAndroidChart's Highlight: the selection handed to OnChartValueSelectedListener.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
