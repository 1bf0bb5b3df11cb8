/*
 * Binds a section header row. It inflates the item_section_header layout, or takes a view that is
 * already inflated, and finds its title and description text views by id. Both inflate overloads
 * end in bind, and bind is the only place a binding is built, so every instance holds non-null
 * views. A layout that lacks either id makes bind throw rather than return a half-filled binding.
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

public final class ItemSectionHeaderBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView sectionDescriptionTextView;

    @NonNull
    public final TextView sectionTitleTextView;

    /**
     * Private, so instances come only from bind, after both views have been found.
     */
    private ItemSectionHeaderBinding(@NonNull LinearLayout rootView,
            @NonNull TextView sectionDescriptionTextView, @NonNull TextView sectionTitleTextView) {
        this.rootView = rootView;
        this.sectionDescriptionTextView = sectionDescriptionTextView;
        this.sectionTitleTextView = sectionTitleTextView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSectionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSectionHeaderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the call returns the inflated root itself rather than the
        // parent, while a non-null parent still supplies layout params. With attachToParent true
        // the parent must be non-null, or addView throws.
        View root = inflater.inflate(R.layout.item_section_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSectionHeaderBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // Each failed lookup breaks out of this labelled block with id still holding the failed
        // id. The exception below therefore names the first missing view, with the description
        // checked before the title.
        missingId: {
            id = R.id.sectionDescriptionTextView;
            TextView sectionDescriptionTextView = ViewBindings.findChildViewById(rootView, id);
            if (sectionDescriptionTextView == null) {
                break missingId;
            }

            id = R.id.sectionTitleTextView;
            TextView sectionTitleTextView = ViewBindings.findChildViewById(rootView, id);
            if (sectionTitleTextView == null) {
                break missingId;
            }

            // Throws ClassCastException if the layout's root is not a LinearLayout.
            return new ItemSectionHeaderBinding((LinearLayout) rootView, sectionDescriptionTextView,
                    sectionTitleTextView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
