/*
 * Receives each connection stage of a device by MAC; ConnContext posts these calls to the main
 * thread.
 */
package com.rennotia.industry.interfaces;

import com.rennotia.industry.enums.MSensorConnectionState;

public interface OnConnStateListener {
    void onUpdateConnState(String macAddress, MSensorConnectionState state);
}
