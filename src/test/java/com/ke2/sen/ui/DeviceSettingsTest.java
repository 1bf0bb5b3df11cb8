package com.ke2.sen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ke2.sen.AppHarness;
import com.ke2.sen.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SensorStandIn;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    @After
    public void tearDown() {
        AppHarness.reset();
    }

    private static AlertDialog fragmentDialog(DeviceDetailsActivity details, String tag) {
        // Throws if no fragment carries that tag, which happens when the tapped row did not open
        // the expected dialog.
        DialogFragment fragment = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag(tag);
        return (AlertDialog) fragment.getDialog();
    }

    @Test
    public void temperatureUnitToggles() {
        DeviceDetailsActivity details = AppHarness.connectedDetails(0);
        // Two taps check the toggle in both directions, Celsius to Fahrenheit and back again.
        AppHarness.tapRow(details, "Temperature unit");
        assertEquals("The sensor now shows Fahrenheit.", AppHarness.dialogMessage());
        AppHarness.tapRow(details, "Temperature unit");
        assertEquals("The sensor now shows Celsius.", AppHarness.dialogMessage());
    }

    /** Types a name into the Name dialog and saves it; returns the dialog. */
    private static android.app.AlertDialog rename(DeviceDetailsActivity details, String name) {
        AppHarness.tapRow(details, "Name");
        // The Name row opens a framework AlertDialog rather than a fragment dialog, so it is
        // fetched through ShadowAlertDialog, and its custom view is the text field.
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) org.robolectric.Shadows.shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle(2);
        return dialog;
    }

    @Test
    public void renameReachesTheHeaderTheSensorAndTheScanList() {
        SensorStandIn[] sensors = AppHarness.installSensors();
        AppHarness.grantPermissions();
        ScanActivity scan = AppHarness.startScanScreen().get();
        DeviceDetailsActivity details = AppHarness.openDetails(scan, 0).get();
        AppHarness.connect(details, "");
        android.app.AlertDialog empty = rename(details, "");
        // An empty name brings up no new dialog: the latest dialog is still the Name dialog
        // itself.
        assertEquals(empty, ShadowAlertDialog.getLatestAlertDialog());

        // A name with a non-ASCII letter must reach the sensor unchanged.
        rename(details, "Café");
        assertEquals("Café", sensors[0].name);

        rename(details, "Lab1");
        assertEquals("Lab1", sensors[0].name);
        assertEquals("Lab1", ((TextView) details.findViewById(R.id.deviceNameTextView)).getText().toString());
        assertEquals("The sensor is now called Lab1.", AppHarness.dialogMessage());
        // Finishing the details returns to the scan screen, whose list must then show the new
        // name.
        details.finish();
        AppHarness.idle(1);
        assertTrue(AppHarness.dump(scan.getWindow().getDecorView()).contains("Lab1"));
    }

    @Test
    public void alarmsAreReadEditedAndSaved() {
        DeviceDetailsActivity details = AppHarness.connectedDetails(0);
        AppHarness.tapRow(details, "Alarms");
        AlertDialog editor = fragmentDialog(details, "alarmEditor");
        ((android.widget.Switch) editor.findViewById(R.id.switchTemp)).setChecked(true);
        ((EditText) editor.findViewById(R.id.editTempLow)).setText("2,5");
        ((EditText) editor.findViewById(R.id.editTempHigh)).setText("8");
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle(2);
        assertEquals("Success", ShadowToast.getTextOfLatestToast());

        AppHarness.tapRow(details, "Alarms");
        AlertDialog reopened = fragmentDialog(details, "alarmEditor");
        assertEquals("8.0", ((EditText) reopened.findViewById(R.id.editTempHigh)).getText().toString());
        assertEquals("2.5", ((EditText) reopened.findViewById(R.id.editTempLow)).getText().toString());
        assertTrue(((android.widget.Switch) reopened.findViewById(R.id.switchTemp)).isChecked());

        ((EditText) reopened.findViewById(R.id.editTempLow)).setText("9");
        reopened.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle(1);
        assertEquals("Temperature low value must be less than high value", ShadowToast.getTextOfLatestToast());
    }

    private static android.widget.NumberPicker picker(AlertDialog dialog, int id) {
        return dialog.findViewById(id);
    }

    @Test
    public void samplingIntervalOpensAtTheSensorsValueAndRaisesStorage() {
        DeviceDetailsActivity details = AppHarness.connectedDetails(0);
        SensorStandIn[] sensors = AppHarness.sensors;
        AppHarness.tapRow(details, "Sampling");
        AlertDialog dialog = fragmentDialog(details, "timerPicker");
        // The picker opens at the sensor's current sampling interval, and the other text shows the
        // storage interval, here 10 minutes.
        assertEquals(1, picker(dialog, R.id.minutesPicker).getValue());
        assertEquals("Current storage interval: 0h 10m 0s",
                ((TextView) dialog.findViewById(R.id.otherIntervalTextView)).getText().toString());
        // 15 minutes is 15 × 60 = 900 s. That exceeds the 10-minute storage interval, so storage
        // is raised to the same 900 s, which the sensor holds in milliseconds as 900000.
        picker(dialog, R.id.minutesPicker).setValue(15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle(2);
        assertEquals("The sensor now reads every 900 s.", AppHarness.dialogMessage());
        assertEquals(900, sensors[0].samplingInterval);
        assertEquals(Integer.valueOf(900_000), sensors[0].storageIntervals.get(0));

        byte[] alarms = sensors[0].alarmGroups.clone();
        sensors[0].refusedQueries.add(53);
        AppHarness.tapRow(details, "Sampling");
        dialog = fragmentDialog(details, "timerPicker");
        picker(dialog, R.id.minutesPicker).setValue(5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle(2);
        assertEquals("The sampling interval could not be updated.", AppHarness.dialogMessage());
        assertEquals(900, sensors[0].samplingInterval);
        org.junit.Assert.assertArrayEquals(alarms, sensors[0].alarmGroups);
    }

    @Test
    public void storageIntervalShorterThanSamplingLowersSampling() {
        DeviceDetailsActivity details = AppHarness.connectedDetails(0);
        SensorStandIn[] sensors = AppHarness.sensors;
        // Sampling is set to 120 s directly on the sensor, so a storage interval of one minute
        // falls below it.
        sensors[0].samplingInterval = 120;
        AppHarness.tapRow(details, "Storage interval");
        AlertDialog dialog = fragmentDialog(details, "timerPicker");
        assertEquals(10, picker(dialog, R.id.minutesPicker).getValue());
        // With 20480 records every 10 minutes, the history spans 204800 minutes. That is 142 days,
        // 5 hours and 20 minutes, shown as 4 months of 30 days plus 22 days.
        assertEquals("Capacity: 20480", ((TextView) dialog.findViewById(R.id.capacityTextView)).getText().toString());
        assertEquals("~4 months 22 days 5 hours 20 minutes",
                ((TextView) dialog.findViewById(R.id.historyTextView)).getText().toString());
        // One minute of storage is 60 s, below the 120 s sampling, so sampling is lowered to 60 s
        // as well.
        picker(dialog, R.id.minutesPicker).setValue(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle(2);
        assertEquals("The sensor now stores a record every 60 s.", AppHarness.dialogMessage());
        assertEquals(Integer.valueOf(60_000), sensors[0].storageIntervals.get(0));
        assertEquals(60, sensors[0].samplingInterval);
    }

    @Test
    public void advertisingParametersOfBothFramesAreSaved() {
        DeviceDetailsActivity details = AppHarness.connectedDetails(0);
        SensorStandIn[] sensors = AppHarness.sensors;
        // advertising[frame][0] is the frame's interval in milliseconds; presetting 2000 ms checks
        // that the editor opens at the sensor's value.
        sensors[0].advertising[0][0] = 2000;
        AppHarness.tapRow(details, "Device info");
        AlertDialog dialog = fragmentDialog(details, "advEditor");
        assertEquals("2000 ms", ((TextView) dialog.findViewById(R.id.labelIntervalValue)).getText().toString());
        ((android.widget.SeekBar) dialog.findViewById(R.id.seekTxPower)).setProgress(6);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle(2);
        assertEquals(4, sensors[0].advertising[0][1]);
        assertEquals("Success", AppHarness.dialogMessage());

        AppHarness.tapRow(details, "Temperature & humidity");
        dialog = fragmentDialog(details, "advEditor");
        ((android.widget.SeekBar) dialog.findViewById(R.id.seekInterval)).setProgress(4);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle(2);
        assertEquals(500, sensors[0].advertising[1][0]);
        // Saving advertising parameters must leave the sensor's name untouched.
        assertEquals("ColdRoom", sensors[0].name);
    }
}
