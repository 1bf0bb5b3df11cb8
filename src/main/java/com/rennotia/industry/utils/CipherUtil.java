package com.rennotia.industry.utils;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Payload cipher of the MDU frames: AES in counter mode under the session key, restarted from
 * AESUtil's vector for every frame. It encrypts in place, keeps the length, and is its own
 * inverse, so the same call decrypts a received frame.
 */
public final class CipherUtil {
    private static byte[] cbcKey = new byte[16];
    private static SecretKeySpec keySpec;
    private static IvParameterSpec ivSpec;

    private CipherUtil() {
    }

    /**
     * Zero-padded or cut to AES's 16 bytes; takes effect at the next initCipher.
     */
    public static synchronized void setCbcKey(byte[] key) {
        cbcKey = Arrays.copyOf(key, 16);
        keySpec = null;
    }

    public static synchronized void initCipher() {
        keySpec = new SecretKeySpec(cbcKey, "AES");
        ivSpec = new IvParameterSpec(AESUtil.getInstance().getAesIvKey());
    }

    public static synchronized void encrypt(byte[] data) {
        if (keySpec == null) {
            initCipher();
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] result = cipher.doFinal(data);
            System.arraycopy(result, 0, data, 0, data.length);
        } catch (Exception e) {
            throw new IllegalStateException("AES/CTR unavailable", e);
        }
    }
}
