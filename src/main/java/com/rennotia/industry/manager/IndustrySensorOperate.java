/*
 * Builds binary request messages for industrial temperature and humidity sensors and writes them
 * to a BLE characteristic. Most builders lay out a 6-byte message header (type byte, zero byte,
 * 4-byte length) before a payload of fixed-width fields, then call sendRequest, which sends the
 * whole message as frame 0 of 1 through sendFrame. sendFrame adds an 8-byte frame header with a
 * first-or-later marker, two CMAC bytes and a length, runs the data through CipherUtil.encrypt,
 * and writes the frame through BaseBleManager. firmwareUpgrade instead wraps a firmware image and
 * sends it in 160-byte packets on the disk IO executor, keeping its progress in the static
 * remainingLength, offset and buffer fields, which every upgrade shares.
 */
package com.rennotia.industry.manager;

import android.text.TextUtils;
import android.util.Log;

import com.valnora.sensor.ble.config.UUIDConfig;
import com.rennotia.industry.bean.HTSensorSettingData;
import com.rennotia.industry.bean.IntervalData;
import com.rennotia.industry.utils.ByteUtil;
import com.rennotia.industry.utils.CipherUtil;
import com.rennotia.industry.utils.IndustrySensorEncryptUtil;
import com.rennotia.industry.utils.IndustrySensorExecutors;
import com.rennotia.industry.utils.IndustrySensorUtil;
import com.rennotia.industry.utils.LogUtil;
import com.rennotia.industry.utils.NumberUtil;
import com.rennotia.industry.utils.Tools;

import java.util.Arrays;
import java.util.List;

public final class IndustrySensorOperate {
    /**
     * Bytes of the current firmware message not yet handed to sendFrame; set at the start of each
     * upgrade run and decremented per packet.
     */
    public static int remainingLength;
    /**
     * Index in the firmware message where the next packet starts; sendChunked also uses it to
     * compute the length sent with each full packet.
     */
    public static int offset;
    /**
     * Reused array for full-size firmware packets, reallocated only when it is null or its size
     * differs from the packet length.
     */
    public static byte[] buffer;

    /**
     * Shutdown
     */
    public static void powerOff(String mac) {
        byte[] mduData = new byte[]{};
        sendRequest(mac, mduData, 7);
        ConnContext.isNeedRetryConnect = false;
    }

    /**
     * Reset the device
     */
    public static void reset(String mac) {
        byte[] mduData = new byte[]{};
        sendRequest(mac, mduData, 7);
        ConnContext.isNeedRetryConnect = false;
    }

    /**
     * Query whether the current temperature unit is Celsius or Fahrenheit
     */
    public static void getTemperatureUnit(String mac) {
        // The 4-byte length field reads 0x01,0,0,0, giving a value of 1 with the low byte first;
        // the single payload byte is 0x02, and 7 is the total array length.
        byte[] mduData = new byte[]{0x43, 0x00, 0x01, 0x00, 0x00, 0x00, 0x02};
        sendRequest(mac, mduData, 7);
    }

    /**
     * Switch the temperature unit between Fahrenheit and Celsius
     */
    public static void switchTemperatureUnit(String mac, boolean setF) {
        // The 9-byte message is the 6-byte header with length 3, followed by one TLV of type 0x02,
        // length 1 and a one-byte value from Tools.bitToByte.
        byte[] mduData = new byte[]{
                //Message Code
                (byte) 0x43,
                //Reserved bit
                (byte) 0x00,
                //length
                (byte) 0x03, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                //TLV
                //Type
                (byte) 0x02,
                //length
                (byte) 0x01,
                //value
                Tools.bitToByte(setF ? "" : ""),
        };
        sendRequest(mac, mduData, 9);
    }

    public static void queryIndustryHTSensorConfiguration(String mac) {
        // Type 53 with the one-byte payload 0x02; setIndustryHTSensorConfiguration uses the same
        // type 53 to write.
        byte[] mduData = new byte[]{53, 0, 1, 0, 0, 0, 0x02};
        sendRequest(mac, mduData, 7);
    }

