/*
 * Holds typed references for the dialog_alarm_editor layout: four EditTexts, two unit labels and
 * two Switches under a ScrollView root. Either inflate overload leads to bind, which fetches each
 * child by ID and only then constructs the holder. The fields are final, so one instance always
 * points at one inflated tree.
 */
package com.ke2.sen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ke2.sen.R;

public final class DialogAlarmEditorBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * The four edit fields hold raw text. This class does no parsing or range checks, so reading a
   * number from them and handling an empty field happen in the caller.
   */
  @NonNull
  public final EditText editHumHigh;

  @NonNull
  public final EditText editHumLow;

  @NonNull
  public final EditText editTempHigh;

  @NonNull
  public final EditText editTempLow;

  @NonNull
  public final TextView labelTempUnit;

  /**
   * Bound from its own ID, R.id.labelTempUnit2, separate from labelTempUnit; updating one TextView
   * does not change the other.
   */
  @NonNull
  public final TextView labelTempUnit2;

  /**
   * This is android.widget.Switch, as the imports show; the layout element under this ID must be
   * that class or a subclass for the assignment in bind to succeed.
   */
  @NonNull
  public final Switch switchHumidity;

  @NonNull
  public final Switch switchTemp;

  private DialogAlarmEditorBinding(@NonNull ScrollView rootView, @NonNull EditText editHumHigh,
      @NonNull EditText editHumLow, @NonNull EditText editTempHigh, @NonNull EditText editTempLow,
      @NonNull TextView labelTempUnit, @NonNull TextView labelTempUnit2,
      @NonNull Switch switchHumidity, @NonNull Switch switchTemp) {
    this.rootView = rootView;
    this.editHumHigh = editHumHigh;
    this.editHumLow = editHumLow;
    this.editTempHigh = editTempHigh;
    this.editTempLow = editTempLow;
    this.labelTempUnit = labelTempUnit;
    this.labelTempUnit2 = labelTempUnit2;
    this.switchHumidity = switchHumidity;
    this.switchTemp = switchTemp;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAlarmEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root's layout_ attributes do not become layout params; use
    // the three-argument form when a container is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAlarmEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching and makes it return the new root itself
    // rather than the parent, which is what bind needs. Attachment, when wanted, follows on the
    // next lines.
    View root = inflater.inflate(R.layout.dialog_alarm_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAlarmEditorBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the exception below.
    int id;
    // Eight lookups run in field order, and id is updated before each one, so a break reports
    // exactly the view that failed. For example, if switchHumidity and switchTemp are both
    // missing, switchHumidity is checked first and is the one named.
    missingId: {
      id = R.id.editHumHigh;
      EditText editHumHigh = ViewBindings.findChildViewById(rootView, id);
      if (editHumHigh == null) {
        break missingId;
      }

      id = R.id.editHumLow;
      EditText editHumLow = ViewBindings.findChildViewById(rootView, id);
      if (editHumLow == null) {
        break missingId;
      }

      id = R.id.editTempHigh;
      EditText editTempHigh = ViewBindings.findChildViewById(rootView, id);
      if (editTempHigh == null) {
        break missingId;
      }

      id = R.id.editTempLow;
      EditText editTempLow = ViewBindings.findChildViewById(rootView, id);
      if (editTempLow == null) {
        break missingId;
      }

      id = R.id.labelTempUnit;
      TextView labelTempUnit = ViewBindings.findChildViewById(rootView, id);
      if (labelTempUnit == null) {
        break missingId;
      }

      id = R.id.labelTempUnit2;
      TextView labelTempUnit2 = ViewBindings.findChildViewById(rootView, id);
      if (labelTempUnit2 == null) {
        break missingId;
      }

      id = R.id.switchHumidity;
      Switch switchHumidity = ViewBindings.findChildViewById(rootView, id);
      if (switchHumidity == null) {
        break missingId;
      }

      id = R.id.switchTemp;
      Switch switchTemp = ViewBindings.findChildViewById(rootView, id);
      if (switchTemp == null) {
        break missingId;
      }

      return new DialogAlarmEditorBinding((ScrollView) rootView, editHumHigh, editHumLow,
          editTempHigh, editTempLow, labelTempUnit, labelTempUnit2, switchHumidity, switchTemp);
    }
    // Runs only after a break; the successful path returns from inside the block, so this line is
    // not reached when all views exist.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
