package com.rennotia.industry.utils;

import java.util.Locale;

/**
 * Byte helpers of the industrial sensor protocol. Tools and ByteUtil hand their helpers on to
 * these, so each conversion has one implementation.
 */
public final class IndustrySensorUtil {

    private IndustrySensorUtil() {
    }

    /**
     * The lowest length bytes of value, most significant first.
     */
    public static byte[] toLengthByteArray(int value, int length) {
        return longToLengthByteArray(value, length);
    }

    public static byte[] longToLengthByteArray(long value, int length) {
        byte[] result = new byte[length];
        for (int i = length - 1; i >= 0; i--) {
            result[i] = (byte) value;
            value >>= 8;
        }
        return result;
    }

    /**
     * Reverses the array in place and returns it.
     */
    public static byte[] reverse(byte[] bytes) {
        for (int i = 0, j = bytes.length - 1; i < j; i++, j--) {
            byte b = bytes[i];
            bytes[i] = bytes[j];
            bytes[j] = b;
        }
        return bytes;
    }

    /**
     * Two bytes: the signed whole part (floor), then the fraction in 1/256. -128 gives 0x8000,
     * the protocol's invalid value.
     */
    public static byte[] floatTo2Bytes(float value) {
        int whole = (int) Math.floor(value);
        int fraction = Math.round((value - whole) * 256f);
        if (fraction == 256) {
            whole++;
            fraction = 0;
        }
        return new byte[]{(byte) whole, (byte) fraction};
    }

    public static float bytesToFloat(byte[] bytes) {
        return bytes[0] + (bytes[1] & 0xff) / 256f;
    }

    /**
     * Upper-case hex, two digits a byte.
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        return builder.toString();
    }

    public static String bytesArrayToHexString(byte[] bytes) {
        return bytesToHexString(bytes);
    }

    /**
     * An empty string gives an empty array.
     */
    public static byte[] hexStringToBytes(String hex) {
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }

    /**
     * Eight characters, most significant bit first.
     */
    public static String byteToBit(byte b) {
        String bits = Integer.toBinaryString(b & 0xff);
        return "00000000".substring(bits.length()) + bits;
    }

    public static String byteArrayToBit(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 8);
        for (byte b : bytes) {
            builder.append(byteToBit(b));
        }
        return builder.toString();
    }

    /**
     * Reads up to eight bits as one byte; an empty string gives 0.
     */
    public static byte bitToByte(String bits) {
        return bits.isEmpty() ? 0 : (byte) Integer.parseInt(bits, 2);
    }

    /**
     * Swaps the two halves of the array in place and returns it. Applying it twice restores the
     * original, so the same call shuffles a frame and restores a received one.
     */
    public static byte[] moveChar(byte[] bytes) {
        int half = bytes.length / 2;
        for (int i = 0; i < half; i++) {
            byte b = bytes[i];
            bytes[i] = bytes[i + half];
            bytes[i + half] = b;
        }
        return bytes;
    }
}
