/*
 * Handles the device's reply to a configuration-change command. The 8-byte header stays plaintext;
 * the rest is copied out and run through CipherUtil.encrypt when bit 3 of byte 0 is set. For a
 * non-zero frame type, the last body byte decides success (0x00). That result is posted once to
 * the OnModifyConfigurationListener registered for the address in ConnContext, which is then
 * removed.
 */
package com.rennotia.industry.progress;

import com.rennotia.industry.interfaces.OnModifyConfigurationListener;
import com.rennotia.industry.manager.ConnContext;
import com.rennotia.industry.utils.CipherUtil;
import com.rennotia.industry.utils.LogUtil;

import java.util.Arrays;

/**
 * 通用信息变更指令回调进度
 */
public class CommonChangeInfoProgress extends NewProtocolNotifyProgress {

    @Override
    public void dataChange(String address, byte[] data) {
        LogUtil.i("ConnManager", "CommonChangeInfoProgress，dataChange length" + data.length + "value=" + Arrays.toString(data));

        boolean isEncrypted = isEncrypted(data);
        // The body is everything after the 8-byte header; data shorter than 8 bytes gives a
        // negative array size and throws.
        byte[] newData = new byte[data.length - 8];
        //头部不加密，截取掉头部，截取出来body部分
        System.arraycopy(data, 8, newData, 0, newData.length);
        if (isEncrypted) {
            CipherUtil.encrypt(newData);
        }

        //执行结果，00表示成功，其他表示失败
        LogUtil.i("ConnManager", "onCharacterChanged dataChange ：" + Arrays.toString(newData));

        int frameType = getFrameType(data);
        // Frame type 0 is only logged here; the result byte is read only from other frame types.
        if (frameType != 0) {
            // data.length - 9 is newData's last index, e.g. 20-byte data gives newData[11]; the
            // byte is sign-extended, so anything but 0x00 counts as failure.
            final int respType = newData[data.length - 9];
            OnModifyConfigurationListener modifyConfigurationListener = ConnContext.modifyConfigurationListenerMap.get(address);
            if (modifyConfigurationListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The map entry is removed inside the posted task, so the listener stays
                        // registered until that task runs.
                        modifyConfigurationListener.onModifyResult(respType == 0x00);
                        //回调一次后删除监听
                        ConnContext.modifyConfigurationListenerMap.remove(address);
                    }
                });
            }
        }
    }
}
