/*
 * Binds one sensor list item. It inflates the item_sensor layout, or takes an inflated view, and
 * looks up by id the cards, text views and icons for a sensor's name, model, MAC, signal, battery,
 * temperature, humidity, status and warning. The inflate overloads lead into bind, the only place
 * a binding is built, so each public field is non-null once construction succeeds. Callers set
 * text and images through these fields, and getRoot gives the card to hand to a parent.
 */
package com.ke2.sen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ke2.sen.R;

public final class ItemSensorBinding implements ViewBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final CardView batteryCard;

    @NonNull
    public final ImageView batteryIconImageView;

    @NonNull
    public final TextView batteryTextView;

    @NonNull
    public final CardView humidityCard;

    @NonNull
    public final TextView humidityTextView;

    /**
     * This is the root card itself, not a child: bind assigns the root here without any lookup, so
     * this field and getRoot refer to the same view.
     */
    @NonNull
    public final CardView itemSensorCard;

    @NonNull
    public final TextView lastSeenTextView;

    @NonNull
    public final TextView macTextView;

    @NonNull
    public final TextView modelTextView;

    @NonNull
    public final TextView nameTextView;

    @NonNull
    public final TextView rssiTextView;

    @NonNull
    public final ImageView sensorIconImageView;

    @NonNull
    public final ImageView signalIconImageView;

    @NonNull
    public final CardView statusCard;

    @NonNull
    public final ImageView statusIconImageView;

    @NonNull
    public final TextView statusTextView;

    @NonNull
    public final CardView temperatureCard;

    @NonNull
    public final TextView temperatureTextView;

    @NonNull
    public final ImageView warningIconImageView;

    /**
     * Takes one argument per field, in the order bind passes them. Adding a view to the layout
     * means adding it to the field list, to this signature, to the lookup chain and to the final
     * constructor call.
     */
    private ItemSensorBinding(@NonNull CardView rootView, @NonNull CardView batteryCard,
            @NonNull ImageView batteryIconImageView, @NonNull TextView batteryTextView,
            @NonNull CardView humidityCard, @NonNull TextView humidityTextView,
            @NonNull CardView itemSensorCard, @NonNull TextView lastSeenTextView,
            @NonNull TextView macTextView, @NonNull TextView modelTextView,
            @NonNull TextView nameTextView, @NonNull TextView rssiTextView,
            @NonNull ImageView sensorIconImageView, @NonNull ImageView signalIconImageView,
            @NonNull CardView statusCard, @NonNull ImageView statusIconImageView,
            @NonNull TextView statusTextView, @NonNull CardView temperatureCard,
            @NonNull TextView temperatureTextView, @NonNull ImageView warningIconImageView) {
        this.rootView = rootView;
        this.batteryCard = batteryCard;
        this.batteryIconImageView = batteryIconImageView;
        this.batteryTextView = batteryTextView;
        this.humidityCard = humidityCard;
        this.humidityTextView = humidityTextView;
        this.itemSensorCard = itemSensorCard;
        this.lastSeenTextView = lastSeenTextView;
        this.macTextView = macTextView;
        this.modelTextView = modelTextView;
        this.nameTextView = nameTextView;
        this.rssiTextView = rssiTextView;
        this.sensorIconImageView = sensorIconImageView;
        this.signalIconImageView = signalIconImageView;
        this.statusCard = statusCard;
        this.statusIconImageView = statusIconImageView;
        this.statusTextView = statusTextView;
        this.temperatureCard = temperatureCard;
        this.temperatureTextView = temperatureTextView;
        this.warningIconImageView = warningIconImageView;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSensorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSensorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so this returns the item card itself while a non-null parent
        // still supplies layout params. When attachToParent is true the parent must not be null,
        // since addView is called on it.
        View root = inflater.inflate(R.layout.item_sensor, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSensorBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // Lookups run in alphabetical order of id. The first one that returns null breaks out with
        // id still set to it, so only that id is reported even if several are missing. For
        // example, a layout lacking both humidityTextView and rssiTextView reports
        // humidityTextView.
        missingId: {
            id = R.id.batteryCard;
            // findChildViewById returns null when no view has the id. The generic result is cast
            // to the variable's type, so a view with this id but of another class fails with
            // ClassCastException rather than null.
            CardView batteryCard = ViewBindings.findChildViewById(rootView, id);
            if (batteryCard == null) {
                break missingId;
            }

            id = R.id.batteryIconImageView;
            ImageView batteryIconImageView = ViewBindings.findChildViewById(rootView, id);
            if (batteryIconImageView == null) {
                break missingId;
            }

            id = R.id.batteryTextView;
            TextView batteryTextView = ViewBindings.findChildViewById(rootView, id);
            if (batteryTextView == null) {
                break missingId;
            }

            id = R.id.humidityCard;
            CardView humidityCard = ViewBindings.findChildViewById(rootView, id);
            if (humidityCard == null) {
                break missingId;
            }

            id = R.id.humidityTextView;
            TextView humidityTextView = ViewBindings.findChildViewById(rootView, id);
            if (humidityTextView == null) {
                break missingId;
            }

            // No lookup here, because the root itself is this card: there is no id to miss, and id
            // keeps its previous value.
            CardView itemSensorCard = (CardView) rootView;

            id = R.id.lastSeenTextView;
            TextView lastSeenTextView = ViewBindings.findChildViewById(rootView, id);
            if (lastSeenTextView == null) {
                break missingId;
            }

            id = R.id.macTextView;
            TextView macTextView = ViewBindings.findChildViewById(rootView, id);
            if (macTextView == null) {
                break missingId;
            }

            id = R.id.modelTextView;
            TextView modelTextView = ViewBindings.findChildViewById(rootView, id);
            if (modelTextView == null) {
                break missingId;
            }

            id = R.id.nameTextView;
            TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
            if (nameTextView == null) {
                break missingId;
            }

            id = R.id.rssiTextView;
            TextView rssiTextView = ViewBindings.findChildViewById(rootView, id);
            if (rssiTextView == null) {
                break missingId;
            }

            id = R.id.sensorIconImageView;
            ImageView sensorIconImageView = ViewBindings.findChildViewById(rootView, id);
            if (sensorIconImageView == null) {
                break missingId;
            }

            id = R.id.signalIconImageView;
            ImageView signalIconImageView = ViewBindings.findChildViewById(rootView, id);
            if (signalIconImageView == null) {
                break missingId;
            }

            id = R.id.statusCard;
            CardView statusCard = ViewBindings.findChildViewById(rootView, id);
            if (statusCard == null) {
                break missingId;
            }

            id = R.id.statusIconImageView;
            ImageView statusIconImageView = ViewBindings.findChildViewById(rootView, id);
            if (statusIconImageView == null) {
                break missingId;
            }

            id = R.id.statusTextView;
            TextView statusTextView = ViewBindings.findChildViewById(rootView, id);
            if (statusTextView == null) {
                break missingId;
            }

            id = R.id.temperatureCard;
            CardView temperatureCard = ViewBindings.findChildViewById(rootView, id);
            if (temperatureCard == null) {
                break missingId;
            }

            id = R.id.temperatureTextView;
            TextView temperatureTextView = ViewBindings.findChildViewById(rootView, id);
            if (temperatureTextView == null) {
                break missingId;
            }

            id = R.id.warningIconImageView;
            ImageView warningIconImageView = ViewBindings.findChildViewById(rootView, id);
            if (warningIconImageView == null) {
                break missingId;
            }

            // The root was already cast to CardView for itemSensorCard above, so a root of another
            // class has thrown ClassCastException before this point.
            return new ItemSensorBinding((CardView) rootView, batteryCard, batteryIconImageView,
                    batteryTextView, humidityCard, humidityTextView, itemSensorCard,
                    lastSeenTextView, macTextView, modelTextView, nameTextView, rssiTextView,
                    sensorIconImageView, signalIconImageView, statusCard, statusIconImageView,
                    statusTextView, temperatureCard, temperatureTextView, warningIconImageView);
        }
        // getResourceName turns the numeric id back into its resource name for the message. The
        // failure surfaces as a NullPointerException, so callers catching by type must expect that
        // class.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
