/*
 * Answers a query for the device-info frame's advertising parameters. A frame-type-0 packet is
 * decrypted if needed, and its body is parsed into a DeviceInfoAdvertisingParametersConfiguration
 * stored in configuration, with succeeded set. A later packet of another frame type posts a task
 * that hands those fields to the listener registered for the address in ConnContext and then
 * removes it. The parse must come first, because only the stored fields are reported.
 */
package com.rennotia.industry.progress;

import com.rennotia.industry.bean.DeviceInfoAdvertisingParametersConfiguration;
import com.rennotia.industry.interfaces.OnQueryResultListener;
import com.rennotia.industry.manager.ConnContext;
import com.rennotia.industry.utils.CipherUtil;
import com.rennotia.industry.utils.IndustrySensorUtil;
import com.rennotia.industry.utils.LogUtil;

import java.util.Arrays;

/**
 * 查询产品信息帧广播参数配置
 */
public class QueryDeviceInfoFrameAdvertisingParametersConfiguration extends NewProtocolNotifyProgress {

    /**
     * Last parsed result; it is set to null on any rejected body and is not cleared after
     * delivery.
     */
    public DeviceInfoAdvertisingParametersConfiguration configuration = null;
    public boolean succeeded = false;

    /**
     * Body layout: byte 1 holds the sub-type, bytes 2..3 are skipped, bytes 4..7 are the
     * little-endian advertising interval, byte 8 is the tx power and byte 9 the always-advertising
     * flag.
     */
    public final void parseConfiguration(String address, byte[] bodyBytes) {

        // Logged before the null check below, so a null body reaches the logger first.
        LogUtil.d("decryptData", "data=" + Arrays.toString(bodyBytes));
        LogUtil.d("decryptData", "data hex=" + IndustrySensorUtil.bytesToHexString(bodyBytes));

        if (bodyBytes != null && bodyBytes.length != 0) {
            String strCtrlFlag = IndustrySensorUtil.byteToBit(bodyBytes[1]);
            // Keeps the last three bit characters of byte 1; this handler accepts only sub-type 0.
            int subType = Integer.parseInt(strCtrlFlag.substring(5), 2);
            if (subType != 0) {
                this.configuration = null;
                succeeded = false;
                return;
            }

            try {
                int index = 4;
                DeviceInfoAdvertisingParametersConfiguration config = new DeviceInfoAdvertisingParametersConfiguration();
                byte[] dataBytes = new byte[4];
                System.arraycopy(bodyBytes, index, dataBytes, 0, 4);
                //翻转数组元素
                IndustrySensorUtil.reverse(dataBytes);
                // Example: bytes A0 00 00 00 reverse to 00 00 00 A0, giving an interval of 160.
                int advertisingInterval = Integer.parseInt(IndustrySensorUtil.bytesArrayToHexString(dataBytes), 16);
                config.setAdvertisingInterval(advertisingInterval);
                index += 4;
                // The tx power is kept signed, so 0xFC is stored as -4.
                byte txPower = bodyBytes[index++];
                config.setTxPower(txPower);
                // The flag is masked to 0..255, unlike the tx power.
                int alwaysAdvertising = (bodyBytes[index++] & 0xFF);
                config.setAlwaysAdvertising(alwaysAdvertising);
                LogUtil.d("DeviceInfoAdvertisingParametersConfiguration", "configuration=" + config.toString());
                this.configuration = config;
                succeeded = true;
            } catch (Exception e) {
                this.configuration = null;
                succeeded = false;
            }
        } else {
            this.configuration = null;
            succeeded = false;
        }
    }

    @Override
    public void dataChange(String address, byte[] data) {

        LogUtil.i("ConnManager", "queryDeviceInfoFrameAdvertisingParametersConfiguration，length" + data.length + ",value=" + Arrays.toString(data));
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
            parseConfiguration(address, bodyBytes);
        } else {
            final OnQueryResultListener listener = ConnContext.queryDeviceInfoFrameAdvertisingParametersConfigurationListenerMap.get(address);
            if (listener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // succeeded and configuration are read when the posted task runs, so a
                        // data packet handled before then would change what is reported.
                        listener.OnQueryResult(succeeded, configuration);
                        ConnContext.queryDeviceInfoFrameAdvertisingParametersConfigurationListenerMap.remove(address);
                    }
                });
            }
        }

    }
}
