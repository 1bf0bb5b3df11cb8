/*
 * Keeps the sensors a BLE scan reports and shows a filtered copy of them. onResume checks that
 * Bluetooth is on and the permissions are held, then starts the scan; if permissions are missing
 * it asks once through a rationale dialog. onPause stops the scan. Each scan report replaces the
 * sensors list, records every sensor's alarm codes in SENSOR_ALARMS and calls showSensors, which
 * filters by the search text into SensorAdapter. Search edits and the refresh item also go through
 * showSensors, while a name-change broadcast goes straight to the adapter.
 */
package com.ke2.sen.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ke2.sen.R;
import com.ke2.sen.ui.adapter.SensorAdapter;
import com.ke2.sen.util.AlarmExtractor;
import com.rennotia.industry.bean.IndustrialHtSensor;
import com.rennotia.industry.enums.HtFrameType;
import com.rennotia.industry.frames.IndustrialHtFrame;
import com.rennotia.industry.interfaces.OnScanSensorResultListener;
import com.rennotia.industry.manager.IndustrySensorBleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Launcher screen: checks Bluetooth and the permissions, scans for sensors while shown and lists
 * them. The search field filters the list by name or MAC.
 */
public class ScanActivity extends AppCompatActivity {

    private static final int PERMISSION_REQUEST_BLUETOOTH = 2001;

    /**
     * Alarm codes of each scanned sensor, keyed by upper-case MAC, such as "LT" or "LT; HH".
     */
    public static Map<String, String> SENSOR_ALARMS = new ConcurrentHashMap<>();

    private IndustrySensorBleManager bleManager;
    private SensorAdapter adapter;
    private RecyclerView sensorsRecyclerView;
    private View scanningProgress;
    private View emptyView;
    private EditText searchEditText;
    /**
     * Full result of the latest scan report; showSensors only reads it to build the filtered list.
     */
    private final List<IndustrialHtSensor> sensors = new ArrayList<>();
    /**
     * Set before the rationale dialog shows, because the system permission dialog pauses and
     * resumes this activity; without the flag every resume with permissions missing would reopen
     * the rationale. It is not saved, so a recreated activity asks again.
     */
    private boolean permissionsAsked = false;

