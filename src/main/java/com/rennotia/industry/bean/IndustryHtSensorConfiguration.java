package com.rennotia.industry.bean;

import java.util.List;

/**
 * The sensor configuration as queried: the sampling interval in seconds and the alarm groups.
 */
public class IndustryHtSensorConfiguration {
    private final int samplingInterval;
    private final List<HTSensorSettingData> htSettingData;

    public IndustryHtSensorConfiguration(int samplingInterval, List<HTSensorSettingData> htSettingData) {
        this.samplingInterval = samplingInterval;
        this.htSettingData = htSettingData;
    }

    public int getSamplingInterval() {
        return samplingInterval;
    }

    public List<HTSensorSettingData> getHtSettingData() {
        return htSettingData;
    }
}
