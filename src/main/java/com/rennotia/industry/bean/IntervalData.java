package com.rennotia.industry.bean;

/**
 * One storage interval of the sensor: its data type (0 temperature and humidity) and the interval
 * in milliseconds.
 */
public class IntervalData {
    private final int type;
    private int interval;

    public IntervalData(int type, int interval) {
        this.type = type;
        this.interval = interval;
    }

    public int getType() {
        return type;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }
}
