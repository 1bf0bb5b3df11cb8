/*
 * Builds and drives two chart cards, one for temperature and one for humidity, inside a single
 * inflated container that a caller places through getView. The constructor wires the two
 * LineChartView instances, colors their lines from the current theme and hides the humidity card
 * when the sensor has no humidity. The alarm setters toggle the legend rows and pass the bounds
 * and theme-derived colors to the matching chart. The data setters turn parallel value and label
 * lists into indexed chart points. The unit flag only changes the temperature heading; values are
 * drawn as passed in.
 */
package com.ke2.sen.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ke2.sen.R;

import java.util.ArrayList;
import java.util.List;

public class ChartViewHolder {
    private final View rootView;
    private final View temperatureChartView;
    private final View humidityChartView;
    private final LineChartView tempChart;
    private final LineChartView humidityChart;
    /**
     * Final and used only for the heading, so a unit change needs a new holder.
     */
    private final boolean isCelsius;
    /**
     * Starts as hasHumidity and gates setHumidityData, which clears the humidity chart instead of
     * filling it when this is false.
     */
    private boolean showHumidity;

    public ChartViewHolder(Context context, boolean hasHumidity, boolean isCelsius) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the XML root's layout parameters only take effect once the
        // caller adds the view to a container.
        rootView = inflater.inflate(R.layout.chart_container, null);
        
        temperatureChartView = rootView.findViewById(R.id.temperatureChartCard);
        humidityChartView = rootView.findViewById(R.id.humidityChartCard);
        
        tempChart = temperatureChartView.findViewById(R.id.temperatureChartView);
        humidityChart = humidityChartView.findViewById(R.id.humidityChartView);
        
        this.isCelsius = isCelsius;
        this.showHumidity = hasHumidity;
        
        // Theme lookups fall back to plain red and blue when the theme does not define the
        // Material attribute.
        int colorPrimary = resolveThemeColor(
                context,
                com.google.android.material.R.attr.colorPrimary,
                Color.RED
        );
        int colorSecondary = resolveThemeColor(
                context,
                com.google.android.material.R.attr.colorSecondary,
                Color.BLUE
        );

        // Set colors and labels
        tempChart.setLineColor(colorPrimary);
        tempChart.setAlarmLabels("LT", "HT");
        humidityChart.setLineColor(colorSecondary);
        humidityChart.setAlarmLabels("LH", "HH");
        
        // Only show humidity chart if humidity is supported
        if (!hasHumidity) {
            humidityChartView.setVisibility(View.GONE);
        }

