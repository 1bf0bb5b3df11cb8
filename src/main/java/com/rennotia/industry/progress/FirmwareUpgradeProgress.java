/*
 * Handles the device's notification that a firmware upgrade has finished. It strips the 8-byte
 * plaintext header and runs the body through CipherUtil.encrypt when header bit 3 is set. It acts
 * only on frame type 0, where the last body byte is the result. A task is then posted that calls
 * upgradeSuccess or upgradeFailed on ConnContext.onFirmwareUpgradeListener and afterwards clears
 * that shared field.
 */
package com.rennotia.industry.progress;

import android.util.Log;

import com.rennotia.industry.interfaces.OnFirmwareUpgradeListener;
import com.rennotia.industry.manager.ConnContext;
import com.rennotia.industry.utils.CipherUtil;
import com.rennotia.industry.utils.LogUtil;

import java.util.Arrays;

/**
 * 产品固件升级完成
 */
public class FirmwareUpgradeProgress extends NewProtocolNotifyProgress {

    @Override
    public void dataChange(String address, byte[] data) {
        LogUtil.i("ConnManager", "FirmwareUpgradeProgress，dataChange length" + data.length + "value=" + Arrays.toString(data));
        //响应包
        boolean isEncrypted = isEncrypted(data);
        byte[] newData = new byte[data.length - 8];
        //头部不加密，截取掉头部，截取出来body部分
        System.arraycopy(data, 8, newData, 0, newData.length);
        if (isEncrypted) {
            CipherUtil.encrypt(newData);
        }

        LogUtil.e("ConnManager", "onCharacterChanged  固件升级，完成后mdu数据：" + Arrays.toString(newData));
        // Non-zero frame types are logged above and otherwise ignored.
        int frameType = getFrameType(data);
        if (frameType != 0) {
            return;
        }

        // Last byte of the decrypted body (newData's final index), e.g. data of 16 bytes gives
        // newData[7]; 0 means success, any other value failure.
        final int responseValue = newData[data.length - 9];
        LogUtil.i("firmwareUpgrade", Thread.currentThread().getName() + " upgrade complete!");

        //responseValue == 0说明升级成功了
        post(new Runnable() {
            @Override
            public void run() {
                Log.e("ConnManager", address + "firmware upgrade " + (responseValue == 0 ? "successfully!" : "failed!"));
                if (responseValue == 0) {
                    // The listener is read from ConnContext when the task runs, not when the
                    // packet arrived; a null listener skips the callback.
                    OnFirmwareUpgradeListener onFirmwareUpgradeListener = ConnContext.onFirmwareUpgradeListener;
                    if (onFirmwareUpgradeListener != null) {
                        onFirmwareUpgradeListener.upgradeSuccess();
                    }
                } else {
                    // Whichever branch runs, the shared listener field is nulled afterwards, so
                    // one registration receives at most one result.
                    OnFirmwareUpgradeListener onFirmwareUpgradeListener = ConnContext.onFirmwareUpgradeListener;
                    if (onFirmwareUpgradeListener != null) {
                        onFirmwareUpgradeListener.upgradeFailed();
                    }
                }
                //释放资源
                ConnContext.onFirmwareUpgradeListener = null;
            }
        });
    }
}
