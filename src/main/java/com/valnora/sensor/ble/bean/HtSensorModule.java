/*
 * Sensor bean that adds temperature and humidity alarm limits and an alarm switch to the firmware,
 * unit and storage settings of BaseHtSensor. Temperature limits are floats and humidity limits are
 * ints. equals, hashCode and toString each read all eight settings. toString also prints the
 * address, name and rssi held by the superclass.
 */
package com.valnora.sensor.ble.bean;

public class HtSensorModule extends BaseHtSensor {
  protected float maxAlarmTemperature;
  protected float minAlarmTemperature;
  protected int maxAlarmHumidity;
  protected int minAlarmHumidity;
  protected boolean isOpenHtAlarm;

  public HtSensorModule(String macAddress, String name) {
    // The public constructor fixes the sensor type at 3; subclasses pick their own type through
    // the protected constructor.
    this(macAddress, name, 3);
  }

  protected HtSensorModule(String macAddress, String name, int sensorType) {
    super(macAddress, name, sensorType);
  }

  /**
   * Checks the five alarm settings first, then repeats BaseHtSensor's checks on unit, storage flag
   * and firmware version inline rather than calling super.equals. A change to the base equality is
   * therefore not picked up here. Float limits go through Float.compare, so NaN matches NaN and
   * 0.0 does not match -0.0.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (o != null && this.getClass() == o.getClass()) {
      HtSensorModule htSensor = (HtSensorModule)o;
      if (Float.compare(htSensor.maxAlarmTemperature, this.maxAlarmTemperature) != 0) {
        return false;
      } else if (Float.compare(htSensor.minAlarmTemperature, this.minAlarmTemperature) != 0) {
        return false;
      } else if (this.maxAlarmHumidity != htSensor.maxAlarmHumidity) {
        return false;
      } else if (this.minAlarmHumidity != htSensor.minAlarmHumidity) {
        return false;
      } else if (this.isOpenHtAlarm != htSensor.isOpenHtAlarm) {
        return false;
      } else if (this.temperatureUnit != htSensor.temperatureUnit) {
        return false;
      } else if (this.isOpenStorage != htSensor.isOpenStorage) {
        return false;
      } else {
        if (this.firmwareVersion != null) {
          return this.firmwareVersion.equals(htSensor.firmwareVersion);
        } else {
          return htSensor.firmwareVersion == null;
        }
      }
    } else {
      return false;
    }
  }

  public int getMaxAlarmHumidity() {
    return this.maxAlarmHumidity;
  }

  public float getMaxAlarmTemperature() {
    return this.maxAlarmTemperature;
  }

  public int getMinAlarmHumidity() {
    return this.minAlarmHumidity;
  }

  public float getMinAlarmTemperature() {
    return this.minAlarmTemperature;
  }

  /**
   * Covers the same eight fields as equals: a float limit of 0.0 or -0.0 contributes 0, otherwise
   * its raw bits, and the booleans contribute 1 or 0. Example: with only maxAlarmHumidity = 80 set
   * and everything else zero or null, 80 is multiplied by 31 four times, giving 73,881,680.
   */
  @Override
  public int hashCode() {
    int result = this.firmwareVersion != null ? this.firmwareVersion.hashCode() : 0;
    result = 31 * result + (this.maxAlarmTemperature != 0.0F ? Float.floatToIntBits(this.maxAlarmTemperature) : 0);
    result = 31 * result + (this.minAlarmTemperature != 0.0F ? Float.floatToIntBits(this.minAlarmTemperature) : 0);
    result = 31 * result + this.maxAlarmHumidity;
    result = 31 * result + this.minAlarmHumidity;
    result = 31 * result + (this.isOpenHtAlarm ? 1 : 0);
    result = 31 * result + this.temperatureUnit;
    result = 31 * result + (this.isOpenStorage ? 1 : 0);
    return result;
  }

  public boolean isOpenHtAlarm() {
    return this.isOpenHtAlarm;
  }

  public void setMaxAlarmHumidity(int maxAlarmHumidity) {
    this.maxAlarmHumidity = maxAlarmHumidity;
  }

  public void setMaxAlarmTemperature(float maxAlarmTemperature) {
    this.maxAlarmTemperature = maxAlarmTemperature;
  }

  public void setMinAlarmHumidity(int minAlarmHumidity) {
    this.minAlarmHumidity = minAlarmHumidity;
  }

  public void setMinAlarmTemperature(float minAlarmTemperature) {
    this.minAlarmTemperature = minAlarmTemperature;
  }

  public void setOpenHtAlarm(boolean openHtAlarm) {
    this.isOpenHtAlarm = openHtAlarm;
  }

  @Override
  public String toString() {
    return "HtSensorModule{firmwareVersion='" + this.firmwareVersion + '\'' + ", maxAlarmTemperature=" + this.maxAlarmTemperature + ", minAlarmTemperature=" + this.minAlarmTemperature + ", maxAlarmHumidity=" + this.maxAlarmHumidity + ", minAlarmHumidity=" + this.minAlarmHumidity + ", isOpenHtAlarm=" + this.isOpenHtAlarm + ", temperatureUnit=" + this.temperatureUnit + ", isOpenStorage=" + this.isOpenStorage + ", macAddress='" + this.macAddress + '\'' + ", name='" + this.name + '\'' + ", rssi=" + this.rssi + '}';
  }
}
