package com.ke2.sen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ke2.sen.AppHarness;
import com.ke2.sen.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
        assertEquals("LT; HH", ScanActivity.SENSOR_ALARMS.get(AppHarness.MAC_B));
        assertEquals(View.GONE, activity.findViewById(R.id.emptyView).getVisibility());
    }
}
