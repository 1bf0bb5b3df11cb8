/*
 * Binds a firmware spinner dropdown row whose whole layout is one CheckedTextView, so the root and
 * text1 are the same view. The inflate overloads end in bind, which makes no child lookups. Its
 * only failure modes are a null root or a root of another class.
 */
package com.ke2.sen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ke2.sen.R;

public final class ItemSpinnerFirmwareDropdownBinding implements ViewBinding {
    @NonNull
    private final CheckedTextView rootView;

    @NonNull
    public final CheckedTextView text1;

    /**
     * When built by bind, both arguments are the same object.
     */
    private ItemSpinnerFirmwareDropdownBinding(@NonNull CheckedTextView rootView,
            @NonNull CheckedTextView text1) {
        this.rootView = rootView;
        this.text1 = text1;
    }

    @Override
    @NonNull
    public CheckedTextView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSpinnerFirmwareDropdownBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSpinnerFirmwareDropdownBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the call returns the CheckedTextView itself. With
        // attachToParent true the parent must not be null.
        View root = inflater.inflate(R.layout.item_spinner_firmware_dropdown, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSpinnerFirmwareDropdownBinding bind(@NonNull View rootView) {
        // Without this check a null root would pass both casts, since casting null succeeds, and
        // would yield a binding with null fields.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the layout's root is not a CheckedTextView.
        CheckedTextView text1 = (CheckedTextView) rootView;

        return new ItemSpinnerFirmwareDropdownBinding((CheckedTextView) rootView, text1);
    }
}
