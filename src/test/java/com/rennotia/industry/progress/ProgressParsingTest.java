package com.rennotia.industry.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ke2.sen.AppHarness;
import com.rennotia.industry.manager.ConnContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * The failure branches of the answer parsers, fed plain (unencrypted) packets.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressParsingTest {
    private static final String MAC = "C3:00:00:00:00:05";
    private final List<Object> answers = new ArrayList<>();

    @After
    public void tearDown() {
        AppHarness.reset();
    }

    /**
     * For a body of n bytes, the layout is little-endian: four header bytes with 0x04 in byte 3
     * when closing, the int 6 + n, then the MDU of two zero bytes, the int n and the body. That
     * makes 14 + n bytes in all.
     */
    private static byte[] packet(boolean closing, byte... body) {
        ByteBuffer frame = ByteBuffer.allocate(14 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.put(new byte[]{0, 0, 0, (byte) (closing ? 0x04 : 0)}).putInt(6 + body.length);
        frame.put(new byte[]{0, 0}).putInt(body.length).put(body);
        return frame.array();
    }

    /**
     * A non-closing packet carries the body and a closing one with result 0 ends the answer. The
     * idle then runs whatever the parser posted.
     */
    private void answer(NewProtocolNotifyProgress progress, byte... body) {
        progress.dataChange(MAC, packet(false, body));
        progress.dataChange(MAC, packet(true, (byte) 0));
        AppHarness.idle(0);
    }

    @Test
    public void advertisingAnswersOfTheWrongSubtypeOrTooShortFail() {
        ConnContext.queryDeviceInfoFrameAdvertisingParametersConfigurationListenerMap.put(MAC, (ok, c) -> answers.add(ok));
        QueryDeviceInfoFrameAdvertisingParametersConfiguration info = new QueryDeviceInfoFrameAdvertisingParametersConfiguration();
        answer(info, (byte) 2, (byte) 1, (byte) 0, (byte) 0, (byte) 0xE8, (byte) 3, (byte) 0, (byte) 0, (byte) 0, (byte) 1);
        ConnContext.queryDeviceInfoFrameAdvertisingParametersConfigurationListenerMap.put(MAC, (ok, c) -> answers.add(ok));
        // The answer is cut off inside the interval.
        answer(info, (byte) 2, (byte) 0, (byte) 0, (byte) 0, (byte) 0xE8);
        ConnContext.queryDeviceInfoFrameAdvertisingParametersConfigurationListenerMap.put(MAC, (ok, c) -> answers.add(c.getAdvertisingInterval()));
        // The frame number is right this time: E8 03 00 00 read little-endian is 1000, which the
        // listener records.
        answer(info, (byte) 2, (byte) 0, (byte) 0, (byte) 0, (byte) 0xE8, (byte) 3, (byte) 0, (byte) 0, (byte) 0, (byte) 1);
        ConnContext.queryIndustryHTFrameAdvertisingParametersConfigurationListenerMap.put(MAC, (ok, c) -> answers.add(ok));
        // Four bytes stop before the interval begins.
        answer(new QueryIndustryHTFrameAdvertisingParametersConfiguration(), (byte) 2, (byte) 0, (byte) 0, (byte) 0);
        assertEquals(List.of(false, false, 1000, false), answers);
    }

    @Test
    public void storageAndUnitAnswersWithoutTheirDataFail() {
        ConnContext.queryHtStorageIntervalListenerMap.put(MAC, (ok, list) -> answers.add(ok));
        answer(new GetHtStorageIntervalProgress(), (byte) 1, (byte) 2, (byte) 0, (byte) 0x10, (byte) 0x27, (byte) 0, (byte) 0);
        ConnContext.queryHtStorageIntervalListenerMap.put(MAC, (ok, list) -> answers.add(ok));
        // This answer holds one interval, but its first byte is 2 instead of 1.
        answer(new GetHtStorageIntervalProgress(), (byte) 2, (byte) 1, (byte) 0, (byte) 0x10, (byte) 0x27, (byte) 0, (byte) 0);
        ConnContext.getTemperatureUnitListenerMap.put(MAC, (ok, unit) -> answers.add(ok));
        answer(new GetTemperatureUnitProgress(), (byte) 2, (byte) 1, (byte) 0x83);
        ConnContext.modifyConfigurationListenerMap.put(MAC, answers::add);
        new CommonChangeInfoProgress().dataChange(MAC, packet(true, (byte) 1));
        AppHarness.idle(0);
        assertEquals(List.of(false, false, false, false), answers);
    }

    @Test
    public void configurationAndHistoryStartCleanForTheNextRequest() {
        QueryIndustryHTSensorConfiguration configuration = new QueryIndustryHTSensorConfiguration();
        ConnContext.queryIndustryHTSensorConfigurationListenerMap.put(MAC, (ok, c) -> answers.add(c.getSamplingInterval()));
        // 0x02, 0x08 and a sampling interval of 60 with no alarm groups still hand the interval to
        // the listener.
        answer(configuration, (byte) 2, (byte) 8, (byte) 60, (byte) 0, (byte) 0, (byte) 0);
        ConnContext.queryIndustryHTSensorConfigurationListenerMap.put(MAC, (ok, c) -> answers.add(ok));
        // A closing packet with no body before it must fail rather than reuse the 60 just parsed.
        configuration.dataChange(MAC, packet(true, (byte) 0));
        ConnContext.queryIndustryHTSensorConfigurationListenerMap.put(MAC, (ok, c) -> answers.add(ok));
        // The body stops three bytes short of the interval.
        answer(configuration, (byte) 2, (byte) 8, (byte) 60);
        AppHarness.idle(0);

        ReadHtHistoryDataProgress history = new ReadHtHistoryDataProgress();
        ConnContext.htHistoryDataListenerMap.put(MAC, (mac, records) -> answers.add(records.size()));
        // one whole record of 8 bytes and 3 bytes of a cut one
        answer(history, (byte) 0x10, (byte) 0, (byte) 0, (byte) 0x65, (byte) 21, (byte) 128, (byte) 40, (byte) 0, (byte) 1, (byte) 2, (byte) 3);
        ConnContext.htHistoryDataListenerMap.put(MAC, (mac, records) -> answers.add(records.size()));
        // A closing packet on its own reports an empty list, so the record from the previous
        // answer is not carried over.
        history.dataChange(MAC, packet(true, (byte) 0));
        AppHarness.idle(0);
        assertEquals(List.of(60, false, false, 1, 0), answers);
        // The parser's configuration field is null once its answers are done.
        assertNull(configuration.configuration);
    }
}
