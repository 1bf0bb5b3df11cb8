package com.rennotia.industry.bean;

/**
 * Advertising parameters of the temperature and humidity frame, which also carries the advertised
 * name.
 */
public class IndustryHtParametersConfiguration extends DeviceInfoAdvertisingParametersConfiguration {
    private String advertisingContent;

    public void setAdvertisingContent(String advertisingContent) {
        this.advertisingContent = advertisingContent;
    }

    @Override
    public String toString() {
        return super.toString() + "{advertisingContent=" + advertisingContent + '}';
    }
}
