/*
 * Three states that BLETool.checkBluetooth reports for the default adapter.
 */
package com.valnora.sensor.ble.enums;

public enum BluetoothState {
  BLUETOOTH_NOT_SUPPORT,
  BLUETOOTH_OFF,
  BLUETOOTH_ON
}
