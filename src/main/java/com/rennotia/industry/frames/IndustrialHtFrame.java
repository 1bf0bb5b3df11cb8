package com.rennotia.industry.frames;

import com.rennotia.industry.utils.IndustrySensorUtil;
import com.valnora.sensor.ble.FrameType;
import com.valnora.sensor.ble.MinewFrame;

import java.nio.charset.StandardCharsets;

/**
 * Frame type 05 of the advertisement: byte 9 the temperature unit (0 Celsius, 1 Fahrenheit), byte
 * 10 the status (bits 7-4 the alarms LT, HT, LH, HH; bits 1-0 the sensor status), bytes 11-12 the
 * temperature and 13-14 the humidity (signed whole part, then 1/256ths; 0x8000 invalid), bytes
 * 16-23 the name. The advertisement itself is kept, where AlarmExtractor reads the status byte.
 */
public class IndustrialHtFrame extends MinewFrame {

    /**
     * Ordered as the status bits count: screen fault is bit 0, sensor fault bit 1.
     */
    public enum SensorStatus {
        NORMAL,
        SCREEN_ABNORMAL,
        SENSOR_ABNORMAL,
        SCREEN_AND_SENSOR_ABNORMAL
    }

    private byte[] rawData;
    private int temperatureUnit;
    private SensorStatus sensorStatus;
    private float temperature;
    private float humidity;
    private boolean temperatureInvalid;
    private boolean humidityInvalid;
    private String deviceName;

    public IndustrialHtFrame() {
        super(FrameType.FRAME_INDUSTRIAL_HT);
    }

    @Override
    public void dealWithData(byte[] data) {
        rawData = data.clone();
        temperatureUnit = data[9];
        sensorStatus = SensorStatus.values()[data[10] & 0x03];
        byte[] value = {data[11], data[12]};
        temperatureInvalid = (value[0] & 0xff) == 0x80 && value[1] == 0;
        temperature = IndustrySensorUtil.bytesToFloat(value);
        value = new byte[]{data[13], data[14]};
        humidityInvalid = (value[0] & 0xff) == 0x80 && value[1] == 0;
        humidity = IndustrySensorUtil.bytesToFloat(value);
        deviceName = new String(data, 16, 8, StandardCharsets.UTF_8).trim();
    }

    @Override
    public boolean isSameFrame(MinewFrame frame) {
        return equals(frame);
    }

    public int getTemperatureUnit() {
        return temperatureUnit;
    }

    public SensorStatus getSensorStatus() {
        return sensorStatus;
    }

    public float getTemperature() {
        return temperature;
    }

    public float getHumidity() {
        return humidity;
    }

    public boolean isTemperatureInvalid() {
        return temperatureInvalid;
    }

    public boolean isHumidityInvalid() {
        return humidityInvalid;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
