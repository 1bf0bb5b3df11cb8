/*
 * Maps the default BluetoothAdapter to a BluetoothState: no adapter means not supported, otherwise
 * isEnabled picks on or off, read fresh on every call.
 */
package com.valnora.sensor.ble.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.valnora.sensor.ble.enums.BluetoothState;

public final class BLETool {

  private BLETool() {
  }

  public static BluetoothState checkBluetooth(Context context) {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    if (adapter == null) {
      return BluetoothState.BLUETOOTH_NOT_SUPPORT;
    }
    return adapter.isEnabled() ? BluetoothState.BLUETOOTH_ON : BluetoothState.BLUETOOTH_OFF;
  }
}
