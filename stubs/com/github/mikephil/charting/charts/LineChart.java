// Stand-in for the MPAndroidChart chart library (not served by any registry here),
// written for this app from its own calls; only what the app uses plus what drawing needs.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * A plain line chart view: draws each visible data set as a polyline inside the view minus the
 * viewport offsets, x over the data's x range and y over the right axis' min..max, then the
 * right axis' limit lines and a few right-axis value labels.
 */
public class LineChart extends View {
    private static final float TEXT_SIZE_DP = 10f;
    private static final float PAD_DP = 3f;

    private LineData data;
    /**
     * The description and legend are only held for the app's setters and are never drawn, unlike
     * MPAndroidChart, which draws both.
     */
    private Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);

    private float offsetLeft, offsetTop, offsetRight, offsetBottom;
    /**
     * These flags and the highlight distance are only stored: the stub has no touch handling and
     * no grid background, unlike MPAndroidChart, whose chart drags, scales and highlights on
     * touch.
     */
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom = false;
    private boolean drawGridBackground = false;
    private float maxHighlightDistance = 500f;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF content = new RectF();

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setStyle(Paint.Style.FILL);
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
        invalidate();
    }

    public Description getDescription() { return description; }

    public void setDescription(Description description) { this.description = description; }

    public void setTouchEnabled(boolean enabled) { this.touchEnabled = enabled; }

    public boolean isDragEnabled() { return dragEnabled; }

    public void setDragEnabled(boolean enabled) { this.dragEnabled = enabled; }

    public void setScaleEnabled(boolean enabled) { this.scaleEnabled = enabled; }

    public void setPinchZoom(boolean enabled) { this.pinchZoom = enabled; }

    public void setDrawGridBackground(boolean enabled) { this.drawGridBackground = enabled; }

    public void setMaxHighlightDistance(float distDp) { this.maxHighlightDistance = distDp; }

    public Legend getLegend() { return legend; }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public LineData getData() { return data; }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /** Recomputes the data's ranges; the caller invalidates. */
    public void notifyDataSetChanged() {
        if (data != null) data.notifyDataChanged();
    }

    /** Drops the data and redraws. */
    public void clear() {
        data = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data, the stub still draws limit lines and axis labels, whereas MPAndroidChart
        // draws only its no-data text.
        content.set(offsetLeft, offsetTop, getWidth() - offsetRight, getHeight() - offsetBottom);
        if (content.width() <= 0f || content.height() <= 0f) return;

        float density = getResources().getDisplayMetrics().density;
        // Every data set is placed on the right axis' range, whatever axis it depends on;
        // MPAndroidChart places each set on its own axis, which is the left one by default.
        float yMin = axisRight.getAxisMinimum();
        float yMax = axisRight.getAxisMaximum();
        if (!(yMax > yMin)) {
            // No usable fixed range: fall back to the visible data's y range.
            float[] r = visibleYRange();
            yMin = r[0];
            yMax = r[1];
            if (!(yMax > yMin)) {
                yMin -= 1f;
                yMax += 1f;
            }
        }

        drawDataSets(canvas, density, yMin, yMax);
        drawLimitLines(canvas, density, yMin, yMax);
        drawRightAxisLabels(canvas, density, yMin, yMax);
    }

    private float[] visibleYRange() {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        if (data != null) {
            for (LineDataSet s : data.getDataSets()) {
                if (!s.isVisible() || s.getEntryCount() == 0) continue;
                min = Math.min(min, s.getYMin());
                max = Math.max(max, s.getYMax());
            }
        }
        return min > max ? new float[] {0f, 0f} : new float[] {min, max};
    }

    private float yToPixel(float y, float yMin, float yMax) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    private void drawDataSets(Canvas canvas, float density, float yMin, float yMax) {
        if (data == null || data.getDataSetCount() == 0) return;
        float xMin = data.getXMin();
        float xRange = data.getXMax() - xMin;

        canvas.save();
        canvas.clipRect(content);
        for (LineDataSet set : data.getDataSets()) {
            if (!set.isVisible()) continue;
            List<Entry> values = set.getValues();
            if (values == null || values.isEmpty()) continue;

            path.reset();
            boolean first = true;
            for (int i = 0; i < values.size(); i++) {
                Entry e = values.get(i);
                if (e == null) continue;
                float px = xRange > 0f
                        ? content.left + (e.getX() - xMin) / xRange * content.width()
                        : content.left;
                float py = yToPixel(e.getY(), yMin, yMax);
                if (first) {
                    path.moveTo(px, py);
                    first = false;
                } else {
                    path.lineTo(px, py);
                }
            }
            if (first) continue;
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, linePaint);
        }
        canvas.restore();
    }

    private void drawLimitLines(Canvas canvas, float density, float yMin, float yMax) {
        // Only the right axis' limit lines are drawn here; MPAndroidChart draws those of the left
        // and x axes as well.
        List<LimitLine> lines = axisRight.getLimitLines();
        if (lines.isEmpty()) return;
        float pad = PAD_DP * density;
        textPaint.setTextSize(TEXT_SIZE_DP * density);
        Paint.FontMetrics fm = textPaint.getFontMetrics();

        for (LimitLine ll : lines) {
            float v = ll.getLimit();
            if (v < yMin || v > yMax) continue;
            float y = yToPixel(v, yMin, yMax);

            linePaint.setColor(ll.getLineColor());
            linePaint.setStrokeWidth(ll.getLineWidth() * density);
            canvas.drawLine(content.left, y, content.right, y, linePaint);

            String label = ll.getLabel();
            if (label == null || label.isEmpty()) continue;
            textPaint.setColor(ll.getTextColor());
            textPaint.setTypeface(ll.getTypeface());
            LimitLine.LimitLabelPosition pos = ll.getLabelPosition();
            boolean left = pos == LimitLine.LimitLabelPosition.LEFT_TOP
                    || pos == LimitLine.LimitLabelPosition.LEFT_BOTTOM;
            boolean top = pos == LimitLine.LimitLabelPosition.LEFT_TOP
                    || pos == LimitLine.LimitLabelPosition.RIGHT_TOP;
            float tx;
            if (left) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                tx = content.left + pad;
            } else {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                tx = content.right - pad;
            }
            // Baseline above the line for *_TOP, below it (text height down) for *_BOTTOM.
            float ty = top ? y - pad - fm.descent : y + pad - fm.ascent;
            canvas.drawText(label, tx, ty, textPaint);
        }
    }

    private void drawRightAxisLabels(Canvas canvas, float density, float yMin, float yMax) {
        if (!axisRight.isEnabled() || !axisRight.isDrawLabelsEnabled()) return;
        float pad = PAD_DP * density;
        textPaint.setTextSize(TEXT_SIZE_DP * density);
        textPaint.setTypeface(axisRight.getTypeface());
        textPaint.setColor(axisRight.getTextColor());
        textPaint.setTextAlign(Paint.Align.LEFT);

        // The stub draws only two or three right-axis labels and no x or left axis labels, unlike
        // MPAndroidChart, which spreads each enabled axis' label count over its range.
        float[] values = (yMin < 0f && yMax > 0f)
                ? new float[] {yMin, 0f, yMax}
                : new float[] {yMin, yMax};
        String[] labels = new String[values.length];
        float widest = 0f;
        for (int i = 0; i < values.length; i++) {
            labels[i] = format(values[i]);
            widest = Math.max(widest, textPaint.measureText(labels[i]));
        }
        if (offsetRight < widest + pad) return; // no room right of the content

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textH = fm.descent - fm.ascent;
        float x = content.right + pad;
        for (int i = 0; i < values.length; i++) {
            float y = yToPixel(values[i], yMin, yMax);
            // Centre the text on the value, kept inside the view vertically.
            float baseline = y - (fm.ascent + fm.descent) / 2f;
            baseline = Math.max(baseline, -fm.ascent);
            baseline = Math.min(baseline, getHeight() - fm.descent);
            if (textH > getHeight()) break;
            canvas.drawText(labels[i], x, baseline, textPaint);
        }
    }

    private static String format(float v) {
        if (v == Math.rint(v) && Math.abs(v) < 1e9f) return String.valueOf((long) v);
        return String.valueOf(Math.round(v * 10f) / 10f);
    }
}
