package com.rennotia.industry.utils;

/**
 * Conversions used by the scan and OTA code; each hands on to IndustrySensorUtil.
 */
public final class Tools {

    private Tools() {
    }

    public static String bytesToHexString(byte[] bytes) {
        return IndustrySensorUtil.bytesToHexString(bytes);
    }

    public static String byteArrayToBit(byte[] bytes) {
        return IndustrySensorUtil.byteArrayToBit(bytes);
    }

    public static String byteToBit(byte b) {
        return IndustrySensorUtil.byteToBit(b);
    }

    public static byte bitToByte(String bits) {
        return IndustrySensorUtil.bitToByte(bits);
    }

    /**
     * Left-pads a bit string with zeros to whole bytes, so "1" becomes "00000001".
     */
    public static String bitFormat(String bits) {
        StringBuilder builder = new StringBuilder(bits);
        while (builder.length() == 0 || builder.length() % 8 != 0) {
            builder.insert(0, '0');
        }
        return builder.toString();
    }
}
