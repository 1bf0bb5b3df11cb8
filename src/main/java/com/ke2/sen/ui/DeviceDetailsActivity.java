/*
 * Drives the screen for one temperature and humidity sensor. It takes the sensor's MAC and details
 * from the launching intent, connects and authenticates over BLE through IndustrySensorBleManager,
 * and turns the sensor's replies into rows of a DeviceDetailsAdapter. Most settings follow one
 * pattern: a non-cancelable progress dialog, a query to the sensor, then an editor dialog whose
 * callback (onTimerSet, onAlarmsSaved, onAdvertisingSaved) writes the new values back through
 * further SDK calls. The configSettings map is the shared state the adapter is refreshed from,
 * holding both shown values and string flags for history and storage-interval visibility. MAC
 * addresses are kept uppercase without colons for matching and get colons back before each SDK
 * call. Historic records are downloaded on request, formatted into string maps, shown newest
 * first, charted, and can be shared as a CSV file.
 */
package com.ke2.sen.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ke2.sen.R;
import com.ke2.sen.model.ProductMapping;
import com.ke2.sen.ui.adapter.DeviceDetailsAdapter;
import com.ke2.sen.util.LocaleNumberUtils;
import com.ke2.sen.utils.VersionUtils;
import com.valnora.sensor.ble.bean.HtHistoryData;
import com.rennotia.industry.bean.HTSensorSettingData;
import com.rennotia.industry.bean.IndustrialHtSensor;
import com.rennotia.industry.bean.IntervalData;
import com.rennotia.industry.enums.HtFrameType;
import com.rennotia.industry.enums.MSensorConnectionState;
import com.rennotia.industry.frames.IndustrialHtFrame;
import com.rennotia.industry.interfaces.OnConnStateListener;
import com.rennotia.industry.interfaces.OnScanSensorResultListener;
import com.rennotia.industry.manager.IndustrySensorBleManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Activity showing detailed device information and configuration
 * Handles temperature/humidity data display and device settings
 */
