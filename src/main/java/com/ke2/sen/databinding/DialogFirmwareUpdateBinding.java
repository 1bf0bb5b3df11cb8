/*
 * Connects the dialog_firmware_update layout to a holder of six views: a spinner, two progress
 * bars, two texts and a container. inflate produces the tree and passes it to bind. bind resolves
 * every child by ID and constructs the instance only when all are present.
 */
package com.ke2.sen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ke2.sen.R;

public final class DialogFirmwareUpdateBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Layout IDs here are snake_case, such as progress_container, while the fields are camelCase.
   * bind maps each ID to its field explicitly, so renaming an ID means changing the matching R.id
   * reference there.
   */
  @NonNull
  public final LinearLayout progressContainer;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final TextView statusMessage;

  /**
   * updateProgress and versionLoadingProgress are separate ProgressBars with their own IDs;
   * showing or hiding one leaves the other as it is.
   */
  @NonNull
  public final ProgressBar updateProgress;

  @NonNull
  public final ProgressBar versionLoadingProgress;

  @NonNull
  public final Spinner versionSpinner;

  private DialogFirmwareUpdateBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout progressContainer, @NonNull TextView progressText,
      @NonNull TextView statusMessage, @NonNull ProgressBar updateProgress,
      @NonNull ProgressBar versionLoadingProgress, @NonNull Spinner versionSpinner) {
    this.rootView = rootView;
    this.progressContainer = progressContainer;
    this.progressText = progressText;
    this.statusMessage = statusMessage;
    this.updateProgress = updateProgress;
    this.versionLoadingProgress = versionLoadingProgress;
    this.versionSpinner = versionSpinner;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFirmwareUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFirmwareUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_firmware_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFirmwareUpdateBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the exception below.
    int id;
    // The six lookups follow field order, and id is reassigned before each findChildViewById call
    // so the first one returning null is named in the exception. If update_progress is missing,
    // the break leaves id at R.id.update_progress and the last two lookups are skipped.
    missingId: {
      id = R.id.progress_container;
      LinearLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.progress_text;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.status_message;
      TextView statusMessage = ViewBindings.findChildViewById(rootView, id);
      if (statusMessage == null) {
        break missingId;
      }

      id = R.id.update_progress;
      ProgressBar updateProgress = ViewBindings.findChildViewById(rootView, id);
      if (updateProgress == null) {
        break missingId;
      }

      id = R.id.version_loading_progress;
      ProgressBar versionLoadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (versionLoadingProgress == null) {
        break missingId;
      }

      id = R.id.version_spinner;
      Spinner versionSpinner = ViewBindings.findChildViewById(rootView, id);
      if (versionSpinner == null) {
        break missingId;
      }

      // The root is cast to ScrollView; a layout whose top element is another class fails here
      // with ClassCastException even though every child was found.
      return new DialogFirmwareUpdateBinding((ScrollView) rootView, progressContainer, progressText,
          statusMessage, updateProgress, versionLoadingProgress, versionSpinner);
    }
    // The message is built from the resource's full name, which includes package, type and entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
