/*
 * Answers a temperature-unit query the same two-step way as the other query handlers. A
 * frame-type-0 packet is decrypted if needed, and its body is scanned for the function code
 * carrying the unit, which fills temperatureUnit and succeeded. A later packet of another frame
 * type reports those two fields to the listener stored for the address in
 * ConnContext.getTemperatureUnitListenerMap and then removes it.
 */
package com.rennotia.industry.progress;

import com.rennotia.industry.interfaces.OnQueryResultListener;
import com.rennotia.industry.manager.ConnContext;
import com.rennotia.industry.utils.CipherUtil;
import com.rennotia.industry.utils.IndustrySensorUtil;
import com.rennotia.industry.utils.LogUtil;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 获取温度单位
 */
public class GetTemperatureUnitProgress extends NewProtocolNotifyProgress {

    /**
     * Bit 7 of the matching function byte, so only 0 or 1; it keeps the value from the last
     * successful parse until a failure resets it to 0.
     */
    public int temperatureUnit = 0x00;
    public boolean succeeded = false;

    /**
     * Byte 0 is skipped, byte 1 is the count of function bytes and they follow from byte 2; the
     * first byte whose function code is 0x02 decides the result.
     */
    public final void parseTemperatureUnit(String address, byte[] bodyBytes) {
        if (bodyBytes != null && bodyBytes.length != 0) {
            try {
                int index = 1;
                //第二个字节为长度
                byte len = bodyBytes[index++];
                // len is a signed byte, so a value of 0x80 or above makes the array size negative
                // and lands in the catch.
                byte[] valueByte = new byte[len];
                System.arraycopy(bodyBytes, index, valueByte, 0, valueByte.length);

                for (byte oneByte : valueByte) {
                    String bitStr = IndustrySensorUtil.byteToBit(oneByte);
                    // Drops the first bit character and keeps the other seven as the function
                    // code.
                    String funcCodeBits = bitStr.substring(1);
                    int funcCode = Integer.parseInt(funcCodeBits, 2);
                    if (funcCode == 0x02) {
                        // Example: byte 0x82 is 10000010, function code 2, so the unit is 1.
                        temperatureUnit = (oneByte >> 7) & 0x01;
                        LogUtil.d("temUnit", "temUnit=" + temperatureUnit);
                        succeeded = true;
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                succeeded = false;
                temperatureUnit = 0x00;
            }
        } else {
            succeeded = false;
            temperatureUnit = 0x00;
        }

    }

    @Override
    public void dataChange(String address, byte[] data) {
        LogUtil.i("ConnManager", "GetTemperatureUnitProgress，length" + data.length + ",value=" + Arrays.toString(data));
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
            // The body is data[14..end] after decryption, taken from newData at offset 6.
            byte[] bodyBytes = new byte[data.length - 14];
            //截取中间bodyBytes内容
            System.arraycopy(newData, 6, bodyBytes, 0, bodyBytes.length);
            //解析数据
            parseTemperatureUnit(address, bodyBytes);
        } else {
            ConcurrentHashMap<String, OnQueryResultListener<Integer>> getTemperatureUnitListenerMap = ConnContext.getTemperatureUnitListenerMap;
            final OnQueryResultListener<Integer> getTemperatureUnitListener = getTemperatureUnitListenerMap.get(address);
            // The listener is invoked synchronously here and then removed, so it fires once per
            // registration.
            if (getTemperatureUnitListener != null) {
                getTemperatureUnitListener.OnQueryResult(succeeded, temperatureUnit);
                getTemperatureUnitListenerMap.remove(address);
            }
        }

    }

}
