/*
 * Turns a temperature and humidity reading into an alarm text made of "; LT", "; HT", "; LH" and
 * "; HH" tags in that order, or an empty string when none applies. getAlarmString first looks for
 * a status byte by reflection, takes the byte at index 10 of a raw array, and decodes bits 7 to 4
 * of it. When no such byte is found, it falls back to fixed thresholds on the frame's values. The
 * class holds no state.
 */
package com.ke2.sen.util;

import android.util.Log;

import com.rennotia.industry.bean.IndustrialHtSensor;
import com.rennotia.industry.frames.IndustrialHtFrame;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AlarmExtractor {

    private static final String TAG = "AlarmExtractor";
    /**
     * The four alarm flags sit in the high nibble of the status byte; bits 3 to 0 are never read.
     */
    private static final int BIT_LOW_TEMP = 7;       // 第7位：温度偏低报警
    private static final int BIT_HIGH_TEMP = 6;      // 第6位：温度偏高报警
    private static final int BIT_LOW_HUMIDITY = 5;   // 第5位：湿度偏低报警
    private static final int BIT_HIGH_HUMIDITY = 4;  // 第4位：湿度偏高报警

    /**
     * 从传感器对象中提取报警信息
     */
    public static String getAlarmString(IndustrialHtSensor sensor, IndustrialHtFrame frame) {
        // A null sensor also gives an empty string, even though the threshold fallback reads only
        // the frame.
        if (sensor == null || frame == null) {
            return "";
        }

        // 尝试从传感器对象中获取位状态字节
        Byte statusByte = extractStatusByte(sensor, frame);

        // 如果无法获取，根据传感器数值模拟位状态
        if (statusByte == null) {
            return simulateAlarmsFromSensorData(frame);
        }

        // 根据位状态生成报警字符串
        boolean lowTempAlarm = ((statusByte >> BIT_LOW_TEMP) & 0x01) == 1;
        boolean highTempAlarm = ((statusByte >> BIT_HIGH_TEMP) & 0x01) == 1;
        boolean lowHumidityAlarm = ((statusByte >> BIT_LOW_HUMIDITY) & 0x01) == 1;
        boolean highHumidityAlarm = ((statusByte >> BIT_HIGH_HUMIDITY) & 0x01) == 1;

        // Each tag carries its own leading "; ", so any non-empty result starts with that
        // separator.
        StringBuilder alarmInfo = new StringBuilder();
        if (lowTempAlarm) {
            alarmInfo.append("; LT");
        }
        if (highTempAlarm) {
            alarmInfo.append("; HT");
        }
        if (lowHumidityAlarm) {
            alarmInfo.append("; LH");
        }
        if (highHumidityAlarm) {
            alarmInfo.append("; HH");
        }
        return alarmInfo.toString();
    }

    /**
     * 使用反射提取传感器的状态字节
     */
    private static Byte extractStatusByte(IndustrialHtSensor sensor, IndustrialHtFrame frame) {
        // Any reflection failure ends the search and returns null, which sends the caller to the
        // threshold checks.
        try {
            // 方法1: 尝试从frame对象中反射获取原始数据
            Field[] fields = frame.getClass().getDeclaredFields();
            // Fields come in the unspecified order getDeclaredFields returns them, and the first
            // byte[] longer than 10 bytes wins; shorter or null arrays are passed over.
            for (Field field : fields) {
                if (field.getType() == byte[].class) {
                    field.setAccessible(true);
                    byte[] rawData = (byte[]) field.get(frame);
                    if (rawData != null && rawData.length > 10) {
                        Log.d(TAG, "Found raw data through reflection");
                        return rawData[10]; // 第11个字节
                    }
                }
            }

            // 方法2: 尝试从sensor对象中反射获取
            Method[] methods = sensor.getClass().getMethods();
            // Only public methods, inherited ones included, are seen here. A matching method that
            // needs arguments makes invoke throw, which also ends the search.
            for (Method method : methods) {
                if (method.getName().contains("getRaw") ||
                        method.getName().contains("getScanRecord") ||
                        method.getName().contains("getAdvertisement")) {
                    method.setAccessible(true);
                    Object result = method.invoke(sensor);
                    if (result instanceof byte[]) {
                        byte[] data = (byte[]) result;
                        if (data.length > 10) {
                            Log.d(TAG, "Found raw data through method: " + method.getName());
                            return data[10];
                        }
                    }
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "Failed to extract status byte through reflection", e);
        }
        return null;
    }

    /**
     * 根据传感器数值模拟位状态（当无法获取原始数据时）
     */
    private static String simulateAlarmsFromSensorData(IndustrialHtFrame frame) {
        StringBuilder alarmInfo = new StringBuilder();

        // 温度阈值判断
        if (!frame.isTemperatureInvalid()) {
            float temp = frame.getTemperature();
            // The bounds are exclusive, so 10.0 and 30.0 raise nothing. Example: temperature 35.0
            // with humidity 25.0 gives "; HT; LH".
            if (temp < 10.0f) { // 温度偏低
                alarmInfo.append("; LT");
            }
            else if (temp > 30.0f) { // 温度偏高
                alarmInfo.append("; HT");
            }

        }

        // 湿度阈值判断
        if (!frame.isHumidityInvalid()) {
            float humidity = frame.getHumidity();
            if (humidity < 30.0f) { // 湿度偏低
                alarmInfo.append("; LH");
            }
            else if (humidity > 70.0f) { // 湿度偏高
                alarmInfo.append("; HH");
            }
        }

        return alarmInfo.toString();
    }

    /**
     * 直接从状态字节解析报警信息
     */
    public static String getAlarmStringFromByte(byte statusByte) {
        // Same bit decoding and tag order as getAlarmString.
        boolean lowTempAlarm = ((statusByte >> BIT_LOW_TEMP) & 0x01) == 1;
        boolean highTempAlarm = ((statusByte >> BIT_HIGH_TEMP) & 0x01) == 1;
        boolean lowHumidityAlarm = ((statusByte >> BIT_LOW_HUMIDITY) & 0x01) == 1;
        boolean highHumidityAlarm = ((statusByte >> BIT_HIGH_HUMIDITY) & 0x01) == 1;

        StringBuilder alarmInfo = new StringBuilder();
        if (lowTempAlarm) {
            alarmInfo.append("; LT");
        }
        if (highTempAlarm) {
            alarmInfo.append("; HT");
        }
        if (lowHumidityAlarm) {
            alarmInfo.append("; LH");
        }
        if (highHumidityAlarm) {
            alarmInfo.append("; HH");
        }

        return alarmInfo.toString();
    }


}
