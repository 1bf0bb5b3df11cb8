/*
 * Plain holder of one alarm group, as listed in IndustryHtSensorConfiguration and passed to
 * setIndustryHTSensorConfiguration.
 */
package com.rennotia.industry.bean;

/**
 * One group of alarm thresholds; -128 marks a threshold as unset.
 */
public class HTSensorSettingData {
    /**
     * The float fields start at 0, which is a real threshold and not the unset mark, so a caller
     * building a group must set -128 explicitly for every threshold it leaves out.
     */
    private float highTemperature;
    private float lowTemperature;
    private float highHumidity;
    private float lowHumidity;
    /**
     * Switches alarming for temperature on or off apart from the thresholds; openAlarmHumidity
     * below does the same for humidity.
     */
    private boolean openAlarmTemperature;
    private boolean openAlarmHumidity;

    public float getHighTemperature() {
        return highTemperature;
    }

    public void setHighTemperature(float highTemperature) {
        this.highTemperature = highTemperature;
    }

    public float getLowTemperature() {
        return lowTemperature;
    }

    public void setLowTemperature(float lowTemperature) {
        this.lowTemperature = lowTemperature;
    }

    public float getHighHumidity() {
        return highHumidity;
    }

    public void setHighHumidity(float highHumidity) {
        this.highHumidity = highHumidity;
    }

    public float getLowHumidity() {
        return lowHumidity;
    }

    public void setLowHumidity(float lowHumidity) {
        this.lowHumidity = lowHumidity;
    }

    public boolean isOpenAlarmTemperature() {
        return openAlarmTemperature;
    }

    public void setOpenAlarmTemperature(boolean openAlarmTemperature) {
        this.openAlarmTemperature = openAlarmTemperature;
    }

    public boolean isOpenAlarmHumidity() {
        return openAlarmHumidity;
    }

    public void setOpenAlarmHumidity(boolean openAlarmHumidity) {
        this.openAlarmHumidity = openAlarmHumidity;
    }

    @Override
    public String toString() {
        // The class name is written out, so a subclass would still print as HTSensorSettingData.
        return "HTSensorSettingData{highTemperature=" + highTemperature + ", lowTemperature=" + lowTemperature
                + ", highHumidity=" + highHumidity + ", lowHumidity=" + lowHumidity
                + ", openAlarmTemperature=" + openAlarmTemperature + ", openAlarmHumidity=" + openAlarmHumidity + '}';
    }
}
