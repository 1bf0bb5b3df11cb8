package com.rennotia.industry.frames;

import com.valnora.sensor.ble.FrameType;
import com.valnora.sensor.ble.MinewFrame;

/**
 * Frame type 00 of the advertisement: byte 9 the battery level in percent, bytes 10-12 the
 * firmware version (major, minor, patch).
 */
public class DeviceStaticInfoFrame extends MinewFrame {
    private int battery;
    private String firmwareVersion;

    public DeviceStaticInfoFrame() {
        super(FrameType.FRAME_DEVICE_STATIC_INFO);
    }

    @Override
    public void dealWithData(byte[] data) {
        battery = data[9] & 0xff;
        firmwareVersion = (data[10] & 0xff) + "." + (data[11] & 0xff) + "." + (data[12] & 0xff);
    }

    @Override
    public boolean isSameFrame(MinewFrame frame) {
        return equals(frame);
    }

    public int getBattery() {
        return battery;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }
}
