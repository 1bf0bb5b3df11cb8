/*
 * Manages the Bluetooth LE link to industrial temperature and humidity sensors and turns API calls
 * into device operations. Each public request upper-cases the MAC, records a numeric state code
 * for it in the shared connectionStates map, stores the caller's listener in a per-MAC map, and
 * hands the work to IndustrySensorOperate. A connection runs through a fixed chain of GATT
 * callbacks: connected, service discovery, MTU request, enabling notifications, then an
 * authentication write. The ConnContext flags isDiscoverServices and isEnableNotify keep each step
 * from running twice. Disconnect and error callbacks use the stored state code to choose between
 * retry, authentication failure and teardown, and write acknowledgements in state 7 become OTA
 * progress percentages.
 */
package com.rennotia.industry.manager;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valnora.sensor.ble.bean.HtHistoryData;
import com.valnora.sensor.ble.config.UUIDConfig;
import com.valnora.sensor.ble.interfaces.outside.OnReceiveDataListener;
import com.rennotia.industry.bean.DeviceInfoAdvertisingParametersConfiguration;
import com.rennotia.industry.bean.HTSensorSettingData;
import com.rennotia.industry.bean.IndustrialHtSensor;
import com.rennotia.industry.bean.IndustryHtParametersConfiguration;
import com.rennotia.industry.bean.IndustryHtSensorConfiguration;
import com.rennotia.industry.bean.IntervalData;
import com.rennotia.industry.config.GlobalConfig;
import com.rennotia.industry.enums.MSensorConnectionState;
import com.rennotia.industry.interfaces.BluetoothListener;
import com.rennotia.industry.interfaces.OnConnCallback;
import com.rennotia.industry.interfaces.OnConnStateListener;
import com.rennotia.industry.interfaces.OnFirmwareUpgradeListener;
import com.rennotia.industry.interfaces.OnModifyConfigurationListener;
import com.rennotia.industry.interfaces.OnQueryResultListener;
import com.rennotia.industry.utils.AESUtil;
import com.rennotia.industry.utils.ByteUtil;
import com.rennotia.industry.utils.CipherUtil;
import com.rennotia.industry.utils.IndustrySensorEncryptUtil;
import com.rennotia.industry.utils.LogUtil;
import com.rennotia.industry.utils.Tools;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as the OnConnCallback passed to BaseBleManager.connectToDevice, so the same instance both
 * issues requests and receives the GATT results for them.
 */
class ConnIndustryManager extends BluetoothListener implements OnConnCallback {
    public final String logTag = "ConnIndustryManager";

    /**
     * Set by every connect call and reused by retryConnect, so each reconnect uses the context
     * from the most recent connect.
     */
    public Context context;


    /**
     * Total OTA payload length, taken from the first info frame of a write acknowledgement.
     * firmwareUpgrade resets it to 0, and calculateProgress uses it as the denominator.
     */
    public int otaTotalLength = 0;

    /**
     * The only accepted txPower values, compared as text: an int txPower of -8 becomes "-8" and
     * passes, while -10 is rejected.
     */
    public String[] txPowerValues = new String[]{"-40", "-20", "-16", "-12", "-8", "-4", "0", "4"};


    // State codes: 1 connecting, 2 connected, 3 authenticating, 7 OTA, other values a pending operation.
    public ConcurrentHashMap<String, Integer> connectionStates;


    public ConcurrentHashMap connections;


    /**
     * Holds one listener per MAC for every set, reset and power-off request, so a new modify
     * request on the same device replaces the previous listener.
     */
    public ConcurrentHashMap<String, OnModifyConfigurationListener> modifyConfigurationListeners;


    /**
     * Like every map here, keyed by the upper-cased MAC so lookups match the addresses taken from
     * GATT callbacks.
     */
    public ConcurrentHashMap<String, OnReceiveDataListener<HtHistoryData>> htHistoryDataListeners;


    public ConcurrentHashMap<String, OnQueryResultListener<Integer>> temperatureUnitListeners;


