/*
 * Adds a firmware version, a temperature unit and a storage flag to a sensor module, with equality
 * and hashing built from those three fields.
 */
package com.valnora.sensor.ble.bean;

public abstract class BaseHtSensor extends SensorModule {
  protected String firmwareVersion;
  protected int temperatureUnit;
  protected boolean isOpenStorage;

  public BaseHtSensor(String macAddress, String name, int sensorType) {
    super(macAddress, name, sensorType);
  }

  /**
   * Equality needs the same runtime class and the same unit, storage flag and firmware version,
   * with two null versions counting as equal. super.equals is not called, so fields held by
   * SensorModule take no part.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (o != null && this.getClass() == o.getClass()) {
      BaseHtSensor baseSensorHt = (BaseHtSensor)o;
      if (this.temperatureUnit != baseSensorHt.temperatureUnit) {
        return false;
      } else {
        if (this.isOpenStorage != baseSensorHt.isOpenStorage) {
          return false;
        } else {
          if (this.firmwareVersion != null) {
            return this.firmwareVersion.equals(baseSensorHt.firmwareVersion);
          } else {
            return baseSensorHt.firmwareVersion == null;
          }
        }
      }
    } else {
      return false;
    }
  }

  public String getFirmwareVersion() {
    return this.firmwareVersion;
  }

  public int getTemperatureUnit() {
    return this.temperatureUnit;
  }

  /**
   * Mixes the same three fields as equals, so equal sensors get equal hashes; a null firmware
   * version contributes 0.
   */
  @Override
  public int hashCode() {
    int result = this.firmwareVersion != null ? this.firmwareVersion.hashCode() : 0;
    result = 31 * result + this.temperatureUnit;
    result = 31 * result + (this.isOpenStorage ? 1 : 0);
    return result;
  }

  public boolean isOpenStorage() {
    return this.isOpenStorage;
  }

  public void setFirmwareVersion(String firmwareVersion) {
    this.firmwareVersion = firmwareVersion;
  }

  public void setOpenStorage(boolean openStorage) {
    this.isOpenStorage = openStorage;
  }

  public void setTemperatureUnit(int unit) {
    this.temperatureUnit = unit;
  }
}
