/*
 * Gives typed access to the dialog_timer_picker layout, whose root is a LinearLayout holding three
 * NumberPickers, five TextViews and a nested LinearLayout. Both inflate overloads end in bind,
 * which checks all nine IDs in a fixed order. The private constructor then stores them with the
 * root. Nothing here sets picker ranges or text, so those values come from the layout or from
 * callers.
 */
package com.ke2.sen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ke2.sen.R;

public final class DialogTimerPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView capacityTextView;

  /**
   * detailsGroup is a LinearLayout inside the root; it is looked up by ID like the others and is a
   * different view from rootView.
   */
  @NonNull
  public final LinearLayout detailsGroup;

  @NonNull
  public final TextView headerTextView;

  @NonNull
  public final TextView historyTextView;

  /**
   * The three pickers are stored as found. Any minimum, maximum or value on them is whatever the
   * layout defined, since bind sets none.
   */
  @NonNull
  public final NumberPicker hoursPicker;

  @NonNull
  public final NumberPicker minutesPicker;

  @NonNull
  public final TextView otherIntervalTextView;

  @NonNull
  public final TextView recordsTextView;

  @NonNull
  public final NumberPicker secondsPicker;

  private DialogTimerPickerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView capacityTextView, @NonNull LinearLayout detailsGroup,
      @NonNull TextView headerTextView, @NonNull TextView historyTextView,
      @NonNull NumberPicker hoursPicker, @NonNull NumberPicker minutesPicker,
      @NonNull TextView otherIntervalTextView, @NonNull TextView recordsTextView,
      @NonNull NumberPicker secondsPicker) {
    this.rootView = rootView;
    this.capacityTextView = capacityTextView;
    this.detailsGroup = detailsGroup;
    this.headerTextView = headerTextView;
    this.historyTextView = historyTextView;
    this.hoursPicker = hoursPicker;
    this.minutesPicker = minutesPicker;
    this.otherIntervalTextView = otherIntervalTextView;
    this.recordsTextView = recordsTextView;
    this.secondsPicker = secondsPicker;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTimerPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with true, the addView call needs an
   * actual container.
   */
  @NonNull
  public static DialogTimerPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_timer_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTimerPickerBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the exception below.
    int id;
    // Nine lookups, each preceded by storing its ID in id. The block is left either by the return
    // below or by the first break. Example: with hoursPicker present but minutesPicker absent, id
    // is R.id.minutesPicker at the break, and the views after it are not searched.
    missingId: {
      id = R.id.capacityTextView;
      TextView capacityTextView = ViewBindings.findChildViewById(rootView, id);
      if (capacityTextView == null) {
        break missingId;
      }

      id = R.id.detailsGroup;
      LinearLayout detailsGroup = ViewBindings.findChildViewById(rootView, id);
      if (detailsGroup == null) {
        break missingId;
      }

      id = R.id.headerTextView;
      TextView headerTextView = ViewBindings.findChildViewById(rootView, id);
      if (headerTextView == null) {
        break missingId;
      }

      id = R.id.historyTextView;
      TextView historyTextView = ViewBindings.findChildViewById(rootView, id);
      if (historyTextView == null) {
        break missingId;
      }

      id = R.id.hoursPicker;
      NumberPicker hoursPicker = ViewBindings.findChildViewById(rootView, id);
      if (hoursPicker == null) {
        break missingId;
      }

      id = R.id.minutesPicker;
      NumberPicker minutesPicker = ViewBindings.findChildViewById(rootView, id);
      if (minutesPicker == null) {
        break missingId;
      }

      id = R.id.otherIntervalTextView;
      TextView otherIntervalTextView = ViewBindings.findChildViewById(rootView, id);
      if (otherIntervalTextView == null) {
        break missingId;
      }

      id = R.id.recordsTextView;
      TextView recordsTextView = ViewBindings.findChildViewById(rootView, id);
      if (recordsTextView == null) {
        break missingId;
      }

      id = R.id.secondsPicker;
      NumberPicker secondsPicker = ViewBindings.findChildViewById(rootView, id);
      if (secondsPicker == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, the same class as detailsGroup but a different view
      // object. The arguments must follow the constructor's parameter order.
      return new DialogTimerPickerBinding((LinearLayout) rootView, capacityTextView, detailsGroup,
          headerTextView, historyTextView, hoursPicker, minutesPicker, otherIntervalTextView,
          recordsTextView, secondsPicker);
    }
    // Looks up the name of the failed ID, so the exception text identifies the view rather than a
    // bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