public class DeviceDetailsActivity extends AppCompatActivity implements 
        DeviceDetailsAdapter.OnSettingClickListener,
        AlarmEditorDialog.OnAlarmsSavedListener,
        AdvertisingEditorDialog.OnAdvertisingSavedListener,
        TimerPickerDialog.OnTimerSetListener,
        FirmwareUpdateDialog.FirmwareUpdateListener {

    private static final String TAG = "DeviceDetailsActivity";

    // Intent extras
    private String macAddress;
    /**
     * Name from the intent; later replaced by the name read from the sensor's advertised frame or
     * by a successful rename. It may stay null when the intent had none.
     */
    private String deviceName;
    /**
     * Model string from the intent, used only for the header row and for the generated fallback
     * name.
     */
    private String model;
    /**
     * Firmware version from the intent; a null value hides the storage-interval row, and
     * updateAdapter recomputes that flag from this field on every refresh.
     */
    private String firmwareVersion;
    /**
     * True when the firmware is at least 3.3.0. It controls the storage-interval row and, in the
     * sampling flow, whether the storage interval is queried and raised to stay at least as long
     * as the sampling interval.
     */
    private boolean showStorageIntervalRow = true;
    
    // UI components
    private Toolbar toolbar;
    private TextView deviceNameTextView;
    private TextView macAddressTextView;
    private TextView connectionStatusTextView;
    /**
     * One-line header joining the formatted MAC, the model name and the firmware version, set once
     * in updateDeviceInfo.
     */
    private TextView combinedInfoTextView;

    /**
     * Tinted from the RSSI passed in the intent; updateRssiIcon is only reached from onCreate, so
     * the tint does not change while the screen is open.
     */
    private ImageView rssiIconImageView;
    private RecyclerView configRecyclerView;
    private DeviceDetailsAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Button connectButton;
    private EditText passwordEditText;
    /**
     * updateConnectionUI keeps this section visible in every state and only hides the password
     * label, the password field and the connect button once connected.
     */
    private LinearLayout authenticationSection;
    private TextView passwordLabelTextView;
    
    // Connection status UI
    private ProgressBar connectionProgressBar;
    
    // SDK components
    private IndustrySensorBleManager bleManager;
    /**
     * Scan result whose MAC matches macAddress; null until a scan finds the device.
     * fetchDeviceData reads the advertised frame from it and a rename updates its name.
     * Disconnecting does not clear it.
     */
    private IndustrialHtSensor sensor;
    /**
     * Both flags mirror the last state given to updateConnectionUI, which is the only method that
     * writes them.
     */
    private boolean isConnecting = false;
    private boolean isConnected = false;
    
    // Data for adapter
    private final Map<String, String> configSettings = new HashMap<>();
    
    // Historic data tracking
    private boolean isLoadingHistoricData = false;
    /**
     * Set once processHistoricData has stored records and reset by clearHistoricData; the chart
     * and the Downloads export both require it.
     */
    private boolean hasHistoricData = false;
    /**
     * Records in the order the sensor delivered them, each a map with the keys Timestamp, Value,
     * Temperature, Temperature Value, Humidity, Humidity Value and Alarm. The adapter gets a
     * reversed copy, so this list keeps the delivered order for charts and CSV.
     */
    private final List<Map<String, String>> historicDataRecords = new ArrayList<>();
    
    // Preferences constants
    private static final String PREFS_NAME = "KE2SensorPrefs";
    /**
     * Preference key under which connect() stores whatever is typed in the password field, an
     * empty entry included; onCreate puts the stored text back into the field.
     */
    private static final String KEY_PASSWORD = "device_password";
    
    // Request codes for permissions
    private static final int PERMISSION_REQUEST_WRITE_STORAGE = 1001;

    // Notify other screens when name changes
    public static final String ACTION_SENSOR_NAME_CHANGED = "com.ke2.sen.ACTION_SENSOR_NAME_CHANGED";
    /**
     * Extras of the local broadcast sent after a successful rename; the MAC travels in the
     * uppercase, colon-free form.
     */
    public static final String EXTRA_MAC_ADDRESS = "com.ke2.sen.EXTRA_MAC_ADDRESS";
    public static final String EXTRA_NEW_NAME = "com.ke2.sen.EXTRA_NEW_NAME";

    // Alarm settings tracking
    private Map<String, Object> alarmSettings;

    /**
     * Reads the intent, normalises the MAC, builds the views and adapter, restores the saved
     * password and starts in the disconnected state; nothing connects until the button is pressed.
     * The order matters: the views must exist before updateDeviceInfo, and the adapter before
     * updateAdapter and updateConnectionUI, which both call into it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_details);

        // Get data from intent
        macAddress = getIntent().getStringExtra("mac_address");
        deviceName = getIntent().getStringExtra("device_name");
        model = getIntent().getStringExtra("model");
        firmwareVersion = getIntent().getStringExtra("firmware_version");
        // A missing RSSI defaults to -100, which updateRssiIcon shows in the weakest, red tint.
        int rssi = getIntent().getIntExtra("rssi", -100);
        if (firmwareVersion != null) {
            // VersionUtils decides whether the version reaches 3.3.0; a null version takes the
            // else branch and hides the row.
            showStorageIntervalRow = VersionUtils.isVersionAtLeast(firmwareVersion, "3.3.0");
        } else {
            showStorageIntervalRow = false;
        }
        // 0 means Celsius and any other value Fahrenheit, the same mapping fetchDeviceData later
        // applies to the frame's unit.
        int temperatureUnit = getIntent().getIntExtra("temperature_unit", 0);

        // Make sure we have a MAC address
        if (macAddress == null) {
            Log.e(TAG, "No MAC address provided! This will cause connection to fail.");
            // Without a MAC every later match and SDK call would fail, so the screen closes before
            // any view or SDK setup happens.
            finish();
            return;
        }

        // Standardize MAC address format (remove colons)
        macAddress = macAddress.replace(":", "").toUpperCase();
        // From here on macAddress is uppercase with no colons, so aa:bb:cc:dd:ee:ff becomes
        // AABBCCDDEEFF; MACs from callbacks and scans are normalised the same way before they are
        // compared.
        Log.d(TAG, "Standardized MAC address: " + macAddress);

        // Prepare initial config settings
        configSettings.put(getString(R.string.setting_name), !TextUtils.isEmpty(deviceName) ? deviceName : "");
        configSettings.put(getString(R.string.setting_temperature_unit),
                getString(temperatureUnit == 0 ? R.string.celsius : R.string.fahrenheit));

        // Must run before updateDeviceInfo and before the button handler can use any view field.
        initViews();

        // SDK (manager) prefs
        bleManager = IndustrySensorBleManager.getInstance();
        bleManager.setDebug(true); // enable SDK logs for troubleshooting

        // Receives the colon-free MAC; the header formats it again and the fallback name takes its
        // last six characters.
        updateDeviceInfo(macAddress, deviceName, model, firmwareVersion, rssi);
        
        // Setup RecyclerView
        adapter = new DeviceDetailsAdapter(this, this);
        configRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        configRecyclerView.addItemDecoration(
                new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        configRecyclerView.setAdapter(adapter);
        
        // Set initial adapter data
        updateAdapter();
        
        // Restore password if we have one
        String savedPassword = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .getString(KEY_PASSWORD, "");
        // An empty stored value leaves the field blank, so connect() will fall back to its
        // built-in key.
        if (!TextUtils.isEmpty(savedPassword)) {
            passwordEditText.setText(savedPassword);
        }
        
        // Set up swipe refresh
        swipeRefreshLayout.setOnRefreshListener(this::refreshData);
        
        // Initialize connection state UI
        updateConnectionUI(false, false);
    }

    /**
     * Initialize all UI components
     */
    private void initViews() {
        // Set up toolbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.device_details));
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        // Back navigation goes through onBackPressed, so leaving this way ends in onDestroy, which
        // disconnects a connected session.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // Find all views
        deviceNameTextView = findViewById(R.id.deviceNameTextView);
        macAddressTextView = findViewById(R.id.macAddressTextView);
        rssiIconImageView = findViewById(R.id.rssiIconImageView);
        connectionStatusTextView = findViewById(R.id.connectionStatusTextView);
        connectionProgressBar = findViewById(R.id.connectionProgressBar);
        combinedInfoTextView = findViewById(R.id.combinedInfoTextView);
        authenticationSection = findViewById(R.id.authenticationSection);
        passwordLabelTextView = findViewById(R.id.passwordLabel);
        
        passwordEditText = findViewById(R.id.passwordEditText);
        connectButton = findViewById(R.id.connectButton);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        configRecyclerView = findViewById(R.id.configRecyclerView);
        
        // Set up connect button
        connectButton.setOnClickListener(v -> {
            // One button serves both actions, but updateConnectionUI hides it once connected, so
            // in practice a click reaches connect().
            if (isConnected) {
                disconnect();
            } else {
                connect();
            }
        });
    }

    /**
     * Fills the header from intent values. With no name it builds one from the model, or Sensor
     * when the model is empty, plus the last six MAC characters: an empty model and MAC
     * AABBCCDDEEFF give Sensor-DDEEFF. Math.max lets a MAC shorter than six characters be used
     * whole instead of throwing.
     */
    private void updateDeviceInfo(String mac, String name, String model, String firmware, int rssi) {
        // Update MAC address
        String formattedMac = formatMacAddress(mac);
        macAddressTextView.setText(formattedMac);

        // Update device name - generate one if needed
        if (TextUtils.isEmpty(name)) {
            String macLastSix = mac.substring(Math.max(0, mac.length() - 6));
            String genericPrefix = TextUtils.isEmpty(model) ? "Sensor" : model;
            deviceNameTextView.setText(String.format("%s-%s", genericPrefix, macLastSix));
        } else {
            deviceNameTextView.setText(name);
        }

        // Combined info row: MAC · Model · FW X.X.X
        String modelDisplay = ProductMapping.formatModelName(model);
        // A missing firmware shows as Unknown; the model text comes from
        // ProductMapping.formatModelName.
        String fwDisplay = TextUtils.isEmpty(firmware) ? "Unknown" : firmware;
        combinedInfoTextView.setText(
            formattedMac + "  ·  " + modelDisplay + "  ·  " + fwDisplay);

        // RSSI icon tint
        updateRssiIcon(rssi);
    }
    
    /**
     * Format MAC address with colons
     */
    private String formatMacAddress(String mac) {
        // Only a 12-character string is split; null or any other length comes back unchanged.
        // AABBCCDDEEFF becomes AA:BB:CC:DD:EE:FF: pairs are taken at i = 0, 2, up to 10, and a
        // colon follows each pair except the last, since i = 10 fails i < 10.
        if (mac == null || mac.length() != 12) return mac;
        
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < mac.length(); i += 2) {
            formatted.append(mac.substring(i, i + 2));
            if (i < mac.length() - 2) {
                formatted.append(":");
            }
        }
        return formatted.toString();
    }
    
    /**
     * Format MAC address with colons for SDK calls, logging invalid input
     */
    private String formatMacAddressWithColons(String mac) {
        // Same pairing as formatMacAddress, but input of the wrong length is logged before it is
        // passed on unchanged to the SDK caller.
        if (mac == null || mac.length() != 12) {
            Log.e(TAG, "Invalid MAC address length for colon formatting: " + mac);
            return mac;
        }
        
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < mac.length(); i += 2) {
            formatted.append(mac.substring(i, i + 2));
            if (i < mac.length() - 2) {
                formatted.append(":");
            }
        }
        return formatted.toString();
    }
    
    /**
     * UI UPDATE METHODS
     */
    
    /**
     * Update RSSI icon based on signal strength
     */
    private void updateRssiIcon(int rssi) {
        // Thresholds are inclusive and checked from strongest down: -60 and above is green, -61 to
        // -70 blue, -71 to -80 orange and anything lower red. For example -65 gives blue and -100
        // red.
        if (rssi >= -60) {
            rssiIconImageView.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_green_dark));
        } else if (rssi >= -70) {
            rssiIconImageView.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_blue_dark));
        } else if (rssi >= -80) {
            rssiIconImageView.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_orange_light));
        } else {
            rssiIconImageView.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_red_light));
        }
    }
    
    /**
     * The single place that records and shows the connection state. Both flags are stored first so
     * click handlers that check isConnected see the new state; if both arguments are true, the
     * connecting display wins.
     */
    private void updateConnectionUI(boolean isConnecting, boolean isConnected) {
        Log.d(TAG, "updateConnectionUI(connecting=" + isConnecting + ", connected=" + isConnected + ")");
        this.isConnecting = isConnecting;
        this.isConnected = isConnected;
        
        if (isConnecting) {
            connectionStatusTextView.setText(R.string.connecting);
            connectionStatusTextView.setTextColor(ContextCompat.getColor(this, android.R.color.holo_orange_dark));
            connectionProgressBar.setVisibility(View.VISIBLE);
        } else if (isConnected) {
            connectionStatusTextView.setText(R.string.connected);
            connectionStatusTextView.setTextColor(ContextCompat.getColor(this, android.R.color.holo_green_dark));
            connectionProgressBar.setVisibility(View.GONE);
        } else {
            connectionStatusTextView.setText(R.string.not_connected);
            connectionStatusTextView.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
            connectionProgressBar.setVisibility(View.GONE);
        }
        
        // While connecting the button stays visible but disabled, which keeps a second connect()
        // from starting before the first settles.
        connectButton.setVisibility(isConnected ? View.GONE : View.VISIBLE);
        if (!isConnected) {
            connectButton.setText(R.string.connect);
            connectButton.setEnabled(!isConnecting);
        }
        passwordLabelTextView.setVisibility(isConnected ? View.GONE : View.VISIBLE);
        passwordEditText.setVisibility(isConnected ? View.GONE : View.VISIBLE);

        // Always visible — shows device info row even before connecting.
        authenticationSection.setVisibility(View.VISIBLE);
        // Hidden while disconnected, so pull-to-refresh is normally only reachable when connected,
        // though refreshData still checks isConnected itself.
        swipeRefreshLayout.setVisibility(isConnected ? View.VISIBLE : View.GONE);

        // Ensure adapter has a default section list so rows are measured even when
        // it was empty back in onCreate().
        if (isConnected && adapter.getItemCount() == 0) {
            Log.d(TAG, "Adapter was empty at connect – injecting default section list");
            updateAdapter();
            swipeRefreshLayout.requestLayout();
        }
    }
    
    /**
     * CONNECTION HANDLING
     */
    
    /**
     * Connect to the sensor
     */
    private void connect() {
        // Save password first
        String password = passwordEditText.getText().toString();
        // The typed text is stored before it is validated, so an entry of the wrong length is
        // still saved and restored next time.
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
            .edit()
            .putString(KEY_PASSWORD, password)
            .apply();
        
        // Use default password "valnora1234567" if none provided
        if (TextUtils.isEmpty(password)) {
            password = "valnora1234567";
        } else if (password.length() != 16) {
            // Any non-empty key that is not exactly 16 characters stops here, before the secret
            // key, the listener or the scan are set up; a 12-character entry shows the toast and
            // the screen stays disconnected.
            Toast.makeText(this, R.string.invalid_password_length, Toast.LENGTH_LONG).show();
            return;
        }
        
        // Set the secret key for authentication
        bleManager.setSecretKey(password);
        Log.d(TAG, "Set secret key for authentication");
        
        // Show connecting state
        updateConnectionUI(true, false);
        Log.d(TAG, "connect(): UI updated to Connecting. Starting BLE connect + scan");
        
        // Set connection listener - crucial for authentication state callbacks
        bleManager.setOnConnStateListener(new OnConnStateListener() {
            // Set before connect and startScan so that early state changes reach this listener.
            // Incoming MACs are normalised the way onCreate normalised macAddress, so
            // AA:BB:CC:DD:EE:FF and aabbccddeeff both match.
            @Override
            public void onUpdateConnState(String mac, MSensorConnectionState state) {
                // Filter out other devices that may broadcast connection state changes
                String normalized = mac != null ? mac.replace(":", "").toUpperCase() : "";
                if (!macAddress.equalsIgnoreCase(normalized)) {
                    Log.v(TAG, "Ignoring state update for other device " + mac + " (expecting " + macAddress + ")");
                    return;
                }
                Log.d(TAG, "Connection state changed: " + mac + " -> " + state);
                
                // runOnUiThread moves every UI change below onto the main thread, whatever thread
                // the SDK calls back on.
                runOnUiThread(() -> {
                    switch (state) {
                        case Connecting:
                            updateConnectionUI(true, false);
                            break;
                            
                        // Both success states count as connected. If the scan has not set sensor
                        // yet, fetchDeviceData scans for it and fetches once it is found.
                        case AuthenticateSuccess:
                        case ConnectComplete:
                            updateConnectionUI(false, true);
                            if (sensor != null) {
                                // Fetch device data after connection
                                fetchDeviceData();
                            } else {
                                Log.e(TAG, "Connected but sensor is null!");
                                fetchDeviceData();
                            }
                            break;
                            
                        case AuthenticateFail:
                            Log.e(TAG, "Authentication failed!");
                            Toast.makeText(DeviceDetailsActivity.this, 
                                "Authentication failed. Check password.", 
                                Toast.LENGTH_LONG).show();
                            // No disConnect call is made here; only the local state returns to
                            // disconnected, which re-enables the connect button for another try.
                            updateConnectionUI(false, false);
                            break;
                            
                        case Disconnect:
                            Log.d(TAG, "Device disconnected");
                            // Clear historic data when disconnecting
                            clearHistoricData();
                            updateConnectionUI(false, false);
                            break;
                            
                        default:
                            Log.d(TAG, "Other connection state: " + state);
                            break;
                    }
                });
            }
        });
        
        // Use both connect probe AND scan with device to ensure we get the callbacks

        // 1. Direct connect attempt with formatted MAC address (with colons)
        String formattedMac = formatMacAddressWithColons(macAddress);
        Log.d(TAG, "Attempting direct connection to: " + formattedMac);

        // The SDK receives the colon form, for example AA:BB:CC:DD:EE:FF, while local matching
        // keeps using the colon-free form.
        bleManager.connect(this, formattedMac);
        
        // 2. Also scan for the device to ensure discovery
        bleManager.startScan(this, new OnScanSensorResultListener() {
            @Override
            public void onScanResult(List<IndustrialHtSensor> devices) {
                if (devices == null || devices.isEmpty()) {
                    Log.d(TAG, "Scan result: no sensors found");
                    return;
                }
                
                Log.d(TAG, "Scan found " + devices.size() + " sensors");
                
                // Try to find our device
                for (IndustrialHtSensor dev : devices) {
                    // Devices without a MAC give null here, and equalsIgnoreCase(null) returns
                    // false, so they are skipped.
                    String devMac = dev.getMacAddress() != null ? dev.getMacAddress().replace(":", "").toUpperCase() : null;
                    if (macAddress.equalsIgnoreCase(devMac)) {
                        Log.d(TAG, "Found our device in scan results: " + dev.getMacAddress());
                        // Only the first matching device is kept and the scan is stopped right
                        // after.
                        sensor = dev;
                        
                        // Stop scanning once we find our device
                        bleManager.stopScan(DeviceDetailsActivity.this);
                        break;
                    }
                }
            }
            
            @Override
            public void onStopScan(List<IndustrialHtSensor> devices) {
                // Check if our device was found
                if (sensor == null) {
                    // Only logs; the connection attempt goes on, and fetchDeviceData starts
                    // another scan if a success state arrives while sensor is still null.
                    Log.e(TAG, "Device not found in scan results after scan completed: " + macAddress);
                }
            }
        });
    }
    
    /**
     * Disconnect from the sensor (manual, user-initiated)
     */
    private void disconnect() {
        // Does nothing unless connected. Local cleanup and the disconnected UI happen at once
        // rather than waiting for the SDK's Disconnect state; if that state arrives, the listener
        // repeats clearHistoricData and updateConnectionUI with the same result.
        if (isConnected) {
            // Get device name for the notification
            String name = deviceNameTextView.getText().toString();
            
            // Log the disconnect for debug purposes
            Log.d(TAG, "User requested disconnect from device: " + name);
            
            // Create a simple alert dialog
            AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.disconnected)
                .setMessage(getString(R.string.manually_disconnected, name))
                .create();
            
            // Start disconnecting
            dialog.show();
            
            // Use formatted MAC with colons
            String formattedMac = formatMacAddressWithColons(macAddress);
            Log.d(TAG, "Disconnecting from: " + formattedMac);
            bleManager.disConnect(formattedMac);

            // Auto-dismiss
            configRecyclerView.postDelayed(() -> {
                // The notice closes itself after 1.5 seconds unless the user has already dismissed
                // it.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }, 1500);
            
            // Clear historic data when disconnecting
            clearHistoricData();
            
            updateConnectionUI(false, false);
        }
    }
    
    /**
     * DATA FETCHING
     */
    
    /**
     * Fetch device data from sensor
     */
    private void fetchDeviceData() {
        // Log connected-state diagnostics for easier troubleshooting
        Log.d(TAG, "Fetching device data, sensor: " + (sensor != null ? sensor.getMacAddress() : "null"));

        // Works in two passes. Without a sensor object it writes placeholder rows, starts a scan
        // and returns; the scan callback stores the sensor and calls this method again on the UI
        // thread, and that pass reads the advertised frame. If starting the scan throws, control
        // falls through to the sensor-null else branch below.
        if (sensor == null) {
            // Try to get device info from SDK if connected but no sensor object
            try {
                // Initial values
                configSettings.put(getString(R.string.setting_name), deviceName != null ? deviceName : "Unknown");
                configSettings.put(getString(R.string.setting_temperature_unit), getString(R.string.celsius));
                
                // Just init alarms (don't try to read them yet)
                configSettings.put(getString(R.string.setting_alarms), "");
                
                // Update adapter
                updateAdapter();
                
                // Get sensor by MAC
                bleManager.startScan(this, new OnScanSensorResultListener() {
                    @Override
                    public void onScanResult(List<IndustrialHtSensor> devices) {
                        // Find our device in scan results
                        for (IndustrialHtSensor device : devices) {
                            String mac = device.getMacAddress() != null ? 
                                device.getMacAddress().replace(":", "").toUpperCase() : null;
                                
                            // Matching stops at the first device with our MAC, and the second call
                            // happens only after sensor is set, so it cannot start yet another
                            // scan.
                            if (macAddress.equalsIgnoreCase(mac)) {
                                // Found the device
                                sensor = device;
                                
                                // Stop scanning once we have our device
                                bleManager.stopScan(DeviceDetailsActivity.this);
                                
                                // Reload device info
                                runOnUiThread(() -> fetchDeviceData());
                                break;
                            }
                        }
                    }
                    
                    @Override
                    public void onStopScan(List<IndustrialHtSensor> devices) {
                        // No action needed
                        Log.d(TAG, "Scan completed in fetchDeviceData");
                    }
                });
                // Leaves before the alarm row and adapter update below; the second pass does them.
                return;
            } catch (Exception e) {
                Log.e(TAG, "Error getting device info without sensor: " + e.getMessage());
            }
        }
        
        // When sensor is available, read the advertised frame
        if (sensor != null) {
            try {
                // Any exception here, a failed cast included, is caught and logged, and the rows
                // written earlier stay as they are.
                IndustrialHtFrame frame = (IndustrialHtFrame) sensor.getMinewFrame(HtFrameType.INDUSTRIAL_HT_FRAME);
                if (frame != null) {
                    String freshDeviceName = frame.getDeviceName();
                    if (!TextUtils.isEmpty(freshDeviceName)) {
                        configSettings.put(getString(R.string.setting_name), freshDeviceName);
                        deviceNameTextView.setText(freshDeviceName);
                        // Keeping the field in step lets onAdvertisingSaved and later screens
                        // reuse the name the sensor reports.
                        deviceName = freshDeviceName;
                    }
                    
                    // 0 is shown as Celsius and any other value as Fahrenheit, the same mapping as
                    // the intent extra.
                    int tempUnit = frame.getTemperatureUnit();
                    configSettings.put(getString(R.string.setting_temperature_unit), 
                            getString(tempUnit == 0 ? R.string.celsius : R.string.fahrenheit));
                }
            } catch (Exception e) {
                Log.e(TAG, "Error getting device data from frame: " + e.getMessage());
            }
        } else {
            // Reached only when starting the scan above threw, because the normal null path has
            // already returned.
            Log.e(TAG, "Sensor object still null after connection");
            // Ensure minimal info shows even if we couldn't get sensor data
            configSettings.put(getString(R.string.setting_name), deviceName != null ? deviceName : "Unknown");
            configSettings.put(getString(R.string.setting_temperature_unit), getString(R.string.celsius));
        }
        
        // Alarms will be queried when user clicks on the alarm setting
        // Just initialize empty for now
        configSettings.put(getString(R.string.setting_alarms), "");
        
        // Update adapter
        updateAdapter();
    }
    
    /**
     * Update the recycler view adapter with current data
     */
    private void updateAdapter() {
        // Recalculate showStorageIntervalRow based on firmwareVersion
        if (firmwareVersion != null) {
            // The flag is recomputed from firmwareVersion on each refresh; when the version is
            // null the false set in onCreate stays.
            showStorageIntervalRow = VersionUtils.isVersionAtLeast(firmwareVersion, "3.3.0");
        }
        // Put the flag into config settings so the adapter can decide visibility
        configSettings.put("showStorageIntervalRow", String.valueOf(showStorageIntervalRow));
        // Callers change configSettings first and then call this, because the adapter is handed
        // the whole map, display values and flags together, on each refresh.
        adapter.updateData(configSettings, true);
    }
    
    /**
     * Refresh data from sensor (swipe to refresh)
     */
    private void refreshData() {
        // The spinner is cleared at once rather than when fetchDeviceData finishes, since that
        // work may carry on inside a scan callback.
        Log.d(TAG, "Pull-to-refresh triggered. isConnected=" + isConnected);
        if (isConnected) {
            // If connected, refresh data from sensor
            fetchDeviceData();
        }
        // Always stop the spinner, even if we're not connected
        swipeRefreshLayout.setRefreshing(false);
    }
    
    /**
     * CONFIGURATION HANDLING
     */
    
    @Override
    public void onSettingClick(String key, String value) {
        // The key is compared with localized string resources, so the adapter must send keys built
        // from the same resources. A key that matches no branch does nothing.
        Log.d(TAG, "onSettingClick key=" + key + ", value=" + value);
        
        // Handle different settings
        if (getString(R.string.setting_temperature_unit).equals(key)) {
            // Toggle temperature unit (C/F)
            toggleTemperatureUnit();
        } 
        else if (getString(R.string.setting_name).equals(key)) {
            // Change device name
            editDeviceName();
        }
        else if (getString(R.string.setting_alarms).equals(key)) {
            // Open the AlarmEditorDialog to configure alarm settings
            Log.d(TAG, "Alarms item clicked, opening alarm editor dialog");
            
            // The unit is read from the shown row, not from the sensor, so the editor opens in
            // whichever unit was last displayed.
            boolean isCelsius = getString(R.string.celsius).equals(
                    configSettings.get(getString(R.string.setting_temperature_unit)));
            
            // Always query the sensor for its current alarm configuration before showing the editor.
            
            // Use formatted MAC with colons
            String formattedMac = formatMacAddressWithColons(macAddress);
            Log.d(TAG, "Querying sensor configuration for MAC: " + formattedMac);
            
            // Show a progress dialog while querying
            ProgressBar spinner = new ProgressBar(this);
            AlertDialog progressDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.setting_alarms)
                .setMessage(R.string.please_wait)
                .setView(spinner)
                .setCancelable(false)
                .create();
            // The editor can be opened by the timeout, the query callback or the catch block; each
            // of them checks or dismisses the progress dialog first, so normally only the first to
            // run opens it.
            progressDialog.show();
            
            // Dismiss after 5 seconds if SDK doesn't respond
            configRecyclerView.postDelayed(() -> {
                // After 5 seconds without a reply the editor is opened with null in place of the
                // sensor's alarm list.
                if (progressDialog.isShowing()) {
                    Log.w(TAG, "SDK query timed out after 5 seconds, dismissing dialog");
                    progressDialog.dismiss();
                    
                    // Use default alarm settings if query times out
                    AlarmEditorDialog.newInstance(isCelsius, null)
                        .show(getSupportFragmentManager(), "alarmEditor");
                }
            }, 5000);
            
            // Query the sensor's configuration via SDK
            try {
                bleManager.queryIndustryHTSensorConfiguration(formattedMac, (success, configuration) -> {
                    Log.d(TAG, "Alarm configuration query result: success=" + success);
                    
                    List<HTSensorSettingData> sensorAlarms = null;
                    // A failed query and a missing configuration both leave the list null.
                    if (success && configuration != null) {
                        // Extract alarm settings
                        sensorAlarms = configuration.getHtSettingData();
                    }
                    if (sensorAlarms != null) {
                        Log.d(TAG, "Retrieved " + sensorAlarms.size() + " alarm settings from sensor");
                    } else {
                        Log.d(TAG, "No alarm settings retrieved, will use defaults");
                    }
                    
                    final List<HTSensorSettingData> finalAlarms = sensorAlarms;
                    
                    runOnUiThread(() -> {
                        // Dismiss progress dialog; once it is gone, the timeout has opened the
                        // editor
                        if (!progressDialog.isShowing()) return;
                        progressDialog.dismiss();
                        
                        // Show the dialog with current sensor settings
                        // (may be null, will use defaults in dialog)
                        AlarmEditorDialog.newInstance(isCelsius, finalAlarms)
                            .show(getSupportFragmentManager(), "alarmEditor");
                    });
                });
            } catch (Exception e) {
                Log.e(TAG, "Error querying alarm configuration: " + e.getMessage());
                
                // Dismiss progress dialog
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                
                // Show dialog with default settings on error
                AlarmEditorDialog.newInstance(isCelsius, null)
                    .show(getSupportFragmentManager(), "alarmEditor");
            }
        }
        else if (getString(R.string.export_to_csv).equals(key)) {
            // Export historic data to CSV
            exportToCSV();
        }
        else if (getString(R.string.sampling).equals(key)) {
            // Handle Sampling interval click
            showSamplingDialog();
        }
        else if (getString(R.string.storage_interval).equals(key)) {
            // Handle Storage Interval click
            openStorageIntervalDialog();
        }
        else if (getString(R.string.load_complete_history).equals(key) ||
                 getString(R.string.loading_data).equals(key)) {
            // They are functionally identical: download the full history from the sensor.
            if (!isLoadingHistoricData) {
                // The check keeps a second download from starting while one runs;
                // downloadCompleteHistory checks the flag again along with the connection state.
                downloadCompleteHistory();
            }
        }
        else if (getString(R.string.device_info).equals(key) ||
                 getString(R.string.temperature_humidity).equals(key)) {
            // Determine frame type by the row key we clicked
            boolean deviceInfo = getString(R.string.device_info).equals(key);
            // The two rows share one editor; the boolean chooses which advertising frame is
            // queried here and then written in onAdvertisingSaved.
            queryAdvertisingParametersAndShowEditor(deviceInfo);
        }
        else if (getString(R.string.update_firmware).equals(key)) {
            // Handle firmware update
            showFirmwareUpdateDialog();
        }
    }
    
    /**
     * Show necessary dialogs and prompts to set sampling interval
     */
    private void showSamplingDialog() {
        if (!isConnected) {
            return; // Can't change settings when not connected
        }
        
        // Set dialog mode to "sampling"
        editingStorageInterval = false;
        
        // Reset any cached storage intervals to ensure fresh data
        storageIntervalDataList = null;
        
        // Get current sampling interval from sensor
        String formattedMac = formatMacAddressWithColons(macAddress);
        
        // Show progress dialog while querying the sensor
        ProgressBar spinner = new ProgressBar(this);
        // Before this, editingStorageInterval was cleared and the cached interval list dropped, so
        // onTimerSet treats the result as a sampling change and, if it has to raise the storage
        // interval, builds a fresh one-entry list.
        AlertDialog progressDialog = new AlertDialog.Builder(this)
            .setTitle(R.string.sampling)
            .setMessage(R.string.please_wait)
            .setView(spinner)
            .setCancelable(false)
            .create();
        progressDialog.show();
        
        // Set up timeout
        configRecyclerView.postDelayed(() -> {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                // Timeout fallback: the picker opens at 0 h 0 min 30 s with the last known storage
                // interval as its last argument.
                TimerPickerDialog.newInstance(0, 0, 30, R.string.sampling, 1, currentStorageInterval)
                    .show(getSupportFragmentManager(), "timerPicker");
            }
        }, 5000);
        
        // First query current sampling interval
        try {
            bleManager.queryIndustryHTSensorConfiguration(formattedMac, (success, configuration) -> {
                // The 30-second default stays when the query fails or getSamplingInterval throws.
                int currentInterval = 30; // default 30 seconds
                
                if (success && configuration != null) {
                    try {
                        // Any failure keeps the 30 s default and is only logged.
                        currentInterval = configuration.getSamplingInterval();
                        currentSamplingInterval = currentInterval;
                        Log.d(TAG, "Current sampling interval: " + currentInterval + " seconds");
                    } catch (Exception e) {
                        Log.e(TAG, "Error getting sampling interval: " + e.getMessage());
                    }
                }
                
                final int finalSamplingInterval = currentInterval;
                currentSamplingInterval = finalSamplingInterval;
                
                // Firmware without a separate storage interval: the sampling value is recorded in
                // both fields and the picker gets 0 as its last argument.
                if (!showStorageIntervalRow) {
                    // Firmware < 3.3.0: skip storage query, use sampling interval as storage interval
                    currentStorageInterval = finalSamplingInterval;
                    runOnUiThread(() -> {
                        // Once the progress dialog is gone, the timeout has opened the picker
                        if (!progressDialog.isShowing()) return;
                        progressDialog.dismiss();
                        // Seconds are split for the picker: 3725 s gives 3725 / 3600 = 1 h, (3725
                        // % 3600) / 60 = 2 min and 3725 % 60 = 5 s.
                        TimerPickerDialog.newInstance(
                                finalSamplingInterval / 3600,
                                (finalSamplingInterval % 3600) / 60,
                                finalSamplingInterval % 60,
                                R.string.sampling, 1, 0)
                            .show(getSupportFragmentManager(), "timerPicker");
                    });
                    return; // skip the rest of the callback (storage query)
                }
                
                // Now query the storage interval
                bleManager.queryHTStorageInterval(formattedMac, (success2, intervalList) -> {
                    int storageInterval = finalSamplingInterval; // Default to sampling interval if we can't get storage interval
                    
                    if (success2 && intervalList != null) {
                        // Find the storage interval (type 0)
                        for (IntervalData data : intervalList) {
                            // Only the first type-0 entry counts; its interval is in milliseconds,
                            // so 60000 becomes 60 seconds, and integer division drops any
                            // remainder, so 1500 ms gives 1.
                            if (data.getType() == 0) {
                                storageInterval = data.getInterval() / 1000; // Convert ms to seconds
                                break;
                            }
                        }
                    }
                    
                    final int finalStorageInterval = storageInterval;
                    // Stored so that onTimerSet can compare a new sampling value against the
                    // storage interval the sensor reported.
                    currentStorageInterval = finalStorageInterval;
                    
                    runOnUiThread(() -> {
                        // Once the progress dialog is gone, the timeout has opened the picker
                        if (!progressDialog.isShowing()) return;
                        progressDialog.dismiss();
                        
                        // Open timer picker with both current values
                        TimerPickerDialog.newInstance(
                                finalSamplingInterval / 3600, 
                                (finalSamplingInterval % 3600) / 60, 
                                finalSamplingInterval % 60,
                                R.string.sampling, 1, finalStorageInterval)
                            .show(getSupportFragmentManager(), "timerPicker");
                    });
                });
            });
        } catch (Exception e) {
            Log.e(TAG, "Error querying sampling interval: " + e.getMessage());
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            
            // Open with defaults on error
            TimerPickerDialog.newInstance(0, 0, 30, R.string.sampling, 1, currentStorageInterval)
                .show(getSupportFragmentManager(), "timerPicker");
        }
    }
    
    /**
     * Open Storage Interval dialog with current sampling interval detection
     */
    private void openStorageIntervalDialog() {
        if (!isConnected) {
            return; // Can't change settings when not connected
        }
        
        // Set dialog mode to "storage interval"
        editingStorageInterval = true;
        
        // Unlike showSamplingDialog, this flow keeps the queried list in storageIntervalDataList,
        // so the write in onTimerSet sends back every entry other than the type-0 one unchanged.
        String formattedMac = formatMacAddressWithColons(macAddress);
        
        // Show progress dialog while querying the sensor
        ProgressBar spinner = new ProgressBar(this);
        AlertDialog progressDialog = new AlertDialog.Builder(this)
            .setTitle(R.string.storage_interval)
            .setMessage(R.string.please_wait)
            .setView(spinner)
            .setCancelable(false)
            .create();
        progressDialog.show();
        
        // Set up timeout
        configRecyclerView.postDelayed(() -> {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                // Timeout fallback: a 30-second picker, with the last known sampling interval as
                // the last argument.
                TimerPickerDialog.newInstance(0, 0, 30, R.string.storage_interval, 1, currentSamplingInterval)
                    .show(getSupportFragmentManager(), "timerPicker");
            }
        }, 5000);
        
        // Query both intervals to ensure we have current values
        try {
            bleManager.queryIndustryHTSensorConfiguration(formattedMac, (success1, config) -> {
                // Here a failed query leaves the sampling interval at 1 second, not the 30 seconds
                // showSamplingDialog uses.
                int samplingInterval = 1; // default 1 second
                
                if (success1 && config != null) {
                    try {
                        samplingInterval = config.getSamplingInterval();
                    } catch (Exception e) {
                        Log.e(TAG, "Error getting sampling interval: " + e.getMessage());
                    }
                }
                
                final int finalSamplingInterval = samplingInterval;
                currentSamplingInterval = finalSamplingInterval;
                
                // Now query the storage interval
                bleManager.queryHTStorageInterval(formattedMac, (success2, intervalList) -> {
                    int storageInterval = finalSamplingInterval; // Default to sampling interval
                    
                    // Store the interval list in a field for later use
                    storageIntervalDataList = intervalList;
                    
                    // The list is kept even when the query failed; it may then be null, and
                    // onTimerSet starts from an empty list.
                    if (success2 && intervalList != null) {
                        for (IntervalData data : intervalList) {
                            if (data.getType() == 0) { // 0 = storage interval
                                storageInterval = data.getInterval() / 1000; // Convert ms to seconds
                                break;
                            }
                        }
                    }
                    
                    final int finalStorageInterval = storageInterval;
                    currentStorageInterval = finalStorageInterval;
                    
                    runOnUiThread(() -> {
                        // Once the progress dialog is gone, the timeout has opened the picker
                        if (!progressDialog.isShowing()) return;
                        progressDialog.dismiss();
                        
                        // The picker starts at the storage value split into hours, minutes and
                        // seconds, with the sampling interval passed last.
                        TimerPickerDialog.newInstance(
                                finalStorageInterval / 3600, 
                                (finalStorageInterval % 3600) / 60, 
                                finalStorageInterval % 60,
                                R.string.storage_interval, 1, finalSamplingInterval)
                            .show(getSupportFragmentManager(), "timerPicker");
                    });
                });
            });
        } catch (Exception e) {
            Log.e(TAG, "Error querying storage interval: " + e.getMessage());
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            
            // Open with defaults on error
            TimerPickerDialog.newInstance(0, 0, 30, R.string.storage_interval, 1, currentSamplingInterval)
                .show(getSupportFragmentManager(), "timerPicker");
        }
    }
    
    // Interval state shared between the sampling and storage interval dialogs
    private int currentSamplingInterval = 1;
    /**
     * Last storage interval in seconds, taken from a query or a successful write; onTimerSet
     * compares new values against it and currentSamplingInterval.
     */
    private int currentStorageInterval = 1;
    /**
     * Interval entries from the last storage query, copied by onTimerSet so that non-storage
     * entries go back to the sensor unchanged; showSamplingDialog sets it to null.
     */
    private List<IntervalData> storageIntervalDataList;
    /**
     * Set by the two dialog openers and read in onTimerSet to choose the storage or the sampling
     * write, because the picker callback carries only hours, minutes and seconds.
     */
    private boolean editingStorageInterval = false;
    
    /**
     * Writes the picked interval through a query-then-write chain: it first reads the sensor
     * configuration to get the alarm thresholds the sampling write sends along, then writes
     * storage or sampling according to editingStorageInterval, and finally adjusts the other
     * interval when storage would be shorter than sampling.
     */
    @Override
    public void onTimerSet(int hours, int minutes, int seconds) {
        // The total is at least 1 second: 0 h 0 min 0 s becomes 1, and 1 h 2 min 5 s becomes 3600
        // + 120 + 5 = 3725.
        int totalSeconds = Math.max(1, hours * 3600 + minutes * 60 + seconds);
        
        String formattedMac = formatMacAddressWithColons(macAddress);
        
        // Show progress dialog while configuring sensor
        ProgressBar spinner = new ProgressBar(this);
        AlertDialog progressDialog = new AlertDialog.Builder(this)
            .setTitle(editingStorageInterval ? R.string.storage_interval : R.string.sampling)
            .setMessage(R.string.please_wait)
            .setView(spinner)
            .setCancelable(false)
            .create();
        progressDialog.show();

        // Set up timeout
        configRecyclerView.postDelayed(() -> {
            // After 8 seconds without a result the progress dialog closes with a failure toast; a
            // result that arrives later still shows its own dialog.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                Toast.makeText(this, 
                    editingStorageInterval ? R.string.failed_to_update_storage_interval : R.string.failed_to_update_interval, 
                    Toast.LENGTH_LONG).show();
            }
        }, 8000);
        
        try {
            // First get existing alarm settings
            bleManager.queryIndustryHTSensorConfiguration(formattedMac, (success, config) -> {
                // Check for null safety
                List<HTSensorSettingData> alarmSettings = (success && config != null) ? 
                        config.getHtSettingData() : null;
                        
                // The local alarmSettings list shadows the map field of the same name. The
                // sampling write sends the thresholds along, so without the sensor's own it is
                // not made: the sampling write fails and the storage follow-up is skipped.
                if (alarmSettings == null && !editingStorageInterval) {
                    runOnUiThread(() -> {
                        progressDialog.dismiss();
                        new AlertDialog.Builder(this)
                            .setTitle(R.string.error)
                            .setMessage(R.string.failed_to_update_interval)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                    });
                    return;
                }
                if (editingStorageInterval) {
                    // Create a modifiable copy of the list
                    List<IntervalData> modifiableList;
                    if (storageIntervalDataList != null) {
                        // Create a new ArrayList containing the items from storageIntervalDataList
                        modifiableList = new ArrayList<>(storageIntervalDataList);
                    } else {
                        // Create a new empty ArrayList
                        modifiableList = new ArrayList<>();
                    }
                    
                    // Only the first type-0 entry is changed, to the new value in milliseconds, so
                    // 90 s becomes 90000. The copied list holds the same IntervalData objects as
                    // storageIntervalDataList, so the cached list sees the new value as well.
                    boolean foundStorageInterval = false;
                    for (IntervalData data : modifiableList) {
                        if (data.getType() == 0) { // Type 0 = storage interval
                            data.setInterval(totalSeconds * 1000); // Convert to ms
                            foundStorageInterval = true;
                            break;
                        }
                    }
                    
                    // With no type-0 entry, for example after a failed query, one is appended so
                    // the write always contains a storage interval.
                    if (!foundStorageInterval) {
                        // Create a new interval data entry for storage interval
                        modifiableList.add(new IntervalData(0, totalSeconds * 1000));
                    }
                    
                    // Now set the storage interval
                    bleManager.setHTStorageInterval(formattedMac, modifiableList, (result) -> {
                        runOnUiThread(() -> {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            if (result) {
                                // Updated only on success, so later comparisons use the value the
                                // sensor accepted.
                                currentStorageInterval = totalSeconds;

                                // Show in-place banner
                                AlertDialog successDialog = new AlertDialog.Builder(this)
                                    .setTitle(R.string.storage_interval_updated)
                                    .setMessage(getString(R.string.storage_interval_message, totalSeconds))
                                    .setPositiveButton(R.string.ok, null)
                                    .create();
                                successDialog.show();
                                configRecyclerView.postDelayed(() -> {
                                    if (successDialog.isShowing()) successDialog.dismiss();
                                }, 1500);
                                
                                // If storage interval shorter than sampling, update sampling as well
                                if (alarmSettings != null && totalSeconds < currentSamplingInterval) {
                                    // Keeps sampling no longer than storage: with sampling at 60 s
                                    // and storage set to 30 s, sampling is rewritten to 30 s using
                                    // the thresholds read above. It is skipped when the query
                                    // returned no thresholds, and its result only updates
                                    // currentSamplingInterval, with no dialog.
                                    bleManager.setIndustryHTSensorConfiguration(
                                        formattedMac, alarmSettings, totalSeconds, (setResult) -> {
                                        runOnUiThread(() -> {
                                            if (setResult) {
                                                currentSamplingInterval = totalSeconds;
                                            }
                                        });
                                    });
                                }
                            } else {
                                new AlertDialog.Builder(this)
                                    .setTitle(R.string.error)
                                    .setMessage(R.string.failed_to_update_storage_interval)
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                            }
                        });
                    });
                } else {
                    // Now set the sampling interval
                    bleManager.setIndustryHTSensorConfiguration(
                        formattedMac, alarmSettings, totalSeconds, (result) -> {
                        runOnUiThread(() -> {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            if (result) {
                                currentSamplingInterval = totalSeconds;
                                
                                // Show success dialog (in-place banner)
                                AlertDialog successDialog = new AlertDialog.Builder(this)
                                    .setTitle(R.string.sampling_interval_updated)
                                    .setMessage(getString(R.string.sampling_interval_message, totalSeconds))
                                    .setPositiveButton(R.string.ok, null)
                                    .create();
                                successDialog.show();
                                
                                // Auto dismiss
                                configRecyclerView.postDelayed(() -> {
                                    if (successDialog.isShowing()) successDialog.dismiss();
                                }, 1500);
                                
                                // If sampling is now longer than the storage interval, raise storage too
                                if (showStorageIntervalRow && totalSeconds > currentStorageInterval) {
                                    // Create a modifiable copy of the list
                                    List<IntervalData> modifiableList;
                                    // Mirror of the storage branch: with storage at 60 s and
                                    // sampling set to 120 s, storage is raised to 120 s. It runs
                                    // only on firmware with a storage interval, and since
                                    // showSamplingDialog cleared the cached list, it normally
                                    // sends a one-entry list.
                                    if (storageIntervalDataList != null) {
                                        // Create a new ArrayList containing the items from storageIntervalDataList
                                        modifiableList = new ArrayList<>(storageIntervalDataList);
                                    } else {
                                        // Create a new empty ArrayList
                                        modifiableList = new ArrayList<>();
                                    }
                                    
                                    boolean foundStorageInterval = false;
                                    for (IntervalData data : modifiableList) {
                                        if (data.getType() == 0) { // Type 0 = storage interval
                                            data.setInterval(totalSeconds * 1000); // Convert to ms
                                            foundStorageInterval = true;
                                            break;
                                        }
                                    }
                                    
                                    if (!foundStorageInterval) {
                                        // Create a new interval data entry for storage interval
                                        modifiableList.add(new IntervalData(0, totalSeconds * 1000));
                                    }
                                    
                                    // Now set the storage interval
                                    bleManager.setHTStorageInterval(formattedMac, modifiableList, (result2) -> {
                                        runOnUiThread(() -> {
                                            // A failure here shows nothing, and
                                            // currentStorageInterval keeps its old value.
                                            if (result2) {
                                                currentStorageInterval = totalSeconds;
                                            }
                                        });
                                    });
                                }
                            } else {
                                new AlertDialog.Builder(this)
                                    .setTitle(R.string.error)
                                    .setMessage(R.string.failed_to_update_interval)
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                            }
                        });
                    });
                }
            });
        } catch (Exception e) {
            // Reached only if the first query call throws right away; the mode flag chooses the
            // log and dialog text.
            Log.e(TAG, (editingStorageInterval ? 
                "Error setting storage interval: " : 
                "Error setting sampling interval: ") + e.getMessage());
            
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            
            new AlertDialog.Builder(this)
                .setTitle(R.string.error)
                .setMessage(editingStorageInterval ? 
                    R.string.failed_to_update_storage_interval : 
                    R.string.failed_to_update_interval)
                .setPositiveButton(R.string.ok, null)
                .show();
        }
    }
    
    /**
     * Helper method to create default alarm settings
     */
    private List<HTSensorSettingData> createDefaultAlarmSettings() {
        // Builds two entries with alarms switched off: the first holds temperature limits of 0 to
        // 50, the second humidity limits of 20 to 80, the same temperature-then-humidity order
        // onAlarmsSaved expects from the editor.
        List<HTSensorSettingData> settings = new ArrayList<>();
        
        // Temperature alarm settings
        HTSensorSettingData tempSettings = new HTSensorSettingData();
        tempSettings.setHighTemperature(50.0f);
        tempSettings.setLowTemperature(0.0f);
        tempSettings.setOpenAlarmTemperature(false);
        tempSettings.setOpenAlarmHumidity(false);
        settings.add(tempSettings);
        
        // Humidity alarm settings
        HTSensorSettingData humidSettings = new HTSensorSettingData();
        humidSettings.setHighHumidity(80.0f);
        humidSettings.setLowHumidity(20.0f);
        humidSettings.setOpenAlarmTemperature(false);
        humidSettings.setOpenAlarmHumidity(false);
        settings.add(humidSettings);
        
        return settings;
    }
    
    /**
     * Clear historic data - used when disconnecting or changing temperature units
     */
    private void clearHistoricData() {
        // Resets the records, both flags and the adapter-facing keys together, so the adapter
        // never shows a count or earliest timestamp for data already dropped. Calling it twice has
        // the same effect as calling it once.
        historicDataRecords.clear();
        hasHistoricData = false;
        isLoadingHistoricData = false;
        configSettings.put("hasHistoricData", "false");
        configSettings.put("isLoadingHistoricData", "false");
        configSettings.put("recordCount", "0");
        configSettings.put("earliestTimestamp", "");
        updateAdapter();
    }
    
    /**
     * Download complete history from sensor
     */
    private void downloadCompleteHistory() {
        // Repeated taps during a download do nothing here. The flag is cleared only by
        // processHistoricData, the catch below or clearHistoricData, so it stays set until one of
        // them runs.
        if (!isConnected || isLoadingHistoricData) return;
        
        isLoadingHistoricData = true;
        configSettings.put("isLoadingHistoricData", "true");
        updateAdapter();
        
        // Clear existing records
        historicDataRecords.clear();
        
        // Get temperature unit preference
        boolean isCelsius = getString(R.string.celsius).equals(
                configSettings.get(getString(R.string.setting_temperature_unit)));
        
        // Use formatted MAC with colons for the SDK
        String formattedMac = formatMacAddressWithColons(macAddress);
        
        // Get current time in seconds for end time
        long endTimeInSeconds = System.currentTimeMillis() / 1000; // Convert ms to seconds
        
        // Start time for complete history request
        long startTime = 0; // 0 = from beginning
        
        // Request history from sensor; results are delivered via the callback.
        Log.d(TAG, "Requesting historic data from " + formattedMac + " (start=" + startTime + ", end=" + endTimeInSeconds + ")");

        // The unit was read before the request, so records are formatted in the unit shown when
        // the download started.
        try {
            // The range runs from 0 to the current Unix time in seconds; a clock of
            // 1,600,000,000,000 ms gives an end of 1,600,000,000. The end time is passed for two
            // of the SDK's parameters.
            bleManager.readHtHistoryData(formattedMac, startTime, endTimeInSeconds, endTimeInSeconds, (address, historyList) -> {
                // Handle the result on the UI thread
                Log.d(TAG, "Received historic data callback – records=" + (historyList == null ? 0 : historyList.size()));
                // The list may be null; processHistoricData treats null and empty alike.
                runOnUiThread(() -> processHistoricData(historyList, isCelsius));
            });
        } catch (Exception e) {
            // Unexpected error before / during the request
            Log.e(TAG, "Error initiating historic data download: " + e.getMessage());
            isLoadingHistoricData = false;
            configSettings.put("isLoadingHistoricData", "false");
            updateAdapter();
            Toast.makeText(this, R.string.download_failed_message, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Process historic data from sensor
     */
    private void processHistoricData(List<HtHistoryData> historyList, boolean isCelsius) {
        // Runs on the UI thread. Rebuilds historicDataRecords from the SDK list, turning each
        // reading into display strings plus raw numbers, then updates the flags, hands a
        // newest-first copy to the adapter and builds the charts.
        historicDataRecords.clear();
        
        if (historyList == null || historyList.isEmpty()) {
            // No data available – inform the user
            Log.w(TAG, "Sensor returned no historic data");
            Toast.makeText(this, R.string.no_data_available, Toast.LENGTH_SHORT).show();
            
            // Complete loading state with no data
            isLoadingHistoricData = false;
            configSettings.put("isLoadingHistoricData", "false");
            updateAdapter();
            return;
        }
        
        // Process data
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        
        for (HtHistoryData history : historyList) {
            Map<String, String> record = new HashMap<>();

            long ts = history.getTime();
            // SDK may supply seconds (10 digits) or ms (13 digits).
            // Normalise to **milliseconds** for java.util.Date.
            if (ts < 1_000_000_000_000L) { // assume seconds epoch
                // Values below 10^12 are taken as seconds, so 1,600,000,000 becomes
                // 1,600,000,000,000 ms, while a 13-digit value is already in milliseconds and
                // passes unchanged.
                ts *= 1000L;
            }
            // Formatted in the default time zone with a fixed Locale.US pattern, so date and time
            // are separated by one space, which showHistoricDataCharts relies on when it keeps
            // only the time.
            String timestamp = sdf.format(new Date(ts));
            
            // Get temperature with proper unit
            float tempC = history.getTemperature();
            String tempDisplay;
            if (isCelsius) {
                tempDisplay = String.format(Locale.US, "%.2f°C", tempC);
            } else {
                // The reading is treated as Celsius and converted: 25.00 °C gives 25 × 9 / 5 + 32
                // = 77.00 °F.
                double tempF = tempC * 9.0 / 5.0 + 32.0;
                tempDisplay = String.format(Locale.US, "%.2f°F", tempF);
            }
            
            // Get humidity
            float humidity = history.getHumidity();
            // %% writes a literal percent sign, so 45.2 becomes 45.20%.
            String humidityDisplay = String.format(Locale.US, "%.2f%%", humidity);
            
            // Calculate alarms
            StringBuilder alarmBuilder = new StringBuilder();
            
            // Alarm codes are only computed once onAlarmsSaved has stored thresholds through
            // refreshAlarmStatus; before that alarmSettings is null and every Alarm is empty.
            // Limits are compared with the Celsius reading whichever unit is shown.
            if (alarmSettings != null) {
                Boolean tempAlarmEnabled = (Boolean) alarmSettings.get("tempAlarmEnabled");
                Boolean humidityAlarmEnabled = (Boolean) alarmSettings.get("humidityAlarmEnabled");
                
                if (Boolean.TRUE.equals(tempAlarmEnabled)) {
                    Double tempLow = (Double) alarmSettings.get("tempLow");
                    Double tempHigh = (Double) alarmSettings.get("tempHigh");
                    
                    // Codes are joined with commas: 55 °C above a high of 50 together with 15%
                    // below a low of 20 gives HT,LH. The comparisons are strict, so a reading
                    // equal to a limit raises no code.
                    if (tempLow != null && tempC < tempLow) {
                        alarmBuilder.append("LT");
                    }
                    if (tempHigh != null && tempC > tempHigh) {
                        if (alarmBuilder.length() > 0) alarmBuilder.append(",");
                        alarmBuilder.append("HT");
                    }
                }
                
                if (Boolean.TRUE.equals(humidityAlarmEnabled)) {
                    Double humidityLow = (Double) alarmSettings.get("humidityLow");
                    Double humidityHigh = (Double) alarmSettings.get("humidityHigh");
                    
                    if (humidityLow != null && humidity < humidityLow) {
                        if (alarmBuilder.length() > 0) alarmBuilder.append(",");
                        alarmBuilder.append("LH");
                    }
                    if (humidityHigh != null && humidity > humidityHigh) {
                        if (alarmBuilder.length() > 0) alarmBuilder.append(",");
                        alarmBuilder.append("HH");
                    }
                }
            }
            
            String alarmText = alarmBuilder.toString();
            
            // Store the formatted data
            record.put("Timestamp", timestamp);
            
            // Store values based on available data types
            if (alarmText.isEmpty()) {
                // No alarms
                record.put("Value", tempDisplay + ", " + humidityDisplay);
            } else {
                // With alarms
                record.put("Value", tempDisplay + ", " + humidityDisplay + ", " + alarmText);
            }
            
            // Store individual components for filtering
            record.put("Temperature", tempDisplay);
            // Raw number kept for the chart: the float itself for Celsius, or the converted double
            // for Fahrenheit.
            record.put("Temperature Value", String.valueOf(isCelsius ? tempC : (tempC * 9.0 / 5.0 + 32.0)));
            record.put("Humidity", humidityDisplay);
            record.put("Humidity Value", String.valueOf(humidity));
            record.put("Alarm", alarmText);
            
            historicDataRecords.add(record);
        }
        
        // Set flags
        isLoadingHistoricData = false;
        hasHistoricData = true;
        configSettings.put("isLoadingHistoricData", "false");
        configSettings.put("hasHistoricData", "true");
        
        // Update record count and earliest timestamp
        configSettings.put("recordCount", String.valueOf(historicDataRecords.size()));
        if (!historicDataRecords.isEmpty()) {
            // Taken from the first record as delivered, so it is the earliest time only when the
            // sensor returns records oldest first.
            configSettings.put("earliestTimestamp", 
                    historicDataRecords.get(0).get("Timestamp"));
        }
        
        // Update adapter
        updateAdapter();
        
        // Display most recent records first (reverse order)
        List<Map<String, String>> reversedList = new ArrayList<>(historicDataRecords);
        // The reversed copy goes to the adapter so the newest record appears first, while
        // historicDataRecords keeps the delivered order for charts and CSV.
        Collections.reverse(reversedList);
        adapter.addHistoricDataRecords(reversedList);
        
        // Show charts after loading data
        showHistoricDataCharts();
    }
    
    /**
     * Show historic data charts
     */
    private void showHistoricDataCharts() {
        // Builds a chart view from the stored records and passes it to the adapter; it runs after
        // each download that returned records.
        if (!hasHistoricData || historicDataRecords.isEmpty()) {
            Toast.makeText(this, R.string.no_data_available, Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Check temperature unit
        boolean isCelsius = getString(R.string.celsius).equals(
                configSettings.get(getString(R.string.setting_temperature_unit)));
        
        // Create chart view
        ChartViewHolder chartHolder = new ChartViewHolder(this, true, isCelsius);
        
        // Get alarm settings if available
        if (alarmSettings != null) {
            // Thresholds come from the map stored by refreshAlarmStatus; without it the alarm
            // setters on the chart are not called.
            Boolean tempAlarmEnabled = (Boolean) alarmSettings.get("tempAlarmEnabled");
            Boolean humidityAlarmEnabled = (Boolean) alarmSettings.get("humidityAlarmEnabled");
            Double tempLow = (Double) alarmSettings.get("tempLow");
            Double tempHigh = (Double) alarmSettings.get("tempHigh");
            Double humidityLow = (Double) alarmSettings.get("humidityLow");
            Double humidityHigh = (Double) alarmSettings.get("humidityHigh");
            
            // Set alarm thresholds
            chartHolder.setTemperatureAlarms(
                Boolean.TRUE.equals(tempAlarmEnabled),
                tempLow,
                tempHigh
            );
            
            chartHolder.setHumidityAlarms(
                Boolean.TRUE.equals(humidityAlarmEnabled),
                humidityLow,
                humidityHigh
            );
        }
        
        // Prepare data for charts
        List<Float> tempValues = new ArrayList<>();
        List<Float> humidityValues = new ArrayList<>();
        List<String> timestamps = new ArrayList<>();
        
        // Use actual records from historic data
        for (Map<String, String> record : historicDataRecords) {
            // Extract temperature value
            try {
                // A value that fails to parse is skipped, so the temperature, humidity and
                // timestamp lists can end up with different lengths.
                String tempStr = record.get("Temperature Value");
                float tempValue = LocaleNumberUtils.parseFloatFromCsv(tempStr);
                tempValues.add(tempValue);
            } catch (Exception e) {
                // Skip if can't parse
            }
            
            // Extract humidity value
            try {
                String humidityStr = record.get("Humidity Value");
                float humidityValue = LocaleNumberUtils.parseFloatFromCsv(humidityStr);
                humidityValues.add(humidityValue);
            } catch (Exception e) {
                // Skip if can't parse
            }
            
            // Keep time part of timestamp (e.g. "HH:mm:ss") for the X-axis
            String ts = record.get("Timestamp");
            if (ts != null) {
                // Keeps the part after the space, so a yyyy-MM-dd HH:mm:ss value yields just
                // HH:mm:ss; a value without a space is used whole.
                String[] parts = ts.split(" ");
                timestamps.add(parts.length > 1 ? parts[1] : ts);
            }
        }
        
        Log.d(TAG, "Chart data - temp points: " + tempValues.size()
                + ", hum points: " + humidityValues.size()
                + ", timestamps: " + timestamps.size());
        if (!tempValues.isEmpty()) {
            chartHolder.setTemperatureData(tempValues, timestamps);
        } else {
            Log.w(TAG, "No temp data for chart");
        }
        if (!humidityValues.isEmpty()) {
            chartHolder.setHumidityData(humidityValues, timestamps);
        } else {
            Log.w(TAG, "No humidity data for chart");
        }
        
        // Add chart to adapter
        adapter.addChartView(chartHolder.getView());
    }
    
    /**
     * Older export that writes the CSV to the public Downloads folder
     */
    @Deprecated
    private void exportToDownloads() {
        // Writes the records as CSV into the public Downloads folder after checking for data and,
        // on API 23 and later, for the storage grant.
        if (!hasHistoricData || historicDataRecords.isEmpty()) {
            // Create a simple alert dialog instead of Toast
            new AlertDialog.Builder(this)
                    .setTitle(R.string.export_failed)
                    .setMessage(R.string.export_no_data)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            return;
        }
        
        // Check storage permission (for Android M and above)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A missing grant starts the permission request and returns without writing anything.
            if (PermissionCompatHelper.checkPermission(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                
                PermissionCompatHelper.requestPermissions(
                        this, 
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_WRITE_STORAGE);
                return;
            }
        }
        
        // Determine if we have humidity data by checking the first record
        boolean hasHumidityData = false;
        if (!historicDataRecords.isEmpty()) {
            String valueStr = historicDataRecords.get(0).get("Value");
            // Humidity is detected from a percent sign in the first record's Value;
            // processHistoricData always includes one, so its records get the humidity layout.
            hasHumidityData = valueStr != null && valueStr.contains("%");
        }
        
        // Get temperature unit
        String temperatureUnit = getString(R.string.celsius).equals(
                configSettings.get(getString(R.string.setting_temperature_unit)))
                ? "Temperature (°C)" : "Temperature (°F)";
        
        // Create CSV content with appropriate headers
        StringBuilder csvContent = new StringBuilder();
        if (hasHumidityData) {
            csvContent.append("Timestamp,").append(temperatureUnit)
                    .append(",Humidity (%),Alarms\n");
        } else {
            csvContent.append("Timestamp,").append(temperatureUnit)
                    .append(",Alarms\n");
        }
        
        // Add data rows
        for (Map<String, String> record : historicDataRecords) {
            String timestamp = record.get("Timestamp");
            if (timestamp == null) timestamp = "";
            
            String fullValue = record.get("Value");
            if (fullValue == null) fullValue = "";
            
            if (hasHumidityData) {
                // Parse the value string which contains temperature, humidity, and potentially alarms
                String[] parts = fullValue.split(",");
                
                // The Value text is split on commas, so 23.50°C, 45.20%, HT yields temperature
                // 23.50, humidity 45.20 and alarm HT after units, any (stale) suffix and spaces
                // are removed. Only the third piece is kept as the alarm.
                String temperature = "";
                String humidity = "";
                String alarm = "";
                
                // Extract components
                if (parts.length >= 1) {
                    temperature = parts[0].trim()
                            .replace("°C", "")
                            .replace("°F", "")
                            .replace(" (stale)", "");
                }
                
                if (parts.length >= 2) {
                    humidity = parts[1].trim().replace("%", "");
                }
                
                if (parts.length >= 3) {
                    alarm = parts[2].trim();
                }
                
                // Write clean values with timestamp
                csvContent.append("\"").append(timestamp).append("\",")
                        .append(temperature).append(",")
                        .append(humidity).append(",")
                        .append("\"").append(alarm).append("\"\n");
            } else {
                // For temperature-only sensors
                String[] parts = fullValue.split(",");
                
                String temperature = "";
                String alarm = "";
                
                if (parts.length >= 1) {
                    temperature = parts[0].trim()
                            .replace("°C", "")
                            .replace("°F", "")
                            .replace(" (stale)", "");
                }
                
                if (parts.length >= 2) {
                    alarm = parts[1].trim();
                }
                
                // Write clean values with timestamp
                csvContent.append("\"").append(timestamp).append("\",")
                        .append(temperature).append(",")
                        .append("\"").append(alarm).append("\"\n");
            }
        }
        
        // Create filename based on device name and timestamp
        String fileDeviceName = configSettings.get(getString(R.string.setting_name));
        // Missing or empty names become Sensor; the name then has / : * ? " < > | replaced by
        // underscores, so Freezer/2 becomes Freezer_2.
        if (fileDeviceName == null || fileDeviceName.isEmpty()) {
            fileDeviceName = "Sensor";
        }
        
        // Clean up device name to make it safe for filename
        fileDeviceName = fileDeviceName.replaceAll("[\\/:*?\"<>|]", "_");
        
        // Use timestamp in the filename
        String dateStr = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String fileName = fileDeviceName + "_history_" + dateStr + ".csv";
        
        try {
            // Write into the public Downloads folder
            File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // If the folder cannot be created, the FileWriter call below throws and the catch
            // reports it.
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            
            File csvFile = new File(downloadDir, fileName);
            FileWriter writer = new FileWriter(csvFile);
            writer.write(csvContent.toString());
            writer.close();
            
            String message = "CSV file saved to Downloads folder:\n" + fileName;
            
            // Show a simple alert dialog with manual dismiss
            new AlertDialog.Builder(this)
                    .setTitle("Export Successful")
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null)
                    .show();
                    
        } catch (Exception e) {
            Log.e(TAG, "Error creating CSV file: " + e.getMessage(), e);
            
            // Show error dialog with manual dismiss
            new AlertDialog.Builder(this)
                    .setTitle(R.string.export_failed)
                    .setMessage(getString(R.string.export_failed_message, e.getMessage()))
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }
    
    /**
     * Toggle temperature unit between Celsius and Fahrenheit
     */
    private void toggleTemperatureUnit() {
        // Flips the sensor's unit based on the row currently shown: with Celsius displayed it
        // sends true, the negation of isCelsius, and on success the row switches to Fahrenheit.
        String current = configSettings.get(getString(R.string.setting_temperature_unit));
        boolean isCelsius = getString(R.string.celsius).equals(current);
        
        // Show loading indicator
        AlertDialog progressDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.changing_unit)
                .setMessage(R.string.please_wait)
                .setCancelable(false)
                .create();
        // This progress dialog has no timeout; only the SDK callback closes it.
        progressDialog.show();
        
        // Use formatted MAC with colons
        String formattedMac = formatMacAddressWithColons(macAddress);
        
        bleManager.setTemperatureUnit(formattedMac, !isCelsius, (success) -> {
            runOnUiThread(() -> {
                progressDialog.dismiss();
                
                if (success) {
                    String newUnit = isCelsius ? 
                            getString(R.string.fahrenheit) : getString(R.string.celsius);
                    // Stored records hold unit-formatted strings, so after a unit change they are
                    // dropped rather than left in the old unit.
                    configSettings.put(getString(R.string.setting_temperature_unit), newUnit);
                    
                    // Clear any historic data when changing temperature unit
                    clearHistoricData();
                    
                    // Simple in-place confirmation
                    AlertDialog unitDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.temperature_unit_changed)
                        .setMessage(getString(R.string.temperature_unit_changed_simple, newUnit))
                        .setPositiveButton(R.string.ok, null)
                        .create();
                    unitDialog.show();
                    
                    // auto dismiss after 1.5s
                    configRecyclerView.postDelayed(() -> {
                        if (unitDialog.isShowing()) unitDialog.dismiss();
                    }, 1500);
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.error)
                            .setMessage(R.string.failed_to_change_unit)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }
            });
        });
    }
    
    /**
     * Edit device name
     */
    private void editDeviceName() {
        // Prefers the name in configSettings and falls back to the field only when the key is
        // absent.
        String currentName = configSettings.get(getString(R.string.setting_name));
        if (currentName == null) {
            currentName = deviceName;
        }
        
        // Create an input field
        final EditText input = new EditText(this);
        input.setText(currentName);
        
        // Show dialog
        new AlertDialog.Builder(this)
                .setTitle(R.string.update_device_name)
                .setMessage(R.string.update_device_name_message)
                .setView(input)
                .setPositiveButton(R.string.save, (dialog, which) -> {
                    String newName = input.getText().toString();
                    // An empty entry is ignored without a message; any other text goes to
                    // updateDeviceName as typed.
                    if (!TextUtils.isEmpty(newName)) {
                        updateDeviceName(newName);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
    
    /**
     * Update device name
     */
    private void updateDeviceName(String newName) {
        // Show progress
        AlertDialog progressDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.updating_device_name)
                .setMessage(R.string.please_wait)
                .setCancelable(false)
                .create();
        progressDialog.show();
        
        // Get current advertising interval and TX power
        String formattedMac = formatMacAddressWithColons(macAddress);
        // The name is written through the HT-frame advertising call, which also takes the interval
        // and TX power, so those are read first and sent back unchanged; if the read fails, 1000
        // and 0 are sent instead.
        bleManager.queryIndustryHTFrameAdvertisingParametersConfiguration(formattedMac, (success, config) -> {
            // Default values if querying fails
            int interval = 1000;
            int txPower = 0;
            
            if (success && config != null) {
                interval = config.getAdvertisingInterval();
                txPower = config.getTxPower();
            }
            
            // Set new name with existing parameters
            bleManager.setIndustryHTFrameAdvertisingParametersConfiguration(
                formattedMac, interval, txPower, newName, (result) -> {
                runOnUiThread(() -> {
                    progressDialog.dismiss();

                    if (result) {
                        // Update local device name
                        if (sensor != null) {
                            sensor.setName(newName);
                        }
                        deviceName = newName;

                        // Update UI
                        deviceNameTextView.setText(newName);
                        configSettings.put(getString(R.string.setting_name), newName);
                        updateAdapter();

                        // Notify other screens to refresh their lists immediately
                        Log.d(TAG, "Broadcasting sensor name change for MAC: " + macAddress + " New Name: " + newName);
                        // LocalBroadcastManager only reaches receivers registered in this app
                        // process; listeners get the uppercase colon-free MAC and the new name.
                        Intent intent = new Intent(ACTION_SENSOR_NAME_CHANGED);
                        intent.putExtra(EXTRA_MAC_ADDRESS, macAddress);
                        intent.putExtra(EXTRA_NEW_NAME, newName);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                        // Show success banner
                        AlertDialog nameDialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.name_updated)
                            .setMessage(getString(R.string.name_updated_to, newName))
                            .setPositiveButton(R.string.ok, null)
                            .create();
                        nameDialog.show();
                        configRecyclerView.postDelayed(() -> {
                            if (nameDialog.isShowing()) nameDialog.dismiss();
                        }, 1500);
                    } else {
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.error)
                                .setMessage(R.string.failed_to_update_name)
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }
                });
            });
        });
    }
    
    /**
     * ACTIVITY LIFECYCLE
     */
    
    @Override
    protected void onDestroy() {
        // Disconnects only when isConnected is set, using the colon form like every other SDK
        // call.
        super.onDestroy();
        
        // Disconnect if still connected
        if (isConnected) {
            // Use formatted MAC with colons
            String formattedMac = formatMacAddressWithColons(macAddress);
            Log.d(TAG, "Disconnecting in onDestroy from: " + formattedMac);
            bleManager.disConnect(formattedMac);
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        // Only exportToDownloads requests this code. A grant runs exportToCSV, which writes
        // to the cache directory.
        if (requestCode == PERMISSION_REQUEST_WRITE_STORAGE) {
            // An empty grantResults array, which Android passes when the request is interrupted,
            // counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, proceed with export
                exportToCSV();
            } else {
                // Permission denied, show error
                new AlertDialog.Builder(this)
                        .setTitle(R.string.export_failed)
                        .setMessage("Storage permission is required to export CSV file")
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
        }
    }
    
    /**
     * Callback from AlarmEditorDialog when alarms are saved
     * @param alarmSettings List of sensor alarm settings ([0] = temperature, [1] = humidity)
     */
    @Override
    public void onAlarmsSaved(List<HTSensorSettingData> alarmSettings) {
        // Expects exactly two entries from the editor, [0] with the temperature limits and [1]
        // with the humidity limits; any other size is logged and nothing is written.
        if (alarmSettings == null || alarmSettings.size() != 2) {
            Log.e(TAG, "Invalid alarm settings received");
            return;
        }
        
        Log.d(TAG, "Saving alarms to sensor...");
        
        // Use formatted MAC with colons
        String formattedMac = formatMacAddressWithColons(macAddress);
        
        // Show progress indicator
        ProgressBar spinner = new ProgressBar(this);
        AlertDialog progressDialog = new AlertDialog.Builder(this)
            .setTitle(R.string.setting_alarms)
            .setMessage(R.string.please_wait)
            .setView(spinner)
            .setCancelable(false)
            .create();
        progressDialog.show();

        // Timeout in case BLE write callback never fires
        configRecyclerView.postDelayed(() -> {
            // After 8 seconds without a write result the dialog closes with a failure toast.
            if (progressDialog.isShowing()) {
                Log.w(TAG, "SDK operation timed out (alarms)");
                progressDialog.dismiss();
                Toast.makeText(this, getString(R.string.failed_to_update_alarms), Toast.LENGTH_LONG).show();
            }
        }, 8000);
        
        try {
            // First get existing sampling interval and other settings
            bleManager.queryIndustryHTSensorConfiguration(formattedMac, (success, config) -> {
                // Default sampling interval if we can't get existing config
                int samplingInterval = 60; // Default 60 seconds
                
                // The write also sets the sampling interval, so the current value is read first
                // and sent back; if the read fails, 60 seconds is written.
                if (success && config != null) {
                    // Try to get existing sampling interval
                    samplingInterval = config.getSamplingInterval();
                }
                
                // Prepare the settings list for the SDK
                List<HTSensorSettingData> sensorSettings = new ArrayList<>();
                
                // Get temperature settings
                HTSensorSettingData tempSettings = alarmSettings.get(0);
                
                // Get humidity settings
                HTSensorSettingData humiditySettings = alarmSettings.get(1);
                
                // Combine temperature and humidity thresholds into one settings object
                HTSensorSettingData combinedSettings = new HTSensorSettingData();
                
                // Temperature thresholds
                combinedSettings.setHighTemperature(tempSettings.getHighTemperature());
                combinedSettings.setLowTemperature(tempSettings.getLowTemperature());
                combinedSettings.setOpenAlarmTemperature(tempSettings.isOpenAlarmTemperature());
                
                // Humidity thresholds
                combinedSettings.setHighHumidity(humiditySettings.getHighHumidity());
                combinedSettings.setLowHumidity(humiditySettings.getLowHumidity());
                combinedSettings.setOpenAlarmHumidity(humiditySettings.isOpenAlarmHumidity());
                
                // Second entry filled with -128 placeholders and alarms off
                HTSensorSettingData emptySettings = new HTSensorSettingData();
                emptySettings.setHighTemperature(-128);
                emptySettings.setLowTemperature(-128);
                emptySettings.setHighHumidity(-128);
                emptySettings.setLowHumidity(-128);
                emptySettings.setOpenAlarmTemperature(false);
                emptySettings.setOpenAlarmHumidity(false);
                
                // Add the settings to our list
                sensorSettings.add(combinedSettings);
                // Order matters: the combined thresholds go first and the placeholder entry
                // second.
                sensorSettings.add(emptySettings);
                
                // Save to sensor using the SDK API directly
                bleManager.setIndustryHTSensorConfiguration(
                    formattedMac,
                    sensorSettings,
                    samplingInterval,
                    (result) -> {
                        runOnUiThread(() -> {
                            // Dismiss progress dialog
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            
                            if (result) {
                                Log.d(TAG, "Successfully saved alarm settings to sensor");
                                
                                // Convert to Map for internal tracking
                                Map<String, Object> updatedAlarms = new HashMap<>();
                                // Doubles and booleans are stored under fixed keys that
                                // processHistoricData and showHistoricDataCharts cast back, so key
                                // names and value types must stay in step with those readers.
                                updatedAlarms.put("tempLow", (double)alarmSettings.get(0).getLowTemperature());
                                updatedAlarms.put("tempHigh", (double)alarmSettings.get(0).getHighTemperature());
                                updatedAlarms.put("tempAlarmEnabled", alarmSettings.get(0).isOpenAlarmTemperature());
                                updatedAlarms.put("humidityLow", (double)alarmSettings.get(1).getLowHumidity());
                                updatedAlarms.put("humidityHigh", (double)alarmSettings.get(1).getHighHumidity());
                                updatedAlarms.put("humidityAlarmEnabled", alarmSettings.get(1).isOpenAlarmHumidity());
                                
                                // Update activity alarm settings for chart display
                                refreshAlarmStatus(updatedAlarms);
                                
                                // Toast shorter for success
                                Toast.makeText(this, R.string.success, Toast.LENGTH_SHORT).show();
                            } else {
                                new AlertDialog.Builder(this)
                                    .setTitle(R.string.error)
                                    .setMessage(getString(R.string.failed_to_update_alarms))
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                            }
                        });
                    });
                });
        } catch (Exception e) {
            Log.e(TAG, "Error saving alarm settings: " + e.getMessage());
            
            // Dismiss progress dialog
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            
            // Show error
            new AlertDialog.Builder(this)
                .setTitle(R.string.error)
                .setMessage(getString(R.string.failed_to_update_alarms))
                .setPositiveButton(R.string.ok, null)
                .show();
        }
    }
    
    /**
     * AdvertisingEditorDialog callback
     */
    @Override
    public void onAdvertisingSaved(boolean isDeviceInfoFrame, int intervalMs, int txPower) {
        // Writes the edited advertising interval and TX power to whichever frame the editor was
        // opened for.
        String formattedMac = formatMacAddressWithColons(macAddress);

        AlertDialog progress = new AlertDialog.Builder(this)
                .setTitle(R.string.please_wait)
                .setView(new ProgressBar(this))
                .setCancelable(false)
                .create();
        progress.show();

        // keep existing name for HT frame
        String name;
        if (sensor != null) {
            // The HT-frame call also rewrites the name, so the current one is sent: the sensor
            // object's name if a scan found it, else the stored field, else an empty string.
            name = sensor.getName();
        } else {
            name = deviceName != null ? deviceName : "";
        }

        if (isDeviceInfoFrame) {
            bleManager.setDeviceInfoFrameAdvertisingParametersConfiguration(
                    formattedMac, intervalMs, txPower, result -> runOnUiThread(() -> {
                        progress.dismiss();
                        showAdvertisingResult(result);
                    }));
        } else {
            bleManager.setIndustryHTFrameAdvertisingParametersConfiguration(
                    formattedMac, intervalMs, txPower, name, result -> runOnUiThread(() -> {
                        progress.dismiss();
                        showAdvertisingResult(result);
                    }));
        }
    }

    /**
     * On failure the message is the failed_to_update_name string, for both frame types.
     */
    private void showAdvertisingResult(boolean result) {
        new AlertDialog.Builder(this)
                .setTitle(result ? R.string.success : R.string.error)
                .setMessage(getString(result ? R.string.success : R.string.failed_to_update_name))
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Stores the new thresholds for alarm codes and charts. Records already loaded keep the alarm
     * text computed when they were processed; only the next download uses the new limits.
     */
    private void refreshAlarmStatus(Map<String, Object> updatedAlarms) {
        // Reset the alarms row value
        configSettings.put(getString(R.string.setting_alarms), "");
        alarmSettings = updatedAlarms; // keep for chart

        updateAdapter();
    }
    
    /**
     * Show firmware update dialog
     */
    private void showFirmwareUpdateDialog() {
        // Requires a live connection; otherwise only a toast is shown.
        if (!isConnected) {
            Toast.makeText(this, R.string.must_be_connected, Toast.LENGTH_LONG).show();
            return;
        }
        
        // Use formatted MAC with colons for the dialog
        String formattedMac = formatMacAddressWithColons(macAddress);
        
        Log.d(TAG, "Opening firmware update dialog for MAC: " + formattedMac);
        
        // Show the firmware update dialog with the formatted MAC
        FirmwareUpdateDialog dialog = FirmwareUpdateDialog.newInstance(formattedMac);
        dialog.show(getSupportFragmentManager(), "firmwareUpdate");
    }
    
    @Override
    public void onFirmwareUpdateComplete() {
        // Closing the screen leads to onDestroy, which disconnects if the session is still marked
        // connected.
        Log.d(TAG, "Firmware update completed successfully");
        
        // Show success message
        Toast.makeText(this, R.string.firmware_update_complete, Toast.LENGTH_SHORT).show();
        
        // Return to previous screen
        finish();
    }
    
    @Override
    public void onFirmwareUpdateFailed(String reason) {
        Log.e(TAG, "Firmware update failed: " + reason);
        
        // Show error message with simple dialog
        new AlertDialog.Builder(this)
                .setTitle(R.string.firmware_update_failed)
                .setMessage(getString(R.string.firmware_update_failed_message, reason))
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Export historic data to a CSV file in the cache and share it
     */
    private void exportToCSV() {
        // The list field is final and initialised, so only emptiness can stop the export here.
        if (historicDataRecords == null || historicDataRecords.isEmpty()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error)
                    .setMessage("No historic data to export.")
                    .setPositiveButton(R.string.ok, null)
                    .show();
            return;
        }

        StringBuilder csvContent = new StringBuilder();
        // Every record built by processHistoricData has a Humidity Value key, so its records use
        // the four-column layout.
        boolean hasHumidityData = !historicDataRecords.isEmpty()
                && historicDataRecords.get(0).containsKey("Humidity Value");
        csvContent.append(hasHumidityData
                ? "Timestamp,Temperature,Humidity,Alarm\n"
                : "Timestamp,Temperature,Alarm\n");

        // Add data rows
        for (Map<String, String> record : historicDataRecords) {
            String timestamp = record.getOrDefault("Timestamp", "");
            // Removes every °, C and F character, so 23.50°C and 74.30°F become 23.50 and 74.30.
            String temperature = record.getOrDefault("Temperature", "").replaceAll("[°CF]", "").trim();
            String alarm = record.getOrDefault("Alarm", "");
            if (hasHumidityData) {
                String humidity = record.getOrDefault("Humidity", "").replace("%", "").trim();
                // Timestamp and alarm are quoted because an alarm such as HT,LH contains a comma
                // that would otherwise split the column.
                csvContent.append(String.format("\"%s\",%s,%s,\"%s\"\n", timestamp, temperature, humidity, alarm));
            } else {
                csvContent.append(String.format("\"%s\",%s,\"%s\"\n", timestamp, temperature, alarm));
            }
        }

        try {
            // Create filename based on device name and timestamp
            String fileDeviceName = configSettings.getOrDefault(getString(R.string.setting_name), deviceName);
            if (fileDeviceName == null || fileDeviceName.isEmpty()) {
                fileDeviceName = "Sensor";
            }
            String dateStr = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            // Every character outside letters, digits, underscore and hyphen becomes an
            // underscore: Cold Room 1 turns into Cold_Room_1_history_ followed by the
            // yyyyMMdd_HHmmss stamp and .csv.
            String fileName = fileDeviceName.replaceAll("[^a-zA-Z0-9_-]", "_") + "_history_" + dateStr + ".csv";

            // Files go to cache/exports; FileProvider.getUriForFile throws for a path the provider
            // does not expose, and the catch then shows the error.
            File exportDir = new File(getCacheDir(), "exports");
            if (!exportDir.exists() && !exportDir.mkdirs()) {
                Log.e(TAG, "Failed to create export directory");
                throw new IOException("Failed to create export directory");
            }

            File csvFile = new File(exportDir, fileName);
            try (FileWriter writer = new FileWriter(csvFile)) {
                writer.write(csvContent.toString());
            }

            // Share the file through the FileProvider
            Uri fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", csvFile);
            // The authority is the package name plus .provider and must match the provider the app
            // declares; the read grant lets the chosen app open the file.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/csv");
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Export to CSV"));
        } catch (Exception e) {
            Log.e(TAG, "Error exporting CSV: " + e.getMessage(), e);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.error)
                    .setMessage("Failed to export CSV: " + e.getMessage())
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    /**
     * Reads the current advertising interval and TX power of one frame and opens the editor with
     * them; on failure 1000 and 0 are shown. The same boolean is passed to the editor.
     */
    private void queryAdvertisingParametersAndShowEditor(boolean isDeviceInfoFrame) {
        String formattedMac = formatMacAddressWithColons(macAddress);
        ProgressBar pb = new ProgressBar(this);
        AlertDialog progress = new AlertDialog.Builder(this)
                .setTitle(R.string.please_wait)
                .setView(pb)
                .setCancelable(false)
                .create();
        // This progress dialog has no timeout; only the query callback dismisses it.
        progress.show();

        if (isDeviceInfoFrame) {
            bleManager.queryDeviceInfoFrameAdvertisingParametersConfiguration(
                    formattedMac, (success, config) -> {
                        int interval = 1000; int txPower = 0;
                        if (success && config != null) {
                            interval = config.getAdvertisingInterval();
                            txPower = config.getTxPower();
                        }
                        final int finalInterval = interval; final int finalTxPower = txPower;
                        runOnUiThread(() -> {
                            progress.dismiss();
                            AdvertisingEditorDialog dlg = AdvertisingEditorDialog.newInstance(true, finalInterval, finalTxPower);
                            dlg.show(getSupportFragmentManager(), "advEditor");
                        });
                    });
        } else {
            bleManager.queryIndustryHTFrameAdvertisingParametersConfiguration(
                    formattedMac, (success, config) -> {
                        int interval = 1000; int txPower = 0;
                        if (success && config != null) {
                            interval = config.getAdvertisingInterval();
                            txPower = config.getTxPower();
                        }
                        final int finalInterval = interval; final int finalTxPower = txPower;
                        runOnUiThread(() -> {
                            progress.dismiss();
                            AdvertisingEditorDialog dlg = AdvertisingEditorDialog.newInstance(false, finalInterval, finalTxPower);
                            dlg.show(getSupportFragmentManager(), "advEditor");
                        });
                    });
        }
    }
}
