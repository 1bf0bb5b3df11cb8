/*
 * Draws a line chart of y values against point positions on an Android view, with a grid, axis
 * labels and optional dashed alarm threshold lines. Callers pass points through setDataPoints,
 * which copies them and recomputes the padded vertical range that every drawing step shares;
 * setAlarms and setAlarmLabels adjust the thresholds. onDraw lays out a plot rectangle from fixed
 * paddings and draws the grid and labels. It then draws the data line, which is built into a
 * cached Path and rebuilt only when the data, the alarms or the size change. Large data sets are
 * first reduced to per-bucket minimum and maximum samples, and point circles are drawn only when
 * the reduced set is small.
 */
package com.ke2.sen.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LineChartView extends View {

    /**
     * Immutable sample. The drawing code reads x as a position between 0 and the point count minus
     * one, y as the plotted value, and label as the text under a vertical grid line.
     */
    public static class DataPoint {
        private final float x;
        private final float y;
        private final String label;

        public DataPoint(float x, float y, String label) {
            this.x = x;
            this.y = y;
            this.label = label;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public String getLabel() {
            return label;
        }
    }

    private final Paint textPaint;
    private final Paint alarmPaint;
    private final Paint dottedLinePaint;
    /**
     * Holds the view's own copy of the caller's points. downSample may alias it as drawingPoints,
     * so it is cleared and refilled rather than replaced.
     */
    private final List<DataPoint> dataPoints = new ArrayList<>();
    /**
     * Vertical range after padding, shared by the grid labels, the path, the circles and the alarm
     * lines; it is 0 to 100 when there is no data.
     */
    private float minValue = 0;
    private float maxValue = 100;

    // Alarm settings
    private boolean alarmsEnabled = false;
    /**
     * A null threshold is neither drawn nor included in the range.
     */
    private Float lowAlarmValue = null;
    private Float highAlarmValue = null;
    private String lowAlarmLabel = "LT";
    private String highAlarmLabel = "HT";

    // Chart padding
    private final float PADDING = 40;
    private final float LEFT_PADDING = 80;
    private final float RIGHT_PADDING = 40;
    private final float BOTTOM_PADDING = 60;
    private final float TOP_PADDING = 20;
    private final float POINT_RADIUS = 4;

    private int lineColor;
    private int pointColor;
    private final Paint linePaint;
    private final Paint pointPaint;
    private final Paint gridPaint;
    private int highAlarmColor;
    private int lowAlarmColor;

    // Track if width/height changed
    private int lastWidth = -1;
    private int lastHeight = -1;

    // Cache the path for better performance
    private final Path linePath;
    /**
     * Rebuilt by buildPath when pathDirty is set or when the view size differs from lastWidth and
     * lastHeight.
     */
    private Path cachedPath = null;
    private boolean pathDirty = true;

    /**
     * Points actually plotted: either dataPoints itself or its downsampled copy. Only downSample
     * sets it and the circle pass reads it, so it is current only after buildPath has run.
     */
    private List<DataPoint> drawingPoints = new ArrayList<>();
    private static final int MAX_DRAW_SEGMENTS = 2000;
    /**
     * Above this many plotted points, circles are skipped and only the line is drawn.
     */
    private static final int MAX_POINTS_FOR_CIRCLES = 1000;

    public LineChartView(Context context) {
        super(context);
        linePaint = new Paint();
        pointPaint = new Paint();
        gridPaint = new Paint();
        textPaint = new Paint();
        alarmPaint = new Paint();
        dottedLinePaint = new Paint();
        linePath = new Path(); // Initialize the path object
        init();
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint = new Paint();
        pointPaint = new Paint();
        gridPaint = new Paint();
        textPaint = new Paint();
        alarmPaint = new Paint();
        dottedLinePaint = new Paint();
        linePath = new Path();
        init();
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint = new Paint();
        pointPaint = new Paint();
        gridPaint = new Paint();
        textPaint = new Paint();
        alarmPaint = new Paint();
        dottedLinePaint = new Paint();
        linePath = new Path();
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Mark the path as needing to be recalculated when size changes
        pathDirty = true;
    }

    /**
     * Resolves Material theme colours, with fallbacks, and configures the six paints. It must run
     * after the paints exist, which is why each constructor allocates them first.
     */
    private void init() {
        // Get colors from the current theme
        lineColor = resolveThemeColor(com.google.android.material.R.attr.colorPrimary, Color.RED);
        pointColor = lineColor; // Use the same color for points as the line
        highAlarmColor = resolveThemeColor(com.google.android.material.R.attr.colorError, Color.RED);
        lowAlarmColor = resolveThemeColor(com.google.android.material.R.attr.colorSecondary, Color.BLUE);

        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3f);
        linePaint.setAntiAlias(true);

        pointPaint.setColor(pointColor);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setAntiAlias(true);

        int gridColor = resolveThemeColor(com.google.android.material.R.attr.colorOutline, Color.LTGRAY);
        gridPaint.setColor(gridColor);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1f);

        // Set up the text paint
        int onSurfaceColor = resolveThemeColor(com.google.android.material.R.attr.colorOnSurface, Color.DKGRAY);
        textPaint.setColor(onSurfaceColor);
        textPaint.setTextSize(24f);
        textPaint.setAntiAlias(true);

        // Set up the alarm paint
        alarmPaint.setStyle(Paint.Style.STROKE);
        alarmPaint.setStrokeWidth(2f);
        alarmPaint.setAntiAlias(true);

        // Set up the dotted line paint for alarm lines
        dottedLinePaint.setStyle(Paint.Style.STROKE);
        dottedLinePaint.setStrokeWidth(1f);
        // Dashes of 5 px on and 5 px off for the alarm threshold lines.
        dottedLinePaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        dottedLinePaint.setAntiAlias(true);
    }

    /**
     * Replaces the data with a copy of the list's elements; a null or empty list clears the chart,
     * which onDraw then shows as the empty-state message. The range is recomputed before
     * invalidate so that the next draw uses it.
     */
    public void setDataPoints(List<DataPoint> points) {
        dataPoints.clear();
        if (points != null && !points.isEmpty()) {
            dataPoints.addAll(points);
            Log.d("LineChartView", "Added " + points.size() + " data points to chart");

            // Check a few points to verify data
            int sampleSize = Math.min(points.size(), 3);
            for (int i = 0; i < sampleSize; i++) {
                DataPoint p = points.get(i);
                Log.d("LineChartView", "Point " + i + ": x=" + p.getX() + ", y=" + p.getY() + ", label=" + p.getLabel());
            }
        } else {
            Log.w("LineChartView", "Attempted to set empty or null data points list");
        }

        // Mark path as dirty to force recalculation
        pathDirty = true;

        calculateValueRange();
        invalidate();
    }

    /**
     * Only colours change, so the cached path, which holds geometry alone, stays valid.
     */
    public void setLineColor(int color) {
        this.lineColor = color;
        linePaint.setColor(color);
        pointPaint.setColor(color); // Use line color for points, too
        invalidate();
    }

    /**
     * The alarm colours passed here replace the theme-derived defaults from init. The range is
     * recomputed because enabled thresholds can widen it, and that moves every plotted y, so the
     * path is marked dirty too.
     */
    public void setAlarms(boolean enabled, Float lowAlarm, Float highAlarm, int lowAlarmColor, int highAlarmColor) {
        this.alarmsEnabled = enabled;
        this.lowAlarmValue = lowAlarm;
        this.highAlarmValue = highAlarm;
        this.lowAlarmColor = lowAlarmColor;
        this.highAlarmColor = highAlarmColor;

        // Update value range to include alarm values if needed
        calculateValueRange();

        // Mark path as dirty
        pathDirty = true;

        invalidate();
    }

    /**
     * A null argument keeps the current label; the defaults are LT and HT.
     */
    public void setAlarmLabels(String lowLabel, String highLabel) {
        if (lowLabel != null) {
            this.lowAlarmLabel = lowLabel;
        }
        if (highLabel != null) {
            this.highAlarmLabel = highLabel;
        }
        invalidate();
    }

    /**
     * Finds the min and max y, widens them to any enabled alarm thresholds, then pads each side by
     * 10% of the span. Example: y from 20 to 70 with alarms off gives span 50, padding 5 and range
     * 15 to 75. A flat series at 40 has span 0, so the padding is fixed at 10, giving 30 to 50;
     * for finite data this keeps maxValue above minValue, which the drawing divisions rely on.
     */
    private void calculateValueRange() {
        if (dataPoints.isEmpty()) {
            minValue = 0;
            maxValue = 100;
            return;
        }

        // Use the actual data points for min/max calculation
        minValue = Float.MAX_VALUE;
        maxValue = -Float.MAX_VALUE;

        for (DataPoint point : dataPoints) {
            minValue = Math.min(minValue, point.getY());
            maxValue = Math.max(maxValue, point.getY());
        }

        // Include alarm values in the range calculation if alarms are enabled
        if (alarmsEnabled) {
            if (lowAlarmValue != null) {
                minValue = Math.min(minValue, lowAlarmValue);
            }
            if (highAlarmValue != null) {
                maxValue = Math.max(maxValue, highAlarmValue);
            }
        }

        // Add some padding to the range (10% of range)
        float range = maxValue - minValue;
        float rangePadding = range * 0.1f;
        if (range == 0) {
            // If all points have the same value, add some padding to make a flat line centered
            rangePadding = 10f;
        }

        minValue = minValue - rangePadding;
        maxValue = maxValue + rangePadding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no data, neither the grid nor the path is drawn, so the range defaults go unused.
        if (dataPoints.isEmpty()) {
            Log.d("LineChartView", "Drawing empty chart - no data points");
            drawEmptyChart(canvas);
            return;
        }

        Log.d("LineChartView", "Drawing chart with " + dataPoints.size() + " data points");

        int width = getWidth();
        int height = getHeight();

        // Draw the grid
        RectF rect = new RectF(LEFT_PADDING, TOP_PADDING, width - RIGHT_PADDING, height - BOTTOM_PADDING);
        drawGrid(canvas, rect);

        // Draw the line and points
        drawDataLine(canvas, rect);

        // Draw alarm lines if enabled
        if (alarmsEnabled) {
            drawAlarmLines(canvas, rect);
        }
    }

    /**
     * Draws five horizontal lines at equal steps of the value range, each labelled with one
     * decimal. With a range of 15 to 75 the step is 15, and the labels read 15.0, 30.0, 45.0, 60.0
     * and 75.0 from bottom to top.
     */
    private void drawGrid(Canvas canvas, RectF rect) {
        // Number of horizontal grid lines
        int horizontalLines = 4;
        float valueRange = maxValue - minValue;
        float verticalSpacing = rect.height() / horizontalLines;
        float valueSpacing = valueRange / horizontalLines;

        // Draw horizontal grid lines and value labels
        for (int i = 0; i <= horizontalLines; i++) {
            float y = rect.bottom - i * verticalSpacing;
            canvas.drawLine(rect.left, y, rect.right, y, gridPaint);

            // Calculate and draw the value for this grid line
            float value = minValue + i * valueSpacing;
            String valueText = String.format("%.1f", value);
            float textWidth = textPaint.measureText(valueText);
            // Right-aligns the label 10 px left of the plot and lowers it by a third of the text
            // size so it sits roughly centred on its line.
            canvas.drawText(valueText, rect.left - textWidth - 10, y + textPaint.getTextSize()/3, textPaint);
        }

        // Draw vertical grid lines and timestamp labels
        // Choose a reasonable number of vertical grid lines based on data points
        int verticalLines = Math.min(dataPoints.size(), Math.max(2, (int)(rect.width() / 100) + 1));
        if (verticalLines >= 2) {
            float horizontalSpacing = rect.width() / (verticalLines - 1);

            for (int i = 0; i < verticalLines; i++) {
                float x = rect.left + i * horizontalSpacing;
                canvas.drawLine(x, rect.top, x, rect.bottom, gridPaint);

                // Draw X-axis labels at evenly spaced data points
                int index = i * (dataPoints.size() - 1) / (verticalLines - 1);
                String label = dataPoints.get(index).getLabel();
                float textWidth = textPaint.measureText(label);
                canvas.drawText(label, x - textWidth/2, rect.bottom + textPaint.getTextSize() + 10, textPaint);
            }
        }
    }

    private void drawDataLine(Canvas canvas, RectF rect) {
        if (dataPoints.isEmpty()) return;

        // buildPath refreshes drawingPoints, so the circle pass below relies on this check running
        // first.
        if (pathDirty || cachedPath == null || lastWidth != getWidth() || lastHeight != getHeight()) {
            cachedPath = buildPath(rect);
            pathDirty = false;
            lastWidth = getWidth();
            lastHeight = getHeight();
        }

        if (cachedPath != null) {
            canvas.drawPath(cachedPath, linePaint);

            // Draw point circles only when few samples remain
            if (drawingPoints.size() <= MAX_POINTS_FOR_CIRCLES) {
                float valueRange = maxValue - minValue;
                for (DataPoint p : drawingPoints) {
                    // Uses the same x and y mapping as buildPath, so the circles sit on the line's
                    // vertices. The divisor falls back to 1 when there is a single point.
                    float x = rect.left + (p.getX() / (dataPoints.size() - 1 <= 0 ? 1 : dataPoints.size() - 1)) * rect.width();
                    float y = rect.bottom - ((p.getY() - minValue) / valueRange) * rect.height();
                    canvas.drawCircle(x, y, POINT_RADIUS, pointPaint);
                }
            }
        }
    }

    /**
     * Downsamples to the plot width, then joins the resulting points in list order. x is getX
     * divided by the point count minus one, times the width, and y is mapped linearly so that
     * minValue lands on rect.bottom and maxValue on rect.top. Example: with 11 points, x = 5 lands
     * halfway across.
     */
    private Path buildPath(RectF rect) {
        Path p = new Path();
        downSample((int) rect.width());

        float valueRange = maxValue - minValue;

        if (drawingPoints.isEmpty()) return p;

        for (int i = 0; i < drawingPoints.size(); i++) {
            DataPoint point = drawingPoints.get(i);
            float fullRatioX = (point.getX() / (dataPoints.size() - 1 <= 0 ? 1 : dataPoints.size() - 1));
            float x = rect.left + fullRatioX * rect.width();
            float y = rect.bottom - ((point.getY() - minValue) / valueRange) * rect.height();
            if (i == 0) p.moveTo(x, y);
            else        p.lineTo(x, y);
        }
        return p;
    }

    /**
     * Returns the attribute's colour when the theme stores it inline as a colour int. Otherwise it
     * treats the value as a colour resource reference and loads that resource. An unresolved
     * attribute falls back to defaultColor.
     */
    private int resolveThemeColor(int attr, int defaultColor) {
        TypedValue typedValue = new TypedValue();
        boolean resolved = getContext().getTheme().resolveAttribute(attr, typedValue, true);

        if (!resolved) {
            return defaultColor;
        }

        if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return typedValue.data;
        } else {
            // It's a reference to a color resource
            return ContextCompat.getColor(getContext(), typedValue.resourceId);
        }
    }

    /**
     * Keeps every point when there are no more than min(2000, width) of them, reusing dataPoints
     * itself. Otherwise it splits the data into consecutive buckets of stride points and keeps
     * each bucket's lowest and highest y, so spikes survive the reduction. Example: 5000 points on
     * a 1000 px plot give stride 5, 1000 buckets and at most 2000 kept points.
     */
    private void downSample(int widthPx) {
        if (dataPoints.isEmpty()) {
            drawingPoints = Collections.emptyList();
            return;
        }

        int targetBuckets = Math.min(MAX_DRAW_SEGMENTS, Math.max(1, widthPx));
        if (dataPoints.size() <= targetBuckets) {
            drawingPoints = dataPoints;
            return;
        }

        List<DataPoint> out = new ArrayList<>(targetBuckets);
        // Integer division rounds the stride down, so the bucket count can exceed targetBuckets;
        // the last bucket may be shorter and is cut off by end.
        int stride = dataPoints.size() / targetBuckets;
        for (int start = 0; start < dataPoints.size(); start += stride) {
            int end = Math.min(start + stride, dataPoints.size());
            // choose the pixel peak & trough in this bucket
            DataPoint min = null, max = null;
            for (int i = start; i < end; i++) {
                DataPoint p = dataPoints.get(i);
                // Strict comparisons keep the first occurrence on ties. If every y in a bucket is
                // equal, min and max are the same object and only one is added.
                if (min == null || p.getY() < min.getY()) min = p;
                if (max == null || p.getY() > max.getY()) max = p;
            }
            if (min != null) out.add(min);
            if (max != null && max != min) out.add(max);   // keep both minimum and maximum
        }
        // Each bucket adds its min before its max regardless of position, so sorting by x restores
        // the left-to-right order the path needs.
        Collections.sort(out, Comparator.comparingDouble(DataPoint::getX));
        drawingPoints = out;
    }

    /**
     * Uses the same y mapping as the data line, so each threshold sits at its value on the grid.
     * Enabled thresholds were folded into the range, so they fall inside the plot.
     */
    private void drawAlarmLines(Canvas canvas, RectF rect) {
        float valueRange = maxValue - minValue;

        // Draw low alarm line if set
        if (lowAlarmValue != null) {
            float y = rect.bottom - ((lowAlarmValue - minValue) / valueRange) * rect.height();
            dottedLinePaint.setColor(lowAlarmColor);
            canvas.drawLine(rect.left, y, rect.right, y, dottedLinePaint);

            // Draw the alarm label
            textPaint.setColor(lowAlarmColor);
            canvas.drawText(lowAlarmLabel, rect.left - 30, y + textPaint.getTextSize()/3, textPaint);
            textPaint.setColor(resolveThemeColor(com.google.android.material.R.attr.colorOnSurface, Color.DKGRAY));
        }

        // Draw high alarm line if set
        if (highAlarmValue != null) {
            float y = rect.bottom - ((highAlarmValue - minValue) / valueRange) * rect.height();
            dottedLinePaint.setColor(highAlarmColor);
            canvas.drawLine(rect.left, y, rect.right, y, dottedLinePaint);

            // Draw the alarm label
            textPaint.setColor(highAlarmColor);
            canvas.drawText(highAlarmLabel, rect.left - 30, y + textPaint.getTextSize()/3, textPaint);
            textPaint.setColor(resolveThemeColor(com.google.android.material.R.attr.colorOnSurface, Color.DKGRAY));
        }
    }

    /**
     * Fills the view with the surface colour and centres the message horizontally, with its
     * baseline at mid-height.
     */
    private void drawEmptyChart(Canvas canvas) {
        // Draw a simple message
        int backgroundColor = resolveThemeColor(com.google.android.material.R.attr.colorSurface, Color.WHITE);
        canvas.drawColor(backgroundColor);

        String message = "No data available";
        float textWidth = textPaint.measureText(message);
        canvas.drawText(message, (getWidth() - textWidth) / 2, getHeight() / 2, textPaint);
    }

    /**
     * Empties the data and drops the cached path. minValue and maxValue are not reset, but onDraw
     * takes the empty-chart branch before they would be used.
     */
    public void clear() {
        dataPoints.clear();
        drawingPoints = Collections.emptyList();
        cachedPath = null;
        pathDirty = true;
        invalidate();
    }
}