        // Update temperature unit label
        TextView tempLabel = temperatureChartView.findViewById(R.id.temperatureUnit);
        tempLabel.setText(isCelsius ? "(°C)" : "(°F)");
    }

    /**
     * Either bound may be null, and each legend row follows its own bound. With enabled false, the
     * whole legend is hidden and the chart gets enabled false with null bounds and zero colors.
     */
    public void setTemperatureAlarms(boolean enabled, Double lowAlarm, Double highAlarm) {
        View legendContainer = temperatureChartView.findViewById(R.id.alarmsLegendContainer);
        View lowTempAlarmContainer = temperatureChartView.findViewById(R.id.lowTempAlarmContainer);
        View highTempAlarmContainer = temperatureChartView.findViewById(R.id.highTempAlarmContainer);
        
        // Show/hide the entire legend container
        legendContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
        
        if (enabled) {
            // Show only low alarm label if low alarm is set
            if (lowAlarm != null) {
                lowTempAlarmContainer.setVisibility(View.VISIBLE);
                TextView lowValue = lowTempAlarmContainer.findViewById(R.id.lowTempAlarmValue);
                // Formats with the default locale, so the decimal separator follows the device
                // setting; for example, 18.04 becomes <18.0 in an English locale.
                lowValue.setText(String.format("<%.1f", lowAlarm));
                
                // Update chart alarm lines
                int lowColor = resolveThemeColor(
                        rootView.getContext(),
                        com.google.android.material.R.attr.colorSecondary,
                        Color.BLUE
                );
                // Low lines use the secondary color and high lines the error color, with blue and
                // red as fallbacks; the same pair is resolved in both branches.
                int highColor = resolveThemeColor(
                        rootView.getContext(),
                        com.google.android.material.R.attr.colorError,
                        Color.RED
                );
                tempChart.setAlarms(true, lowAlarm.floatValue(), 
                    highAlarm != null ? highAlarm.floatValue() : null, 
                    lowColor,
                    highColor);
            } else {
                // Hide low alarm label
                lowTempAlarmContainer.setVisibility(View.GONE);
                
                // Draw only the high alarm line
                int lowColor = resolveThemeColor(
                        rootView.getContext(),
                        com.google.android.material.R.attr.colorSecondary,
                        Color.BLUE
                );
                int highColor = resolveThemeColor(
                        rootView.getContext(),
                        com.google.android.material.R.attr.colorError,
                        Color.RED
                );
                tempChart.setAlarms(true, null, 
                    highAlarm != null ? highAlarm.floatValue() : null, 
                    lowColor,
                    highColor);
            }
            
            // Show/hide high alarm label
            if (highAlarm != null) {
                highTempAlarmContainer.setVisibility(View.VISIBLE);
                TextView highValue = highTempAlarmContainer.findViewById(R.id.highTempAlarmValue);
                highValue.setText(String.format(">%.1f", highAlarm));
            } else {
                highTempAlarmContainer.setVisibility(View.GONE);
            }
        } else {
            // Clear alarms if disabled
            tempChart.setAlarms(false, null, null, 0, 0);
        }
    }

    /**
     * Mirrors setTemperatureAlarms on the humidity card, but the low line uses the tertiary color
     * with cyan as fallback, and the high line uses the error color with magenta as fallback.
     */
    public void setHumidityAlarms(boolean enabled, Double lowAlarm, Double highAlarm) {
        View legendContainer = humidityChartView.findViewById(R.id.alarmsLegendContainer);
        View lowHumidityAlarmContainer = humidityChartView.findViewById(R.id.lowHumidityAlarmContainer);
        View highHumidityAlarmContainer = humidityChartView.findViewById(R.id.highHumidityAlarmContainer);
        
        // Show/hide the entire legend container
        legendContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
        
        if (enabled) {
            if (lowAlarm != null) {
                lowHumidityAlarmContainer.setVisibility(View.VISIBLE);
                TextView lowValue = lowHumidityAlarmContainer.findViewById(R.id.lowHumidityAlarmValue);
                lowValue.setText(String.format("<%.1f", lowAlarm));
                
                // Update chart alarm lines
                int lowColor = resolveThemeColor(
                        rootView.getContext(),
                        com.google.android.material.R.attr.colorTertiary,
                        Color.CYAN
                );
                int highColor = resolveThemeColor(
                        rootView.getContext(),
                        com.google.android.material.R.attr.colorError,
                        Color.MAGENTA
                );
                humidityChart.setAlarms(true, lowAlarm.floatValue(), 
                    highAlarm != null ? highAlarm.floatValue() : null, 
                    lowColor, // colorTertiary
                    highColor); // colorError
            } else {
                // Hide low alarm label and draw only the high alarm line
                lowHumidityAlarmContainer.setVisibility(View.GONE);
                
                int lowColor = resolveThemeColor(
                        rootView.getContext(),
                        com.google.android.material.R.attr.colorTertiary,
                        Color.CYAN
                );
                int highColor = resolveThemeColor(
                        rootView.getContext(),
                        com.google.android.material.R.attr.colorError,
                        Color.MAGENTA
                );
                humidityChart.setAlarms(true, null,
                    highAlarm != null ? highAlarm.floatValue() : null,
                    lowColor, // colorTertiary
                    highColor); // colorError
            }
            
            if (highAlarm != null) {
                highHumidityAlarmContainer.setVisibility(View.VISIBLE);
                TextView highValue = highHumidityAlarmContainer.findViewById(R.id.highHumidityAlarmValue);
                highValue.setText(String.format(">%.1f", highAlarm));
            } else {
                highHumidityAlarmContainer.setVisibility(View.GONE);
            }
        } else {
            // Clear alarms if disabled
            humidityChart.setAlarms(false, null, null, 0, 0);
        }
    }

    /**
     * A null or empty list on either side clears the chart instead of keeping the old points.
     */
    public void setTemperatureData(List<Float> temperatures, List<String> timestamps) {
        if (temperatures == null || temperatures.isEmpty() || timestamps == null || timestamps.isEmpty()) {
            tempChart.clear();
            return;
        }

        List<LineChartView.DataPoint> points = new ArrayList<>();
        // Values and labels are paired by index, and the longer list is cut to the length of the
        // shorter one: five temperatures with three timestamps give points at x 0, 1 and 2.
        // Elements are unboxed from Float, so they must be non-null.
        int size = Math.min(temperatures.size(), timestamps.size());
        for (int i = 0; i < size; i++) {
            float temp = temperatures.get(i);
            String timestamp = timestamps.get(i);
            
            points.add(new LineChartView.DataPoint(i, temp, timestamp));
            Log.d("ChartViewHolder", "Added temperature point: " + i + ", value=" + temp + ", label=" + timestamp);
        }
        
        Log.d("ChartViewHolder", "Setting " + points.size() + " temperature data points");
        tempChart.setDataPoints(points);
    }

    public void setHumidityData(List<Float> humidities, List<String> timestamps) {
        // Unlike the temperature setter, this also clears the chart when the holder was built
        // without humidity.
        if (!showHumidity || humidities == null || humidities.isEmpty() || timestamps == null || timestamps.isEmpty()) {
            humidityChart.clear();
            return;
        }

        List<LineChartView.DataPoint> points = new ArrayList<>();
        int size = Math.min(humidities.size(), timestamps.size());
        for (int i = 0; i < size; i++) {
            float humidity = humidities.get(i);
            String timestamp = timestamps.get(i);
            
            points.add(new LineChartView.DataPoint(i, humidity, timestamp));
            Log.d("ChartViewHolder", "Added humidity point: " + i + ", value=" + humidity + ", label=" + timestamp);
        }
        
        Log.d("ChartViewHolder", "Setting " + points.size() + " humidity data points");
        humidityChart.setDataPoints(points);
    }

    /**
     * Clears both charts, including the humidity chart when its card is hidden.
     */
    public void clear() {
        tempChart.clear();
        humidityChart.clear();
    }

    public View getView() {
        return rootView;
    }

    /**
     * Resolves a theme attribute to a color. It returns the fallback when the theme lacks the
     * attribute, and the raw value when the attribute resolves to a literal color. Otherwise it
     * looks up the resource the attribute points to, such as a color selector.
     */
    private static int resolveThemeColor(Context context, int attr, int fallbackColor) {
        TypedValue typedValue = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, typedValue, true)) {
            return fallbackColor;
        }
        if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT &&
                typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return typedValue.data;
        }
        return ContextCompat.getColor(context, typedValue.resourceId);
    }
}
