package com.valnora.sensor.ble;

/**
 * The advertised frame kinds a MinewFrame can hold.
 */
public enum FrameType {
  FRAME_DEVICE_STATIC_INFO,
  FRAME_INDUSTRIAL_HT
}
