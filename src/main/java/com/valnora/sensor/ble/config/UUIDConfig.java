package com.valnora.sensor.ble.config;

import java.util.UUID;

/**
 * GATT layout of the sensor: one service with one write/notify characteristic, whose client
 * configuration descriptor (COMMON) turns notifications on.
 */
public final class UUIDConfig {
  public static final UUID serviceUUID = UUID.fromString("7f510001-1b15-11e5-b60b-1697f925ec7b");
  public static final UUID characteristicUUID = UUID.fromString("7f510002-1b15-11e5-b60b-1697f925ec7b");
  public static final UUID COMMON = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

  private UUIDConfig() {
  }
}
