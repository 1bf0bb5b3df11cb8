package com.rennotia.industry.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ke2.sen.AppHarness;
import com.rennotia.industry.bean.HTSensorSettingData;
import com.rennotia.industry.bean.IndustryHtSensorConfiguration;
import com.rennotia.industry.bean.IntervalData;
import com.rennotia.industry.enums.MSensorConnectionState;
import com.rennotia.industry.interfaces.OnFirmwareUpgradeListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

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
        assertTrue(states.toString(), states.contains(MSensorConnectionState.ConnectComplete));
    }

    @After
    public void tearDown() {
        manager.disConnect(sensor.mac);
        AppHarness.reset();
    }

    private static HTSensorSettingData group(float highT, float lowT, float highH, float lowH) {
        HTSensorSettingData data = new HTSensorSettingData();
        data.setHighTemperature(highT);
        data.setLowTemperature(lowT);
        data.setHighHumidity(highH);
        data.setLowHumidity(lowH);
        return data;
    }

    @Test
    public void sensorConfigurationIsWrittenAndReadBack() {
        manager.setIndustryHTSensorConfiguration(sensor.mac,
                List.of(group(25.5f, -10.25f, 80, 20), group(-128, -128, -128, -128)), 300, results::add);
        AppHarness.idle(1);
        assertEquals(List.of(true), results);
        assertEquals(300, sensor.samplingInterval);
        assertArrayEquals(new byte[]{25, -128, -11, -64, 80, 0, 20, 0, -128, 0, -128, 0, -128, 0, -128, 0}, sensor.alarmGroups);

        manager.queryIndustryHTSensorConfiguration(sensor.mac, (success, configuration) -> results.add(configuration));
        AppHarness.idle(1);
        IndustryHtSensorConfiguration configuration = (IndustryHtSensorConfiguration) results.get(1);
        assertEquals(300, configuration.getSamplingInterval());
        HTSensorSettingData first = configuration.getHtSettingData().get(0);
        assertEquals(-10.25f, first.getLowTemperature(), 0f);
        assertTrue(first.isOpenAlarmTemperature());
        assertFalse(configuration.getHtSettingData().get(1).isOpenAlarmHumidity());
    }

    @Test
    public void unitAdvertisingAndStorageRequestsReachTheSensor() {
        sensor.temperatureUnit = 1;
        manager.queryTemperatureUnit(sensor.mac, (success, unit) -> results.add(success + " " + unit));
        AppHarness.idle(1);
        assertEquals("true 1", results.get(0));

        manager.setDeviceInfoFrameAdvertisingParametersConfiguration(sensor.mac, 1500, -4, results::add);
        AppHarness.idle(1);
        manager.setIndustryHTFrameAdvertisingParametersConfiguration(sensor.mac, 2500, 4, "Dock", results::add);
        AppHarness.idle(1);
        assertArrayEquals(new int[]{1500, -4, 1}, sensor.advertising[0]);
        assertArrayEquals(new int[]{2500, 4, 1}, sensor.advertising[1]);
        assertEquals("Dock", sensor.name);
        manager.queryIndustryHTFrameAdvertisingParametersConfiguration(sensor.mac, (success, c) -> results.add(c.getAdvertisingInterval()));
        AppHarness.idle(1);
        assertEquals(2500, results.get(3));

        manager.setHTStorageInterval(sensor.mac, List.of(new IntervalData(0, 30_000), new IntervalData(1, 90_000)), results::add);
        AppHarness.idle(1);
        assertEquals(Integer.valueOf(90_000), sensor.storageIntervals.get(1));
        manager.queryHTStorageInterval(sensor.mac, (success, list) -> results.add(list.get(0).getInterval()));
        AppHarness.idle(1);
        assertEquals(30_000, results.get(5));
        assertArrayEquals(new byte[]{114, 0, 1, 0, 0, 0, 0}, IndustrySensorOperate.createStorageIntervalQueryBytes(0));
    }

    @Test
    public void firmwareIsSentIn160BytePacketsWithProgress() throws Exception {
        byte[] firmware = new byte[1000];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) i;
        }
        List<Integer> progress = new ArrayList<>();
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
