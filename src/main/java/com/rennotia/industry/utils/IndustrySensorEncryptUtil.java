package com.rennotia.industry.utils;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;

import java.util.Arrays;

/**
 * Message authentication of the protocol: AES-CMAC under the secret key, cut to 8 bytes.
 */
public final class IndustrySensorEncryptUtil {
    private static byte[] cbcKey = new byte[16];

    private IndustrySensorEncryptUtil() {
    }

    /**
     * Zero-padded or cut to AES's 16 bytes.
     */
    public static synchronized void setCbcKey(byte[] key) {
        cbcKey = Arrays.copyOf(key, 16);
    }

    public static synchronized byte[] performCMAC8(byte[] data) {
        CMac cmac = new CMac(new AESEngine());
        cmac.init(new KeyParameter(cbcKey));
        cmac.update(data, 0, data.length);
        byte[] mac = new byte[cmac.getMacSize()];
        cmac.doFinal(mac, 0);
        return Arrays.copyOf(mac, 8);
    }
}
