/*
 * Reports whether one settings change sent to a sensor succeeded.
 */
package com.rennotia.industry.interfaces;

public interface OnModifyConfigurationListener {
    void onModifyResult(boolean success);
}
