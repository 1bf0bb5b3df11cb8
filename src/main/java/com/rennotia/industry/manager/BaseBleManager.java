/*
 * connectToDevice opens an LE GATT client, forwards the five callbacks it overrides to the given
 * BluetoothListener and stores the client in ConnContext.connectionMap. The write methods look
 * that client up by the mac string exactly as passed, so callers must use the upper-case form the
 * map is keyed by. Each write returns false when the client, service, characteristic or descriptor
 * is missing, and otherwise returns the platform's answer, which only says the write was queued; a
 * characteristic write's outcome arrives later through onCharacterWrite.
 */
package com.rennotia.industry.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.rennotia.industry.interfaces.BluetoothListener;
import com.rennotia.industry.utils.LogUtil;

import java.util.UUID;

/**
 * Opens GATT connections, keeps each client in ConnContext.connectionMap under its upper-case MAC,
 * hands the GATT callbacks to the BluetoothListener and writes characteristics and descriptors.
 */
public final class BaseBleManager {
    private static final String TAG = "BaseBleManager";
    /**
     * Created when the class loads; it holds no fields, so all callers share the state kept in
     * ConnContext.
     */
    private static final BaseBleManager INSTANCE = new BaseBleManager();

    public static BaseBleManager getInstance() {
        return INSTANCE;
    }

    public void connectToDevice(Context context, String mac, BluetoothListener listener) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without a Bluetooth adapter the call returns with no connection and no callback, so the
        // listener hears nothing.
        if (adapter == null) {
            return;
        }
        // getRemoteDevice throws IllegalArgumentException for a malformed address, before anything
        // is stored.
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        // autoConnect false asks for a direct connection attempt, and TRANSPORT_LE keeps dual-mode
        // devices on Low Energy.
        BluetoothGatt gatt = device.connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                listener.onConnectStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                listener.onServiceDiscover(gatt, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                listener.onMtuChanged(gatt, mtu, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                listener.onCharacterChanged(gatt, characteristic);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                listener.onCharacterWrite(gatt, characteristic, status);
            }
        }, BluetoothDevice.TRANSPORT_LE);
        // connectGatt can return null; then nothing is stored and later writes for this MAC return
        // false.
        if (gatt != null) {
            ConnContext.connectionMap.put(mac.toUpperCase(), gatt);
        }
    }

    public boolean writeCharacteristic(String mac, UUID serviceUUID, UUID characteristicUUID, byte[] value) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(mac, serviceUUID, characteristicUUID);
        if (characteristic == null) {
            LogUtil.e(TAG, "writeCharacteristic: no characteristic for " + mac);
            return false;
        }
        characteristic.setValue(value);
        return ConnContext.connectionMap.get(mac).writeCharacteristic(characteristic);
    }

    public boolean writeDescripter(String mac, UUID serviceUUID, UUID characteristicUUID, UUID descriptorUUID, byte[] value) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(mac, serviceUUID, characteristicUUID);
        BluetoothGattDescriptor descriptor = characteristic == null ? null : characteristic.getDescriptor(descriptorUUID);
        if (descriptor == null) {
            LogUtil.e(TAG, "writeDescripter: no descriptor for " + mac);
            return false;
        }
        descriptor.setValue(value);
        return ConnContext.connectionMap.get(mac).writeDescriptor(descriptor);
    }

    private BluetoothGattCharacteristic getCharacteristic(String mac, UUID serviceUUID, UUID characteristicUUID) {
        // getService finds nothing until service discovery has finished, so writes made before
        // onServiceDiscover reports success return false.
        BluetoothGatt gatt = ConnContext.connectionMap.get(mac);
        BluetoothGattService service = gatt == null ? null : gatt.getService(serviceUUID);
        return service == null ? null : service.getCharacteristic(characteristicUUID);
    }
}
