// Stand-in for MPAndroidChart's BarChart: keeps the bar data, axes, legend and description it is given (see Chart).
// A tap selects the bar under it for the OnChartValueSelectedListener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class BarChart extends Chart<BarData> {
    private OnChartValueSelectedListener selectionListener;
    private int selected = -1;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setData(BarData data) {
        selected = -1;
        super.setData(data);
    }

    /** Does not animate: nothing is drawn. */
    public void animateXY(int durationMillisX, int durationMillisY) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    public void setExtraBottomOffset(float offset) {
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    /** A tap on a bar selects it; a tap on the selected bar or outside the bars clears the selection. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (selectionListener == null || data == null) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            BarDataSet set = data.getDataSetByIndex(0);
            int n = set.getEntryCount(), i = getWidth() > 0 ? (int) Math.floor(event.getX() * n / getWidth()) : -1;
            if (i < 0 || i >= n || i == selected) {
                selected = -1;
                selectionListener.onNothingSelected();
            } else {
                selected = i;
                selectionListener.onValueSelected(set.getEntryForIndex(i), new Highlight());
            }
            performClick();
        }
        return true;
    }
}
