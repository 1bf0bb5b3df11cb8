/*
 * Base history record of a device address and a timestamp; two records are equal when both values
 * match and the runtime class is the same.
 */
package com.valnora.sensor.ble.bean;

public class SensorHistoryData {
  protected String macAddress;
  protected long time;

  public SensorHistoryData(String macAddress, long time) {
    this.macAddress = macAddress;
    this.time = time;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (obj != null && this.getClass() == obj.getClass()) {
      SensorHistoryData sensorHistoryData = (SensorHistoryData)obj;
      if (this.time != sensorHistoryData.time) {
        return false;
      } else {
        if (this.macAddress != null) {
          return this.macAddress.equals(sensorHistoryData.macAddress);
        } else {
          return sensorHistoryData.macAddress == null;
        }
      }
    } else {
      return false;
    }
  }

  public String getMacAddress() {
    return this.macAddress;
  }

  public long getTime() {
    return this.time;
  }

  @Override
  public int hashCode() {
    int result = this.macAddress != null ? this.macAddress.hashCode() : 0;
    // The shift binds tighter than the XOR, so this folds the high 32 bits onto the low ones as
    // Long.hashCode does. Example: a time of 2^32 + 1 hashes to 0 here.
    result = 31 * result + (int)(this.time ^ this.time >>> 32);
    return result;
  }
}