    /**
     * Configure Industrial Temperature Humidity Sensor
     * Each group holds the high and low temperature and the high and low humidity warning values
     */
    public static void setIndustryHTSensorConfiguration(String mac, List<HTSensorSettingData> htSensorSettingDataList, int samplingInterval) {
        // Only the first two groups are logged; an empty list logs nothing but is still encoded
        // and sent.
        if (htSensorSettingDataList.size() > 0) {
            LogUtil.e("setIndustryHTSensorConfiguration", "htData1=" + htSensorSettingDataList.get(0).toString());
        }
        if (htSensorSettingDataList.size() > 1) {
            LogUtil.e("setIndustryHTSensorConfiguration", "htData2=" + htSensorSettingDataList.get(1).toString());
        }
        //Each set of data accounts for 8 Byte
        byte[] configurationData;
        // The payload is 6 fixed bytes plus 8 per group, so two groups give 6 + 16 = 22 bytes;
        // both branches yield 6 for an empty list.
        if (htSensorSettingDataList.size() > 0) {
            configurationData = new byte[6 + htSensorSettingDataList.size() * 8];
        } else {
            configurationData = new byte[6];
        }

        //4 Byte sampling interval
        configurationData[0] = 0x02;
        // Bytes 0-1 are the tag pair 0x02, 0x08, and bytes 2-5 take the 4-byte sampling interval
        // after its byte order is reversed.
        configurationData[1] = 0x08;
        byte[] samplingIntervalByte = IndustrySensorUtil.toLengthByteArray(samplingInterval, 4);
        IndustrySensorUtil.reverse(samplingIntervalByte);
        System.arraycopy(samplingIntervalByte, 0, configurationData, 2, samplingIntervalByte.length);

        // This local offset hides the static firmware-upgrade offset, so building a configuration
        // never disturbs upgrade progress; groups start after the 6 fixed bytes.
        int offset = 6;
        //Cycle settings and set several groups of data
        for (HTSensorSettingData htSensorSettingData : htSensorSettingDataList) {
            //Each set of data accounts for 8 Byte
            byte[] setData = new byte[8];

            //Each value takes 2 bytes
            {
                //High Temperature Warning Value
                byte[] valueBytes = IndustrySensorUtil.floatTo2Bytes(htSensorSettingData.getHighTemperature());
                // Each group is high temperature at 0, low temperature at 2, high humidity at 4
                // and low humidity at 6; floatTo2Bytes must return at most 2 bytes or the next
                // copy overlaps or throws.
                System.arraycopy(valueBytes, 0, setData, 0, valueBytes.length);
            }
            {
                //Low Temperature Warning Value
                byte[] valueBytes = IndustrySensorUtil.floatTo2Bytes(htSensorSettingData.getLowTemperature());
                System.arraycopy(valueBytes, 0, setData, 2, valueBytes.length);
            }
            {
                //Humidity High Value
                byte[] valueBytes = IndustrySensorUtil.floatTo2Bytes(htSensorSettingData.getHighHumidity());
                System.arraycopy(valueBytes, 0, setData, 4, valueBytes.length);
            }
            {
                //Humidity Low Value
                byte[] valueBytes = IndustrySensorUtil.floatTo2Bytes(htSensorSettingData.getLowHumidity());
                System.arraycopy(valueBytes, 0, setData, 6, valueBytes.length);
            }

            System.arraycopy(setData, 0, configurationData, offset, setData.length);
            offset += setData.length;
        }

        byte[] buffer = new byte[6 + configurationData.length];
        //Type
        buffer[0] = 53;
        buffer[1] = 0;
        //Length
        buffer[2] = (byte) configurationData.length;
        buffer[3] = 0;
        buffer[4] = 0;
        buffer[5] = 0;
        System.arraycopy(configurationData, 0, buffer, 6, configurationData.length);

        sendRequest(mac, buffer, buffer.length);
    }


