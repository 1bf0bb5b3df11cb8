package com.ke2.sen;

import com.ke2.sen.ui.ScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the launcher screen under Robolectric with two stand-in sensors
 * around. Prints what the screen shows and writes target/screenshots/scan.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHarness.installSensors();
        AppHarness.grantPermissions();
        ScanActivity activity = AppHarness.startScanScreen().get();
        System.out.println("=== Scan screen ===");
        System.out.print(AppHarness.dump(activity.getWindow().getDecorView()));
        System.out.println("Screenshot: " + AppHarness.screenshot(activity, "scan").getAbsolutePath());
    }
}
