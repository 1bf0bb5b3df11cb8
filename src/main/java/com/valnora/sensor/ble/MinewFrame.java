/*
 * Base for frame types: subclasses fill themselves from a byte array in dealWithData, and two
 * frames are equal when they share the runtime class and the FrameType.
 */
package com.valnora.sensor.ble;

public abstract class MinewFrame {
  protected FrameType frameType;

  public MinewFrame(FrameType type) {
    this.frameType = type;
  }

  public abstract void dealWithData(byte[] data);

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (o != null && this.getClass() == o.getClass()) {
      MinewFrame other = (MinewFrame)o;
      return this.frameType == other.frameType;
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Hashes the same two inputs that equals compares.
    return 31 * getClass().hashCode() + (frameType == null ? 0 : frameType.hashCode());
  }

  public FrameType getFrameType() {
    return this.frameType;
  }

  public abstract boolean isSameFrame(MinewFrame frame);
}