    public static void queryIndustryHTFrameAdvertisingParametersConfiguration(String mac) {
        // The payload bytes 0x02, 0x01 select the temperature-humidity frame; the
        // device-information query sends 0x02, 0x00, matching tempData[1] in the two setters.
        byte[] mduData = new byte[]{36, 0, 2, 0, 0, 0, 0x02, 0x01};
        sendRequest(mac, mduData, 8);
    }

    /**
     * Configure the temperature and humidity broadcast frame parameters
     */
    public static void setIndustryHTFrameAdvertisingParametersConfiguration(String mac, int advertisingInterval, int txPower, String alias) {
        // The payload is 11 fixed bytes plus the trimmed alias in the default charset; an alias of
        // "Lab 1 " trims to 5 bytes, giving 16 payload bytes and a 22-byte message.
        byte[] tempData;
        if (TextUtils.isEmpty(alias)) {
            tempData = new byte[11];
        } else {
            //Name title length
            int nameLength = alias.trim().getBytes().length;
            tempData = new byte[11 + nameLength];
        }
        //Type
        tempData[0] = 0x02;

        //Length
        tempData[1] = 0x01;

        //Value
        byte[] hexBytes = IndustrySensorUtil.hexStringToBytes("");
        IndustrySensorUtil.reverse(hexBytes);
        System.arraycopy(hexBytes, 0, tempData, 2, hexBytes.length);

        //Advertising interval 4 Byte
        byte[] advertisingParametersConfigurationByte = IndustrySensorUtil.toLengthByteArray(advertisingInterval, 4);
        IndustrySensorUtil.reverse(advertisingParametersConfigurationByte);
        System.arraycopy(advertisingParametersConfigurationByte, 0, tempData, 4, advertisingParametersConfigurationByte.length);


        //Tx power
        tempData[8] = (byte) txPower;

        //Reserved
        tempData[9] = 0x00;
        //Length of the device title to be configured
        if (TextUtils.isEmpty(alias)) {
            tempData[10] = 0x00;
        } else {
            // Trimming the same string again gives the same byte count used to size tempData, so
            // the alias fills exactly the bytes after index 10.
            tempData[10] = (byte) alias.trim().getBytes().length;
            byte[] bytesTitle = alias.trim().getBytes();
            System.arraycopy(bytesTitle, 0, tempData, 11, bytesTitle.length);
        }

        byte[] buffer = new byte[6 + tempData.length];
        //Type
        buffer[0] = 36;
        buffer[1] = 0;
        //Length
        buffer[2] = (byte) tempData.length;
        buffer[3] = 0;
        buffer[4] = 0;
        buffer[5] = 0;

        System.arraycopy(tempData, 0, buffer, 6, tempData.length);

        sendRequest(mac, buffer, buffer.length);
    }

    public static void queryDeviceInfoFrameAdvertisingParametersConfiguration(String mac) {
        byte[] mduData = new byte[]{36, 0, 2, 0, 0, 0, 0x02, 0x00};
        sendRequest(mac, mduData, 8);
    }


    /**
     * Configure the Device Information Frame Parameters, Length is 11
     */
    public static void setDeviceInfoFrameAdvertisingParametersConfiguration(String mac, int advertisingInterval, int txPower) {
        // Same 11-byte layout as the temperature-humidity frame setter, but tempData[1] is 0x00
        // and byte 10 is zero because no alias follows.
        byte[] tempData = new byte[11];
        //Type
        tempData[0] = 0x02;
        //Length
        tempData[1] = 0x00;
        //Value
        byte[] hexBytes = IndustrySensorUtil.hexStringToBytes("");
        IndustrySensorUtil.reverse(hexBytes);
        System.arraycopy(hexBytes, 0, tempData, 2, hexBytes.length);

        // Advertising interval 4 Byte
        byte[] timeIntervalArray = IndustrySensorUtil.toLengthByteArray(advertisingInterval, 4);
        IndustrySensorUtil.reverse(timeIntervalArray);
        System.arraycopy(timeIntervalArray, 0, tempData, 4, timeIntervalArray.length);

        //Tx power
        tempData[8] = (byte) txPower;
        //Reserved
        tempData[9] = 0x00;
        tempData[10] = 0x00;

        byte[] buffer = new byte[6 + tempData.length];
        //Type
        buffer[0] = 36;
        buffer[1] = 0;
        //Length
        buffer[2] = (byte) tempData.length;
        buffer[3] = 0;
        buffer[4] = 0;
        buffer[5] = 0;

        System.arraycopy(tempData, 0, buffer, 6, tempData.length);

        sendRequest(mac, buffer, buffer.length);
    }


