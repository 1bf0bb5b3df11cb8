package com.rennotia.industry.config;

public final class GlobalConfig {
    /**
     * Company id of the advertisements the scan accepts: bytes 5-6 of the record as upper-case
     * hex. IndustrySensorBleManager.setCompanyId changes it.
     */
    public static String COMPANY_ID = "4B45";

    private GlobalConfig() {
    }
}
