/*
 * Binds the item_historic_data_record layout: a LinearLayout root with three TextViews. inflate
 * creates the tree, bind fetches each TextView by ID, and the private constructor stores them, so
 * each instance refers to one inflated record view.
 */
package com.ke2.sen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ke2.sen.R;

public final class ItemHistoricDataRecordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Uses the same name and the same R.id.alarmTextView ID as the field in
   * ItemDeviceSettingBinding. Each binding searches only beneath its own root, so each finds the
   * view within its own tree.
   */
  @NonNull
  public final TextView alarmTextView;

  @NonNull
  public final TextView timestampTextView;

  @NonNull
  public final TextView valueTextView;

  private ItemHistoricDataRecordBinding(@NonNull LinearLayout rootView,
      @NonNull TextView alarmTextView, @NonNull TextView timestampTextView,
      @NonNull TextView valueTextView) {
    this.rootView = rootView;
    this.alarmTextView = alarmTextView;
    this.timestampTextView = timestampTextView;
    this.valueTextView = valueTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHistoricDataRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout params from a container until it is added
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHistoricDataRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_historic_data_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHistoricDataRecordBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the exception below.
    int id;
    // Three lookups in order; id names the view last searched, which is the missing one when a
    // break happens.
    missingId: {
      id = R.id.alarmTextView;
      TextView alarmTextView = ViewBindings.findChildViewById(rootView, id);
      if (alarmTextView == null) {
        break missingId;
      }

      id = R.id.timestampTextView;
      TextView timestampTextView = ViewBindings.findChildViewById(rootView, id);
      if (timestampTextView == null) {
        break missingId;
      }

      id = R.id.valueTextView;
      TextView valueTextView = ViewBindings.findChildViewById(rootView, id);
      if (valueTextView == null) {
        break missingId;
      }

      // Cast to LinearLayout, matching the type of the rootView field.
      return new ItemHistoricDataRecordBinding((LinearLayout) rootView, alarmTextView,
          timestampTextView, valueTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Fails here rather than returning null, so a holder always has all three TextViews.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
