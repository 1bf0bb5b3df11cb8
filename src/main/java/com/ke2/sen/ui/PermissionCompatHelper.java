package com.ke2.sen.ui;

/**
 * Wrappers around Activity.checkSelfPermission / requestPermissions for DeviceDetailsActivity.
 */
final class PermissionCompatHelper {

    /**
     * Calls the API 23 permission methods; the only caller checks SDK_INT first.
     */
    @SuppressWarnings("deprecation")
    static int checkPermission(DeviceDetailsActivity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    @SuppressWarnings("deprecation")
    static void requestPermissions(DeviceDetailsActivity activity, String[] perms, int code) {
        activity.requestPermissions(perms, code);
    }
}