    /**
     * the structure temperature and humidity interval storage configuration
     */
    public static void setHtDataStorageInterval(String mac, List<IntervalData> intervalList) {
        // Mode 0 is passed to the shared builder; createStorageIntervalBytes documents the
        // resulting layout.
        byte[] buffer = createStorageIntervalBytes(0, intervalList);
        sendRequest(mac, buffer, buffer.length);
    }

    /**
     * Query the structure temperature and humidity interval storage configuration
     */
    public static void getHtDataStorageInterval(String mac) {
        byte[] buffer = createStorageIntervalQueryBytes(0);
        sendRequest(mac, buffer, buffer.length);
    }

    public static void readHtHistoryData(String mac, long startTimestamp, long endTimestamp, long maxNums) {

        // The 12-byte payload is start time, end time and maximum count, 4 bytes each in reversed
        // byte order, sent under type 54 as an 18-byte message.
        byte[] tempData = new byte[12];

        //Start Time 4 Byte
        byte[] startByte = IndustrySensorUtil.longToLengthByteArray(startTimestamp, 4);
        IndustrySensorUtil.reverse(startByte);
        System.arraycopy(startByte, 0, tempData, 0, startByte.length);

        //End Time 4 Byte
        byte[] endByte = IndustrySensorUtil.longToLengthByteArray(endTimestamp, 4);
        IndustrySensorUtil.reverse(endByte);
        System.arraycopy(endByte, 0, tempData, 4, endByte.length);

        //Maximum number of readings 4 Byte
        byte[] numByte = IndustrySensorUtil.longToLengthByteArray(maxNums, 4);
        IndustrySensorUtil.reverse(numByte);
        System.arraycopy(numByte, 0, tempData, 8, numByte.length);


        byte[] buffer = new byte[6 + tempData.length];
        //Type
        buffer[0] = 54;
        buffer[1] = 0;
        //Length
        buffer[2] = (byte) tempData.length;
        buffer[3] = 0;
        buffer[4] = 0;
        buffer[5] = 0;

        System.arraycopy(tempData, 0, buffer, 6, tempData.length);

        sendRequest(mac, buffer, buffer.length);
    }

    /**
     * Establish Certification Data
     */
    public static byte[] createAuthData(byte[] cmac) {
        Log.e("", Arrays.toString(cmac));
        // The 16-byte result is the first 8 input bytes followed by the 8-byte CMAC of the whole
        // input, then reordered in place by moveChar; the input must hold at least 8 bytes or the
        // copy throws.
        byte[] result = new byte[16];
        byte[] cmacByte8 = IndustrySensorEncryptUtil.performCMAC8(cmac);
        LogUtil.i("", Arrays.toString(cmacByte8));
        System.arraycopy(cmac, 0, result, 0, 8);
        System.arraycopy(cmacByte8, 0, result, 8, 8);
        LogUtil.i("", Arrays.toString(result));
        //Shuffle the result
        IndustrySensorUtil.moveChar(result);
        LogUtil.i("", Arrays.toString(result));
        return result;
    }


