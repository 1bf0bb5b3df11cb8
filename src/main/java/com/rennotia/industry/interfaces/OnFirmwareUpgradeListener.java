package com.rennotia.industry.interfaces;

public interface OnFirmwareUpgradeListener {
    /**
     * Share of the firmware sent so far, in percent.
     */
    void updateProgress(int progress);

    void upgradeSuccess();

    void upgradeFailed();
}
