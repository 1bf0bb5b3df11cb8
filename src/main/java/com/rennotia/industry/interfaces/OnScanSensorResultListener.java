package com.rennotia.industry.interfaces;

import com.rennotia.industry.bean.IndustrialHtSensor;

import java.util.List;

public interface OnScanSensorResultListener {
    /**
     * Every sensor seen so far, reported once a second while the scan runs.
     */
    void onScanResult(List<IndustrialHtSensor> sensors);

    void onStopScan(List<IndustrialHtSensor> sensors);
}
