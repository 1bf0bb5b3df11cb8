/*
 * Wraps the BLE library's storage-interval query and update for a sensor MAC. Any exception thrown
 * while starting a request is turned into a failed callback. Otherwise results arrive through the
 * library's listener.
 */
package com.ke2.sen.model;

import android.util.Log;

import com.rennotia.industry.bean.IntervalData;
import com.rennotia.industry.interfaces.OnModifyConfigurationListener;
import com.rennotia.industry.interfaces.OnQueryResultListener;
import com.rennotia.industry.manager.IndustrySensorBleManager;

import java.util.ArrayList;
import java.util.List;

public class StorageIntervalManager {
    private static final String TAG = "StorageIntervalManager";
    /**
     * Fetched once at construction; every instance uses the library's shared manager.
     */
    private final IndustrySensorBleManager bleManager;

    public StorageIntervalManager() {
        this.bleManager = IndustrySensorBleManager.getInstance();
    }

    public void queryStorageInterval(String macAddress, OnQueryResultListener<List<IntervalData>> callback) {
        try {
            // This inner listener exists only to skip a null callback; it forwards success and the
            // list unchanged.
            bleManager.queryHTStorageInterval(macAddress, new OnQueryResultListener<List<IntervalData>>() {
                @Override
                public void OnQueryResult(boolean success, List<IntervalData> intervalDataList) {
                    if (callback != null) {
                        callback.OnQueryResult(success, intervalDataList);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "queryStorageInterval: ", e);
            if (callback != null) {
                // On a synchronous failure the caller gets false and an empty list rather than
                // null.
                callback.OnQueryResult(false, new ArrayList<>());
            }
        }
    }

    public void setStorageInterval(String macAddress, List<IntervalData> intervalDataList, OnModifyConfigurationListener callback) {
        try {
            // The callback is passed straight through, so on this path a null callback reaches the
            // library unchecked, unlike in the query method.
            bleManager.setHTStorageInterval(macAddress, intervalDataList, callback);
        } catch (Exception e) {
            Log.e(TAG, "setStorageInterval: ", e);
            if (callback != null) {
                callback.onModifyResult(false);
            }
        }
    }
}
