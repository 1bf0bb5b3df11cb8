/*
 * Runs once at process start as the app's Application, before any other component is created; it
 * only writes log lines, and a failing Bluetooth query is logged without stopping startup.
 */
package com.ke2.sen;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

/**
 * Application class for MinewSensor Android app
 * Handles application-wide initialization and logs the Bluetooth state at startup
 */
public class MinewSensorApplication extends MultiDexApplication {
    private static final String TAG = "MinewSensorApplication";

    @Override
    protected void attachBaseContext(Context base) {
        // The superclass call is required, since MultiDexApplication sets up multidex class
        // loading here.
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate: Initializing MinewSensorApplication");

        // Check Bluetooth state
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // getDefaultAdapter returns null when the device has no Bluetooth hardware.
            if (bluetoothAdapter == null) {
                Log.e(TAG, "onCreate: Bluetooth is not supported on this device");
            } else {
                Log.d(TAG, "onCreate: Bluetooth is " + (bluetoothAdapter.isEnabled() ? "enabled" : "disabled"));
            }
        } catch (Exception e) {
            // Any exception from querying the adapter is logged instead of propagated, so onCreate
            // still reaches its final log line.
            Log.e(TAG, "onCreate: Error checking Bluetooth status", e);
        }

        Log.d(TAG, "onCreate: MinewSensorApplication initialization complete");
    }
}
