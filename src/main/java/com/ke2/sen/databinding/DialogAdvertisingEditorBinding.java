/*
 * Binds the dialog_advertising_editor layout, a ScrollView holding two SeekBars and two TextViews,
 * to final fields. inflate creates the tree and forwards its root to bind, which resolves the four
 * children by ID before the private constructor stores them.
 */
package com.ke2.sen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ke2.sen.R;

public final class DialogAdvertisingEditorBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView labelIntervalValue;

  @NonNull
  public final TextView labelTxPowerValue;

  /**
   * No listener is set in this class, so any text shown in labelIntervalValue has to be written by
   * code outside it.
   */
  @NonNull
  public final SeekBar seekInterval;

  @NonNull
  public final SeekBar seekTxPower;

  private DialogAdvertisingEditorBinding(@NonNull ScrollView rootView,
      @NonNull TextView labelIntervalValue, @NonNull TextView labelTxPowerValue,
      @NonNull SeekBar seekInterval, @NonNull SeekBar seekTxPower) {
    this.rootView = rootView;
    this.labelIntervalValue = labelIntervalValue;
    this.labelTxPowerValue = labelTxPowerValue;
    this.seekInterval = seekInterval;
    this.seekTxPower = seekTxPower;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): with no parent, the layout_ attributes on the root
   * element are not applied as layout params.
   */
  @NonNull
  public static DialogAdvertisingEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAdvertisingEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_advertising_editor, parent, false);
    // With attachToParent true, parent must be non-null, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAdvertisingEditorBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the exception below.
    int id;
    // Lookups go labelIntervalValue, labelTxPowerValue, seekInterval, seekTxPower; if two views
    // are absent, only the first in this order is named.
    missingId: {
      id = R.id.labelIntervalValue;
      TextView labelIntervalValue = ViewBindings.findChildViewById(rootView, id);
      if (labelIntervalValue == null) {
        break missingId;
      }

      id = R.id.labelTxPowerValue;
      TextView labelTxPowerValue = ViewBindings.findChildViewById(rootView, id);
      if (labelTxPowerValue == null) {
        break missingId;
      }

      id = R.id.seekInterval;
      SeekBar seekInterval = ViewBindings.findChildViewById(rootView, id);
      if (seekInterval == null) {
        break missingId;
      }

      id = R.id.seekTxPower;
      SeekBar seekTxPower = ViewBindings.findChildViewById(rootView, id);
      if (seekTxPower == null) {
        break missingId;
      }

      // Reached only when all four lookups returned non-null; the root must be a ScrollView for
      // the cast to pass.
      return new DialogAdvertisingEditorBinding((ScrollView) rootView, labelIntervalValue,
          labelTxPowerValue, seekInterval, seekTxPower);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Raised as a NullPointerException, so a handler for that type also catches a layout lacking
    // one of these IDs.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
