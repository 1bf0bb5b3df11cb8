/*
 * Ties the chart_temperature layout to typed view references. inflate builds the view tree and
 * hands its root to bind. bind looks up eight child views by ID and passes them, with the CardView
 * root, to the private constructor. Callers then use the public final fields and getRoot instead
 * of calling findViewById. Every ID must resolve before any object is created, so a holder never
 * carries a partial set of views.
 */
package com.ke2.sen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ke2.sen.R;
import com.ke2.sen.ui.LineChartView;

/**
 * Fixed once built: all nine references are final and are set only by the constructor, which only
 * bind calls.
 */
public final class ChartTemperatureBinding implements ViewBinding {
  /**
   * Private and exposed through getRoot; it is typed as CardView because bind casts the inflated
   * root to that class.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout alarmsLegendContainer;

  @NonNull
  public final TextView chartTitle;

  @NonNull
  public final LinearLayout highTempAlarmContainer;

  @NonNull
  public final TextView highTempAlarmValue;

  @NonNull
  public final LinearLayout lowTempAlarmContainer;

  @NonNull
  public final TextView lowTempAlarmValue;

  /**
   * Typed as the app's LineChartView, so the layout entry under this ID must be that class or a
   * subclass for the assignment in bind to succeed.
   */
  @NonNull
  public final LineChartView temperatureChartView;

  @NonNull
  public final TextView temperatureUnit;

  private ChartTemperatureBinding(@NonNull CardView rootView,
      @NonNull LinearLayout alarmsLegendContainer, @NonNull TextView chartTitle,
      @NonNull LinearLayout highTempAlarmContainer, @NonNull TextView highTempAlarmValue,
      @NonNull LinearLayout lowTempAlarmContainer, @NonNull TextView lowTempAlarmValue,
      @NonNull LineChartView temperatureChartView, @NonNull TextView temperatureUnit) {
    this.rootView = rootView;
    this.alarmsLegendContainer = alarmsLegendContainer;
    this.chartTitle = chartTitle;
    this.highTempAlarmContainer = highTempAlarmContainer;
    this.highTempAlarmValue = highTempAlarmValue;
    this.lowTempAlarmContainer = lowTempAlarmContainer;
    this.lowTempAlarmValue = lowTempAlarmValue;
    this.temperatureChartView = temperatureChartView;
    this.temperatureUnit = temperatureUnit;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ChartTemperatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater only so it can supply layout params. Attachment is done here
   * with addView, so parent must not be null when attachToParent is true.
   */
  @NonNull
  public static ChartTemperatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.chart_temperature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChartTemperatureBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the exception below.
    int id;
    // The labelled block runs the lookups in order, and the first null jumps past the constructor
    // call with id still holding the ID that failed. Example: if alarmsLegendContainer is found
    // but chartTitle is not, the break leaves id equal to R.id.chartTitle, and that name is
    // reported.
    missingId: {
      id = R.id.alarmsLegendContainer;
      LinearLayout alarmsLegendContainer = ViewBindings.findChildViewById(rootView, id);
      if (alarmsLegendContainer == null) {
        break missingId;
      }

      id = R.id.chartTitle;
      TextView chartTitle = ViewBindings.findChildViewById(rootView, id);
      if (chartTitle == null) {
        break missingId;
      }

      id = R.id.highTempAlarmContainer;
      LinearLayout highTempAlarmContainer = ViewBindings.findChildViewById(rootView, id);
      if (highTempAlarmContainer == null) {
        break missingId;
      }

      id = R.id.highTempAlarmValue;
      TextView highTempAlarmValue = ViewBindings.findChildViewById(rootView, id);
      if (highTempAlarmValue == null) {
        break missingId;
      }

      id = R.id.lowTempAlarmContainer;
      LinearLayout lowTempAlarmContainer = ViewBindings.findChildViewById(rootView, id);
      if (lowTempAlarmContainer == null) {
        break missingId;
      }

      id = R.id.lowTempAlarmValue;
      TextView lowTempAlarmValue = ViewBindings.findChildViewById(rootView, id);
      if (lowTempAlarmValue == null) {
        break missingId;
      }

      id = R.id.temperatureChartView;
      LineChartView temperatureChartView = ViewBindings.findChildViewById(rootView, id);
      if (temperatureChartView == null) {
        break missingId;
      }

      id = R.id.temperatureUnit;
      TextView temperatureUnit = ViewBindings.findChildViewById(rootView, id);
      if (temperatureUnit == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a CardView; any other root type throws
      // ClassCastException here, not the missing-view error.
      return new ChartTemperatureBinding((CardView) rootView, alarmsLegendContainer, chartTitle,
          highTempAlarmContainer, highTempAlarmValue, lowTempAlarmContainer, lowTempAlarmValue,
          temperatureChartView, temperatureUnit);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name, so the message
    // says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
