/*
 * Binds the item_device_setting layout, a LinearLayout row holding three TextViews and an
 * ImageView, into one holder. inflate builds the row and passes it to bind. bind confirms all four
 * children exist before creating the instance, so the fields can be used without null checks.
 */
package com.ke2.sen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ke2.sen.R;

public final class ItemDeviceSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView alarmTextView;

  /**
   * The only ImageView in this holder; the layout entry with this ID must be an ImageView or a
   * subclass.
   */
  @NonNull
  public final ImageView editIconImageView;

  @NonNull
  public final TextView settingKeyTextView;

  @NonNull
  public final TextView settingValueTextView;

  private ItemDeviceSettingBinding(@NonNull LinearLayout rootView, @NonNull TextView alarmTextView,
      @NonNull ImageView editIconImageView, @NonNull TextView settingKeyTextView,
      @NonNull TextView settingValueTextView) {
    this.rootView = rootView;
    this.alarmTextView = alarmTextView;
    this.editIconImageView = editIconImageView;
    this.settingKeyTextView = settingKeyTextView;
    this.settingValueTextView = settingValueTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing a parent lets the root's layout_ attributes take effect even when attachToParent is
   * false. A row can therefore be created with proper layout params and attached later by its
   * container.
   */
  @NonNull
  public static ItemDeviceSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_device_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceSettingBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the exception below.
    int id;
    // alarmTextView is checked first and settingValueTextView last; when more than one is absent,
    // the earliest in this order is reported.
    missingId: {
      id = R.id.alarmTextView;
      TextView alarmTextView = ViewBindings.findChildViewById(rootView, id);
      if (alarmTextView == null) {
        break missingId;
      }

      id = R.id.editIconImageView;
      ImageView editIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (editIconImageView == null) {
        break missingId;
      }

      id = R.id.settingKeyTextView;
      TextView settingKeyTextView = ViewBindings.findChildViewById(rootView, id);
      if (settingKeyTextView == null) {
        break missingId;
      }

      id = R.id.settingValueTextView;
      TextView settingValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (settingValueTextView == null) {
        break missingId;
      }

      // The root must be a LinearLayout; the four children are passed in field order.
      return new ItemDeviceSettingBinding((LinearLayout) rootView, alarmTextView, editIconImageView,
          settingKeyTextView, settingValueTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so callers do not receive a holder with missing views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
