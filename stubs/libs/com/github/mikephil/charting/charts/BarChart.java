// Stand-in for MPAndroidChart's BarChart: a plain View that keeps the data, axes, legend and description it is
// given and draws the first data set's bars, the x-axis labels and the description; no legend, grid or border.
// A tap selects the bar under it for the OnChartValueSelectedListener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class BarChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private float extraBottomOffset;
    private OnChartValueSelectedListener selectionListener;
    private int selected = -1;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        selected = -1;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Does not animate: the bars are drawn at once. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    public void setDrawBorders(boolean enabled) {
    }

    /** In dp. */
    public void setExtraBottomOffset(float offset) {
        extraBottomOffset = offset;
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

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float bottom = getHeight() - extraBottomOffset * density;
        if (description.isEnabled()) {
            paint.setColor(description.getTextColor());
            paint.setTextSize(description.getTextSize() * density);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth(), getHeight() - paint.descent(), paint);
        }
        if (data == null || data.getDataSetByIndex(0).getEntryCount() == 0) return;
        BarDataSet set = data.getDataSetByIndex(0);
        int n = set.getEntryCount();
        float max = 0;
        for (int i = 0; i < n; i++) max = Math.max(max, set.getEntryForIndex(i).getY());
        float slot = (float) getWidth() / n;
        paint.setTextSize(xAxis.getTextSize() * density);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < n; i++) {
            float x = slot * i + slot / 2;
            float y = set.getEntryForIndex(i).getY();
            paint.setColor(set.getColor());
            if (max > 0) canvas.drawRect(x - slot * 0.35f, bottom * (1 - 0.9f * y / max), x + slot * 0.35f, bottom, paint);
            if (xAxis.isEnabled() && xAxis.getValueFormatter() != null) {
                float ly = bottom + paint.getTextSize() * 1.5f;
                paint.setColor(xAxis.getTextColor());
                canvas.save();
                canvas.rotate(xAxis.getLabelRotationAngle(), x, ly);
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(i), x, ly, paint);
                canvas.restore();
            }
        }
    }
}
