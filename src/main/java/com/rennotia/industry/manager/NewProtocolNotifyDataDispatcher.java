/*
 * Routes each Bluetooth characteristic notification to a handler chosen by the device's current
 * connection state. dispatchData looks up the state for the device's upper-cased MAC address in
 * ConnContext.connectionStateMap. It then fetches or builds the ConnProgress for that state
 * through createProgress and passes the data to that handler's handleData. Handlers are cached per
 * state number in progresses, so every device in the same state shares one handler object, reached
 * through the single instance from getInstance.
 */
package com.rennotia.industry.manager;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.SparseArray;

import com.rennotia.industry.progress.AuthConnProgress;
import com.rennotia.industry.progress.CommonChangeInfoProgress;
import com.rennotia.industry.progress.FirmwareUpgradeProgress;
import com.rennotia.industry.progress.GetHtStorageIntervalProgress;
import com.rennotia.industry.progress.GetTemperatureUnitProgress;
import com.rennotia.industry.progress.QueryDeviceInfoFrameAdvertisingParametersConfiguration;
import com.rennotia.industry.progress.QueryIndustryHTFrameAdvertisingParametersConfiguration;
import com.rennotia.industry.progress.QueryIndustryHTSensorConfiguration;
import com.rennotia.industry.progress.ReadHtHistoryDataProgress;

/**
* 分发接收到的数据（新协议）
*/
final class NewProtocolNotifyDataDispatcher {
	
    public final String tag = "DataDispatcher";
	
    /**
     * Cache keyed by state number; an entry is filled on the first notification that arrives in
     * that state and is reused after that.
     */
    public SparseArray<ConnProgress> progresses = new SparseArray<>();
	
    public NewProtocolNotifyDataDispatcher() {}
	
    public static class Holder {
		
        /**
         * Built when Holder is first initialized, which happens on the first getInstance call, so
         * class initialization yields one shared dispatcher.
         */
        public static final NewProtocolNotifyDataDispatcher INSTANCE = new NewProtocolNotifyDataDispatcher();
		
        public static NewProtocolNotifyDataDispatcher getInstance() {
            return INSTANCE;
        }
    }
	
    public static NewProtocolNotifyDataDispatcher getInstance() {
        return Holder.getInstance();
    }
	
    /**
	* 分发数据
	*/
    public final void dispatchData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        String macAddress = gatt.getDevice().getAddress().toUpperCase();
        Integer state = ConnContext.connectionStateMap.get(macAddress);
        // A device with no recorded state is marked disconnected and its notification is dropped
        // without reaching any handler.
        if (state == null) {
            ConnContext.setIndustrySensorDisConnect(macAddress);
            return;
        }
        ConnProgress connProgress;
        // On a miss createProgress runs; an unknown state throws IllegalArgumentException out of
        // dispatchData, and nothing is cached for that state.
        if (progresses.get(state) == null) {
            connProgress = createProgress(state);
            progresses.put(state, connProgress);
        } else {
            connProgress = progresses.get(state);
        }
        connProgress.handleData(gatt, characteristic);
    }
	
    /**
	* 根据连接状态创建对应的处理流程
	*/
    public final ConnProgress createProgress(int state) {
        switch (state) {
		
            case 3:
                return new AuthConnProgress();
            case 12:
                return new QueryDeviceInfoFrameAdvertisingParametersConfiguration();
            case 14:
                return new QueryIndustryHTFrameAdvertisingParametersConfiguration();
            case 16:
                return new QueryIndustryHTSensorConfiguration();
            case 10:
                return new GetTemperatureUnitProgress();
            case 8:
                return new ReadHtHistoryDataProgress();
            case 22:
                return new GetHtStorageIntervalProgress();
            // These seven states each get their own CommonChangeInfoProgress object because the
            // cache is keyed by state, not by class; for example states 9 and 11 hold two separate
            // instances.
            case 9:
            case 11:
            case 13:
            case 15:
            case 20:
            case 21:
            case 23:
                return new CommonChangeInfoProgress();
            //固件升级
            case 7:
                return new FirmwareUpgradeProgress();
            default:
                throw new IllegalArgumentException("没有为 State = " + state + " 定义相应的 ConnProgress！");
        }
		
    }
	
}
