/*
 * Answers a storage-interval query in two steps. A frame-type-0 packet carries the data: its body
 * is decrypted if needed and parsed into intervalList and succeeded. A later packet of any other
 * frame type delivers those stored fields to the listener registered for the address in
 * ConnContext and removes it. The two fields are this object's only state between the packets, so
 * a data packet must arrive before the closing one for a result to be reported.
 */
package com.rennotia.industry.progress;

import com.rennotia.industry.bean.IntervalData;
import com.rennotia.industry.interfaces.OnQueryResultListener;
import com.rennotia.industry.manager.ConnContext;
import com.rennotia.industry.utils.ByteUtil;
import com.rennotia.industry.utils.CipherUtil;
import com.rennotia.industry.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 获取存储间隔
 */
public class GetHtStorageIntervalProgress extends NewProtocolNotifyProgress {

    /**
     * Holds the last parsed list between the data packet and the closing packet; dataChange does
     * not reset it after delivery.
     */
    public List<IntervalData> intervalList = null;
    public boolean succeeded = false;

    /**
     * Body layout: byte 0 ctrl flag, byte 1 record count, then count 5-byte records of one type
     * byte plus a 4-byte little-endian interval. Every rejected body sets intervalList to null and
     * succeeded to false.
     */
    public final void parseIntervalData(String address, byte[] bodyBytes) {
        if (bodyBytes != null && bodyBytes.length != 0) {
            try {
                int index = 0;
                byte byteCtrlFlag = bodyBytes[index++];
                String strCtrlFlag = ByteUtil.byteArrayToBit(new byte[]{byteCtrlFlag});
                // Takes the last two characters of the bit string, and the body is accepted only
                // when they parse to 1.
                String strFrameType = strCtrlFlag.substring(6);
                int frameType = Integer.parseInt(strFrameType, 2);
                if (frameType != 1) {
                    this.intervalList = null;
                    succeeded = false;
                    return;
                }
                // Read as unsigned, so the count ranges 0..255; zero records is treated as
                // failure, not as an empty list.
                int dataCount = bodyBytes[index++] & 0xff;
                if (dataCount == 0) {
                    this.intervalList = null;
                    succeeded = false;
                    return;
                }

                byte[] dataBytes = new byte[5 * dataCount];
                // Rejects a body too short for the declared records, e.g. count 3 needs 15 bytes
                // after the two-byte prefix.
                if ((5 * dataCount) > (bodyBytes.length - index)) {
                    this.intervalList = null;
                    succeeded = false;
                    return;
                }
                // Offset 2 equals index at this point, right after the ctrl flag and count bytes.
                System.arraycopy(bodyBytes, 2, dataBytes, 0, dataBytes.length);

                List<IntervalData> list = new ArrayList<>();
                IntervalData interval;
                for (int i = 0; i < dataCount; i++) {
                    byte[] temp = new byte[5];
                    System.arraycopy(dataBytes, 5 * i, temp, 0, 5);
                    index = 0;
                    int type = temp[index++] & 0xff;
                    byte[] intervalBytes = new byte[4];
                    System.arraycopy(temp, index, intervalBytes, 0, 4);
                    //翻转
                    ByteUtil.reverse(intervalBytes);
                    // Example record 01 E8 03 00 00: type 1, reversed bytes 00 00 03 E8, parsed as
                    // hex gives 1000.
                    int intervalMs = Integer.parseInt(ByteUtil.bytesToHexString(intervalBytes), 16);
                    interval = new IntervalData(type, intervalMs);
                    list.add(interval);
                }
                this.intervalList = list;
                succeeded = true;
            } catch (Exception e) {
                e.printStackTrace();
                succeeded = false;
            }
        } else {
            this.intervalList = null;
            succeeded = false;
        }
    }

    @Override
    public void dataChange(String address, byte[] data) {
        LogUtil.i("ConnManager", "GetHtStorageIntervalProgress，length" + data.length + ",value=" + Arrays.toString(data));
        //响应包
        boolean isEncrypted = isEncrypted(data);
        byte[] newData = new byte[data.length - 8];
        //头部不加密，截取掉头部，截取出来body部分
        System.arraycopy(data, 8, newData, 0, newData.length);
        if (isEncrypted) {
            CipherUtil.encrypt(newData);
        }

        int frameType = getFrameType(data);
        if (frameType == 0) {
            // The body is data[14..end] after decryption (newData from offset 6), e.g. 25-byte
            // data gives an 11-byte body; data shorter than 14 bytes throws here.
            byte[] bodyBytes = new byte[data.length - 14];
            //截取中间bodyBytes内容
            System.arraycopy(newData, 6, bodyBytes, 0, bodyBytes.length);
            //解析数据
            parseIntervalData(address, bodyBytes);
        } else {
            ConcurrentHashMap<String, OnQueryResultListener<List<IntervalData>>> queryHtStorageIntervalListenerMap = ConnContext.queryHtStorageIntervalListenerMap;
            final OnQueryResultListener<List<IntervalData>> queryHtStorageIntervalListener = queryHtStorageIntervalListenerMap.get(address);
            // The callback runs directly on the thread that called dataChange, unlike the posted
            // callbacks of the query classes.
            if (queryHtStorageIntervalListener != null) {
                queryHtStorageIntervalListener.OnQueryResult(succeeded, intervalList);
                queryHtStorageIntervalListenerMap.remove(address);
            }
        }

    }
}
