package com.ke2.sen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ke2.sen.AppHarness;
import com.ke2.sen.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest {

    @After
    public void tearDown() {
        AppHarness.reset();
    }

    @Test
    public void completeHistoryIsListedChartedAndExported() throws Exception {
        DeviceDetailsActivity details = AppHarness.connectedDetails(0);
        AppHarness.tapRow(details, "Load complete history");
        String rows = AppHarness.rows(details);
        // (?s) lets .* cross line breaks in the dumped rows; the header must count 30 records and
        // give a start time as date and time.
        assertTrue(rows, rows.matches("(?s).*Records \\(30 since \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\).*"));
        assertTrue(rows, rows.contains("Charts"));
        // newest first: the last record stored is 21 °C and 41 %
        String firstRecord = rows.substring(rows.indexOf("Export to CSV"));
        assertTrue(firstRecord, firstRecord.contains("21.00°C, 41.00%"));
        // The class runs in native graphics mode, so this screenshot renders the charts as drawn.
        AppHarness.screenshot(details, "history");

        AppHarness.tapRow(details, "Export to CSV");
        Intent chooser = shadowOf(details).getNextStartedActivity();
        // The export starts a chooser; the actual share intent sits inside it as EXTRA_INTENT and
        // carries the file URI as EXTRA_STREAM.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.ke2.sen.provider", uri.getAuthority());
        File csv = new File(new File(details.getCacheDir(), "exports"), uri.getLastPathSegment());
        List<String> lines = Files.readAllLines(csv.toPath());
        assertEquals("Timestamp,Temperature,Humidity,Alarm", lines.get(0));
        // One header line plus one line per record gives 31 lines for 30 records. The newest
        // record comes last, the opposite of the list, and its empty alarm field is written as a
        // quoted empty string.
        assertEquals(31, lines.size());
        assertTrue(lines.get(30), lines.get(30).endsWith(",21.00,41.00,\"\""));
    }

    @Test
    public void savedAlarmsMarkTheRecordsTheChartsAndTheCsv() throws Exception {
        DeviceDetailsActivity details = AppHarness.connectedDetails(0);
        AppHarness.tapRow(details, "Alarms");
        androidx.appcompat.app.AlertDialog editor = (androidx.appcompat.app.AlertDialog)
                ((androidx.fragment.app.DialogFragment) details.getSupportFragmentManager().findFragmentByTag("alarmEditor")).getDialog();
        ((android.widget.Switch) editor.findViewById(R.id.switchTemp)).setChecked(true);
        ((android.widget.EditText) editor.findViewById(R.id.editTempLow)).setText("21");
        ((android.widget.EditText) editor.findViewById(R.id.editTempHigh)).setText("25");
        ((android.widget.Switch) editor.findViewById(R.id.switchHumidity)).setChecked(true);
        ((android.widget.EditText) editor.findViewById(R.id.editHumLow)).setText("41");
        ((android.widget.EditText) editor.findViewById(R.id.editHumHigh)).setText("43");
        // Temperature bounds of 21 to 25 and humidity bounds of 41 to 43 are saved before loading,
        // so the records are marked against them.
        editor.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle(2);

        AppHarness.tapRow(details, "Load complete history");
        String rows = AppHarness.rows(details);
        assertTrue(rows, rows.contains("<21.0\n>25.0"));
        assertTrue(rows, rows.contains("<41.0\n>43.0"));
        // 20 °C is below 21 and 44 % is above 43, giving LT and HH; 26 °C is above 25 with 42 % in
        // range, giving HT alone.
        assertTrue(rows, rows.contains("20.00°C, 44.00%\nLT,HH"));
        assertTrue(rows, rows.contains("26.00°C, 42.00%\nHT"));

        AppHarness.tapRow(details, "Export to CSV");
        Uri uri = shadowOf(details).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getParcelableExtra(Intent.EXTRA_STREAM);
        String csv = new String(Files.readAllBytes(new File(new File(details.getCacheDir(), "exports"), uri.getLastPathSegment()).toPath()));
        // In the CSV the two marks are quoted because together they contain a comma.
        assertTrue(csv, csv.contains(",20.00,44.00,\"LT,HH\"\n"));
    }

    @Test
    public void aSensorWithoutRecordsSaysSo() {
        // Sensor 1 has no stored records, so loading ends with a toast instead of a list.
        DeviceDetailsActivity details = AppHarness.connectedDetails(1);
        AppHarness.tapRow(details, "Load complete history");
        assertEquals(details.getString(R.string.no_data_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullToRefreshRereadsTheUnitFromTheAdvertisedFrame() throws Exception {
        DeviceDetailsActivity details = AppHarness.connectedDetails(0);
        AppHarness.tapRow(details, "Temperature unit");
        assertTrue(AppHarness.rows(details).contains("Temperature unit\nFahrenheit"));
        SwipeRefreshLayout swipe = details.findViewById(R.id.swipeRefreshLayout);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, in place of a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppHarness.idle(1);
        String rows = AppHarness.rows(details);
        // After the toggle to Fahrenheit, the refresh must show Celsius again, read from the
        // advertised frame, and the name row is rebuilt as well.
        assertTrue(rows, rows.contains("Temperature unit\nCelsius"));
        assertTrue(rows, rows.contains("Name\nColdRoom"));
    }
}
