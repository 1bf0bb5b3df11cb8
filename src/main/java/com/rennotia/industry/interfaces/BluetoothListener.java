/*
 * Abstract sink for the five GATT events BaseBleManager forwards one for one, with the same
 * arguments the platform callback got and on the platform's callback thread.
 */
package com.rennotia.industry.interfaces;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Receives the GATT callbacks of a connection that BaseBleManager opened.
 */
public abstract class BluetoothListener {

    public abstract void onConnectStateChange(BluetoothGatt gatt, int status, int newState);

    public abstract void onServiceDiscover(BluetoothGatt gatt, int status);

    public abstract void onMtuChanged(BluetoothGatt gatt, int mtu, int status);

    /**
     * Carries no status, as a notified characteristic change has none.
     */
    public abstract void onCharacterChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    public abstract void onCharacterWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
}
