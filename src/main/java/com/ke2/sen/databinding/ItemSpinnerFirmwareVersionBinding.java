/*
 * Binds a firmware spinner row whose layout is a single TextView, which serves as both root and
 * text1. The inflate overloads lead to bind, which only checks for null and casts. A layout whose
 * root is not a TextView therefore fails with ClassCastException.
 */
package com.ke2.sen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ke2.sen.R;

public final class ItemSpinnerFirmwareVersionBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView text1;

    private ItemSpinnerFirmwareVersionBinding(@NonNull TextView rootView, @NonNull TextView text1) {
        this.rootView = rootView;
        this.text1 = text1;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSpinnerFirmwareVersionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSpinnerFirmwareVersionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Returns the inflated TextView itself. With attachToParent true the parent must be
        // non-null for addView.
        View root = inflater.inflate(R.layout.item_spinner_firmware_version, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSpinnerFirmwareVersionBinding bind(@NonNull View rootView) {
        // Casting null would succeed, so this check is what stops a binding from being built with
        // null fields.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // No lookup by id: the root view is the text view.
        TextView text1 = (TextView) rootView;

        return new ItemSpinnerFirmwareVersionBinding((TextView) rootView, text1);
    }
}
