package com.rennotia.industry.enums;

/**
 * The advertised frames an industrial sensor keeps, one of each.
 */
public enum HtFrameType {
    INDUSTRIAL_HT_FRAME,
    DEVICE_STATIC_INFO_FRAME
}
