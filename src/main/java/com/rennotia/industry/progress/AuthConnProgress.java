/*
 * Checks a device's authentication reply. The payload is first passed through
 * IndustrySensorUtil.moveChar; its first 8 bytes are the device random and the next 8 are the
 * device CMAC. A CMAC computed locally over that random is compared with the device's. A match
 * marks the address as connected and initialises the cipher; a mismatch reports AuthenticateFail
 * and schedules a disconnect.
 */
package com.rennotia.industry.progress;

import com.rennotia.industry.enums.MSensorConnectionState;
import com.rennotia.industry.manager.ConnContext;
import com.rennotia.industry.manager.ConnProgress;
import com.rennotia.industry.utils.CipherUtil;
import com.rennotia.industry.utils.IndustrySensorEncryptUtil;
import com.rennotia.industry.utils.IndustrySensorUtil;
import com.rennotia.industry.utils.LogUtil;

/**
 * 认证结果
 * 1 -- 校验设备返回的CMAC
 * 2 -- 成功则标记已连接，失败则回调认证失败并断开
 */
public class AuthConnProgress extends ConnProgress {

    @Override
    public void dataChange(String address, byte[] data) {
        byte[] plainData = IndustrySensorUtil.moveChar(data);
        byte[] sensorRandom = new byte[8];
        System.arraycopy(plainData, 0, sensorRandom, 0, sensorRandom.length);
        byte[] sensorCmac = new byte[8];
        // plainData must hold at least 16 bytes (8 random + 8 CMAC); a shorter reply throws
        // ArrayIndexOutOfBoundsException out of dataChange.
        System.arraycopy(plainData, 8, sensorCmac, 0,
                sensorCmac.length);
        byte[] expectedCmac = IndustrySensorEncryptUtil.performCMAC8(sensorRandom);
        boolean isAuth = true;
        // Only the first half of expectedCmac is compared, e.g. 4 bytes when it is 8 long, and the
        // first mismatch stops the loop.
        for (int i = 0; i < expectedCmac.length / 2; i++) {
            if (expectedCmac[i] != sensorCmac[i]) {
                isAuth = false;
                break;
            }
        }
        LogUtil.i("ConnManager", "AuthConnProgress isAuth:" + isAuth);
        if (isAuth) {
            // Success clears the retry flag, then initialises CipherUtil before the address is
            // marked connected.
            ConnContext.isNeedRetryConnect = false;
            CipherUtil.initCipher();
            ConnContext.setIndustrySensorConnected(address);
        } else {
            if (ConnContext.mOnConnStateListener != null) {
                //认证失败
                post(() -> ConnContext.mOnConnStateListener.onUpdateConnState(address, MSensorConnectionState.AuthenticateFail));
            }
            //延迟100ms断开
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 100 ms after the failure is handled, after the AuthenticateFail
                    // callback has been posted.
                    ConnContext.setIndustrySensorDisConnect(address);
                }
            }, 100);
        }
    }

}