    public ConcurrentHashMap<String, OnQueryResultListener<DeviceInfoAdvertisingParametersConfiguration>> deviceInfoAdvertisingListeners;


    public ConcurrentHashMap<String, OnQueryResultListener<IndustryHtParametersConfiguration>> industryHtAdvertisingListeners;


    public ConcurrentHashMap<String, OnQueryResultListener<IndustryHtSensorConfiguration>> industryHtSensorConfigListeners;


    public ConcurrentHashMap<String, OnQueryResultListener<List<IntervalData>>> htStorageIntervalListeners;


    /**
     * Binds every field to the static maps in ConnContext, so all instances share the same state
     * and listener maps rather than holding their own.
     */
    public ConnIndustryManager() {
        connectionStates = ConnContext.connectionStateMap;
        connections = ConnContext.connectionMap;
        modifyConfigurationListeners = ConnContext.modifyConfigurationListenerMap;
        htHistoryDataListeners = ConnContext.htHistoryDataListenerMap;
        temperatureUnitListeners = ConnContext.getTemperatureUnitListenerMap;
        deviceInfoAdvertisingListeners = ConnContext.queryDeviceInfoFrameAdvertisingParametersConfigurationListenerMap;
        industryHtAdvertisingListeners = ConnContext.queryIndustryHTFrameAdvertisingParametersConfigurationListenerMap;
        industryHtSensorConfigListeners = ConnContext.queryIndustryHTSensorConfigurationListenerMap;
        htStorageIntervalListeners = ConnContext.queryHtStorageIntervalListenerMap;
    }

    /**
     * Set the secret key used to communicate with an industrial temperature and humidity sensor.
     *
     * @param secretKey the secret key.
     */
    @Override
    public void setSecretKey(final String secretKey) {
        // ISO-8859-1 maps each character up to 255 to exactly one byte, so a 16-character key
        // gives a 16-byte array. The same array is installed in all three cipher helpers, so they
        // use one shared key.
        byte[] cbcKey = secretKey.getBytes(Charset.forName("ISO-8859-1"));
        IndustrySensorEncryptUtil.setCbcKey(cbcKey);
        AESUtil.getInstance().setAesIvKey(cbcKey);
        CipherUtil.setCbcKey(cbcKey);
    }

    /**
     * @param companyId id specified by company.
     */
    @Override
    public void setCompanyId(String companyId) {
        // A null or empty id is ignored and leaves the current GlobalConfig.COMPANY_ID unchanged.
        if (TextUtils.isEmpty(companyId)) {
            return;
        }
        GlobalConfig.COMPANY_ID = companyId;
    }

    @Override
    public void setOnConnStateListener(OnConnStateListener onConnStateListener) {
        // There is a single global listener, so a later call replaces it for every device.
        ConnContext.mOnConnStateListener = onConnStateListener;
    }

    /**
     * Connect to the device.
     *
     * @param context                Context of app.
     * @param industrialHtSensorModel IndustrialHtSensor of scanned device.
     */
    @Override
    public void connect(Context context, IndustrialHtSensor industrialHtSensorModel) {
        // A null model is ignored. Otherwise the model is kept in ConnContext before delegating to
        // the MAC-based overload.
        if (industrialHtSensorModel == null) {
            return;
        }
        ConnContext.industrialHtSensorModel = industrialHtSensorModel;
        final String mac = industrialHtSensorModel.getMacAddress().toUpperCase();
        connect(context, mac);
    }

