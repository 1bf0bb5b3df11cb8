/*
 * Compares dot-separated version strings part by part as integers, and isVersionAtLeast reduces
 * that comparison to a boolean.
 */
package com.ke2.sen.utils;

public class VersionUtils {

    /**
     * 比较两个版本号，支持形如 "1.0.0"、"1.20.3" 的点分格式
     * @param version1 当前版本
     * @param version2 目标版本
     * @return 如果 version1 < version2，返回 -1；相等返回 0；大于返回 1
     */
    public static int compareVersions(String version1, String version2) {
        if (version1 == null || version2 == null) {
            // A null version sorts below any non-null one, and two nulls are equal.
            return version1 == null ? (version2 == null ? 0 : -1) : 1;
        }

        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");

        int length = Math.max(parts1.length, parts2.length);

        for (int i = 0; i < length; i++) {
            // A missing part counts as 0, and so does a part that is not a plain integer. So "1.2"
            // equals "1.2.0", "1.10" is above "1.9", and "1.2-beta" compares as "1.0".
            int num1 = i < parts1.length ? tryParseInt(parts1[i]) : 0;
            int num2 = i < parts2.length ? tryParseInt(parts2[i]) : 0;

            if (num1 < num2) return -1;
            if (num1 > num2) return 1;
        }

        return 0;
    }

    /**
     * 判断当前版本是否大于等于目标版本
     * @param currentVersion 当前版本号
     * @param targetVersion 目标版本号
     * @return 是否大于等于
     */
    public static boolean isVersionAtLeast(String currentVersion, String targetVersion) {
        return compareVersions(currentVersion, targetVersion) >= 0;
    }

    private static int tryParseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
