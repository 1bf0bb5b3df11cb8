package com.rennotia.industry.bean;

import com.rennotia.industry.enums.HtFrameType;
import com.valnora.sensor.ble.MinewFrame;
import com.valnora.sensor.ble.bean.HtSensorModule;

import java.util.EnumMap;
import java.util.Map;

/**
 * A scanned industrial temperature and humidity sensor with the latest frame of each type and the
 * time it was last seen.
 */
public class IndustrialHtSensor extends HtSensorModule {
    private static final int SENSOR_TYPE_INDUSTRIAL_HT = 6;
    private final Map<HtFrameType, MinewFrame> frames = new EnumMap<>(HtFrameType.class);
    private long addTime;

    public IndustrialHtSensor(String macAddress, String name, int rssi) {
        super(macAddress, name, SENSOR_TYPE_INDUSTRIAL_HT);
        this.rssi = rssi;
    }

    /**
     * A newer frame of the same type replaces the older one.
     */
    public void addFrameType(HtFrameType type, MinewFrame frame) {
        frames.put(type, frame);
    }

    public MinewFrame getMinewFrame(HtFrameType type) {
        return frames.get(type);
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }
}
