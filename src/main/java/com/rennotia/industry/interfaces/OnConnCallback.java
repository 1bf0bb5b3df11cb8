/*
 * Connection-side contract of the sensor manager. After connect, every call names its device by
 * MAC and answers asynchronously: queries through OnQueryResultListener with a success flag and
 * the parsed result, settings through OnModifyConfigurationListener with a success flag, and
 * connection stages through the listener given to setOnConnStateListener.
 */
package com.rennotia.industry.interfaces;

import android.content.Context;

import com.rennotia.industry.bean.DeviceInfoAdvertisingParametersConfiguration;
import com.rennotia.industry.bean.HTSensorSettingData;
import com.rennotia.industry.bean.IndustrialHtSensor;
import com.rennotia.industry.bean.IndustryHtParametersConfiguration;
import com.rennotia.industry.bean.IndustryHtSensorConfiguration;
import com.rennotia.industry.bean.IntervalData;
import com.valnora.sensor.ble.bean.HtHistoryData;
import com.valnora.sensor.ble.interfaces.outside.OnReceiveDataListener;

import java.util.List;

public interface OnConnCallback {
    void setSecretKey(String secretKey);

    void setCompanyId(String companyId);

    void setOnConnStateListener(OnConnStateListener listener);

    void connect(Context context, String mac);

    /**
     * Same as connecting by MAC, but takes the scanned sensor itself.
     */
    void connect(Context context, IndustrialHtSensor sensor);

    void disConnect(String mac);

    void firmwareUpgrade(String mac, byte[] firmware, OnFirmwareUpgradeListener listener);

    void setTemperatureUnit(String mac, boolean setF, OnModifyConfigurationListener listener);

    void queryTemperatureUnit(String mac, OnQueryResultListener<Integer> listener);

    void queryIndustryHTSensorConfiguration(String mac, OnQueryResultListener<IndustryHtSensorConfiguration> listener);

    /**
     * samplingInterval is in seconds, as IndustryHtSensorConfiguration reports it back.
     */
    void setIndustryHTSensorConfiguration(String mac, List<HTSensorSettingData> settings, int samplingInterval,
                                          OnModifyConfigurationListener listener);

    void readHtHistoryData(String mac, long start, long end, long until, OnReceiveDataListener<HtHistoryData> listener);

    void queryIndustryHTFrameAdvertisingParametersConfiguration(String mac,
                                                                OnQueryResultListener<IndustryHtParametersConfiguration> listener);

    /**
     * name becomes the advertised name carried in the temperature and humidity frame.
     */
    void setIndustryHTFrameAdvertisingParametersConfiguration(String mac, int advertisingInterval, int txPower, String name,
                                                              OnModifyConfigurationListener listener);

    void queryHTStorageInterval(String mac, OnQueryResultListener<List<IntervalData>> listener);

    /**
     * Each IntervalData gives a data type and its interval in milliseconds.
     */
    void setHTStorageInterval(String mac, List<IntervalData> intervals, OnModifyConfigurationListener listener);

    void queryDeviceInfoFrameAdvertisingParametersConfiguration(String mac,
                                                                OnQueryResultListener<DeviceInfoAdvertisingParametersConfiguration> listener);

    void setDeviceInfoFrameAdvertisingParametersConfiguration(String mac, int advertisingInterval, int txPower,
                                                              OnModifyConfigurationListener listener);

    void powerOff(String mac, OnModifyConfigurationListener listener);

    void reset(String mac, OnModifyConfigurationListener listener);
}
