/*
 * Base state of a scanned sensor for subclasses: address and type are set once in the constructor,
 * while name and rssi can change later, rssi being 0 until setRssi.
 */
package com.valnora.sensor.ble.bean;

/**
 * A scanned sensor: its address, name, type and last signal strength.
 */
public abstract class SensorModule {
  protected String macAddress;
  protected String name;
  protected int sensorType;
  protected int rssi;

  public SensorModule(String macAddress, String name, int sensorType) {
    this.macAddress = macAddress;
    this.name = name;
    this.sensorType = sensorType;
  }

  public String getMacAddress() {
    return this.macAddress;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getRssi() {
    return this.rssi;
  }

  public void setRssi(int rssi) {
    this.rssi = rssi;
  }
}
