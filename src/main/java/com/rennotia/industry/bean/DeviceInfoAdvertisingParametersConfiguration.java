/*
 * Plain holder of a frame's advertising interval, transmit power and always-advertising flag,
 * filled by a query and printed through toString.
 */
package com.rennotia.industry.bean;

/**
 * Advertising parameters of the device information frame.
 */
public class DeviceInfoAdvertisingParametersConfiguration {
    private int advertisingInterval;
    private int txPower;
    private int alwaysAdvertising;

    public int getAdvertisingInterval() {
        return advertisingInterval;
    }

    public void setAdvertisingInterval(int advertisingInterval) {
        this.advertisingInterval = advertisingInterval;
    }

    public int getTxPower() {
        return txPower;
    }

    public void setTxPower(int txPower) {
        this.txPower = txPower;
    }

    public void setAlwaysAdvertising(int alwaysAdvertising) {
        this.alwaysAdvertising = alwaysAdvertising;
    }

    @Override
    public String toString() {
        // getClass().getSimpleName() lets the subclass IndustryHtParametersConfiguration print its
        // own name before appending advertisingContent.
        return getClass().getSimpleName() + "{advertisingInterval=" + advertisingInterval + ", txPower=" + txPower
                + ", alwaysAdvertising=" + alwaysAdvertising + '}';
    }
}