    private final BroadcastReceiver nameChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The adapter renames the row for that MAC at once, without waiting for the next scan
            // report.
            adapter.updateSensorName(intent.getStringExtra(DeviceDetailsActivity.EXTRA_MAC_ADDRESS),
                    intent.getStringExtra(DeviceDetailsActivity.EXTRA_NEW_NAME));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        bleManager = IndustrySensorBleManager.getInstance();
        adapter = new SensorAdapter(this);
        sensorsRecyclerView = findViewById(R.id.sensorsRecyclerView);
        sensorsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        sensorsRecyclerView.setAdapter(adapter);
        scanningProgress = findViewById(R.id.scanningProgress);
        emptyView = findViewById(R.id.emptyView);
        searchEditText = findViewById(R.id.searchEditText);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showSensors();
            }
        });
        // Registered here and unregistered in onDestroy, so renames made while this screen is
        // paused still reach the adapter; the adapter is created above, so onReceive never finds
        // it null.
        LocalBroadcastManager.getInstance(this).registerReceiver(nameChangedReceiver,
                new IntentFilter(DeviceDetailsActivity.ACTION_SENSOR_NAME_CHANGED));
        // Draws the empty state before any scan report arrives, since sensors starts empty.
        showSensors();
    }

    /**
     * The scan runs only while this screen is shown; the details screen scans through the same
     * manager.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // With no adapter or Bluetooth off, isBluetoothReady has already shown a toast and nothing
        // else happens; the check repeats on every resume.
        if (!isBluetoothReady()) {
            return;
        }
        if (hasPermissions()) {
            startScan();
        } else if (!permissionsAsked) {
            permissionsAsked = true;
            // Denying in this dialog only shows a toast; with permissionsAsked set, later resumes
            // neither scan nor ask until the activity is recreated.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.bluetooth_permissions_rationale)
                    .setCancelable(false)
                    .setPositiveButton(R.string.allow, (dialog, which) ->
                            requestPermissions(requiredPermissions(), PERMISSION_REQUEST_BLUETOOTH))
                    .setNegativeButton(R.string.deny, (dialog, which) -> showPermissionDenied())
                    .show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        bleManager.stopScan(this);
        // Hidden here as well as in onStopScan, so the spinner is gone whichever way the scan
        // ended.
        scanningProgress.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(nameChangedReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scan, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            // The item is consumed even when Bluetooth or permissions are missing, and then
            // nothing happens beyond a possible toast. Otherwise the list is emptied and redrawn
            // first, so old sensors disappear until the new scan reports them again.
            if (isBluetoothReady() && hasPermissions()) {
                sensors.clear();
                showSensors();
                startScan();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_BLUETOOTH) {
            return;
        }
        // Checks the granted state directly instead of grantResults, so the scan starts only when
        // every permission from requiredPermissions is held.
        if (hasPermissions()) {
            startScan();
        } else {
            showPermissionDenied();
        }
    }

    private boolean isBluetoothReady() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(this, R.string.bluetooth_not_supported, Toast.LENGTH_LONG).show();
            return false;
        }
        if (!bluetoothAdapter.isEnabled()) {
            Toast.makeText(this, R.string.enable_bluetooth, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private static String[] requiredPermissions() {
        // From Android 12 scanning and connecting need these two runtime permissions; below that,
        // BLE scan results need fine location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    private boolean hasPermissions() {
        for (String permission : requiredPermissions()) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void showPermissionDenied() {
        Toast.makeText(this, R.string.bluetooth_permission_denied, Toast.LENGTH_LONG).show();
    }

    private void startScan() {
        scanningProgress.setVisibility(View.VISIBLE);
        bleManager.startScan(this, new OnScanSensorResultListener() {
            @Override
            public void onScanResult(List<IndustrialHtSensor> found) {
                for (IndustrialHtSensor sensor : found) {
                    IndustrialHtFrame frame = (IndustrialHtFrame) sensor.getMinewFrame(HtFrameType.INDUSTRIAL_HT_FRAME);
                    // SensorAdapter puts "; " before the codes itself.
                    String alarms = AlarmExtractor.getAlarmString(sensor, frame).replaceFirst("^; ", "");
                    // Upper-cased so the map's readers share one key form; this screen only adds
                    // or overwrites entries, so a sensor that stops reporting keeps its last
                    // codes.
                    SENSOR_ALARMS.put(sensor.getMacAddress().toUpperCase(), alarms);
                }
                // Each report holds every sensor seen so far, so the list is replaced rather than
                // merged.
                sensors.clear();
                sensors.addAll(found);
                showSensors();
            }

            @Override
            public void onStopScan(List<IndustrialHtSensor> found) {
                scanningProgress.setVisibility(View.GONE);
            }
        });
    }

    private void showSensors() {
        // Query, names and MACs are all lower-cased, so matching ignores case: "  AB " becomes
        // "ab" and matches MAC C4:AB:12:34:56:78. An empty query is contained in every string, so
        // all sensors show.
        String query = searchEditText.getText().toString().trim().toLowerCase(Locale.ROOT);
        List<IndustrialHtSensor> shown = new ArrayList<>();
        for (IndustrialHtSensor sensor : sensors) {
            // A sensor without a name can match only through its MAC.
            String name = sensor.getName() == null ? "" : sensor.getName().toLowerCase(Locale.ROOT);
            if (name.contains(query) || sensor.getMacAddress().toLowerCase(Locale.ROOT).contains(query)) {
                shown.add(sensor);
            }
        }
        adapter.updateData(shown);
        // A filter that matches nothing shows the empty view even while the scan has found
        // sensors.
        emptyView.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
        sensorsRecyclerView.setVisibility(shown.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
