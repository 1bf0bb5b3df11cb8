package com.ke2.sen.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ke2.sen.AppHarness;
import com.ke2.sen.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.FirmwareIndexServer;
import standin.SensorStandIn;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FirmwareIndexServer server;
    /**
     * One thousand bytes, filled in setUp, packed into the good archives and compared byte for
     * byte with what the sensor received.
     */
    private final byte[] firmware = new byte[1000];

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < firmware.length; i++) {
            // i * 7 wraps when narrowed to byte; for example, i = 40 gives 280, stored as 24.
            firmware[i] = (byte) (i * 7);
        }
        zip("MST01_v3.3.0.zip", "app.bin", firmware, 1_700_000_000_000L);
        zip("MST01_v3.4.0.zip", "app.bin", firmware, 1_750_000_000_000L);
        zip("MST01_v3.1.0.zip", "readme.txt", firmware, 1_600_000_000_000L);
        // The newest file by modification time holds plain text rather than a ZIP.
        File broken = folder.newFile("MST01_v3.5.0.zip");
        java.nio.file.Files.write(broken.toPath(), "not a zip".getBytes());
        broken.setLastModified(1_800_000_000_000L);
        server = new FirmwareIndexServer(folder.getRoot());
    }

    @After
    public void tearDown() {
        // Closes the server started in setUp before the shared harness state is reset.
        server.close();
        AppHarness.reset();
    }

    private void zip(String name, String entry, byte[] content, long time) throws Exception {
        File file = new File(folder.getRoot(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(content);
            out.closeEntry();
        }
        // The time is set after the stream is closed, since writing to the file would otherwise
        // move it again.
        file.setLastModified(time);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 200 times with 50 ms sleeps, about 10 seconds in all, idling the main
        // looper each round so posted results run. The final idle and assert fail the test if the
        // condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            AppHarness.idle(0);
            Thread.sleep(50);
        }
        AppHarness.idle(1);
        assertTrue(condition.getAsBoolean());
    }

    private static AlertDialog openDialog(DeviceDetailsActivity details) throws InterruptedException {
        AppHarness.tapRow(details, "Update firmware");
        AlertDialog dialog = (AlertDialog) ((DialogFragment) details.getSupportFragmentManager()
                .findFragmentByTag("firmwareUpdate")).getDialog();
        Spinner versions = dialog.findViewById(R.id.version_spinner);
        // The version list is filled only once the index is fetched, so the dialog is returned
        // only after the spinner has an adapter.
        waitFor(() -> versions.getAdapter() != null);
        return dialog;
    }

    private static String status(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.status_message)).getText().toString();
    }

    @Test
    public void firmwareIsDownloadedCheckedAndSentToTheSensor() throws Exception {
        DeviceDetailsActivity details = AppHarness.connectedDetails(0);
        SensorStandIn[] sensors = AppHarness.sensors;
        AlertDialog dialog = openDialog(details);
        Spinner versions = dialog.findViewById(R.id.version_spinner);
        // Positions 1, 2 and 4 hold v3.5.0, v3.4.0 and v3.1.0, so newer archives come first,
        // whether ordered by version or by modification time.
        assertEquals(5, versions.getAdapter().getCount());
        assertEquals("MST01_v3.5.0", versions.getAdapter().getItem(1));
        assertEquals("MST01_v3.4.0", versions.getAdapter().getItem(2));
        assertEquals("MST01_v3.1.0", versions.getAdapter().getItem(4));

        // Position 2 is v3.4.0, whose app.bin holds the firmware array.
        versions.setSelection(2);
        AppHarness.idle(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A successful update closes the details screen.
        waitFor(details::isFinishing);
        assertArrayEquals(firmware, sensors[0].receivedFirmware);
        assertEquals(details.getString(R.string.firmware_update_complete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBrokenZipOrOneWithoutFirmwareIsRefused() throws Exception {
        DeviceDetailsActivity details = AppHarness.connectedDetails(0);
        SensorStandIn[] sensors = AppHarness.sensors;
        AlertDialog dialog = openDialog(details);
        // Confirming with the spinner at its initial selection fails the verification step, and
        // the status line carries the reason.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> status(dialog).startsWith("Upgrade Failed"));
        assertEquals("Upgrade Failed: Firmware verification failed - invalid signature", status(dialog));

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHarness.idle(1);
        AlertDialog again = openDialog(details);
        ((Spinner) again.findViewById(R.id.version_spinner)).setSelection(4);
        AppHarness.idle(1);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> status(again).startsWith("Upgrade Failed"));
        assertEquals("Upgrade Failed: Failed to extract firmware from ZIP", status(again));
        assertEquals(null, sensors[0].receivedFirmware);
    }
}
