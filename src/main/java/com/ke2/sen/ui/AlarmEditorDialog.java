/*
 * Edits a temperature alarm and a humidity alarm, each with an on switch and a low and high bound,
 * and hands them to the host activity as two HTSensorSettingData entries. newInstance copies the
 * first preset entry into the arguments. onCreateDialog fills the fields from those arguments or
 * from fixed defaults, and the Save handler parses, checks and converts the fields before building
 * the list. Temperatures stay in Celsius in the arguments and in the result, and are shown and
 * typed in Fahrenheit only when the unit flag says so. The value -128 marks a bound that is unset
 * or disabled, and any reading at or below -127.9 is treated as that marker.
 */
package com.ke2.sen.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ke2.sen.R;
import com.ke2.sen.util.LocaleNumberUtils;
import com.rennotia.industry.bean.HTSensorSettingData;

import java.util.ArrayList;
import java.util.List;

public class AlarmEditorDialog extends DialogFragment {
    private static final String TAG = "AlarmEditorDialog";
    private OnAlarmsSavedListener listener;
    private List<HTSensorSettingData> preset;
    /**
     * Overwritten from the isCelsius argument in onCreateDialog; the true default only holds when
     * there are no arguments.
     */
    private boolean isCelsius = true; // Default to Celsius

    public interface OnAlarmsSavedListener {
        void onAlarmsSaved(List<HTSensorSettingData> alarms);
    }