    /**
     * Connect to the device.
     *
     * @param context    Context of app.
     * @param macAddress mac address of the device.
     */
    @Override
    public void connect(Context context, String macAddress) {
        this.context = context;
        // These flags are reset so that discovery, the MTU request and enabling notifications each
        // run once for this new attempt.
        ConnContext.isDiscoverServices = false;
        ConnContext.isEnableNotify = false;
        ConnContext.isNeedRetryConnect = true;

        final String mac = macAddress.toUpperCase();
        ConnContext.connectedMacAddress = mac;
        // State 1 means connecting. A disconnect seen while in state 1 or 2 leads to retryConnect
        // rather than teardown.
        connectionStates.put(mac, 1);

        // The GATT connect runs later on the shared handler, after this method has returned.
        ConnContext.sHandler.post(new Runnable() {
            @Override
            public void run() {
                BaseBleManager.getInstance().connectToDevice(context, mac, ConnIndustryManager.this);
            }
        });

        // Connecting is reported only while RETRY_COUNT is 0. retryConnect increments the count
        // before reconnecting, so retries are not reported.
        if (ConnContext.RETRY_COUNT == 0 && ConnContext.mOnConnStateListener != null) {
            ConnContext.sHandler.post(() -> ConnContext.mOnConnStateListener.onUpdateConnState(mac, MSensorConnectionState.Connecting));
        }

        // Removing the pending connRunnable before reposting it leaves a single watchdog, so each
        // attempt gets a fresh 20-second window.
        ConnContext.sHandler.removeCallbacks(ConnContext.connRunnable);
        ConnContext.sHandler.postDelayed(ConnContext.connRunnable, 20000);
    }

    /**
     * @param macAddress mac address of the device.
     */
    @Override
    public void disConnect(String macAddress) {
        if (TextUtils.isEmpty(macAddress)) {
            return;
        }
        // Resetting the retry counter before teardown lets the next explicit connect report
        // Connecting again.
        ConnContext.resetRetryCount();
        ConnContext.setIndustrySensorDisConnect(macAddress.toUpperCase());
    }

    /**
     * @param macAddress address of the device.
     */
    public final void retryConnect(String macAddress) {
        if (ConnContext.isNeedRetryConnect) {
            // Once RETRY_COUNT equals the limit, the link is torn down instead of retried. For
            // example, with a limit of 3 the fourth failure disconnects.
            if (ConnContext.RETRY_COUNT == ConnContext.MAX_RETRY_COUNT_LIMIT) {
                disConnect(macAddress);
                return;
            }
            ConnContext.RETRY_COUNT += 1;
            // The current link is dropped first, and the reconnect is posted one second later
            // using the context saved by the last connect.
            ConnContext.disconnectIndustrySensor(macAddress);
            ConnContext.sHandler.postDelayed(new Runnable() {
                public void run() {
                    connect(context, macAddress);
                }
            }, 1000);
        } else {
            disConnect(macAddress);
        }
    }

    /**
     * OTA.
     *
     * @param macAddress         mac address of the device.
     * @param firmwareData       firmware byte array.
     * @param firmwareUpgradeListener The OnFirmwareUpgradeListener of sending firmware state.
     */
    @Override
    public void firmwareUpgrade(String macAddress, byte[] firmwareData, OnFirmwareUpgradeListener firmwareUpgradeListener) {
        if (TextUtils.isEmpty(macAddress)) {
            throw new NullPointerException("macAddress is null");
        }
        // Both a missing MAC and missing firmware data throw NullPointerException, so nothing is
        // sent and no state is changed.
        if (firmwareData == null || firmwareData.length == 0) {
            throw new NullPointerException("upgradeData is null");
        }
        final String mac = macAddress.toUpperCase();
        Log.e(logTag, "firmwareUpgrade " + mac + " size：" + firmwareData.length);
        // State 7 routes onCharacterWrite acknowledgements into OTA progress reporting. The
        // listener and otaTotalLength are set before sending so the first acknowledgement finds
        // them ready.
        connectionStates.put(mac, 7);
        ConnContext.onFirmwareUpgradeListener = firmwareUpgradeListener;
        otaTotalLength = 0;
        IndustrySensorOperate.firmwareUpgrade(mac, false, 0, firmwareData);
    }

