/*
 * Drives ConnIndustryManager's connection lifecycle against a device that never answers:
 * SensorStandIn.install() with no sensors turns Bluetooth on but registers no connection
 * interceptor. Each test connects through the connect helper, advances the harness clock with
 * AppHarness.idle, and then checks the reported states, ConnContext.connectionMap and
 * ConnContext.RETRY_COUNT. The tests cover the timeout of a connection that never completes, the
 * retry limit after drops, and a drop during authentication.
 */
package com.rennotia.industry.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import com.ke2.sen.AppHarness;
import com.rennotia.industry.enums.MSensorConnectionState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.SensorStandIn;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    private static final String SILENT_MAC = "C3:00:00:00:00:09";
    /**
     * Filled by the listener that the connect helper registers. JUnit builds a new test instance
     * for each test, so every test starts with an empty list.
     */
    private final List<MSensorConnectionState> states = new ArrayList<>();

    @After
    public void tearDown() {
        AppHarness.reset();
    }

    private ConnIndustryManager connect(String mac) {
        // The listener goes on the singleton before connect is called, so the first Connecting
        // state is captured.
        IndustrySensorBleManager.getInstance().setOnConnStateListener((address, state) -> states.add(state));
        ConnIndustryManager manager = new ConnIndustryManager();
        manager.connect(RuntimeEnvironment.getApplication(), mac);
        AppHarness.idle(0);
        return manager;
    }

    @Test
    public void aConnectionThatNeverCompletesTimesOutAfter20Seconds() {
        SensorStandIn.install();
        connect(SILENT_MAC);
        // The 19- and 2-second steps bracket the 20-second timeout: at 19 s only Connecting has
        // been reported, and by 21 s Disconnect has followed and the map holds no connection.
        AppHarness.idle(19);
        assertEquals(List.of(MSensorConnectionState.Connecting), states);
        AppHarness.idle(2);
        assertEquals(List.of(MSensorConnectionState.Connecting, MSensorConnectionState.Disconnect), states);
        assertTrue(ConnContext.connectionMap.isEmpty());
    }

    @Test
    public void aDroppedConnectionIsRetriedThreeTimesThenGivenUp() {
        SensorStandIn.install();
        ConnIndustryManager manager = connect(SILENT_MAC);
        // Each drop with status 133 counts one retry, and one second later the address is back in
        // connectionMap. The gatt is looked up again each round because the reconnect may store a
        // different one.
        for (int attempt = 1; attempt <= 3; attempt++) {
            BluetoothGatt gatt = ConnContext.connectionMap.get(SILENT_MAC);
            manager.onConnectStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            assertEquals(attempt, ConnContext.RETRY_COUNT);
            AppHarness.idle(1);
            assertTrue(ConnContext.connectionMap.containsKey(SILENT_MAC));
        }
        // A fourth drop goes past the three retries. The count falls back to 0, the address leaves
        // the map, and the retries added no states between Connecting and Disconnect.
        manager.onConnectStateChange(ConnContext.connectionMap.get(SILENT_MAC), 133, BluetoothProfile.STATE_DISCONNECTED);
        AppHarness.idle(2);
        assertEquals(0, ConnContext.RETRY_COUNT);
        assertEquals(List.of(MSensorConnectionState.Connecting, MSensorConnectionState.Disconnect), states);
        assertTrue(ConnContext.connectionMap.isEmpty());
    }

    @Test
    public void aDropWhileAuthenticatingFailsTheAuthentication() {
        SensorStandIn.install();
        ConnIndustryManager manager = connect(SILENT_MAC);
        // Sets the address's connection state to 3 by hand. The test's name and the
        // AuthenticateFail it expects tie this value to authentication in progress.
        ConnContext.connectionStateMap.put(SILENT_MAC, 3);
        manager.onConnectStateChange(ConnContext.connectionMap.get(SILENT_MAC), 0, BluetoothProfile.STATE_DISCONNECTED);
        AppHarness.idle(1);
        assertEquals(List.of(MSensorConnectionState.Connecting, MSensorConnectionState.AuthenticateFail,
                MSensorConnectionState.Disconnect), states);
        // This drop carries status 0 and counts no retry.
        assertEquals(0, ConnContext.RETRY_COUNT);
    }
}