    public static AlarmEditorDialog newInstance(boolean isCelsius) {
        AlarmEditorDialog dialog = new AlarmEditorDialog();
        Bundle args = new Bundle();
        args.putBoolean("isCelsius", isCelsius);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Only the first element of the preset is read, for both the temperature and the humidity
     * bounds; a null or empty list leaves the preset keys out of the arguments, which later
     * selects the defaults path.
     */
    public static AlarmEditorDialog newInstance(boolean isCelsius, List<HTSensorSettingData> preset) {
        AlarmEditorDialog dialog = new AlarmEditorDialog();
        Bundle args = new Bundle();
        args.putBoolean("isCelsius", isCelsius);
        
        if (preset != null && preset.size() >= 1) {
            Log.d(TAG, "Setting up alarm dialog with preset values");
            HTSensorSettingData tempAlarm = preset.get(0);
            boolean tempEnabled = tempAlarm.isOpenAlarmTemperature();
            float tempHigh = tempAlarm.getHighTemperature();
            float tempLow = tempAlarm.getLowTemperature();
            boolean humEnabled = tempAlarm.isOpenAlarmHumidity();
            float humHigh = tempAlarm.getHighHumidity();
            float humLow = tempAlarm.getLowHumidity();
            
            // If humidity values are set (different from -128), assume humidity is enabled
            if ((humHigh > -127.9f && humHigh < 100.1f) || 
                (humLow > -127.9f && humLow < 100.1f)) {
                Log.d(TAG, "Humidity values present, overriding enabled state to true");
                humEnabled = true;
            }
            
            Log.d(TAG, String.format("Temp alarms: enabled=%b, high=%.1f, low=%.1f", 
                tempEnabled, tempHigh, tempLow));
            Log.d(TAG, String.format("Humidity alarms: enabled=%b, high=%.1f, low=%.1f (override=%b)", 
                    humEnabled, humHigh, humLow, humEnabled));
            
            // These six keys are always written together, so the presence of tempEn later stands
            // for all of them.
            args.putBoolean("tempEn", tempEnabled);
            args.putFloat("tempHigh", tempHigh);
            args.putFloat("tempLow", tempLow);
            args.putBoolean("humEn", humEnabled);
            args.putFloat("humHigh", humHigh);
            args.putFloat("humLow", humLow);
        } else {
            Log.d(TAG, "No preset values, using defaults");
        }
        
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnAlarmsSavedListener) {
            listener = (OnAlarmsSavedListener) context;
        } else {
            throw new RuntimeException(context + " must implement OnAlarmsSavedListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "Creating alarm editor dialog");
        
        if (getArguments() != null) {
            isCelsius = getArguments().getBoolean("isCelsius", true);
            Log.d(TAG, "Temperature unit: " + (isCelsius ? "Celsius" : "Fahrenheit"));
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_alarm_editor, null);

        Switch switchTemp = view.findViewById(R.id.switchTemp);
        Switch switchHumidity = view.findViewById(R.id.switchHumidity);
        EditText editTempHigh = view.findViewById(R.id.editTempHigh);
        EditText editTempLow = view.findViewById(R.id.editTempLow);
        EditText editHumHigh = view.findViewById(R.id.editHumHigh);
        EditText editHumLow = view.findViewById(R.id.editHumLow);

        // Fill in preset values if provided
        Bundle args = getArguments();
        // The tempEn key is only present when newInstance received a non-empty preset.
        if (args != null && args.containsKey("tempEn")) {
            // Set switch states
            switchTemp.setChecked(args.getBoolean("tempEn"));
            switchHumidity.setChecked(args.getBoolean("humEn"));
            
            // Convert values based on current unit before display
            float tempHigh = args.getFloat("tempHigh", 0f);
            float tempLow = args.getFloat("tempLow", 0f);

            // Handle invalid values (-128); defaults are in Celsius and converted below
            if (tempHigh <= -127.9f) {
                tempHigh = 50.0f;  // Default high value
            }
            if (tempLow <= -127.9f) {
                tempLow = 0.0f;    // Default low value
            }

            // Always convert stored values to current unit for display
            if (!isCelsius) {
                // Celsius to Fahrenheit: 25 °C gives 25 * 9 / 5 + 32 = 77 °F.
                tempHigh = tempHigh * 9f / 5f + 32f;
                tempLow = tempLow * 9f / 5f + 32f;
            }
            
            editTempHigh.setText(LocaleNumberUtils.formatFloat(tempHigh, 1));
            editTempLow.setText(LocaleNumberUtils.formatFloat(tempLow, 1));
            
            // Humidity values
            float humHigh = args.getFloat("humHigh", 0f);
            float humLow = args.getFloat("humLow", 0f);
            
            // Handle invalid values
            if (humHigh <= -127.9f) {
                humHigh = 80.0f;
            }
            if (humLow <= -127.9f) {
                humLow = 20.0f;
            }
            
            editHumHigh.setText(LocaleNumberUtils.formatFloat(humHigh, 1));
            editHumLow.setText(LocaleNumberUtils.formatFloat(humLow, 1));
        } else {
            // Set defaults - already in correct unit, no conversion needed
            editTempHigh.setText(LocaleNumberUtils.formatFloat(isCelsius ? 50.0f : 122.0f, 1));  // default alarm high
            editTempLow.setText(LocaleNumberUtils.formatFloat(isCelsius ? 0.0f : 32.0f, 1));     // default alarm low
            
            editHumHigh.setText(LocaleNumberUtils.formatFloat(80.0f, 1));  // default humidity high
            editHumLow.setText(LocaleNumberUtils.formatFloat(20.0f, 1));   // default humidity low
        }
        
        // Update unit labels
        TextView tempUnitLabel1 = view.findViewById(R.id.labelTempUnit);
        TextView tempUnitLabel2 = view.findViewById(R.id.labelTempUnit2);
        tempUnitLabel1.setText(isCelsius ? "°C" : "°F");
        tempUnitLabel2.setText(isCelsius ? "°C" : "°F");

        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.setting_alarms)
                .setView(view)
                .setPositiveButton(R.string.save, (dialog, which) -> {
                    // Without a listener there is nowhere to send the result, so nothing is parsed
                    // or built.
                    if (listener == null) return;

                    boolean tempEnabled = switchTemp.isChecked();
                    boolean humEnabled = switchHumidity.isChecked();
                    
                    // Parse values from fields according to current unit
                    float tempHigh = LocaleNumberUtils.parseFloat(editTempHigh.getText().toString());
                    float tempLow = LocaleNumberUtils.parseFloat(editTempLow.getText().toString());
                    float humHigh = LocaleNumberUtils.parseFloat(editHumHigh.getText().toString());
                    float humLow = LocaleNumberUtils.parseFloat(editHumLow.getText().toString());
                    
                    // Validate inputs - only when enabled
                    if (tempEnabled && tempLow >= tempHigh) {
                        Toast.makeText(getContext(), "Temperature low value must be less than high value", Toast.LENGTH_LONG).show();
                        return;
                    }
                    
                    if (humEnabled && humLow >= humHigh) {
                        Toast.makeText(getContext(), "Humidity low value must be less than high value", Toast.LENGTH_LONG).show();
                        return;
                    }
                    
                    // Ensure values are converted to Celsius for storage
                    if (!isCelsius) {
                        // Fahrenheit back to Celsius: 122 °F gives (122 - 32) * 5 / 9 = 50 °C.
                        tempHigh = (tempHigh - 32f) * 5f / 9f;
                        tempLow = (tempLow - 32f) * 5f / 9f;
                        // No humidity conversion needed as it's in %
                    }

                    // The list always holds two entries in fixed order: index 0 is the temperature
                    // alarm and index 1 the humidity alarm. In each entry, the other measurement's
                    // bounds are set to -128 and its flag is off.
                    List<HTSensorSettingData> alarms = new ArrayList<>();
                    
                    // Create temperature alarm
                    HTSensorSettingData tempAlarm = new HTSensorSettingData();
                    if (tempEnabled) {
                        tempAlarm.setHighTemperature(tempHigh);
                        tempAlarm.setLowTemperature(tempLow);
                    } else {
                        // Mark as disabled with invalid values
                        tempAlarm.setHighTemperature(-128);
                        tempAlarm.setLowTemperature(-128);
                    }
                    tempAlarm.setHighHumidity(-128);  // Humidity is always invalid in the temperature alarm
                    tempAlarm.setLowHumidity(-128);
                    tempAlarm.setOpenAlarmTemperature(tempEnabled);
                    tempAlarm.setOpenAlarmHumidity(false);
                    alarms.add(tempAlarm);
                    
                    // Create humidity alarm
                    HTSensorSettingData humAlarm = new HTSensorSettingData();
                    humAlarm.setHighTemperature(-128);  // Temperature is always invalid in the humidity alarm
                    humAlarm.setLowTemperature(-128);
                    if (humEnabled) {
                        humAlarm.setHighHumidity(humHigh);
                        humAlarm.setLowHumidity(humLow);
                    } else {
                        // Mark as disabled with invalid values
                        humAlarm.setHighHumidity(-128);
                        humAlarm.setLowHumidity(-128);
                    }
                    humAlarm.setOpenAlarmTemperature(false);
                    humAlarm.setOpenAlarmHumidity(humEnabled);
                    alarms.add(humAlarm);
                    
                    // The logged temperatures are the Celsius values after conversion, not what
                    // the user typed.
                    Log.d(TAG, String.format("Temperature alarm: enabled=%b, high=%.1f, low=%.1f", 
                        tempEnabled, tempHigh, tempLow));
                    Log.d(TAG, String.format("Humidity alarm: enabled=%b, high=%.1f, low=%.1f", 
                        humEnabled, humHigh, humLow));
                    
                    listener.onAlarmsSaved(alarms);
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
