/*
 * Thin static facade: reverse changes and returns the array it is given, and toLengthByteArray
 * keeps the lowest length bytes, most significant first, so 258 with length 2 gives 01 02.
 */
package com.rennotia.industry.utils;

/**
 * Byte helpers of the MDU framing; each hands on to IndustrySensorUtil.
 */
public final class ByteUtil {

    private ByteUtil() {
    }

    public static byte[] toLengthByteArray(int value, int length) {
        return IndustrySensorUtil.toLengthByteArray(value, length);
    }

    public static byte[] reverse(byte[] bytes) {
        return IndustrySensorUtil.reverse(bytes);
    }

    public static String byteArrayToBit(byte[] bytes) {
        return IndustrySensorUtil.byteArrayToBit(bytes);
    }

    public static String bytesToHexString(byte[] bytes) {
        return IndustrySensorUtil.bytesToHexString(bytes);
    }
}