    /**
     * Builds the request that queries the storage intervals
     */
    public static byte[] createStorageIntervalQueryBytes(int configurationMode) {
        // The query is the type pair 114, 0, a 4-byte length of 1, and one content byte; no value
        // part follows, so wrapMduData gets null for it.
        byte[] buffer = new byte[2];
        buffer[0] = 114;
        buffer[1] = 0;

        byte[] bufferNew = new byte[1];
        String bitConfigurationMode = String.format("", Integer.toBinaryString(configurationMode)).replace(' ', '0');
        String valueLenBinaryStr = String.format("", Integer.toBinaryString(0)).replace(' ', '0');
        String valueLen = bitConfigurationMode + "0000" + valueLenBinaryStr;
        // The content byte is built as a bit string of mode bits, four zero bits and value-length
        // bits, parsed base 2; the byte cast keeps only the low 8 bits.
        bufferNew[0] = (byte) Integer.parseInt(valueLen, 2);

        byte[] lengthByte = ByteUtil.toLengthByteArray(bufferNew.length, 4);
        ByteUtil.reverse(lengthByte);
        return wrapMduData(buffer, lengthByte, bufferNew, null);
    }

    /**
     * Builds the request that sets the storage intervals
     */
    public static byte[] createStorageIntervalBytes(int configurationMode, List<IntervalData> intervalList) {
        // Each interval takes 5 bytes, a type byte and a 4-byte interval, after a leading count
        // byte; two intervals give 1 + 10 = 11 bytes, and the count byte wraps past 255.
        int itemLen = 5;
        byte[] bytes = new byte[1 + itemLen * intervalList.size()];
        bytes[0] = (byte) intervalList.size();
        int position = 1;
        for (IntervalData htStorageIntervalData : intervalList) {
            byte[] temp = new byte[itemLen];
            //Data type
            temp[0] = (byte) htStorageIntervalData.getType();
            //Interval
            byte[] lengthTemp = ByteUtil.toLengthByteArray(htStorageIntervalData.getInterval(), 4);
            ByteUtil.reverse(lengthTemp);
            System.arraycopy(lengthTemp, 0, temp, 1, lengthTemp.length);

            System.arraycopy(temp, 0, bytes, position, itemLen);
            position += itemLen;
        }

        byte[] buffer = new byte[2];
        //Configure mdu type
        buffer[0] = 114;
        buffer[1] = 0;

        byte[] bufferNew = new byte[1];

        String bitConfigurationMode = String.format("", Integer.toBinaryString(configurationMode)).replace(' ', '0');
        // Here the value-length bits come from 2, where the query uses 0.
        String valueLenBinaryStr = String.format("", Integer.toBinaryString(2)).replace(' ', '0');
        String valueLen = bitConfigurationMode + "0000" + valueLenBinaryStr;
        bufferNew[0] = (byte) Integer.parseInt(valueLen, 2);

        //Get Length
        byte[] lengthByte = ByteUtil.toLengthByteArray(itemLen * intervalList.size() + 2, 4);
        ByteUtil.reverse(lengthByte);


        return wrapMduData(buffer, lengthByte, bufferNew, bytes);
    }

    public static byte[] wrapMduData(byte[] mduDataLenBuffer, byte[] mduValueLenBuffer,
                                     byte[] mduDataFirstValue, byte[] mduDataValue) {
        // The parts are joined in order; a null or empty part adds no bytes.
        byte[] data = new byte[mduDataLenBuffer.length + mduValueLenBuffer.length + (mduDataFirstValue == null ? 0 : mduDataFirstValue.length) + (mduDataValue == null ? 0 : mduDataValue.length)];
        //Combined into MDU
        //MDU Type+MDU Length
        System.arraycopy(mduDataLenBuffer, 0, data, 0, mduDataLenBuffer.length);
        //MDU Content Length
        System.arraycopy(mduValueLenBuffer, 0, data, mduDataLenBuffer.length, mduValueLenBuffer.length);

        //First value byte
        if (mduDataFirstValue != null && mduDataFirstValue.length > 0) {
            System.arraycopy(mduDataFirstValue, 0, data, mduDataLenBuffer.length + mduValueLenBuffer.length, mduDataFirstValue.length);
        }

        //Remaining value bytes
        if (mduDataValue != null && mduDataValue.length > 0) {
            // Its start offset reads mduDataFirstValue.length, so a non-empty value part needs a
            // non-null first value.
            System.arraycopy(
                    mduDataValue,
                    0,
                    data,
                    mduDataLenBuffer.length + mduValueLenBuffer.length + mduDataFirstValue.length
                    , mduDataValue.length);
        }
        return data;
    }

