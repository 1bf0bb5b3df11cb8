package com.rennotia.industry.utils;

import java.util.Arrays;

/**
 * Holds the AES initialisation vector that CipherUtil's stream cipher starts from.
 */
public final class AESUtil {
    private static final AESUtil INSTANCE = new AESUtil();
    private byte[] aesIvKey = new byte[16];

    public static AESUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Zero-padded or cut to AES's 16 bytes.
     */
    public void setAesIvKey(byte[] ivKey) {
        aesIvKey = Arrays.copyOf(ivKey, 16);
    }

    public byte[] getAesIvKey() {
        return aesIvKey;
    }
}
