/*
 * Raw scan hit: device, signal strength and advertisement bytes, or a failure code.
 */
package com.rennotia.industry.interfaces;

import android.bluetooth.BluetoothDevice;

public interface ScanResultListener {
    void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord);

    void onScanFailed(int errorCode);
}
