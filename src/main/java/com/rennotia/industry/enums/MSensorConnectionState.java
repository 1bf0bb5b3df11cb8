/*
 * Connection stages reported to OnConnStateListener; ConnContext sends ConnectComplete and
 * Disconnect.
 */
package com.rennotia.industry.enums;

public enum MSensorConnectionState {
    Connecting,
    Connected,
    AuthenticateSuccess,
    AuthenticateFail,
    ConnectComplete,
    Disconnect
}
