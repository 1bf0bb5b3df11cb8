/*
 * Base class for notifications in the newer packet format. It receives a characteristic value
 * through handleData and hands it with the device address to the subclass's dataChange. Subclasses
 * use its helpers to read header fields of the raw packet: the encryption flag and bit 2 of byte
 * 0, the frame type in byte 3, and a little-endian value in bytes 4 to 7.
 */
package com.rennotia.industry.progress;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.rennotia.industry.manager.ConnProgress;
import com.rennotia.industry.utils.ByteUtil;
import com.rennotia.industry.utils.IndustrySensorUtil;
import com.rennotia.industry.utils.Tools;

/*
* 新协议通知数据处理基类
* 提供包头解析方法，并将特征值数据交给dataChange处理
* */
public abstract class NewProtocolNotifyProgress extends ConnProgress {


    /**
     * 获取包类型。
     */
    public int getFrameType(byte[] data) {
        //ctrl_flag 里面frame_type
        String highSixBits = IndustrySensorUtil.byteToBit(data[3]).substring(0, 6); //取高6位
        // The first six characters of the bit string of byte 3 are parsed as binary; the result is
        // 0..63.
        return Integer.parseInt(highSixBits, 2);
    }

    /**
     * 读取第4~7字节组成的数值（小端）
     */
    public int getDataValue(byte[] data) {
        // Needs at least 8 bytes; bytes 4..7 are reversed and parsed as hex, e.g. E8 03 00 00
        // gives 1000.
        int index = 4;
        byte[] valueByte = new byte[4];
        System.arraycopy(data, index, valueByte, 0, valueByte.length);
        //翻转4字节
        ByteUtil.reverse(valueByte);
        return Integer.parseInt(Tools.bytesToHexString(valueByte), 16);
    }

    /**
     * 是否有1Byte数据
     */
    public boolean hasOneBytePayload(byte[] data) {
        int len = data.length;
        // 14 is the header plus framing overhead the subclasses strip before the body, so only a
        // 15-byte packet returns true.
        int payloadLen = len - 14;
        if (payloadLen == 1) {
            return true;
        }
        return false;
    }

    /**
     * 判断payload是否加密了
     */
    public boolean isEncrypted(byte[] data) {

        // Only the raw header byte 0 is read, since the first 8 bytes are never encrypted.
        int bit3 = (data[0] >> 3) & 0x01;
        if (bit3 == 0x01)
            return true;
        return false;
    }

    /**
     * 判断flag标识符bit2
     */
    public boolean hasFlagBit2(byte[] data) {

        int bit2 = (data[0] >> 2) & 0x01;
        if (bit2 == 0x01)
            return true;
        return false;
    }



    @Override
    public void handleData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // The address comes from the GATT device, so per-address listener maps in ConnContext are
        // keyed by it.
        byte[] data = characteristic.getValue();
        dataChange(gatt.getDevice().getAddress(), data);
    }
}
