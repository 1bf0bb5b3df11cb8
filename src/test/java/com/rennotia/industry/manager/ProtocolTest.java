package com.rennotia.industry.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ke2.sen.AppHarness;
import com.rennotia.industry.enums.MSensorConnectionState;
import com.rennotia.industry.interfaces.OnFirmwareUpgradeListener;
import com.rennotia.industry.utils.IndustrySensorExecutors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import standin.SensorStandIn;

/**
 * The library's requests as the sensor reads them, and its answers as the library parses them.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    private final SensorStandIn sensor = new SensorStandIn(AppHarness.MAC_A, "Lab", "3.3.0", SensorStandIn.DEFAULT_KEY);
    private final IndustrySensorBleManager manager = IndustrySensorBleManager.getInstance();
    private final List<Object> results = new ArrayList<>();

    @Before
    public void connect() {
        SensorStandIn.install(sensor);
        List<MSensorConnectionState> states = new ArrayList<>();
        manager.setSecretKey(SensorStandIn.DEFAULT_KEY);
        manager.setOnConnStateListener((mac, state) -> states.add(state));
        manager.connect(RuntimeEnvironment.getApplication(), sensor.mac);
        AppHarness.idle(2);
        // The collected states serve as the failure message, showing how far the connection got.
        assertTrue(states.toString(), states.contains(MSensorConnectionState.ConnectComplete));
    }

    @After
    public void tearDown() {
        manager.disConnect(sensor.mac);
        AppHarness.reset();
    }

    @Test
    public void temperatureUnitQueryReachesTheSensor() {
        sensor.temperatureUnit = 1;
        manager.queryTemperatureUnit(sensor.mac, (success, unit) -> results.add(success + " " + unit));
        AppHarness.idle(1);
        assertEquals(List.of("true 1"), results);
    }

    @Test
    public void firmwareIsSentIn160BytePacketsWithProgress() throws Exception {
        byte[] firmware = new byte[1000];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) i;
        }
        List<Integer> progress = new ArrayList<>();
        CountDownLatch queued = new CountDownLatch(1);
        // Occupies the disk IO executor until the latch opens, so this upgrade and MAC_B's upgrade
        // are both queued while it waits.
        IndustrySensorExecutors.getInstance().getDiskIO().execute(() -> {
            try {
                queued.await();
            } catch (InterruptedException ignored) {
            }
        });
        manager.firmwareUpgrade(sensor.mac, firmware, new OnFirmwareUpgradeListener() {
            @Override
            public void updateProgress(int percent) {
                progress.add(percent);
            }

            @Override
            public void upgradeSuccess() {
                results.add("success");
            }

            @Override
            public void upgradeFailed() {
                results.add("failed");
            }
        });
        // a second device's upgrade, queued behind the first
        IndustrySensorOperate.firmwareUpgrade(AppHarness.MAC_B, false, 0, new byte[100]);
        queued.countDown();
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(20);
            AppHarness.idle(0);
        }
        // 8 header bytes + 1000 = 1008 bytes: six packets of 160 and one of 48
        assertEquals(List.of(15, 31, 47, 63, 79, 95, 100), progress);
        assertArrayEquals(firmware, sensor.receivedFirmware);
        assertEquals(List.of("success"), results);
    }
}
