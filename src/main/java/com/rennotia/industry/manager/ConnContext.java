package com.rennotia.industry.manager;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;

import com.rennotia.industry.bean.DeviceInfoAdvertisingParametersConfiguration;
import com.rennotia.industry.bean.IndustrialHtSensor;
import com.rennotia.industry.bean.IndustryHtParametersConfiguration;
import com.rennotia.industry.bean.IndustryHtSensorConfiguration;
import com.rennotia.industry.bean.IntervalData;
import com.rennotia.industry.enums.MSensorConnectionState;
import com.rennotia.industry.interfaces.OnConnStateListener;
import com.rennotia.industry.interfaces.OnFirmwareUpgradeListener;
import com.rennotia.industry.interfaces.OnModifyConfigurationListener;
import com.rennotia.industry.interfaces.OnQueryResultListener;
import com.valnora.sensor.ble.bean.HtHistoryData;
import com.valnora.sensor.ble.interfaces.outside.OnReceiveDataListener;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State shared by the connection manager, the dispatcher and the progress classes, all keyed by
 * upper-case MAC address, and the connected and disconnected transitions.
 */
public final class ConnContext {
    public static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static final ConcurrentHashMap<String, Integer> connectionStateMap = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, BluetoothGatt> connectionMap = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, OnModifyConfigurationListener> modifyConfigurationListenerMap = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, OnReceiveDataListener<HtHistoryData>> htHistoryDataListenerMap = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, OnQueryResultListener<Integer>> getTemperatureUnitListenerMap = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, OnQueryResultListener<DeviceInfoAdvertisingParametersConfiguration>> queryDeviceInfoFrameAdvertisingParametersConfigurationListenerMap = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, OnQueryResultListener<IndustryHtParametersConfiguration>> queryIndustryHTFrameAdvertisingParametersConfigurationListenerMap = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, OnQueryResultListener<IndustryHtSensorConfiguration>> queryIndustryHTSensorConfigurationListenerMap = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, OnQueryResultListener<List<IntervalData>>> queryHtStorageIntervalListenerMap = new ConcurrentHashMap<>();

    public static volatile OnConnStateListener mOnConnStateListener;
    public static volatile OnFirmwareUpgradeListener onFirmwareUpgradeListener;
    public static volatile IndustrialHtSensor industrialHtSensorModel;
    public static volatile String connectedMacAddress;

    public static volatile boolean isDiscoverServices;
    public static volatile boolean isEnableNotify;
    public static volatile boolean isNeedRetryConnect;

    public static final int MAX_RETRY_COUNT_LIMIT = 3;
    public static volatile int RETRY_COUNT = 0;

    /**
     * The random 8 bytes of the running authentication.
     */
    public static final byte[] rngData = new byte[8];

    /**
     * Posted 20 s after each connect attempt and removed once authentication succeeds: a
     * connection that has not finished by then is closed and reported as disconnected.
     */
    public static final Runnable connRunnable = new Runnable() {
        @Override
        public void run() {
            String mac = connectedMacAddress;
            if (mac != null) {
                resetRetryCount();
                setIndustrySensorDisConnect(mac);
            }
        }
    };

    private ConnContext() {
    }

    public static void resetRetryCount() {
        RETRY_COUNT = 0;
    }

    /**
     * Authentication succeeded: the timeout is cancelled and the listener told the link is ready.
     */
    public static void setIndustrySensorConnected(String mac) {
        sHandler.removeCallbacks(connRunnable);
        resetRetryCount();
        connectionStateMap.put(mac, 2);
        notifyState(mac, MSensorConnectionState.ConnectComplete);
    }

    /**
     * Closes the link for good, forgets the device's state and tells the listener.
     */
    public static void setIndustrySensorDisConnect(String mac) {
        sHandler.removeCallbacks(connRunnable);
        isNeedRetryConnect = false;
        disconnectIndustrySensor(mac);
        connectionStateMap.remove(mac);
        notifyState(mac, MSensorConnectionState.Disconnect);
    }

    private static void notifyState(String mac, MSensorConnectionState state) {
        OnConnStateListener listener = mOnConnStateListener;
        if (listener != null) {
            sHandler.post(() -> listener.onUpdateConnState(mac, state));
        }
    }

    /**
     * Closes the GATT client of the device without reporting anything, as before a retry.
     */
    public static void disconnectIndustrySensor(String mac) {
        BluetoothGatt gatt = connectionMap.remove(mac);
        if (gatt != null) {
            gatt.close();
        }
    }
}