    /**
     * Send a request as a single frame
     */
    public static void sendRequest(String mac, byte[] data, int length) {
        //default index is 0
        sendFrame(mac, data, 0, 1, length);
    }

    public static void firmwareUpgrade(
            String mac,
            boolean isRsaEncrypt,
            int customDataTypeValue,
            byte[] firmwareFiles) {
        LogUtil.i("firmwareUpgrade", Thread.currentThread().getName() + " " + mac + " length: " + firmwareFiles.length);

        // The message is type 3, a zero byte, a 4-byte length of image size plus 2, a flag byte (1
        // for RSA, else 0), the low byte of customDataTypeValue, then the image.
        byte[] data = new byte[8 + firmwareFiles.length];

        //Type of MDU
        data[0] = 3;

        //reserved bit
        data[1] = 0;

        //Length of MDU
        byte[] mduLengthSizeByte = ByteUtil.toLengthByteArray(2 + firmwareFiles.length, 4);
        ByteUtil.reverse(mduLengthSizeByte);
        System.arraycopy(mduLengthSizeByte, 0, data, 2, mduLengthSizeByte.length);

        // Type of TLV
        data[6] = (byte) (isRsaEncrypt ? 1 : 0);

        //TLV Length
        data[7] = (byte) customDataTypeValue;

        //Value of TLV
        System.arraycopy(firmwareFiles, 0, data, 8, firmwareFiles.length);

        int pack_length = 160;
        int totalPacket;

        // The packet count rounds up: a 1000-byte image gives a 1008-byte message, 1008 / 160 = 6
        // remainder 48, so 7 packets.
        if (data.length % pack_length == 0) {
            totalPacket = data.length / pack_length;
        } else {
            totalPacket = (data.length / pack_length) + 1;
        }


        // Packetizing and writing happen on the disk IO executor, so firmwareUpgrade returns as
        // soon as the task is queued.
        IndustrySensorExecutors.getInstance().getDiskIO().execute(new Runnable() {
            @Override
            public void run() {
                // Set here, on the one disk thread, so that a second upgrade waits for this one
                remainingLength = data.length;
                offset = 0;
                sendChunked(pack_length, mac, data, 0, totalPacket, data.length);
            }
        });
    }

    /**
     * Splits the data into packets and sends them one after another
     */
    private static void sendChunked(int pack_length, String mac, byte[] data, int index, int totalPacket, int length) {

        // Each call sends one packet and recurses while more than one packet remains; for 1008
        // bytes, indexes 0-5 carry 160 bytes with lengths 1008, 848, 688, 528, 368 and 208, and
        // index 6 carries the last 48.
        if (remainingLength > pack_length) {
            if (buffer == null || buffer.length != pack_length) {
                buffer = new byte[pack_length];
            }
            // Reusing the shared buffer works because sendFrame copies the packet into its own
            // frame array before writing, so the next copy can overwrite it.
            System.arraycopy(data, offset, buffer, 0, buffer.length);
            IndustrySensorOperate.sendFrame(mac, buffer, index, totalPacket, data.length - offset);
            offset += buffer.length;
            remainingLength -= buffer.length;
            sendChunked(pack_length, mac, data, index + 1, totalPacket, length);
        } else {
            // The final packet gets an exact-size array; a message that is an exact multiple of
            // 160 ends here with a full 160-byte packet, still matching totalPacket.
            byte[] buffer = new byte[remainingLength];
            System.arraycopy(data, offset, buffer, 0, buffer.length);
            IndustrySensorOperate.sendFrame(mac, buffer, index, totalPacket, remainingLength);
            offset += buffer.length;
            remainingLength -= buffer.length;
        }
    }

