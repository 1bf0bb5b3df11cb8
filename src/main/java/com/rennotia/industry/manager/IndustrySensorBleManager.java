package com.rennotia.industry.manager;

import android.content.Context;

import com.valnora.sensor.ble.bean.HtHistoryData;
import com.valnora.sensor.ble.interfaces.outside.OnReceiveDataListener;
import com.rennotia.industry.bean.DeviceInfoAdvertisingParametersConfiguration;
import com.rennotia.industry.bean.HTSensorSettingData;
import com.rennotia.industry.bean.IndustrialHtSensor;
import com.rennotia.industry.bean.IndustryHtParametersConfiguration;
import com.rennotia.industry.bean.IndustryHtSensorConfiguration;
import com.rennotia.industry.bean.IntervalData;
import com.rennotia.industry.interfaces.OnConnCallback;
import com.rennotia.industry.interfaces.OnConnStateListener;
import com.rennotia.industry.interfaces.OnFirmwareUpgradeListener;
import com.rennotia.industry.interfaces.OnModifyConfigurationListener;
import com.rennotia.industry.interfaces.OnQueryResultListener;
import com.rennotia.industry.interfaces.OnScanCallback;
import com.rennotia.industry.interfaces.OnScanSensorResultListener;
import com.rennotia.industry.utils.LogUtil;

import java.util.List;

/**
 * Entry point for scanning and connecting to industrial temperature and humidity sensors.
 * Scan calls go to the scan manager, connection and configuration calls to the connection manager.
 */
public final class IndustrySensorBleManager implements OnScanCallback, OnConnCallback {
    public static volatile IndustrySensorBleManager instance;

    public OnScanCallback scanSensorManager;
    public OnConnCallback connSensorManager;

    public IndustrySensorBleManager() {
        scanSensorManager = new ScanIndustrySensorManager();
        connSensorManager = new ConnIndustryManager();
    }

    public static IndustrySensorBleManager getInstance() {
        if (instance == null) {
            synchronized (IndustrySensorBleManager.class) {
                if (instance == null) {
                    instance = new IndustrySensorBleManager();
                }
            }
        }
        return instance;
    }

    @Deprecated
    public OnConnCallback getConnSensorManager() {
        return connSensorManager;
    }

    @Deprecated
    public OnScanCallback getScanSensorManager() {
        return scanSensorManager;
    }

    /**
     * Whether to print logs
     */
    public void setDebug(boolean isDebug) {
        LogUtil.isLog = isDebug;
    }

    /**
     * clear scan result
     */
    @Override
    public void clearScanResult() {
        scanSensorManager.clearScanResult();
    }

    @Override
    public boolean isScanning() {
        return scanSensorManager.isScanning();
    }

    /**
     * Set the default time for each scan
     */
    @Override
    public void setDefaultScanTime(int scanTime) {
        scanSensorManager.setDefaultScanTime(scanTime);
    }

    /**
     * scan temperature and humidity sensors
     */
    @Override
    public void startScan(Context context, OnScanSensorResultListener onScanResultListener) {
        scanSensorManager.startScan(context, onScanResultListener);
    }

    /**
     * scan temperature and humidity sensors
     */
    @Override
    public void startScan(Context context, int durationMode, OnScanSensorResultListener onScanResultListener) {
        scanSensorManager.startScan(context, durationMode, onScanResultListener);
    }

    @Override
    public void stopScan(Context context) {
        scanSensorManager.stopScan(context);
    }

    /**
     * Set the secret key
     */
    @Override
    public void setSecretKey(String secretKey) {
        connSensorManager.setSecretKey(secretKey);
    }

    /**
     * Set the company ID
     */
    @Override
    public void setCompanyId(String companyId) {
        connSensorManager.setCompanyId(companyId);
    }

    /**
     * Register a connection status listener
     */
    @Override
    public void setOnConnStateListener(OnConnStateListener listener) {
        connSensorManager.setOnConnStateListener(listener);
    }

    @Override
    public void connect(Context context, String mac) {
        connSensorManager.connect(context, mac);
    }

    @Override
    public void connect(Context context, IndustrialHtSensor industryHtSensor) {
        connSensorManager.connect(context, industryHtSensor);
    }

    /**
     * disconnect the device
     */
    @Override
    public void disConnect(String mac) {
        connSensorManager.disConnect(mac);
    }