    /**
     * set the HT data storage interval of the device.
     *
     * @param macAddress         mac address of the device.
     * @param intervals          interval list.
     * @param setListener        the OnModifyConfigurationListener of setting the interval.
     */
    @Override
    public void setHTStorageInterval(String macAddress, List<IntervalData> intervals,
                                     OnModifyConfigurationListener setListener) {
        if (TextUtils.isEmpty(macAddress)) {
            throw new NullPointerException("macAddress is null");
        }
        if (intervals == null) {
            throw new IllegalArgumentException("intervalDataList is null");
        }
        final String mac = macAddress.toUpperCase();
        // Each operation writes its own code (23 here) into the same per-MAC slot as the
        // connection state. Only one pending operation per device is tracked, and a new request
        // overwrites the previous code.
        connectionStates.put(mac, 23);
        modifyConfigurationListeners.put(mac, setListener);
        IndustrySensorOperate.setHtDataStorageInterval(mac, intervals);
    }

    /**
     * set TemperatureUnit of the device.
     *
     * @param macAddress        mac address of the device.
     * @param unit              temperature unit.
     * @param temperatureListener the OnModifyConfigurationListener of setting unit.
     */
    @Override
    public void setTemperatureUnit(String macAddress, boolean unit,
                                   OnModifyConfigurationListener temperatureListener) {
        // There is no explicit MAC check here, so a null macAddress throws NullPointerException
        // from toUpperCase.
        final String mac = macAddress.toUpperCase();
        connectionStates.put(mac, 9);
        modifyConfigurationListeners.put(mac, temperatureListener);
        IndustrySensorOperate.switchTemperatureUnit(mac, unit);
    }

    /**
     * set advParams of the deviceInfo frame.
     *
     * @param macAddress         mac address of the device.
     * @param advertisingInterval advertisingInterval, must not be 0.
     * @param txPower            txPower.
     * @param setListener        the OnModifyConfigurationListener of setting advParams.
     */
    @Override
    public void setDeviceInfoFrameAdvertisingParametersConfiguration(String macAddress, int advertisingInterval, int txPower,
                                                                     OnModifyConfigurationListener setListener) {
        if (TextUtils.isEmpty(macAddress)) {
            throw new NullPointerException("macAddress is null");
        }
        // Only zero is rejected; any other int, including a negative one, passes this check.
        if (advertisingInterval == 0) {
            throw new IllegalArgumentException("Invalid value of advertisingInterval ");
        }
        // For example, a txPower of 4 passes this check, while 5 throws IllegalArgumentException.
        if (!Arrays.asList(txPowerValues).contains(String.valueOf(txPower))) {
            throw new IllegalArgumentException("Invalid value of txPower ");
        }
        final String mac = macAddress.toUpperCase();
        connectionStates.put(mac, 11);
        modifyConfigurationListeners.put(mac, setListener);
        IndustrySensorOperate.setDeviceInfoFrameAdvertisingParametersConfiguration(mac, advertisingInterval, txPower);
    }

    /**
     * set advParams of the industry HT frame.
     *
     * @param macAddress         mac address of the device.
     * @param advertisingInterval advertisingInterval, must not be 0.
     * @param txPower            txPower.
     * @param alias              name advertised by the device.
     * @param setListener        the OnModifyConfigurationListener of setting advParams.
     */
    @Override
    public void setIndustryHTFrameAdvertisingParametersConfiguration(String macAddress, int advertisingInterval, int txPower,
                                                                     String alias, OnModifyConfigurationListener setListener) {
        if (TextUtils.isEmpty(macAddress)) {
            throw new NullPointerException("macAddress is null");
        }
        if (advertisingInterval == 0) {
            throw new IllegalArgumentException("Invalid value of advertisingInterval ");
        }
        if (!Arrays.asList(txPowerValues).contains(String.valueOf(txPower))) {
            throw new IllegalArgumentException("Invalid value of txPower ");
        }
        final String mac = macAddress.toUpperCase();
        connectionStates.put(mac, 13);
        modifyConfigurationListeners.put(mac, setListener);
        IndustrySensorOperate.setIndustryHTFrameAdvertisingParametersConfiguration(mac, advertisingInterval, txPower, alias);
    }

