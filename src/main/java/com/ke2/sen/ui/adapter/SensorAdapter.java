/*
 * Feeds a RecyclerView with scanned industrial temperature and humidity sensors. updateData
 * replaces the backing list, onBindViewHolder picks a display name for each row, and
 * SensorViewHolder.bind reads the sensor's HT frame and static-info frame to fill the temperature,
 * humidity, battery, signal and status views. A name override map, filled by updateSensorName and
 * keyed by normalised MAC, is kept across list replacements and checked on every bind, so a
 * renamed device keeps its name through later scans. Tapping a row starts DeviceDetailsActivity
 * with the MAC, shown name, RSSI, model label, temperature unit and firmware version as extras.
 * MACs are normalised by stripping colons and upper-casing before they are used as override keys
 * or passed on.
 */
package com.ke2.sen.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ke2.sen.R;
import com.ke2.sen.model.MinewSensorManager;
import com.ke2.sen.model.ProductMapping;
import com.ke2.sen.ui.DeviceDetailsActivity;
import com.ke2.sen.ui.ScanActivity;
import com.rennotia.industry.bean.IndustrialHtSensor;
import com.rennotia.industry.enums.HtFrameType;
import com.rennotia.industry.frames.DeviceStaticInfoFrame;
import com.rennotia.industry.frames.IndustrialHtFrame;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps its own copy of the sensor list, so callers must go through updateData for the list and
 * the RecyclerView notifications to stay in step.
 */
public class SensorAdapter extends RecyclerView.Adapter<SensorAdapter.SensorViewHolder> {

    private static final String TAG = "SensorAdapter";
    /**
     * Also the context that startActivity is called on when a row is tapped.
     */
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Changed only by updateData; its indexes are the adapter positions used by onBindViewHolder
     * and updateSensorName.
     */
    private final List<IndustrialHtSensor> sensors = new ArrayList<>();
    // Store overridden names here, keyed by cleaned MAC address (no colons, uppercase)
    private final Map<String, String> nameOverrides = new HashMap<>();

