package com.rennotia.industry.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ke2.sen.AppHarness;
import com.ke2.sen.model.MinewSensorManager;
import com.rennotia.industry.bean.IndustrialHtSensor;
import com.rennotia.industry.config.GlobalConfig;
import com.rennotia.industry.enums.HtFrameType;
import com.rennotia.industry.frames.DeviceStaticInfoFrame;
import com.rennotia.industry.frames.IndustrialHtFrame;
import com.rennotia.industry.interfaces.OnScanSensorResultListener;
import com.ke2.sen.util.AlarmExtractor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.SensorStandIn;

@RunWith(RobolectricTestRunner.class)
public class ScanIndustrySensorManagerTest {
    private final SensorStandIn sensor = new SensorStandIn(AppHarness.MAC_A, "Lab", "3.3.0", SensorStandIn.DEFAULT_KEY);

    @After
    public void tearDown() {
        GlobalConfig.COMPANY_ID = "4B45";
        AppHarness.reset();
    }

    @Test
    public void onlyTheSensorsAdvertisementsAreAccepted() {
        ScanIndustrySensorManager manager = new ScanIndustrySensorManager();
        byte[] info = sensor.staticInfoFrame();
        byte[] ht = sensor.htFrame();
        // A type 05 frame is refused here because no static info frame has yet been accepted from
        // this address.
        assertFalse("type 05 only for known sensors", manager.isTargetAdvertisement(sensor.mac, ht));
        assertTrue(manager.isTargetAdvertisement(sensor.mac, info));
        assertFalse(manager.isTargetAdvertisement(sensor.mac, java.util.Arrays.copyOf(info, 30)));

        // Each copy below changes one byte, and any one change is enough to refuse the frame: byte
        // 22 from the product type 0x40 to 0x30, byte 7 from 0xCA to 0xCB, and byte 8 from frame
        // type 0x00 to 0x17.
        byte[] otherProduct = info.clone();
        otherProduct[22] = 0x30;
        assertFalse(manager.isTargetAdvertisement(sensor.mac, otherProduct));
        byte[] otherFlag = info.clone();
        otherFlag[7] = (byte) 0xCB;
        assertFalse(manager.isTargetAdvertisement(sensor.mac, otherFlag));
        byte[] otherType = info.clone();
        otherType[8] = 0x17;
        assertFalse(manager.isTargetAdvertisement(sensor.mac, otherType));

        // Feeding the info frame through onScanResult makes the address known, after which its
        // type 05 frame is accepted.
        manager.onScanResult(RuntimeEnvironment.getApplication().getSystemService(android.bluetooth.BluetoothManager.class)
                .getAdapter().getRemoteDevice(sensor.mac), -60, info);
        assertTrue(manager.isTargetAdvertisement(sensor.mac, ht));
        // Changing the accepted id refuses frames that still carry 4B45. htFrame is rebuilt after
        // each change because header reads companyId when the frame is made.
        IndustrySensorBleManager.getInstance().setCompanyId("1234");
        assertFalse(manager.isTargetAdvertisement(sensor.mac, sensor.htFrame()));
        sensor.companyId = "1234";
        assertTrue(manager.isTargetAdvertisement(sensor.mac, sensor.htFrame()));
    }

    @Test
    public void framesAreParsedWithTheirInvalidValuesStatusAndAlarms() {
        // twoBytes turns -128 into 0x8000, the invalid marker. 55.5 is exactly 14208/256, so the
        // humidity must come back with zero tolerance. Status 0x42 sets bit 6, the HT alarm, and
        // bit 1, a fault bit.
        sensor.temperature = -128;
        sensor.humidity = 55.5f;
        sensor.status = 0x42;
        sensor.battery = 64;
        IndustrialHtFrame ht = new IndustrialHtFrame();
        ht.dealWithData(sensor.htFrame());
        assertTrue(ht.isTemperatureInvalid());
        assertFalse(ht.isHumidityInvalid());
        assertEquals(55.5f, ht.getHumidity(), 0f);
        assertEquals(IndustrialHtFrame.SensorStatus.SENSOR_ABNORMAL, ht.getSensorStatus());
        // The frame pads the name with spaces to 8 bytes, so this also checks that the padding is
        // dropped.
        assertEquals("Lab", ht.getDeviceName());

        IndustrialHtSensor scanned = new IndustrialHtSensor(sensor.mac, "Lab", -60);
        // Of the bits in 0x42, only the HT alarm bit reaches the alarm string.
        assertEquals("; HT", AlarmExtractor.getAlarmString(scanned, ht));
        sensor.temperature = 5;
        sensor.status = 0;
        // The same frame object is reused, so the new status must replace the old one.
        ht.dealWithData(sensor.htFrame());
        assertEquals("a status of 0 raises nothing", "", AlarmExtractor.getAlarmString(scanned, ht));

        DeviceStaticInfoFrame info = new DeviceStaticInfoFrame();
        info.dealWithData(sensor.staticInfoFrame());
        assertEquals(64, info.getBattery());
        assertEquals("3.3.0", info.getFirmwareVersion());
    }

    @Test
    public void libraryScanCallsActOnTheScan() {
        sensor.temperature = 21.5f;
        sensor.humidity = 40f;
        sensor.battery = 90;
        SensorStandIn.install(sensor);
        IndustrySensorBleManager manager = IndustrySensorBleManager.getInstance();
        List<IndustrialHtSensor> reported = new ArrayList<>();
        boolean[] stopped = {false};
        // 60 000 ms is below the floor that the scan raises it to, as the later idle steps show.
        manager.setDefaultScanTime(60_000);
        manager.startScan(RuntimeEnvironment.getApplication(), new OnScanSensorResultListener() {
            @Override
            public void onScanResult(List<IndustrialHtSensor> sensors) {
                reported.clear();
                reported.addAll(sensors);
            }

            @Override
            public void onStopScan(List<IndustrialHtSensor> sensors) {
                stopped[0] = true;
            }
        });
        // Three seconds give the once-a-second advertiser several rounds of two frames each, yet
        // the list holds just one sensor.
        AppHarness.idle(3);
        assertTrue(manager.isScanning());
        assertEquals(1, reported.size());

        Map<String, Object> data = MinewSensorManager.getInstance().processDeviceData(reported.get(0));
        assertEquals("21.5°C", data.get("temperature"));
        assertEquals("90%", data.get("battery"));
        assertEquals("Normal", data.get("Warning Status"));
        assertEquals("Good", MinewSensorManager.getInstance().getSignalQualityText(-58));
        assertEquals("77.0°F", MinewSensorManager.formatTemperature(25, 1));

        // With advertising stopped, clearing the results makes the next report an empty list.
        SensorStandIn.uninstall();
        manager.clearScanResult();
        AppHarness.idle(1);
        assertTrue(reported.isEmpty());

        // 60 s is raised to the 5-minute floor
        AppHarness.idle(240);
        // 3 + 1 + 240 = 244 s have passed since the start, still under 300. After 60 more seconds,
        // at 304 s, the scan has stopped and onStopScan has run.
        assertTrue(manager.isScanning());
        assertFalse(stopped[0]);
        AppHarness.idle(60);
        assertFalse(manager.isScanning());
        assertTrue(stopped[0]);
        // The manager is a singleton, so the scan time is set back to 300 000 ms for the tests
        // that follow.
        manager.setDefaultScanTime(300_000);
    }
}
