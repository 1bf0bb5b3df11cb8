/*
 * Scan-side contract of the sensor manager: start a scan with a result listener, optionally with
 * its own scan time, and stop, clear or check it.
 */
package com.rennotia.industry.interfaces;

import android.content.Context;

public interface OnScanCallback {
    void clearScanResult();

    boolean isScanning();

    void setDefaultScanTime(int scanTime);

    void startScan(Context context, OnScanSensorResultListener listener);

    void startScan(Context context, int scanTime, OnScanSensorResultListener listener);

    void stopScan(Context context);
}
