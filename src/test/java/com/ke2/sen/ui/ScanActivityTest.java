package com.ke2.sen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ke2.sen.AppHarness;
import com.ke2.sen.R;
import com.ke2.sen.ui.adapter.SensorAdapter;
import com.rennotia.industry.bean.IndustrialHtSensor;
import com.rennotia.industry.enums.HtFrameType;
import com.rennotia.industry.frames.IndustrialHtFrame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    @After
    public void tearDown() {
        AppHarness.reset();
    }

    @Test
    public void launcherListsEverySensorTheScanFinds() {
        AppHarness.installSensors();
        AppHarness.grantPermissions();
        ScanActivity activity = AppHarness.startScanScreen().get();

        String screen = AppHarness.dump(activity.getWindow().getDecorView());
        assertTrue(screen, screen.contains("ColdRoom"));
        assertTrue(screen, screen.contains("C3:00:00:00:00:02"));
        assertTrue(screen, screen.contains("22.5°C"));
        assertTrue(screen, screen.contains("71.0%"));
        assertTrue(screen, screen.contains("20%"));
        assertTrue(screen, screen.contains("-83 dBm"));
        assertTrue(screen, screen.contains("v3.3.1"));
        assertTrue(screen, screen.contains("[Warning: LT; HH]"));
        // SENSOR_ALARMS is a static map keyed by address that holds the same alarm text the card
        // shows.
        assertEquals("LT; HH", ScanActivity.SENSOR_ALARMS.get(AppHarness.MAC_B));
        assertEquals(View.GONE, activity.findViewById(R.id.emptyView).getVisibility());

        // A sensor with a null address, fed sensor A's HT frame, is pushed straight into the
        // adapter to check that a card without a MAC still renders.
        IndustrialHtSensor noMac = new IndustrialHtSensor(null, "NoMac", -70);
        IndustrialHtFrame frame = new IndustrialHtFrame();
        frame.dealWithData(AppHarness.sensors[0].htFrame());
        noMac.addFrameType(HtFrameType.INDUSTRIAL_HT_FRAME, frame);
        RecyclerView list = activity.findViewById(R.id.sensorsRecyclerView);
        ((SensorAdapter) list.getAdapter()).updateData(List.of(noMac));
        AppHarness.idle(0);
        assertTrue(AppHarness.dump(list).contains("NoMac"));
    }

    @Test
    public void withNoSensorAroundTheEmptyViewShows() {
        // install with no arguments puts no sensor in range, so the list stays empty while the
        // progress bar keeps showing.
        standin.SensorStandIn.install();
        AppHarness.grantPermissions();
        ScanActivity activity = AppHarness.startScanScreen().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scanningProgress).getVisibility());
    }

    @Test
    public void searchFiltersAndRefreshScansAgain() {
        standin.SensorStandIn[] sensors = AppHarness.installSensors();
        AppHarness.grantPermissions();
        ScanActivity activity = AppHarness.startScanScreen().get();
        RecyclerView list = activity.findViewById(R.id.sensorsRecyclerView);
        ((EditText) activity.findViewById(R.id.searchEditText)).setText("free");
        assertEquals(1, list.getAdapter().getItemCount());
        ((EditText) activity.findViewById(R.id.searchEditText)).setText("00:01");
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(AppHarness.dump(list).contains("ColdRoom"));
        ((EditText) activity.findViewById(R.id.searchEditText)).setText("");

        // Only sensor A stays installed, so the rescan from the refresh menu must replace the list
        // rather than add to it, leaving one card instead of two.
        standin.SensorStandIn.install(sensors[0]);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        AppHarness.idle(2);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void bluetoothMissingOrOffIsReportedAndNothingScans() {
        // The shadow's static Bluetooth support flag is restored in finally, so later steps and
        // tests see a working adapter even if the assert fails.
        org.robolectric.shadows.ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        try {
            AppHarness.startScanScreen();
            assertEquals("This device has no Bluetooth.", ShadowToast.getTextOfLatestToast());
        } finally {
            org.robolectric.shadows.ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        }
        // With an adapter that exists but is off, the screen asks for Bluetooth to be enabled, and
        // the BLE manager must not be scanning.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ScanActivity activity = AppHarness.startScanScreen().get();
        assertEquals(activity.getString(R.string.enable_bluetooth), ShadowToast.getTextOfLatestToast());
        assertFalse(com.rennotia.industry.manager.IndustrySensorBleManager.getInstance().isScanning());
    }

    @Test
    public void permissionsAreAskedWithARationaleAndARefusalIsReported() {
        AppHarness.installSensors();
        // Permissions are not granted here, so starting the screen shows the rationale dialog
        // first.
        ScanActivity activity = AppHarness.startScanScreen().get();
        android.app.Dialog rationale = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        ((androidx.appcompat.app.AlertDialog) rationale).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHarness.idle(1);
        assertEquals(activity.getString(R.string.bluetooth_permission_denied), ShadowToast.getTextOfLatestToast());
        assertFalse(com.rennotia.industry.manager.IndustrySensorBleManager.getInstance().isScanning());

        ScanActivity second = AppHarness.startScanScreen().get();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle(1);
        AppHarness.grantPermissions();
        second.onRequestPermissionsResult(2001, new String[0], new int[0]);
        AppHarness.idle(3);
        assertEquals(2, ((RecyclerView) second.findViewById(R.id.sensorsRecyclerView)).getAdapter().getItemCount());
    }
}