    /**
     * set htSettingData of the device.
     *
     * @param macAddress         mac address of the device.
     * @param htSensorSettingData htSettingData, list of exactly 2 sensor configurations.
     * @param samplingInterval   sampling interval in seconds.
     * @param setListener        the OnModifyConfigurationListener of setting htSettingData.
     */
    @Override
    public void setIndustryHTSensorConfiguration(String macAddress, List<HTSensorSettingData> htSensorSettingData,
                                                 int samplingInterval, OnModifyConfigurationListener setListener) {
        if (TextUtils.isEmpty(macAddress)) {
            throw new NullPointerException("macAddress is null");
        }
        // Exactly two entries are required; null or any other size throws.
        if (htSensorSettingData == null || htSensorSettingData.size() != 2) {
            throw new IllegalArgumentException("htSettingData size fixed 2 ");
        }
        final String mac = macAddress.toUpperCase();
        connectionStates.put(mac, 15);
        modifyConfigurationListeners.put(mac, setListener);
        IndustrySensorOperate.setIndustryHTSensorConfiguration(mac, htSensorSettingData, samplingInterval);
    }

    /**
     * query TemperatureUnit of the device.
     *
     * @param macAddress        mac address of the device.
     * @param temperatureListener the OnQueryResultListener of querying temperature unit.
     */
    @Override
    public void queryTemperatureUnit(String macAddress, OnQueryResultListener<Integer> temperatureListener) {
        final String mac = macAddress.toUpperCase();
        // Queries use their own state codes (10 here) and a listener map whose type matches the
        // result.
        connectionStates.put(mac, 10);
        temperatureUnitListeners.put(mac, temperatureListener);
        IndustrySensorOperate.getTemperatureUnit(mac);
    }

    /**
     * Query advParams of the deviceInfo frame from the device.
     *
     * @param macAddress             mac address of the device.
     * @param advertisingParamListener The OnQueryResultListener of querying advParams.
     */
    @Override
    public void queryDeviceInfoFrameAdvertisingParametersConfiguration(String macAddress, OnQueryResultListener<DeviceInfoAdvertisingParametersConfiguration> advertisingParamListener) {
        final String mac = macAddress.toUpperCase();
        connectionStates.put(mac, 12);
        deviceInfoAdvertisingListeners.put(mac, advertisingParamListener);
        IndustrySensorOperate.queryDeviceInfoFrameAdvertisingParametersConfiguration(mac);
    }

    /**
     * query advParams of the industry HT frame.
     *
     * @param macAddress     mac address of the device.
     * @param advertisingParamListener the OnQueryResultListener of querying advParams.
     */
    @Override
    public void queryIndustryHTFrameAdvertisingParametersConfiguration(String macAddress, OnQueryResultListener<IndustryHtParametersConfiguration> advertisingParamListener) {
        final String mac = macAddress.toUpperCase();
        connectionStates.put(mac, 14);
        industryHtAdvertisingListeners.put(mac, advertisingParamListener);
        IndustrySensorOperate.queryIndustryHTFrameAdvertisingParametersConfiguration(mac);
    }

    /**
     * query htSettingData of the device.
     *
     * @param macAddress           mac address of the device.
     * @param sensorConfigListener the OnQueryResultListener of querying htSettingData.
     */
    @Override
    public void queryIndustryHTSensorConfiguration(String macAddress, OnQueryResultListener<IndustryHtSensorConfiguration> sensorConfigListener) {
        final String mac = macAddress.toUpperCase();
        connectionStates.put(mac, 16);
        industryHtSensorConfigListeners.put(mac, sensorConfigListener);
        IndustrySensorOperate.queryIndustryHTSensorConfiguration(mac);
    }

    /**
     * query htStorageInterval of the device.
     *
     * @param macAddress         mac address of the device.
     * @param htStorageIntervalListener the OnQueryResultListener of querying htStorageInterval.
     */
    @Override
    public void queryHTStorageInterval(String macAddress, OnQueryResultListener<List<IntervalData>> htStorageIntervalListener) {
        final String mac = macAddress.toUpperCase();
        connectionStates.put(mac, 22);
        htStorageIntervalListeners.put(mac, htStorageIntervalListener);
        IndustrySensorOperate.getHtDataStorageInterval(mac);
    }

