// Stand-in for the MPAndroidChart library class com.github.mikephil.charting.charts.PieChart,
// written for this project's build and tests. It holds only what the app calls, plus the few
// read-back test hooks marked below.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A pie chart view.
 *
 * <p>Geometry: the pie is centred in the view with radius min(width, height) / 2. Slices go
 * clockwise in entry order from 12 o'clock, each taking value / sum of 360 degrees. Slices are
 * drawn selectionShift dp inside that radius, and a highlighted slice at the full radius.
 *
 * <p>A tap (press and release within the touch slop) inside the radius selects the slice under
 * it: the chart highlights it and calls onValueSelected(entry, new Highlight(index, value, 0)).
 * A tap outside the pie clears the highlight and calls onNothingSelected. Nothing happens when
 * highlight per tap is off or there is no data. highlightValues changes the highlight without
 * calling the listener.
 *
 * <p>setData fills the legend with one row per slice (slice colour, entry label), followed by one
 * row for the data set's own label (colour Color.TRANSPARENT) when that label is not null.
 */
public class PieChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private PieData data;
    private Highlight[] highlighted;
    private OnChartValueSelectedListener listener;
    private CharSequence centerText = "";
    private String noDataText = "";
    private boolean usePercentValues;
    private boolean drawEntryLabels = true;
    private boolean rotationEnabled = true;
    private boolean highlightPerTapEnabled = true;

    private float downX;
    private float downY;

    public PieChart(Context context) {
        super(context);
        init();
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f,
                getResources().getDisplayMetrics()));
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public Description getDescription() {
        return description;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Only kept: this stand-in never rotates. */
    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        listener = l;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
        invalidate();
    }

    /** Test hook of this stand-in: the text last given to setCenterText. */
    public CharSequence getCenterText() {
        return centerText;
    }

    /** Sets the data, refills the legend and redraws. */
    public void setData(PieData data) {
        this.data = data;
        fillLegend();
        invalidate();
    }

    /** Test hook of this stand-in: the data last given to setData, or null. */
    public PieData getData() {
        return data;
    }

    /** Highlights the given values (null or empty for none) without calling the listener. */
    public void highlightValues(Highlight[] highs) {
        highlighted = highs == null || highs.length == 0 ? null : highs.clone();
        invalidate();
    }

    /** Test hook of this stand-in: the highlighted values, or null when none. */
    public Highlight[] getHighlighted() {
        return highlighted;
    }

    private void fillLegend() {
        if (data == null || data.getDataSet() == null) {
            legend.setComputedEntries(new int[0], new String[0]);
            return;
        }
        PieDataSet set = data.getDataSet();
        int count = set.getEntryCount();
        int rows = set.getLabel() != null ? count + 1 : count;
        int[] colors = new int[rows];
        String[] labels = new String[rows];
        for (int i = 0; i < count; i++) {
            colors[i] = set.getColor(i);
            labels[i] = set.getEntryForIndex(i).getLabel();
        }
        if (rows > count) {
            colors[count] = Color.TRANSPARENT;
            labels[count] = set.getLabel();
        }
        legend.setComputedEntries(colors, labels);
    }

    private boolean isHighlighted(int index) {
        if (highlighted == null) {
            return false;
        }
        for (Highlight h : highlighted) {
            if (h != null && (int) h.getX() == index) {
                return true;
            }
        }
        return false;
    }

    private float outerRadius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    private float shiftPx(PieDataSet set) {
        return set.getSelectionShift() * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (data == null || data.getDataSet() == null) {
            if (noDataText != null && noDataText.length() > 0) {
                canvas.drawText(noDataText, cx, cy, textPaint);
            }
            return;
        }
        PieDataSet set = data.getDataSet();
        float sum = set.getYValueSum();
        float outer = outerRadius();
        float radius = Math.max(0f, outer - shiftPx(set));
        if (sum > 0f) {
            float start = -90f;
            for (int i = 0; i < set.getEntryCount(); i++) {
                PieEntry entry = set.getEntryForIndex(i);
                float sweep = entry.getValue() / sum * 360f;
                float r = isHighlighted(i) ? outer : radius;
                oval.set(cx - r, cy - r, cx + r, cy + r);
                slicePaint.setColor(set.getColor(i));
                canvas.drawArc(oval, start, sweep, true, slicePaint);
                drawSliceText(canvas, entry, i, sum, cx, cy, radius * 0.7f, start + sweep / 2f);
                start += sweep;
            }
        }
        String[] lines = centerText.toString().split("\n");
        float lineHeight = textPaint.getFontSpacing();
        float y = cy - lineHeight * (lines.length - 1) / 2f;
        for (String line : lines) {
            canvas.drawText(line, cx, y, textPaint);
            y += lineHeight;
        }
    }

    private void drawSliceText(Canvas canvas, PieEntry entry, int index, float sum, float cx,
            float cy, float r, float angle) {
        if (entry.getValue() <= 0f) {
            return;
        }
        double rad = Math.toRadians(angle);
        float x = cx + (float) (r * Math.cos(rad));
        float y = cy + (float) (r * Math.sin(rad));
        float value = usePercentValues ? entry.getValue() / sum * 100f : entry.getValue();
        IValueFormatter formatter = data.getValueFormatter();
        String text = formatter != null
                ? formatter.getFormattedValue(value, entry, 0, viewPortHandler)
                : String.valueOf(value);
        canvas.drawText(text, x, y, textPaint);
        if (drawEntryLabels && entry.getLabel() != null) {
            canvas.drawText(entry.getLabel(), x, y + textPaint.getFontSpacing(), textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    onTap(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    private void onTap(float x, float y) {
        if (!highlightPerTapEnabled || data == null || data.getDataSet() == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        int index = sliceAt(set, x, y);
        if (index < 0) {
            highlightValues(null);
            if (listener != null) {
                listener.onNothingSelected();
            }
            return;
        }
        PieEntry entry = set.getEntryForIndex(index);
        Highlight h = new Highlight(index, entry.getValue(), 0);
        highlightValues(new Highlight[] { h });
        if (listener != null) {
            listener.onValueSelected(entry, h);
        }
    }

    /** The index of the slice under (x, y), or -1 outside the pie. */
    private int sliceAt(PieDataSet set, float x, float y) {
        float sum = set.getYValueSum();
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        if (sum <= 0f || Math.sqrt(dx * dx + dy * dy) > outerRadius()) {
            return -1;
        }
        // Degrees clockwise from 12 o'clock, in [0, 360).
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 90.0 + 360.0) % 360.0;
        float end = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float value = set.getEntryForIndex(i).getValue();
            end += value / sum * 360f;
            if (value > 0f && angle < end) {
                return i;
            }
        }
        return -1;
    }
}