    /**
     * firmware upgrade
     */
    @Override
    public void firmwareUpgrade(String mac, byte[] firmwareFiles, OnFirmwareUpgradeListener listener) {
        connSensorManager.firmwareUpgrade(mac, firmwareFiles, listener);
    }

    /**
     * Set whether the device uses Fahrenheit as temperature unit
     */
    @Override
    public void setTemperatureUnit(String mac, boolean setF, OnModifyConfigurationListener resultCallback) {
        connSensorManager.setTemperatureUnit(mac, setF, resultCallback);
    }

    /**
     * Query the temperature unit of the device
     */
    @Override
    public void queryTemperatureUnit(String mac, OnQueryResultListener<Integer> onQueryResultListener) {
        connSensorManager.queryTemperatureUnit(mac, onQueryResultListener);
    }

    /**
     * Query Industrial Temperature Humidity Sensor Configuration
     */
    @Override
    public void queryIndustryHTSensorConfiguration(String mac, OnQueryResultListener<IndustryHtSensorConfiguration> resultCallback) {
        connSensorManager.queryIndustryHTSensorConfiguration(mac, resultCallback);
    }

    /**
     * Configure Industrial Temperature Humidity Sensor
     * High temperature warning value
     * Low temperature alert value
     * High humidity warning value
     * Low humidity warning value
     */
    @Override
    public void setIndustryHTSensorConfiguration(String mac, List<HTSensorSettingData> htSensorSettingList, int samplingInterval, OnModifyConfigurationListener resultCallback) {
        connSensorManager.setIndustryHTSensorConfiguration(mac, htSensorSettingList, samplingInterval, resultCallback);
    }

    /**
     * Read stored temperature and humidity history data
     */
    @Override
    public void readHtHistoryData(String mac, long startTimestamp, long endTimestamp, long maxNums, OnReceiveDataListener<HtHistoryData> onReceiveDataListener) {
        connSensorManager.readHtHistoryData(mac, startTimestamp, endTimestamp, maxNums, onReceiveDataListener);
    }

    /**
     * Query Industrial Temperature Humidity Sensor broadcast frame advertising parameters
     */
    @Override
    public void queryIndustryHTFrameAdvertisingParametersConfiguration(String mac, OnQueryResultListener<IndustryHtParametersConfiguration> resultCallback) {
        connSensorManager.queryIndustryHTFrameAdvertisingParametersConfiguration(mac, resultCallback);
    }

    /**
     * Configure the Industrial Temperature and Humidity Sensor broadcast frame advertising parameters
     */
    @Override
    public void setIndustryHTFrameAdvertisingParametersConfiguration(String mac, int advertisingInterval, int txPower, String alias, OnModifyConfigurationListener resultCallback) {
        connSensorManager.setIndustryHTFrameAdvertisingParametersConfiguration(mac, advertisingInterval, txPower, alias, resultCallback);
    }

    /**
     * Query the temperature and humidity storage intervals
     */
    @Override
    public void queryHTStorageInterval(String mac, OnQueryResultListener<List<IntervalData>> resultCallback) {
        connSensorManager.queryHTStorageInterval(mac, resultCallback);
    }

    /**
     * Configure the temperature and humidity storage intervals
     */
    @Override
    public void setHTStorageInterval(String mac, List<IntervalData> intervalDataList, OnModifyConfigurationListener resultCallback) {
        connSensorManager.setHTStorageInterval(mac, intervalDataList, resultCallback);
    }

    /**
     * Query the device information frame advertising parameters
     */
    @Override
    public void queryDeviceInfoFrameAdvertisingParametersConfiguration(String mac, OnQueryResultListener<DeviceInfoAdvertisingParametersConfiguration> resultCallback) {
        connSensorManager.queryDeviceInfoFrameAdvertisingParametersConfiguration(mac, resultCallback);
    }

    /**
     * Configure the device information frame advertising parameters
     */
    @Override
    public void setDeviceInfoFrameAdvertisingParametersConfiguration(String mac, int advertisingInterval, int txPower, OnModifyConfigurationListener resultCallback) {
        connSensorManager.setDeviceInfoFrameAdvertisingParametersConfiguration(mac, advertisingInterval, txPower, resultCallback);
    }

    /**
     * Shutdown
     */
    @Override
    public void powerOff(String mac, OnModifyConfigurationListener resultCallback) {
        connSensorManager.powerOff(mac, resultCallback);
    }

    /**
     * Reset the device
     */
    @Override
    public void reset(String mac, OnModifyConfigurationListener resultCallback) {
        connSensorManager.reset(mac, resultCallback);
    }

}