    /**
     * Restore the factory setting of the device.
     *
     * @param macAddress    mac address of the device.
     * @param resetListener The OnModifyConfigurationListener of restoring the device to factory setting.
     */
    @Override
    public void reset(String macAddress, OnModifyConfigurationListener resetListener) {
        if (TextUtils.isEmpty(macAddress)) {
            throw new NullPointerException("macAddress is null");
        }
        final String mac = macAddress.toUpperCase();
        connectionStates.put(mac, 20);
        modifyConfigurationListeners.put(mac, resetListener);
        IndustrySensorOperate.reset(mac);
    }


    /**
     * Power off the device.
     *
     * @param macAddress         mac address of the device.
     * @param powerOffListener The OnModifyConfigurationListener of power off.
     */
    @Override
    public void powerOff(String macAddress, OnModifyConfigurationListener powerOffListener) {
        if (TextUtils.isEmpty(macAddress)) {
            throw new NullPointerException("macAddress is null");
        }
        final String mac = macAddress.toUpperCase();
        connectionStates.put(mac, 21);
        modifyConfigurationListeners.put(mac, powerOffListener);
        IndustrySensorOperate.powerOff(mac);
    }

    /**
     * read the history data from the device.
     *
     * @param macAddress        mac address of the device.
     * @param start             start time of data queried.
     * @param end               end time of data queried.
     * @param until             live timestamp, not earlier than end.
     * @param dataReceiveListener The OnReceiveDataListener.
     */
    @Override
    public void readHtHistoryData(String macAddress, long start, long end, long until,
                                  OnReceiveDataListener<HtHistoryData> dataReceiveListener) {
        if (TextUtils.isEmpty(macAddress)) {
            throw new NullPointerException("macAddress is null");
        }
        // Together these checks enforce start < end <= until, with end and until non-zero. For
        // example, start 100, end 200, until 200 passes, but end 250 with until 200 throws.
        if (end == 0 || until == 0) {
            throw new IllegalArgumentException("Invalid value of timestamp ");
        }
        if (start >= end) {
            throw new IllegalArgumentException("End timestamp must be greater than start timestamp ");
        }
        if (end > until) {
            throw new IllegalArgumentException("Live timestamp must be greater than end timestamp ");
        }
        final String mac = macAddress.toUpperCase();
        // State 8 marks a history read in progress while the listener receives the records.
        connectionStates.put(mac, 8);
        htHistoryDataListeners.put(mac, dataReceiveListener);
        IndustrySensorOperate.readHtHistoryData(mac, start, end, until);
    }