    public static void sendFrame(String mac, byte[] data, int index, int totalPacket, int length) {
        LogUtil.e("IndustrySensorOperate", "addRequestHeader send mdu data: index: " + index + "" + totalPacket + "" + Arrays.toString(data));
        // A null or empty payload sends nothing and writes no frame.
        if (data == null || data.length == 0) {
            return;
        }

        byte[] mduData = new byte[8 + data.length];
        // Byte 0 marks the first frame (index 0) as 0x2C and every later frame as 0x28; byte 3 is
        // left zero.
        if (index == 0) {
            mduData[0] = (byte) 0x2C;
        } else {
            mduData[0] = (byte) 0x28;
        }

        // The CMAC is taken before CipherUtil.encrypt is called on the same array; swapping the
        // two would compute it over whatever encrypt leaves in data. Only the first two CMAC bytes
        // go into the header.
        byte[] cmac = IndustrySensorEncryptUtil.performCMAC8(data);
        CipherUtil.encrypt(data);
        mduData[1] = cmac[0];
        mduData[2] = cmac[1];
        // Bytes 4-7 carry the length argument, which for firmware packets is the bytes remaining
        // from this packet on, not this packet's size.
        byte[] mduLengthSizeByte = ByteUtil.toLengthByteArray(length, 4);
        ByteUtil.reverse(mduLengthSizeByte);

        System.arraycopy(mduLengthSizeByte, 0, mduData, 4, mduLengthSizeByte.length);

        System.arraycopy(data, 0, mduData, 8, data.length);
        LogUtil.d("IndustrySensorOperate", "send data: " + Arrays.toString(mduData));

        BaseBleManager.getInstance().writeCharacteristic(mac, UUIDConfig.serviceUUID, UUIDConfig.characteristicUUID, mduData);
    }

    public static void test() {

        // Logs conversions of fixed values through the IndustrySensorUtil helpers.
        int temp = -128;

        byte[] temperatureByte = IndustrySensorUtil.floatTo2Bytes(temp);
        LogUtil.e("temperatureByte", "temperatureByte =" + Arrays.toString(temperatureByte));
        String hexString = IndustrySensorUtil.bytesArrayToHexString(temperatureByte);
        LogUtil.e("temperatureByte", "temperatureByte hex=" + hexString);
        int data = temperatureByte[0];
        // Decodes two bytes as a signed whole part plus the unsigned second byte over 256, rounded
        // to 2 places; bytes 25 and 128 give 25.5, and -3 and 64 give -2.75.
        LogUtil.e("temperatureByte", "result =" + (data + NumberUtil.setScale(((((temperatureByte[1]) & 0xff) / 256f)), 2)));

        byte[] invalidByte = IndustrySensorUtil.hexStringToBytes("8000");
        LogUtil.e("temperatureByte", "invalidByte =" + Arrays.toString(invalidByte));
        byte[] invalidByte2 = IndustrySensorUtil.toLengthByteArray(32768, 2);
        LogUtil.e("temperatureByte", "invalidByte2 =" + Arrays.toString(invalidByte2));
        byte[] invalidByte3 = IndustrySensorUtil.floatTo2Bytes(32768);
        LogUtil.e("temperatureByte", "invalidByte3 =" + Arrays.toString(invalidByte3));
        String bytesToHexString = IndustrySensorUtil.bytesToHexString(invalidByte3);
        LogUtil.e("temperatureByte", "" + bytesToHexString);

        byte[] temp2 = new byte[]{-128, 0};
        String bytesToHexString1 = IndustrySensorUtil.bytesToHexString(temp2);
        LogUtil.e("temperatureByte", "" + bytesToHexString1);
        float bytesToFloat = IndustrySensorUtil.bytesToFloat(temp2);
        LogUtil.e("temperatureByte", "" + bytesToFloat);

        // The hex text is parsed base 16 as an unsigned number, so a string such as 8000 yields
        // 32768 rather than a negative value.
        int parsedValue = Integer.parseInt(bytesToHexString1, 16);
        LogUtil.e("temperatureByte", "" + (float) parsedValue);

    }
}
