/*
 * Exercises the sensor details screen reached from the scan list: opening it from a card,
 * connecting with a good, wrong or badly sized key, and ending the connection when the link drops
 * or the screen is destroyed. Each test checks both the visible status text and the static
 * connection maps in ConnContext, which outlive any single activity, so tearDown resets them.
 */
package com.ke2.sen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ke2.sen.AppHarness;
import com.ke2.sen.R;
import com.rennotia.industry.manager.ConnContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.SensorStandIn;

@RunWith(RobolectricTestRunner.class)
public class DeviceDetailsActivityTest {

    @After
    public void tearDown() {
        // ConnContext's maps and the harness sensors are static, so without this reset a
        // connection left by one test would show up in the next.
        AppHarness.reset();
    }

    private static String text(DeviceDetailsActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    private static ActivityController<DeviceDetailsActivity> openSensorA() {
        AppHarness.installSensors();
        AppHarness.grantPermissions();
        return AppHarness.openDetails(AppHarness.startScanScreen().get(), 0);
    }

    @Test
    public void cardOpensTheDetailsAndTheBackArrowClosesThem() {
        DeviceDetailsActivity details = openSensorA().get();
        assertEquals("ColdRoom", text(details, R.id.deviceNameTextView));
        // The combined line joins address, sensor type and firmware version, separated by a middle
        // dot with two spaces on each side.
        assertEquals("C3:00:00:00:00:01  ·  T+H  ·  3.3.1", text(details, R.id.combinedInfoTextView));
        assertEquals("Not connected", text(details, R.id.connectionStatusTextView));
        assertEquals(View.GONE, details.findViewById(R.id.swipeRefreshLayout).getVisibility());

        ((androidx.appcompat.widget.Toolbar) details.findViewById(R.id.toolbar)).getChildAt(1).performClick();
        assertTrue(details.isFinishing());
    }

    @Test
    public void connectWithTheDefaultKeyShowsTheSettings() {
        DeviceDetailsActivity details = AppHarness.connectedDetails(0);
        assertEquals("Connected", text(details, R.id.connectionStatusTextView));
        assertEquals(View.VISIBLE, details.findViewById(R.id.swipeRefreshLayout).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.connectButton).getVisibility());
    }

    @Test
    public void aKeyOfTheWrongLengthIsRefusedBeforeConnecting() {
        DeviceDetailsActivity details = openSensorA().get();
        AppHarness.connect(details, "12345");
        assertEquals(details.getString(R.string.invalid_password_length), ShadowToast.getTextOfLatestToast());
        assertEquals("Not connected", text(details, R.id.connectionStatusTextView));
        // An empty connection map shows that the length check refused the key before any
        // connection was made.
        assertTrue(ConnContext.connectionMap.isEmpty());
    }

    @Test
    public void aWrongKeyFailsTheAuthentication() {
        DeviceDetailsActivity details = openSensorA().get();
        AppHarness.connect(details, "0123456789abcdef");
        assertEquals("Authentication failed. Check password.", ShadowToast.getTextOfLatestToast());
        assertEquals("Not connected", text(details, R.id.connectionStatusTextView));
    }

    @Test
    public void aDroppedLinkAndLeavingTheScreenEndTheConnection() {
        SensorStandIn[] sensors = AppHarness.installSensors();
        AppHarness.grantPermissions();
        ScanActivity scan = AppHarness.startScanScreen().get();
        DeviceDetailsActivity details = AppHarness.openDetails(scan, 0).get();
        AppHarness.connect(details, "");
        sensors[0].dropLink();
        AppHarness.idle(1);
        assertEquals("Not connected", text(details, R.id.connectionStatusTextView));

        ActivityController<DeviceDetailsActivity> again = AppHarness.openDetails(scan, 0);
        AppHarness.connect(again.get(), "");
        assertFalse(ConnContext.connectionMap.isEmpty());
        // Destroying the second screen must clear both maps: the state entry for MAC_A is removed
        // rather than left as a disconnected state.
        again.pause().stop().destroy();
        AppHarness.idle(1);
        assertTrue(ConnContext.connectionMap.isEmpty());
        assertNull(ConnContext.connectionStateMap.get(AppHarness.MAC_A));
    }
}
