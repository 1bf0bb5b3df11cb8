/*
 * Singleton wrapper around the default adapter's BluetoothLeScanner that forwards results and
 * failures to whichever ScanResultListener is set. startScan and stopScan share one ScanCallback,
 * since Android matches a stop to its start by that callback object.
 */
package com.rennotia.industry.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.rennotia.industry.interfaces.ScanResultListener;

/**
 * BLE scanning through BluetoothLeScanner. Each result goes to the listener as device, RSSI and
 * raw scan record.
 */
public final class LollipopScanner {
    private static final LollipopScanner INSTANCE = new LollipopScanner();
    private volatile ScanResultListener scanResultListener;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Read once into a local, so a listener cleared on another thread between the check
            // and the call is never called as null; results without a scan record are dropped.
            ScanResultListener listener = scanResultListener;
            if (listener != null && result.getScanRecord() != null) {
                listener.onScanResult(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            ScanResultListener listener = scanResultListener;
            if (listener != null) {
                listener.onScanFailed(errorCode);
            }
        }
    };

    public static LollipopScanner getInstance() {
        return INSTANCE;
    }

    public void setScanResultListener(ScanResultListener listener) {
        this.scanResultListener = listener;
    }

    public void startScan() {
        BluetoothLeScanner scanner = getScanner();
        if (scanner != null) {
            scanner.startScan(scanCallback);
        }
    }

    public void stopScan() {
        BluetoothLeScanner scanner = getScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
    }

    private static BluetoothLeScanner getScanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Null with no adapter or with Bluetooth off, in which case start and stop do nothing and
        // report no failure.
        return adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
    }
}
