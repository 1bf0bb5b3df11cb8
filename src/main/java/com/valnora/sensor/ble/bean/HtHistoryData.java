/*
 * Temperature and humidity history record with an integer state, on top of the address and time
 * kept by SensorHistoryData.
 */
package com.valnora.sensor.ble.bean;

public class HtHistoryData extends SensorHistoryData {
  private float temperature;
  private float humidity;
  private int htState;

  public HtHistoryData(String macAddress, float temperature, float humidity, long time) {
    // Chains to the three-argument constructor with state 42068 and then sets the readings. The
    // time-only constructor below passes 42070 and leaves both readings at 0.
    this(macAddress, time, 42068);
    this.temperature = temperature;
    this.humidity = humidity;
  }

  public HtHistoryData(String macAddress, long time) {
    this(macAddress, time, 42070);
  }

  public HtHistoryData(String macAddress, long time, int htState) {
    super(macAddress, time);
    this.htState = htState;
  }

  /**
   * Compares only temperature, humidity and state, using Float.compare, so NaN equals NaN and 0.0
   * differs from -0.0. Address and time are not compared, because super.equals is not called.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (obj != null && this.getClass() == obj.getClass()) {
      HtHistoryData dataHt = (HtHistoryData)obj;
      if (Float.compare(dataHt.temperature, this.temperature) != 0) {
        return false;
      } else if (Float.compare(dataHt.humidity, this.humidity) != 0) {
        return false;
      } else {
        return this.htState == dataHt.htState;
      }
    } else {
      return false;
    }
  }

  public int getHtState() {
    return this.htState;
  }

  public float getHumidity() {
    return this.humidity;
  }

  public float getTemperature() {
    return this.temperature;
  }

  @Override
  public int hashCode() {
    // 0.0 and -0.0 both hash to 0, which is allowed since only equal objects must share a hash.
    int result = this.temperature != 0.0F ? Float.floatToIntBits(this.temperature) : 0;
    result = 31 * result + (this.humidity != 0.0F ? Float.floatToIntBits(this.humidity) : 0);
    result = 31 * result + this.htState;
    return result;
  }

  @Override
  public String toString() {
    return "HtHistoryData{macAddress='" + this.macAddress + '\'' + ", temperature=" + this.temperature + ", humidity=" + this.humidity + ", time=" + this.time + ", thState=" + this.htState + '}';
  }
}
