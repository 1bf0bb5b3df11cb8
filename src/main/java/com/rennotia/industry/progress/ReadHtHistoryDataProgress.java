/*
 * Gathers a sensor's temperature and humidity history over several frames and hands it to the
 * listener for that address. dataChange drops the first 8 bytes, runs encrypted payloads through
 * CipherUtil, and passes the body of each type-0 frame to parseRecords, which appends to records.
 * Any other frame ends the read, swaps in a fresh list and posts the gathered one to the listener
 * it removes from ConnContext.
 */
package com.rennotia.industry.progress;

import com.rennotia.industry.manager.ConnContext;
import com.rennotia.industry.utils.CipherUtil;
import com.rennotia.industry.utils.IndustrySensorUtil;
import com.rennotia.industry.utils.LogUtil;
import com.valnora.sensor.ble.bean.HtHistoryData;
import com.valnora.sensor.ble.interfaces.outside.OnReceiveDataListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 读取温湿度历史数据
 * Each data packet carries whole records of 8 bytes: the time in seconds (4 bytes,
 * little-endian), the temperature and the humidity (2 bytes each). The closing packet hands every
 * record received to the listener.
 */
public class ReadHtHistoryDataProgress extends NewProtocolNotifyProgress {

    public List<HtHistoryData> records = new ArrayList<>();

    public final void parseRecords(String address, byte[] bodyBytes) {
        // Whole records only: a 20-byte body yields two, and its last 4 bytes are dropped rather
        // than carried into the next frame.
        for (int index = 0; index + 8 <= bodyBytes.length; index += 8) {
            byte[] timeBytes = Arrays.copyOfRange(bodyBytes, index, index + 4);
            IndustrySensorUtil.reverse(timeBytes);
            // 00 E1 F5 05 reverses to 05F5E100, which is 100000000 seconds; a long holds values
            // above the signed int range.
            long time = Long.parseLong(IndustrySensorUtil.bytesToHexString(timeBytes), 16);
            float temperature = IndustrySensorUtil.bytesToFloat(Arrays.copyOfRange(bodyBytes, index + 4, index + 6));
            float humidity = IndustrySensorUtil.bytesToFloat(Arrays.copyOfRange(bodyBytes, index + 6, index + 8));
            records.add(new HtHistoryData(address, temperature, humidity, time));
        }
    }

    @Override
    public void dataChange(String address, byte[] data) {
        LogUtil.i("ConnManager", "ReadHtHistoryDataProgress，length" + data.length);
        byte[] newData = Arrays.copyOfRange(data, 8, data.length);
        if (isEncrypted(data)) {
            CipherUtil.encrypt(newData);
        }
        if (getFrameType(data) == 0) {
            parseRecords(address, Arrays.copyOfRange(newData, 6, newData.length));
            return;
        }
        final List<HtHistoryData> result = records;
        // Start clean for the next read on this cached instance.
        records = new ArrayList<>();
        final OnReceiveDataListener<HtHistoryData> listener = ConnContext.htHistoryDataListenerMap.remove(address);
        if (listener != null) {
            post(() -> listener.receiverData(address, result));
        }
    }
}
