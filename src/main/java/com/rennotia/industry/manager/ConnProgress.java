/*
 * Base class for notification handlers: handleData passes the characteristic's bytes and the
 * device address, as reported by the device, to the subclass's dataChange. The post helpers run
 * work on ConnContext's shared handler.
 */
package com.rennotia.industry.manager;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public abstract class ConnProgress {
    public final String logTag = "ConnManager";

    public void post(Runnable runnable) {
        ConnContext.sHandler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delay) {
        ConnContext.sHandler.postDelayed(runnable, delay);
    }

    public void handleData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        final byte[] value = characteristic.getValue();
        dataChange(gatt.getDevice().getAddress(), value);
    }

    public abstract void dataChange(String macAddress, byte[] value);

}
