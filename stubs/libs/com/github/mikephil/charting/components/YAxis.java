// Stand-in for MPAndroidChart's YAxis: a value axis (left or right) with the AxisBase settings.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
