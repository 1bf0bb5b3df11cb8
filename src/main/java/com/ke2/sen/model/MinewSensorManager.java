/*
 * Keeps the latest parsed readings of each scanned sensor, keyed by MAC, and formats them for
 * display. processDeviceData reads a sensor's humidity-temperature frame and static-info frame. It
 * writes raw values and formatted strings into that sensor's map and stores the map for
 * getDeviceData or getDeviceDataMap. Maps are reused across calls, so values from earlier scans
 * remain until overwritten or until clearData empties everything. Firmware upgrades are passed
 * straight to the library's shared BLE manager.
 */
package com.ke2.sen.model;

import android.util.Log;

import com.rennotia.industry.bean.IndustrialHtSensor;
import com.rennotia.industry.enums.HtFrameType;
import com.rennotia.industry.frames.DeviceStaticInfoFrame;
import com.rennotia.industry.frames.IndustrialHtFrame;
import com.rennotia.industry.interfaces.OnFirmwareUpgradeListener;
import com.rennotia.industry.manager.IndustrySensorBleManager;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class MinewSensorManager {

    private static final String TAG = "MinewSensorManager";
    /**
     * Created lazily by getInstance on first call. Later calls return the same object, so all
     * callers share one deviceDataMap.
     */
    private static MinewSensorManager instance;
    /**
     * Maps each MAC to that device's key/value map, whose values mix numbers and strings.
     */
    private final Map<String, Map<String, Object>> deviceDataMap = new HashMap<>();

    public static final String SECRET_KEY = "YOUR_SECRET_KEY";
    public static final String SECRET_KEY_2 = "YOUR_SECRET_KEY_2";

    public static MinewSensorManager getInstance() {
        if (instance == null) {
            instance = new MinewSensorManager();
        }
        return instance;
    }

    /**
     * Unit 1 prints Fahrenheit and any other value prints Celsius. The pattern "#.0" always shows
     * one decimal and omits a zero integer part: 25 °C with unit 1 becomes 77 and prints "77.0°F",
     * while 0.5 °C with unit 0 prints ".5°C". DecimalFormat rounds half-even by default and takes
     * its decimal separator from the default locale.
     */
    public static String formatTemperature(double celsius, int unit) {
        DecimalFormat df = new DecimalFormat("#.0");

        if (unit == 1) {
            double fahrenheit = celsiusToFahrenheit(celsius);
            return df.format(fahrenheit) + "°F";
        } else {
            return df.format(celsius) + "°C";
        }
    }

    public static double celsiusToFahrenheit(double celsius) {
        // For 100 °C: 100 * 9 = 900, / 5 = 180, + 32 = 212.
        return celsius * 9 / 5 + 32;
    }

    public Map<String, Object> processDeviceData(IndustrialHtSensor sensor) {
        Log.d(TAG, "processDeviceData: Processing sensor data for MAC=" + sensor.getMacAddress());

        String mac = sensor.getMacAddress();
        // An existing map is updated in place, so keys set by earlier calls stay when this scan
        // lacks a frame. For example, battery from a previous static-info frame is kept.
        Map<String, Object> data = deviceDataMap.get(mac);
        if (data == null) {
            data = new HashMap<>();
            Log.d(TAG, "processDeviceData: Creating new data map for device " + mac);
        }

        data.put("mac", mac);
        data.put("rssi", sensor.getRssi());
        Log.d(TAG, "processDeviceData: RSSI=" + sensor.getRssi());

        // Keeps the last six characters, or the whole string if it is shorter. For a
        // colon-separated MAC such as "11:22:33:44:55:66" this gives ":55:66", so a default name
        // becomes "MST01-:55:66".
        String macShort = mac.substring(Math.max(0, mac.length() - 6));

        // Stays "Sensor" unless an HT frame is present below.
        String modelName = "Sensor";

        Log.d(TAG, "processDeviceData: Available frame types:");
        // This loop only logs which frames exist; it writes nothing into data.
        for (HtFrameType type : HtFrameType.values()) {
            if (sensor.getMinewFrame(type) != null) {
                Log.d(TAG, "processDeviceData: Found frame type: " + type.name());
            }
        }

        if (sensor.getMinewFrame(HtFrameType.INDUSTRIAL_HT_FRAME) != null) {

            IndustrialHtFrame htFrame = (IndustrialHtFrame) sensor.getMinewFrame(HtFrameType.INDUSTRIAL_HT_FRAME);
            modelName = "MST01";

            Log.d(TAG, "processDeviceData: Processing HT frame");

            if (htFrame.getDeviceName() != null && !htFrame.getDeviceName().trim().isEmpty()) {
                Log.d(TAG, "processDeviceData: Device name: " + htFrame.getDeviceName().trim());
                data.put("advertised_name", htFrame.getDeviceName().trim());
            }

            float temperature = htFrame.getTemperature();
            float humidity = htFrame.getHumidity();

            Log.d(TAG, "processDeviceData: Temperature: " + temperature + "°C, Humidity: " + humidity + "%");

            data.put("temp_celsius", temperature);
            data.put("temp_display_unit", htFrame.getTemperatureUnit());
            data.put("temperature", formatTemperature(temperature, htFrame.getTemperatureUnit()));
            // Humidity is stored as text with one decimal and a percent sign, so 45.0 becomes
            // "45.0%". temp_celsius keeps the raw float, while temperature holds the display
            // string in the frame's unit.
            data.put("humidity", String.format("%.1f%%", humidity));
            data.put("model", modelName);

            String warningStatus = getSensorStatus(htFrame);
            Log.d(TAG, "processDeviceData: Warning status: " + warningStatus);
            // The key contains a space, unlike the others, so readers must use it exactly.
            data.put("Warning Status", warningStatus);
        } else {
            Log.d(TAG, "processDeviceData: No HT frame available for sensor " + mac);
        }

        if (sensor.getMinewFrame(HtFrameType.DEVICE_STATIC_INFO_FRAME) != null) {
            DeviceStaticInfoFrame infoFrame = (DeviceStaticInfoFrame) sensor
                    .getMinewFrame(HtFrameType.DEVICE_STATIC_INFO_FRAME);

            Log.d(TAG, "processDeviceData: Processing static info frame");

            Log.d(TAG, "processDeviceData: Battery: " + infoFrame.getBattery() + "%, Firmware: "
                    + infoFrame.getFirmwareVersion());

            // Battery is stored as text, so 87 becomes "87%".
            data.put("battery", infoFrame.getBattery() + "%");
            data.put("firmVersion", infoFrame.getFirmwareVersion());
        } else {
            Log.d(TAG, "processDeviceData: No static info frame available for sensor " + mac);
        }

        // The name is set once per device and then kept. A device first seen without an HT frame
        // keeps "Sensor-" plus its suffix even after later scans report its model. Nothing in this
        // class writes deviceName otherwise.
        if (!data.containsKey("deviceName")) {
            String deviceName = modelName + "-" + macShort;
            Log.d(TAG, "processDeviceData: Setting device name: " + deviceName);
            data.put("deviceName", deviceName);
        }

        deviceDataMap.put(mac, data);
        Log.d(TAG, "processDeviceData: Finished processing data for " + mac);
        return data;
    }

    private String getSensorStatus(IndustrialHtFrame frame) {
        if (frame == null) {
            Log.d(TAG, "getSensorStatus: Frame is null, returning Unknown");
            return "Unknown";
        }

        try {
            if (frame.getSensorStatus() != null) {
                // The text depends on the enum's declaration order: ordinals 0 to 3 map to the
                // four names below, and any later constant becomes "Abnormal".
                int statusValue = frame.getSensorStatus().ordinal();
                String status;

                switch (statusValue) {
                    case 0:
                        status = "Normal";
                        break;
                    case 1:
                        status = "Screen Issue";
                        break;
                    case 2:
                        status = "Sensor Issue";
                        break;
                    case 3:
                        status = "Multiple Issues";
                        break;
                    default:
                        status = "Abnormal";
                        break;
                }

                Log.d(TAG, "getSensorStatus: Status value: " + statusValue + ", Status: " + status);
                return status;
            } else {
                Log.d(TAG, "getSensorStatus: Sensor status is null");
            }
        } catch (Exception e) {
            // Any exception from the frame is logged, and the method falls through to "Unknown",
            // as it does for a null status.
            Log.e(TAG, "getSensorStatus: Error getting sensor status: " + e.getMessage());
        }

        return "Unknown";
    }

    /**
     * Thresholds are in dBm and include the lower edge of each band: -55 gives "Excellent", -70
     * gives "Good", -85 gives "Fair" and -86 gives "Poor".
     */
    public String getSignalQualityText(int rssi) {
        if (rssi >= -55)
            return "Excellent";
        if (rssi >= -70)
            return "Good";
        if (rssi >= -85)
            return "Fair";
        return "Poor";
    }

    public Map<String, Map<String, Object>> getDeviceDataMap() {
        // Returns the field itself, so changes made by callers affect the maps that later
        // processDeviceData calls update.
        return deviceDataMap;
    }

    public Map<String, Object> getDeviceData(String mac) {
        // Null for a MAC that was never processed, or after clearData.
        return deviceDataMap.get(mac);
    }

    public void clearData() {
        Log.d(TAG, "clearData: Clearing all device data");
        deviceDataMap.clear();
    }

    public void firmwareUpgrade(String macAddress, byte[] data,
            OnFirmwareUpgradeListener listener) {
        // data.length is read before delegating, so a null array throws here. Progress and results
        // arrive only through the listener.
        Log.d(TAG, "Starting firmware upgrade for device: " + macAddress + ", data size: " + data.length);
        IndustrySensorBleManager.getInstance().firmwareUpgrade(macAddress, data, listener);
    }
}