    @Override
    public void onConnectStateChange(BluetoothGatt gatt, int status, int newState) {
        // The address is upper-cased so it matches the keys stored by connect and the request
        // methods.
        final String macAddress = gatt.getDevice().getAddress().toUpperCase();
        LogUtil.d(logTag, "onConnectStateChange " + macAddress + " ,status=" + status + " ,newState=" + newState);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                // The isDiscoverServices guard stops a repeated connected callback from restarting
                // discovery once it has been requested.
                if (!ConnContext.isDiscoverServices) {
                    connectionStates.put(macAddress, 2);
                    if (ConnContext.mOnConnStateListener != null) {
                        ConnContext.sHandler.post(() -> ConnContext.mOnConnStateListener.onUpdateConnState(macAddress, MSensorConnectionState.Connected));
                    }
                    LogUtil.d(logTag, "onConnectStateChange discoverServices");
                    gatt.discoverServices();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // State 3 means the authentication write was sent. A disconnect at that point is
                // reported as AuthenticateFail and tears the link down without retrying.
                if (connectionStates.get(macAddress) == 3) {
                    if (ConnContext.mOnConnStateListener != null) {
                        ConnContext.sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ConnContext.mOnConnStateListener.onUpdateConnState(macAddress, MSensorConnectionState.AuthenticateFail);
                            }
                        });
                    }
                    ConnContext.setIndustrySensorDisConnect(macAddress);
                } else if (connectionStates.get(macAddress) == 1 ||
                        connectionStates.get(macAddress) == 2) {
                    retryConnect(macAddress);
                } else {
                    disConnect(macAddress);
                }
            }
        } else {
            // A non-success status uses the same state-based choice whatever newState is.
            if (connectionStates.get(macAddress) == 3) {
                if (ConnContext.mOnConnStateListener != null) {
                    ConnContext.sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ConnContext.mOnConnStateListener.onUpdateConnState(macAddress, MSensorConnectionState.AuthenticateFail);
                        }
                    });
                }
                ConnContext.setIndustrySensorDisConnect(macAddress);
            } else if (connectionStates.get(macAddress) == 1 ||
                    connectionStates.get(macAddress) == 2) {
                retryConnect(macAddress);
            } else {
                disConnect(macAddress);
            }
        }
    }

    @Override
    public void onServiceDiscover(BluetoothGatt gatt, int status) {
        final String macAddress = gatt.getDevice().getAddress().toUpperCase();
        LogUtil.d(logTag, "onServiceDiscover " + macAddress + " ,status=" + status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            LogUtil.d(logTag, "onServiceDiscover discoverServices success");
            gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
            // The MTU of 175 is requested once per attempt, and setting the flag first blocks
            // repeats. Enabling notifications continues in onMtuChanged.
            if (!ConnContext.isDiscoverServices) {
                ConnContext.isDiscoverServices = true;
                gatt.requestMtu(175);
            }
        } else {
            LogUtil.d(logTag, "onServiceDiscover discoverServices fail");
            disConnect(macAddress);
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        final String macAddress = gatt.getDevice().getAddress().toUpperCase();
        LogUtil.d(logTag, "onMtuChanged " + macAddress + " ,status=" + status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            LogUtil.d(logTag, "onMtuChanged setMTU success");
            // isEnableNotify stops a second MTU callback from repeating the notification and
            // authentication steps.
            if (!ConnContext.isEnableNotify) {
                enableNotification(gatt);
            }
        } else {
            LogUtil.d(logTag, "onMtuChanged setMTU fail");
            disConnect(macAddress);
        }
    }

    /**
     * Enable the notification of the device.
     */
    public final void enableNotification(BluetoothGatt gatt) {
        final String address = gatt.getDevice().getAddress().toUpperCase();
        LogUtil.d(logTag, "setNotification " + address);
        UUID serviceUUID = UUIDConfig.serviceUUID;
        // If the service is missing, clearing isDiscoverServices lets onServiceDiscover request
        // the MTU again once rediscovery succeeds.
        if (gatt.getService(serviceUUID) == null) {
            LogUtil.d("setNotification ==service is null");
            ConnContext.isDiscoverServices = false;
            gatt.discoverServices();
            return;
        }
        BluetoothGattService gattService = gatt.getService(serviceUUID);
        UUID characteristicUUID = UUIDConfig.characteristicUUID;
        BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(characteristicUUID);
        // A missing characteristic or notification descriptor ends the connection, because
        // authentication cannot proceed without them.
        if (characteristic == null) {
            LogUtil.d("setNotification ==characteristic is null");
            disConnect(address);
            return;
        }
        boolean notificationEnable = gatt.setCharacteristicNotification(characteristic, true);
        LogUtil.d(logTag, "setCharacteristicNotification=" + notificationEnable);
        UUID descriptorUUID = UUIDConfig.COMMON;
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUUID);
        if (descriptor == null) {
            disConnect(address);
            return;
        }
        // The value is set on the descriptor object, and the write itself goes through
        // BaseBleManager, which takes the address and UUIDs.
        byte[] notificationValue = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
        descriptor.setValue(notificationValue);
        BaseBleManager.getInstance().writeDescripter(address,
                serviceUUID,
                characteristicUUID,
                descriptorUUID,
                notificationValue);
        ConnContext.isEnableNotify = true;
        // State 3 is set before the authentication write, so any drop from this point on is
        // treated as an authentication failure.
        connectionStates.put(address, 3);
        // rngData is refilled in place with fresh random bytes on each attempt, and createAuthData
        // builds the authentication payload from them.
        new SecureRandom().nextBytes(ConnContext.rngData);
        LogUtil.d(logTag, "Random8byte=" + Arrays.toString(ConnContext.rngData));
        // The authentication data is sent 20 ms later on the handler, after the descriptor write
        // has been issued.
        ConnContext.sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseBleManager.getInstance().writeCharacteristic(address,
                        UUIDConfig.serviceUUID,
                        UUIDConfig.characteristicUUID,
                        IndustrySensorOperate.createAuthData(ConnContext.rngData));
            }
        }, 20);
    }

    @Override
    public void onCharacterChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        LogUtil.d(logTag, "onCharacterChanged");
        // Every notification goes to the dispatcher unparsed; no state is checked here.
        NewProtocolNotifyDataDispatcher.getInstance().dispatchData(gatt, characteristic);
    }

    @Override
    public void onCharacterWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
        final byte[] value = characteristic.getValue();
        LogUtil.d(logTag, "onCharacterWrite : status: " + status + " " + Arrays.toString(value));
        final String macAddress = gatt.getDevice().getAddress().toUpperCase();
        final Integer currentState = connectionStates.get(macAddress);
        // A write for a MAC with no recorded state ends that link.
        if (currentState == null) {
            disConnect(macAddress);
            return;
        }
        //OTA
        if (currentState == 7) {
            if (ConnContext.onFirmwareUpgradeListener != null) {
                ConnContext.sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A non-zero GATT status reports a failed upgrade, and no progress is
                        // computed.
                        if (status != 0) {
                            ConnContext.onFirmwareUpgradeListener.upgradeFailed();
                            return;
                        }
                        //Info-frame flag taken from the first byte.
                        String infoFrameBit = Tools.byteToBit(value[0]).substring(5, 6);
                        String paddedInfoFrameBit = Tools.bitFormat(infoFrameBit);
                        int infoFrame = Integer.parseInt(paddedInfoFrameBit, 2);
                        //Number of bytes left
                        byte[] remainingLengthBytes = new byte[4];
                        System.arraycopy(value, 4, remainingLengthBytes, 0, remainingLengthBytes.length);
                        ByteUtil.reverse(remainingLengthBytes);
                        String remainingPayloadLength = Tools.bytesToHexString(remainingLengthBytes);
                        int remainingLength = Integer.parseInt(remainingPayloadLength, 16);

                        // If this packet is the first frame, save the total length of the data to be transmitted.
                        if (infoFrame == 1) {
                            otaTotalLength = remainingLength;
                        }
                        // The packet payload is everything after the 8-byte header.
                        int packetPayloadLength = value.length - 8;

                        // Calculate tx OTA packet progress
                        float percent = calculateProgress(otaTotalLength,
                                packetPayloadLength,
                                remainingLength) * 100;
                        LogUtil.d(logTag, "send upgrade package progress is : " + percent + "savaOtaTotalDataLength=" + otaTotalLength +
                                "remainingPayloadLength=" + remainingLength);
                        int intPercent = (int) percent;
                        Log.d(logTag, "send upgrade package progress is : " + intPercent);
                        ConnContext.onFirmwareUpgradeListener.updateProgress(intPercent);
                    }
                });

            }
        }
    }

    /**
     * Calculate progress
     *
     * @param totalLength     total length to send.
     * @param maxPacketLength the payload length of the current packet.
     * @param restLength      left length to send.
     */
    public final float calculateProgress(int totalLength, int maxPacketLength, int restLength) {
        // Bytes sent count as total minus remaining plus this packet, since restLength is the
        // amount before this packet. For example, total 1000, rest 200 and packet 200 give 1.0.
        return (totalLength - restLength + maxPacketLength) * 1.0f / totalLength;
    }
}
