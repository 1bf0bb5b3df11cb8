package com.valnora.sensor.ble.interfaces.outside;

import java.util.List;

public interface OnReceiveDataListener<T> {
  /**
   * The records a read returned for the sensor at macAddress; empty when it holds none.
   */
  void receiverData(String macAddress, List<T> data);
}
