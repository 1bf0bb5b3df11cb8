/*
 * Collects a sensor's HT configuration reply and delivers it once to the listener registered for
 * that address. dataChange drops the first 8 bytes and runs encrypted payloads through CipherUtil.
 * It then treats type-0 frames as data for parseConfiguration, which fills configuration and
 * succeeded. Any other frame closes the query, clears that state and posts it to the listener it
 * removes from ConnContext.
 */
package com.rennotia.industry.progress;

import com.rennotia.industry.bean.HTSensorSettingData;
import com.rennotia.industry.bean.IndustryHtSensorConfiguration;
import com.rennotia.industry.interfaces.OnQueryResultListener;
import com.rennotia.industry.manager.ConnContext;
import com.rennotia.industry.utils.CipherUtil;
import com.rennotia.industry.utils.IndustrySensorUtil;
import com.rennotia.industry.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 查询工业温湿度传感器配置
 * The body mirrors the set request: type, length, the 4-byte sampling interval (little-endian),
 * then 8 bytes per alarm group (high and low temperature, high and low humidity, 2 bytes each).
 */
public class QueryIndustryHTSensorConfiguration extends NewProtocolNotifyProgress {

    /**
     * Shared between the data frames and the closing frame of one query: parseConfiguration sets
     * both, and dataChange reads and clears them.
     */
    public IndustryHtSensorConfiguration configuration = null;
    public boolean succeeded = false;

    public final void parseConfiguration(byte[] bodyBytes) {
        // Fewer than 6 bytes can't hold type, length and interval, so the reply counts as failed
        // unless a later data frame parses.
        if (bodyBytes == null || bodyBytes.length < 6) {
            configuration = null;
            succeeded = false;
            return;
        }
        byte[] intervalBytes = Arrays.copyOfRange(bodyBytes, 2, 6);
        IndustrySensorUtil.reverse(intervalBytes);
        // Little-endian to number through hex: 3C 00 00 00 reverses to 0000003C, which parses as
        // 60.
        int samplingInterval = Integer.parseInt(IndustrySensorUtil.bytesToHexString(intervalBytes), 16);
        List<HTSensorSettingData> settings = new ArrayList<>();
        // Whole 8-byte groups from offset 6: a 22-byte body gives groups at 6 and 14, and a
        // shorter leftover is ignored.
        for (int index = 6; index + 8 <= bodyBytes.length; index += 8) {
            HTSensorSettingData data = new HTSensorSettingData();
            // Each value is a signed whole byte plus a fraction in 1/256, so 16 80 reads as 22.5
            // and 80 00 as -128.
            data.setHighTemperature(IndustrySensorUtil.bytesToFloat(Arrays.copyOfRange(bodyBytes, index, index + 2)));
            data.setLowTemperature(IndustrySensorUtil.bytesToFloat(Arrays.copyOfRange(bodyBytes, index + 2, index + 4)));
            data.setHighHumidity(IndustrySensorUtil.bytesToFloat(Arrays.copyOfRange(bodyBytes, index + 4, index + 6)));
            data.setLowHumidity(IndustrySensorUtil.bytesToFloat(Arrays.copyOfRange(bodyBytes, index + 6, index + 8)));
            // The switches are not sent: an alarm counts as on where its thresholds are set.
            data.setOpenAlarmTemperature(data.getHighTemperature() != -128 || data.getLowTemperature() != -128);
            data.setOpenAlarmHumidity(data.getHighHumidity() != -128 || data.getLowHumidity() != -128);
            settings.add(data);
        }
        configuration = new IndustryHtSensorConfiguration(samplingInterval, settings);
        succeeded = true;
    }

    @Override
    public void dataChange(String address, byte[] data) {
        LogUtil.i("ConnManager", "QueryIndustryHTSensorConfiguration，length" + data.length + ",value=" + Arrays.toString(data));
        byte[] newData = Arrays.copyOfRange(data, 8, data.length);
        if (isEncrypted(data)) {
            CipherUtil.encrypt(newData);
        }
        if (getFrameType(data) == 0) {
            parseConfiguration(Arrays.copyOfRange(newData, 6, newData.length));
            return;
        }
        // Copied to finals so the posted lambda keeps this query's result after the fields are
        // cleared; with no data frame before closing it reports false and null.
        final boolean success = succeeded;
        final IndustryHtSensorConfiguration result = configuration;
        // Start clean for the next request on this cached instance.
        configuration = null;
        succeeded = false;
        final OnQueryResultListener<IndustryHtSensorConfiguration> listener =
                ConnContext.queryIndustryHTSensorConfigurationListenerMap.remove(address);
        if (listener != null) {
            post(() -> listener.OnQueryResult(success, result));
        }
    }
}