    public SensorAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public SensorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself, while passing
        // parent still lets the root layout params of item_sensor apply.
        View view = inflater.inflate(R.layout.item_sensor, parent, false);
        return new SensorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SensorViewHolder holder, int position) {
        IndustrialHtSensor sensor = sensors.get(position);

        // 1. Get the cleaned MAC address (Key for lookup and override map)
        String rawMac = sensor.getMacAddress();
        // When the library reports no MAC, this placeholder serves both as the override key and,
        // if no name is found, as the displayed name.
        String cleanMac = "Unknown MAC";
        if (rawMac != null) {
            // Example: "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF", the same form updateSensorName
            // stores, so the lookup below matches either input style.
            cleanMac = rawMac.replace(":", "").toUpperCase();
        } else {
            Log.e(TAG, "Sensor MAC address is null at position: " + position);
        }

        // 2. Check for Name Override using the cleaned MAC address
        String deviceName = sensor.getName(); // Default from Minew library
        if (nameOverrides.containsKey(cleanMac)) {
            String overriddenName = nameOverrides.get(cleanMac);
            // An override stored as null or empty does not hide the library name; the row falls
            // back to it.
            if (overriddenName != null && !overriddenName.isEmpty()) {
                 Log.d(TAG, "Using overridden name for MAC: " + cleanMac + " Name: " + overriddenName);
                deviceName = overriddenName;
            }
        }
        // If after override check, name is still null or empty, use MAC
        if (deviceName == null || deviceName.isEmpty()) {
            // Resulting name priority is a non-empty override, then the library name, then the
            // cleaned MAC (or "Unknown MAC").
            deviceName = cleanMac; // Use cleaned MAC if name is still empty
        }

        // 3. Bind the item data using the final name
        holder.bind(sensor, deviceName); // bind uses 'deviceName' for display
        
        // Capturing the name here means the details screen receives exactly the text the row
        // shows, override included.
        final String finalDeviceName = deviceName; // Needed for click listener lambda
        // The listener is replaced on every bind, so a recycled holder never opens the sensor it
        // showed before.
        holder.itemView.setOnClickListener(v -> {
             openDeviceDetails(sensor, finalDeviceName); // Pass finalDeviceName to details screen
        });
    }

    /**
     * The extra keys set here must match what DeviceDetailsActivity reads.
     */
    private void openDeviceDetails(IndustrialHtSensor sensor, String deviceName) {
        Intent intent = new Intent(context, DeviceDetailsActivity.class);
        
        String rawMac = sensor.getMacAddress();
        // A missing MAC is passed on as null, not as the "Unknown MAC" placeholder the row
        // displays.
        String finalMac = rawMac != null ? rawMac.replace(":", "").toUpperCase() : rawMac;
        intent.putExtra("mac_address", finalMac);
        intent.putExtra("device_name", deviceName);
        intent.putExtra("rssi", sensor.getRssi());
        
        IndustrialHtFrame htFrame = null;
        // A frame of another class under this key counts as absent.
        try {
            htFrame = (IndustrialHtFrame)sensor.getMinewFrame(HtFrameType.INDUSTRIAL_HT_FRAME);
        } catch (ClassCastException ignored) {}

        // The label depends only on whether an HT frame is present.
        String model = (htFrame != null) ? "MST01" : "Sensor";
        intent.putExtra("model", model);
        
        // Without an HT frame the unit defaults to 0; bind treats only 1 as Fahrenheit, so 0
        // displays as Celsius.
        if (htFrame != null) {
            intent.putExtra("temperature_unit", htFrame.getTemperatureUnit());
        } else {
            intent.putExtra("temperature_unit", 0);
        }

        DeviceStaticInfoFrame staticFrame = null;
        try {
            staticFrame = (DeviceStaticInfoFrame)sensor.getMinewFrame(HtFrameType.DEVICE_STATIC_INFO_FRAME);
        } catch (ClassCastException ignored) {}

        // Without a static-info frame the firmware extra is left out entirely, so the receiver
        // must cope with a missing key.
        if (staticFrame != null) {
            intent.putExtra("firmware_version", staticFrame.getFirmwareVersion());
        }
        
        context.startActivity(intent);
    }

    @Override public int getItemCount() { return sensors.size(); }

    /**
     * A null list simply empties the adapter.
     */
    public void updateData(List<IndustrialHtSensor> newSensors) {
        sensors.clear();
        if (newSensors != null) {
            sensors.addAll(newSensors);
        }
        // The whole list is redrawn because no diff is computed; nameOverrides is left untouched
        // so overrides apply again on the rebind.
        notifyDataSetChanged();
    }

    /**
     * Updates the name override for a specific sensor and notifies the adapter.
     * @param macAddress The MAC address of the sensor whose name is being updated (raw or cleaned).
     * @param newName The new name.
     */
    public void updateSensorName(String macAddress, String newName) {
         // Rejected before storing, since cleaning a null MAC would throw.
         if (macAddress == null) {
              Log.e(TAG, "Cannot update name for null MAC address");
              return;
         }
         // Clean the MAC address before storing/using
         String cleanMac = macAddress.replace(":", "").toUpperCase();
        Log.d(TAG, "Updating name for MAC: " + cleanMac + " to: " + newName);
        // Stored even if the sensor is not listed yet, and a later call for the same MAC replaces
        // the earlier name.
        nameOverrides.put(cleanMac, newName); // Store override with cleaned MAC
        
        // Find the item position in the current `sensors` list to notify the adapter.
        // We still need to compare using consistently formatted MACs.
        for (int i = 0; i < sensors.size(); i++) {
            // Linear scan comparing cleaned forms, so "aa:bb:…" given by the caller matches
            // "AA:BB:…" in the list.
            IndustrialHtSensor sensor = sensors.get(i);
            String rawMacInList = sensor.getMacAddress();
            String cleanMacInList = null;
             if (rawMacInList != null) { // Add null check before cleaning
                 cleanMacInList = rawMacInList.replace(":", "").toUpperCase();
             }             
             // Sensors without a MAC leave cleanMacInList null, and equals(null) is false, so they
             // are skipped.
             if (cleanMac.equals(cleanMacInList)) { // Compare cleaned MACs
                 Log.d(TAG, "Found sensor in list, notifying item change at position: " + i);
                 // Only the first matching row is refreshed; a second row with the same MAC picks
                 // up the name on its next full bind.
                 notifyItemChanged(i); // Refresh only this item
                 return;
             }
        }
        // If the sensor isn't in the current list, the change will be reflected 
        // when the list is eventually updated with new scan data.
         Log.d(TAG, "Sensor with MAC: " + cleanMac + " not found in current list for immediate item update. Override stored.");
    }

    //========================================================================
    // View Holder
    //========================================================================
    static class SensorViewHolder extends RecyclerView.ViewHolder {
        // Main identifiers
        private final TextView nameTextView;
        private final TextView macTextView;
        private final TextView modelTextView;
        private final ImageView warningIconImageView;
        
        // Environmental readings
        private final TextView temperatureTextView;
        private final TextView humidityTextView;
        
        // Device info
        private final TextView batteryTextView;
        private final TextView rssiTextView;
        
        // Last seen timestamp
        private final TextView lastSeenTextView;

        /**
         * These views are looked up once; the status, battery, signal and card views are looked up
         * again on each bind.
         */
        SensorViewHolder(View itemView) {
            super(itemView);
            // Get references to all views using findViewById
            nameTextView = itemView.findViewById(R.id.nameTextView);
            lastSeenTextView = itemView.findViewById(R.id.lastSeenTextView);
            temperatureTextView = itemView.findViewById(R.id.temperatureTextView);
            humidityTextView = itemView.findViewById(R.id.humidityTextView);
            batteryTextView = itemView.findViewById(R.id.batteryTextView);
            macTextView = itemView.findViewById(R.id.macTextView);
            rssiTextView = itemView.findViewById(R.id.rssiTextView);
            modelTextView = itemView.findViewById(R.id.modelTextView);
            warningIconImageView = itemView.findViewById(R.id.warningIconImageView);
        }

        /**
         * Builds display strings first, defaulting to "N/A" and "Unknown", then writes them into
         * the views with colours chosen from status, battery level and RSSI.
         */
        void bind(IndustrialHtSensor sensor, String deviceName) {
            // A null sensor leaves the holder showing whatever it last displayed.
            if (sensor == null) return;

            // Bind main identifiers
            nameTextView.setText(ProductMapping.formatModelName(deviceName));
            
            // Format and bind last seen time using SimpleDateFormat
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            // getAddTime is used as epoch milliseconds and shown in the device's time zone, for
            // example "14:03:27".
            String timeString = sdf.format(new Date(sensor.getAddTime()));
            lastSeenTextView.setText(timeString); // Only show time, no prefix/milliseconds

            // Get and validate sensor data frames
            IndustrialHtFrame htFrame = null;
            // When the frame is missing or of another class, htFrame stays null, so temperature
            // and humidity show "N/A" and status "Unknown".
            try {
                htFrame = (IndustrialHtFrame) sensor.getMinewFrame(HtFrameType.INDUSTRIAL_HT_FRAME);
            } catch (ClassCastException e) {
            }

            String temperatureStr = "N/A";
            String humidityStr = "N/A";
            String statusStr = "Unknown";

            if (htFrame != null) {
                // --- Check if temperature data is available ---
                if (!htFrame.isTemperatureInvalid()) {
                    // The value is treated as Celsius and converted only when the unit flag is 1.
                    float tempCelsius = htFrame.getTemperature();
                    int tempUnit = htFrame.getTemperatureUnit();
                    double temp = tempCelsius;
                    String unitSymbol = "°C";
                    if (tempUnit == 1) { // 1 is Fahrenheit
                        temp = MinewSensorManager.celsiusToFahrenheit(tempCelsius);
                        unitSymbol = "°F";
                    }
                    // Example: 23.46 with unit 0 gives "23.5°C"; the decimal separator follows the
                    // default locale.
                    temperatureStr = String.format(Locale.getDefault(), "%.1f" + unitSymbol, temp);
                }

                // --- Check if humidity data is available ---
                if (!htFrame.isHumidityInvalid()) {
                    float humidity = htFrame.getHumidity();
                    // "%%" prints a literal percent sign, so 45.27 becomes "45.3%".
                    humidityStr = String.format(Locale.getDefault(), "%.1f%%", humidity);
                }

                // --- Get sensor status (by ordinal of the status enum) --- 
                if (htFrame.getSensorStatus() != null) {
                    // Maps the enum by position: ordinals 0 to 3 have names and any later constant
                    // shows "Abnormal", so reordering the enum changes the labels.
                    statusStr = switch (htFrame.getSensorStatus().ordinal()) {
                        case 0 -> "Normal";
                        case 1 -> "Screen Issue";
                        case 2 -> "Sensor Issue";
                        case 3 -> "Multiple Issues";
                        default -> "Abnormal";
                    };
                    // Alarm text comes from ScanActivity.SENSOR_ALARMS, looked up by the raw MAC
                    // upper-cased with its colons kept, unlike the override map's key.
                    String alarm = sensor.getMacAddress() == null ? null
                            : ScanActivity.SENSOR_ALARMS.get(sensor.getMacAddress().toUpperCase());
                    // An alarm replaces "Normal" or is appended: ordinal 2 with alarm "High" gives
                    // "Sensor Issue; High". Either way the status is no longer "Normal", so the
                    // row gets error styling. Alarms are read only when the status enum is
                    // non-null.
                    if (alarm != null && !alarm.isEmpty()) {
                        if (statusStr.equals("Normal"))
                            statusStr = alarm;
                        else
                            statusStr += "; " + alarm;
                    }
                }
            }

            // Get device info frame with battery and firmware
            DeviceStaticInfoFrame staticInfoFrame = null;
            try {
                staticInfoFrame = (DeviceStaticInfoFrame) sensor.getMinewFrame(HtFrameType.DEVICE_STATIC_INFO_FRAME);
            } catch (ClassCastException e) {
            }
            
            // Get the rest of the data from other frames
            String batteryStr = "N/A";
            String firmwareStr = "N/A";
            
            if (staticInfoFrame != null) {
                int batteryValue = staticInfoFrame.getBattery();
                // Values outside 0 to 100 show "N/A" and leave the battery icon and text colour
                // unchanged.
                if (batteryValue >= 0 && batteryValue <= 100) {
                    batteryStr = batteryValue + "%";
                    // Set battery icon based on level
                    int batteryIcon;
                    int iconColor;
                    
                    // Strict greater-than bands: 76–100 full green, 51–75 three-quarter green,
                    // 26–50 half light orange, 11–25 quarter dark orange, 0–10 empty red; for
                    // example 50 gives battery_50.
                    if (batteryValue > 75) {
                        batteryIcon = R.drawable.battery_100;
                        iconColor = ContextCompat.getColor(itemView.getContext(), android.R.color.holo_green_dark);
                    } else if (batteryValue > 50) {
                        batteryIcon = R.drawable.battery_75;
                        iconColor = ContextCompat.getColor(itemView.getContext(), android.R.color.holo_green_dark);
                    } else if (batteryValue > 25) {
                        batteryIcon = R.drawable.battery_50;
                        iconColor = ContextCompat.getColor(itemView.getContext(), android.R.color.holo_orange_light);
                    } else if (batteryValue > 10) {
                        batteryIcon = R.drawable.battery_25;
                        iconColor = ContextCompat.getColor(itemView.getContext(), android.R.color.holo_orange_dark);
                    } else {
                        batteryIcon = R.drawable.battery_0;
                        iconColor = ContextCompat.getColor(itemView.getContext(), android.R.color.holo_red_dark);
                    }
                    
                    ImageView batteryIconView = itemView.findViewById(R.id.batteryIconImageView);
                    batteryIconView.setImageResource(batteryIcon);
                    // SRC_IN tints only the icon's opaque pixels, keeping its shape.
                    batteryIconView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                    
                    // Set battery text color to match icon
                    batteryTextView.setTextColor(iconColor);
                }
                
                // A firmware of "1.2" becomes "v1.2", which is later shown in the model field.
                if (staticInfoFrame.getFirmwareVersion() != null) {
                     firmwareStr = "v" + staticInfoFrame.getFirmwareVersion();
                }
            }

            // Update UI components and set icon/text colors based on status
            TextView statusTextView = itemView.findViewById(R.id.statusTextView);
            ImageView statusIconView = itemView.findViewById(R.id.statusIconImageView);
            ImageView sensorIconView = itemView.findViewById(R.id.sensorIconImageView);
            
            statusTextView.setText(statusStr);
            
            // Colours are resolved from resources on every bind, so theme changes apply to rebound
            // rows.
            Context context = itemView.getContext();
            int normalColor = ContextCompat.getColor(context, R.color.status_normal);
            int unknownColor = ContextCompat.getColor(context, R.color.status_unknown);
            int errorColor = ContextCompat.getColor(context, R.color.status_error);
            int primaryColor = ContextCompat.getColor(context, R.color.primary);

            // Only the exact string "Normal" counts; merged alarm text and "Unknown" do not.
            boolean isStatusNormal = "Normal".equals(statusStr);
            
            // Set colors and icons based on status
            if ("Normal".equals(statusStr)) {
                // Three styles: Normal gets a check in the normal colour; Unknown (no HT frame or
                // null status) gets a check in the unknown colour but an error-tinted sensor icon;
                // anything else gets a warning triangle in the error colour.
                statusTextView.setTextColor(normalColor);
                statusIconView.setImageResource(R.drawable.checkmark_circle_fill);
                sensorIconView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                statusIconView.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
            } else if ("Unknown".equals(statusStr)) {
                statusTextView.setTextColor(unknownColor);
                statusIconView.setImageResource(R.drawable.checkmark_circle_fill);
                sensorIconView.setColorFilter(errorColor, PorterDuff.Mode.SRC_IN);
                statusIconView.setColorFilter(unknownColor, PorterDuff.Mode.SRC_IN);
            } else {
                statusTextView.setTextColor(errorColor);
                statusIconView.setImageResource(R.drawable.exclamationmark_triangle_fill);
                sensorIconView.setColorFilter(errorColor, PorterDuff.Mode.SRC_IN);
                statusIconView.setColorFilter(errorColor, PorterDuff.Mode.SRC_IN);
            }

            // Update other views with the parsed values
            // Battery icon and text color handled in the battery section above
            temperatureTextView.setText(temperatureStr);
            humidityTextView.setText(humidityStr);
            batteryTextView.setText(batteryStr);

            // Shows the raw MAC as reported, colons included, not the cleaned key.
            macTextView.setText(sensor.getMacAddress());
            
            // The null checks let layouts without these cards bind without failing.
            ViewGroup tempCard = itemView.findViewById(R.id.temperatureCard);
            if (tempCard != null) {
                // The icon is found by content description equal to the localised string, so the
                // layout's description must use the same text in every translation.
                ImageView tempIcon = findImageViewInCard(tempCard, context.getString(R.string.temperature));
                if (tempIcon != null) {
                    tempIcon.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
                }
            }
            
            ViewGroup humidityCard = itemView.findViewById(R.id.humidityCard);
            if (humidityCard != null) {
                ImageView humidityIcon = findImageViewInCard(humidityCard, context.getString(R.string.humidity));
                if (humidityIcon != null) {
                    // A packed ARGB color int, passed straight to the filter without a resource
                    // lookup.
                    humidityIcon.setColorFilter(-16745729, PorterDuff.Mode.SRC_IN);
                }
            }
            
            int rssi = sensor.getRssi();
            // -100 is treated as no reading and shown as an em dash, yet the icon still falls in
            // the red band below.
            String rssiStr = (rssi == -100) ? "—" : rssi + " dBm";
            rssiTextView.setText(rssiStr);
            
            ImageView signalIconView = itemView.findViewById(R.id.signalIconImageView);
            int signalColor;
            // Bands include their lower bound: -60 and above green, -65 blue, -75 light orange,
            // -90 dark orange, -91 and below red.
            if (rssi >= -60) {
                signalColor = ContextCompat.getColor(context, android.R.color.holo_green_dark);
            } else if (rssi >= -70) {
                signalColor = ContextCompat.getColor(context, android.R.color.holo_blue_dark);
            } else if (rssi >= -80) {
                signalColor = ContextCompat.getColor(context, android.R.color.holo_orange_light);
            } else if (rssi >= -90) {
                signalColor = ContextCompat.getColor(context, android.R.color.holo_orange_dark);
            } else {
                signalColor = ContextCompat.getColor(context, android.R.color.holo_red_dark);
            }
            signalIconView.setColorFilter(signalColor, PorterDuff.Mode.SRC_IN);
            
            // The model field shows the firmware version
            modelTextView.setText(firmwareStr);
            
            // The content description is updated only when the icon is shown.
            warningIconImageView.setVisibility(isStatusNormal ? View.GONE : View.VISIBLE);
            if (!isStatusNormal) {
                warningIconImageView.setContentDescription("Warning: " + statusStr);
            }

            // The error border is drawn as the card foreground and reset to null for normal rows,
            // so a recycled row drops a border from its previous sensor.
            CardView sensorCardView = itemView.findViewById(R.id.item_sensor_card);
            if (sensorCardView != null) {
                if (!isStatusNormal) {
                    Drawable errorBorder = ContextCompat.getDrawable(context, R.drawable.error_border);
                    sensorCardView.setForeground(errorBorder);
                } else {
                    sensorCardView.setForeground(null);
                }
            }
        }
        
        /**
         * Searches exactly three levels below the card (children of the card's children's
         * children) and returns the first ImageView whose content description matches; ImageViews
         * at any other depth are not found.
         */
        private ImageView findImageViewInCard(ViewGroup card, String contentDescription) {
            for (int i = 0; i < card.getChildCount(); i++) {
                View child = card.getChildAt(i);
                if (child instanceof ViewGroup) {
                    ViewGroup childGroup = (ViewGroup) child;
                    for (int j = 0; j < childGroup.getChildCount(); j++) {
                        View innerChild = childGroup.getChildAt(j);
                        if (innerChild instanceof ViewGroup) {
                            ViewGroup innerGroup = (ViewGroup) innerChild;
                            for (int k = 0; k < innerGroup.getChildCount(); k++) {
                                View imageViewCandidate = innerGroup.getChildAt(k);
                                if (imageViewCandidate instanceof ImageView) {
                                    ImageView imageView = (ImageView) imageViewCandidate;
                                    if (imageView.getContentDescription() != null && 
                                        imageView.getContentDescription().toString().equals(contentDescription)) {
                                        return imageView;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // No match returns null, and the callers then skip tinting.
            return null;
        }
    }
}
