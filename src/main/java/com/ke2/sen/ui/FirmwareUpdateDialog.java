/*
 * Runs a firmware update for one sensor from a dialog. It fetches a JSON index of firmware
 * releases on a background thread and lists them newest first in a spinner. On Install it
 * downloads the chosen ZIP, checks it with ZipUtil.verifyZip, extracts the .bin entry and passes
 * those bytes to the sensor manager's firmwareUpgrade call for the MAC address held in the
 * fragment arguments. Each stage runs off the main thread and starts the next one itself, posting
 * state and progress back through runOnUiThread. updateUI reads the shared fields updateState,
 * statusMessage and errorMessage to decide what the buttons, spinner and status text show.
 */
package com.ke2.sen.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ke2.sen.R;
import com.ke2.sen.model.MinewSensorManager;
import com.rennotia.industry.interfaces.OnFirmwareUpgradeListener;
import com.rennotia.industry.utils.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host activity must implement FirmwareUpdateListener, and is told once at the end whether the
 * upgrade succeeded or failed.
 */
public class FirmwareUpdateDialog extends DialogFragment {
    private static final String TAG = "FirmwareUpdateDialog";

    // Update process states
    private static final int STATE_READY = 0;
    /**
     * The numeric order matters. The Cancel handler treats any value above STATE_READY and below
     * STATE_COMPLETE, that is 1 to 3, as an upgrade in progress, and updateUI groups the same
     * three values to show the progress container.
     */
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_VERIFYING = 2;
    private static final int STATE_UPLOADING = 3;
    private static final int STATE_COMPLETE = 4;
    /**
     * Nothing in this class sets the state back to STATE_READY, so once COMPLETE or FAILED is
     * reached the Install button stays hidden and only Close remains.
     */
    private static final int STATE_FAILED = 5;

    // UI Components
    private Spinner versionSpinner;
    private LinearLayout progressContainer;
    /**
     * One 0–100 scale is shared by all stages: download fills 0–50, verification steps set 50, 60
     * and 70, and the device install fills 70–100.
     */
    private ProgressBar updateProgressBar;
    private TextView progressTextView;
    private TextView statusMessageTextView;
    private ProgressBar versionLoadingProgress;
    /**
     * Kept so that updateUI can reach the dialog's buttons; it stays null until onCreateDialog has
     * run.
     */
    private AlertDialog alertDialog;

    // State variables
    private int updateState = STATE_READY;
    /**
     * Shown after "Upgrade Failed: " once the state is STATE_FAILED, while statusMessage is shown
     * only during the three in-progress states.
     */
    private String errorMessage = "";
    private String statusMessage = "";

    // Firmware data
    private List<FirmwareVersion> firmwareVersions = new ArrayList<>();
    /**
     * Null means nothing usable is selected. updateUI then disables Install, and both the click
     * handler and startFirmwareUpdate refuse to start.
     */
    private FirmwareVersion selectedVersion = null;
    private String deviceMacAddress;
    /**
     * Written on the verification thread and read on the UI thread by performOTAUpdate, which runs
     * only after the write.
     */
    private byte[] firmwareData;

    /**
     * onAttach throws unless the host context implements this, so listener is non-null once the
     * fragment is attached.
     */
    public interface FirmwareUpdateListener {
        void onFirmwareUpdateComplete();
        void onFirmwareUpdateFailed(String errorMessage);
    }

    private FirmwareUpdateListener listener;

    /**
     * FirmwareVersion - Data class to hold firmware version information
     */
    private static class FirmwareVersion {
        String name;
        String href;
        String sha512Url;
        /**
         * Kept as text and parsed only inside the sort comparator in loadFirmwareVersions.
         */
        String utcTime;
        /**
         * Taken from the index's size.byte field and used as the denominator when turning
         * downloaded bytes into progress.
         */
        int sizeInBytes;
        String sizeUnit;

        @NonNull
        @Override
        public String toString() {
            // Strips every ".zip" from the name for the spinner label, so "fw_2.1.zip" is shown as
            // "fw_2.1".
            return name.replace(".zip", "");
        }
    }

    /**
     * newInstance - Creates a new dialog instance with the required arguments
     * @param macAddress The MAC address of the device to update
     */
    public static FirmwareUpdateDialog newInstance(String macAddress) {
        // The MAC travels in the arguments bundle under "deviceMacAddress", which onCreate reads
        // back. The bundle is kept when the fragment is recreated.
        FirmwareUpdateDialog dialog = new FirmwareUpdateDialog();
        Bundle args = new Bundle();
        args.putString("deviceMacAddress", macAddress);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * onAttach - Attach listener from parent activity
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throwing here makes a missing listener fail at attach time instead of later, in the
        // success or failure callbacks.
        if (context instanceof FirmwareUpdateListener) {
            listener = (FirmwareUpdateListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement FirmwareUpdateListener");
        }
    }

    /**
     * onCreate - Get the MAC address from arguments
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments deviceMacAddress stays null and is passed as is to firmwareUpgrade.
        if (getArguments() != null) {
            deviceMacAddress = getArguments().getString("deviceMacAddress");
        }
    }

    /**
     * onCreateDialog - Create and configure the dialog
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Inflate custom layout
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A null root is used because the AlertDialog, not a parent view, holds this layout.
        View dialogView = inflater.inflate(R.layout.dialog_firmware_update, null);

        // Initialize views
        initializeViews(dialogView);

        // Create the dialog
        alertDialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.firmware_update_title)
                .setView(dialogView)
                .setPositiveButton("Install", null)  // Set listener to null initially
                .setNegativeButton(R.string.cancel, null)  // Set listener to null initially
                .create();

        // Prevent dialog from being dismissed by back press or outside touch
        alertDialog.setCancelable(false);
        // With back press and outside touch both disabled, the dialog closes only through the
        // negative button's handler.
        alertDialog.setCanceledOnTouchOutside(false);

        // Set click listeners after dialog is created
        alertDialog.setOnShowListener(dialog -> {
            // The buttons exist only once the dialog is shown. Setting click listeners straight on
            // them replaces AlertDialog's default handling, which would otherwise dismiss the
            // dialog on any button press, so Install can keep it open for the whole upgrade.
            Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

            positiveButton.setOnClickListener(v -> {
                // Install is also disabled by updateUI while nothing is selected; this toast
                // covers any click that gets through.
                if (selectedVersion == null) {
                    Toast.makeText(getContext(), "Please select a firmware version", Toast.LENGTH_SHORT).show();
                    return;
                }
                startFirmwareUpdate();
            });

            negativeButton.setOnClickListener(v -> {
                // If in progress, ask for confirmation
                if (updateState > STATE_READY && updateState < STATE_COMPLETE) {
                    // Asks before closing during states 1–3. "Yes" dismisses this fragment and
                    // "No" leaves everything as it was.
                    new AlertDialog.Builder(requireContext())
                            .setTitle("Cancel Upgrade?")
                            .setMessage("Cancelling an in-progress firmware upgrade may damage your device. Are you sure?")
                            .setPositiveButton("Yes", (confirmDialog, which) -> dismiss())
                            .setNegativeButton("No", null)
                            .create()
                            .show();
                } else {
                    // In READY, COMPLETE or FAILED the dialog closes at once without asking.
                    dismiss();
                }
            });
        });

        // Setup UI listeners
        setupListeners();

        // Update UI based on initial state
        updateUI();

        // updateUI ran before the dialog was shown, so it skipped the button block. The buttons
        // are first adjusted by a later call, such as the one made from the spinner selection.
        return alertDialog;
    }

    /**
     * initializeViews - Initialize all UI components
     */
    private void initializeViews(View view) {
        versionSpinner = view.findViewById(R.id.version_spinner);
        progressContainer = view.findViewById(R.id.progress_container);
        updateProgressBar = view.findViewById(R.id.update_progress);
        progressTextView = view.findViewById(R.id.progress_text);
        statusMessageTextView = view.findViewById(R.id.status_message);
        versionLoadingProgress = view.findViewById(R.id.version_loading_progress);
    }

    /**
     * setupListeners - Set up UI event listeners
     */
    private void setupListeners() {
        // Set up spinner selection listener
        versionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps spinner positions to list indexes. For example, position 3 selects
                // firmwareVersions.get(2), and position 0, the hint, falls to the else branch.
                if (position > 0 && position <= firmwareVersions.size()) { // Skip the hint item at position 0
                    selectedVersion = firmwareVersions.get(position - 1);
                } else {
                    // Choosing the hint clears the selection, which disables Install again.
                    selectedVersion = null;
                }
                updateUI();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedVersion = null;
                updateUI();
            }
        });

        // Load available firmware versions
        loadFirmwareVersions();
    }

    /**
     * loadFirmwareVersions - Fetch available firmware versions from server
     */
    private void loadFirmwareVersions() {
        // The spinner is locked until the index arrives; showError unlocks it if the load fails.
        versionLoadingProgress.setVisibility(View.VISIBLE);
        versionSpinner.setEnabled(false);

        // Network I/O is not allowed on Android's main thread, so the fetch runs on a plain worker
        // thread and posts its results back.
        new Thread(() -> {
            try {
                URL url = new URL("https://firmware-index.example/minew/MST01/?s=app");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);

                // Any status other than 200 goes to showError and leaves the spinner with no
                // versions.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // Read response
                    java.io.InputStream inputStream = connection.getInputStream();
                    java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
                    byte[] data = new byte[1024];
                    int nRead;
                    while ((nRead = inputStream.read(data)) != -1) {
                        buffer.write(data, 0, nRead);
                    }
                    inputStream.close();

                    String jsonResponse = buffer.toString("UTF-8");
                    // The body must be a top-level JSON array. Each element needs name, href,
                    // hash.SHA-512, time.UTC, size.byte and size.unit. One missing key throws, the
                    // outer catch reports it, and no versions are listed at all.
                    JSONArray jsonArray = new JSONArray(jsonResponse);

                    List<FirmwareVersion> versions = new ArrayList<>();
                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                            Locale.US);
                    // The trailing Z in the pattern is a quoted literal, so the time zone is set
                    // here to read the timestamps as UTC.
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        FirmwareVersion version = new FirmwareVersion();
                        version.name = jsonObject.getString("name");
                        version.href = jsonObject.getString("href");
                        version.sha512Url = jsonObject.getJSONObject("hash").getString("SHA-512");
                        version.utcTime = jsonObject.getJSONObject("time").getString("UTC");
                        version.sizeInBytes = jsonObject.getJSONObject("size").getInt("byte");
                        version.sizeUnit = jsonObject.getJSONObject("size").getString("unit");

                        versions.add(version);
                    }

                    // Sort by time descending (newest first)
                    Collections.sort(versions, (v1, v2) -> {
                        // Comparing date2 to date1 gives a newest-first order. A timestamp that
                        // fails to parse makes the pair compare equal instead of aborting the
                        // sort.
                        try {
                            Date date1 = dateFormat.parse(v1.utcTime);
                            Date date2 = dateFormat.parse(v2.utcTime);
                            return date2.compareTo(date1);
                        } catch (ParseException e) {
                            return 0;
                        }
                    });

                    // Update UI on main thread
                    FragmentActivity activity = getActivity();
                    // If the fragment has been detached meanwhile, the parsed list is dropped
                    // without touching any views.
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            // The list is assigned on the UI thread, the same thread where the
                            // spinner listener reads it, so both see the same list.
                            firmwareVersions = versions;
                            updateVersionSpinner();
                            versionLoadingProgress.setVisibility(View.GONE);
                            versionSpinner.setEnabled(true);
                        });
                    }
                } else {
                    Log.e(TAG, "Failed to load firmware versions: HTTP " + connection.getResponseCode());
                    showError("Failed to load firmware versions");
                }

                connection.disconnect();
            } catch (Exception e) {
                Log.e(TAG, "Error loading firmware versions", e);
                // Both failure paths only unlock the spinner and show a toast; updateState stays
                // at STATE_READY.
                showError("Error loading versions: " + e.getMessage());
            }
        }).start();
    }

    /**
     * updateVersionSpinner - Update spinner with firmware versions
     */
    private void updateVersionSpinner() {
        List<String> versionNames = new ArrayList<>();
        // This hint occupies position 0 and shifts every version down one place, which the
        // selection listener undoes with position - 1.
        versionNames.add("Select a version");  // Hint item

        for (FirmwareVersion version : firmwareVersions) {
            versionNames.add(version.toString());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                requireContext(),
                R.layout.item_spinner_firmware_version,
                versionNames
        );
        adapter.setDropDownViewResource(R.layout.item_spinner_firmware_dropdown);
        versionSpinner.setAdapter(adapter);

        // Select the newest version by default
        if (!firmwareVersions.isEmpty()) {
            // Selecting position 1 makes the spinner call onItemSelected, which sets
            // selectedVersion to the newest release and enables Install.
            versionSpinner.setSelection(1); // Select first actual version (after hint)
        }
    }

    /**
     * showError - Display error message
     */
    private void showError(String message) {
        // Touches only the version-loading widgets. Errors during the upgrade itself go through
        // showUpdateError, which also changes state.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                versionLoadingProgress.setVisibility(View.GONE);
                versionSpinner.setEnabled(true);
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            });
        }
    }

    /**
     * startFirmwareUpdate - Start the firmware update process
     */
    private void startFirmwareUpdate() {
        // A second guard after the click handler: here a missing selection moves to STATE_FAILED
        // instead of showing a toast.
        if (selectedVersion == null) {
            updateState = STATE_FAILED;
            errorMessage = "No firmware version selected";
            updateUI();
            return;
        }

        // The state is set before the worker thread starts, so updateUI has already hidden Install
        // and disabled Cancel by the time bytes arrive.
        updateState = STATE_DOWNLOADING;
        statusMessage = "Downloading...";
        updateUI();

        // Start download in background thread
        downloadFirmware();
    }

    /**
     * downloadFirmware - Download firmware ZIP file
     */
    private void downloadFirmware() {
        new Thread(() -> {
            try {
                // selectedVersion is read from the worker thread; the spinner is disabled in this
                // state, so it is not changed meanwhile.
                URL url = new URL(selectedVersion.href);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);

                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    java.io.InputStream inputStream = connection.getInputStream();
                    // The ZIP is staged in the app cache directory. The verification step deletes
                    // it after extraction or on any failure there.
                    File tempFile = File.createTempFile("firmware", ".zip", getContext().getCacheDir());

                    FileOutputStream outputStream = new FileOutputStream(tempFile);
                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    int totalBytes = 0;

                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                        totalBytes += bytesRead;

                        // Update progress
                        int progress = (int) ((totalBytes * 50.0) / selectedVersion.sizeInBytes);
                        // Download maps to 0–50 of the bar. For example, 2,000 of 4,000 expected
                        // bytes gives 2000 × 50.0 / 4000 = 25. An update is posted for every chunk
                        // read, up to 4,096 bytes each.
                        updateDownloadProgress(progress);
                    }

                    outputStream.close();
                    inputStream.close();

                    // This hash of the ZIP is only logged; a failure here is logged and the update
                    // carries on.
                    try {
                        // Calculate SHA-512 of downloaded ZIP for debugging
                        java.io.FileInputStream zipInputStream = new java.io.FileInputStream(tempFile);
                        java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-512");

                        byte[] zipBuffer = new byte[8192];
                        int zipBytesRead;
                        while ((zipBytesRead = zipInputStream.read(zipBuffer)) != -1) {
                            digest.update(zipBuffer, 0, zipBytesRead);
                        }
                        zipInputStream.close();

                        byte[] zipHash = digest.digest();
                        StringBuilder zipHexString = new StringBuilder();
                        for (byte b : zipHash) {
                            // Pads single-digit bytes, so 0x0a becomes "0a" and not "a". The
                            // 64-byte SHA-512 digest therefore gives 128 hex characters.
                            String hex = Integer.toHexString(0xff & b);
                            if (hex.length() == 1) {
                                zipHexString.append('0');
                            }
                            zipHexString.append(hex);
                        }

                        Log.d(TAG, "Downloaded ZIP SHA-512: " + zipHexString.toString());
                        Log.d(TAG, "Downloaded ZIP size: " + tempFile.length() + " bytes");
                        Log.d(TAG, "Expected size: " + selectedVersion.sizeInBytes + " bytes");

                    } catch (Exception e) {
                        Log.e(TAG, "Failed to calculate ZIP SHA-512", e);
                    }

                    // Proceed to verification and extraction
                    requireActivity().runOnUiThread(() -> {
                        // Posted to the UI thread because updateUI touches views.
                        // verifyAndExtractFirmware is started right after, without waiting for
                        // this post.
                        updateState = STATE_VERIFYING;
                        statusMessage = "Verifying...";
                        updateUI();
                    });
                    updateDownloadProgress(50);
                    verifyAndExtractFirmware(tempFile);

                } else {
                    // A non-200 reply ends the flow in STATE_FAILED; no temp file has been created
                    // on this path.
                    showUpdateError("Download failed: HTTP " + connection.getResponseCode());
                }

                connection.disconnect();

            } catch (Exception e) {
                Log.e(TAG, "Error downloading firmware", e);
                showUpdateError("Download failed: " + e.getMessage());
            }
        }).start();
    }

    /**
     * verifyAndExtractFirmware - Verify ZIP signature and extract binary
     */
    private void verifyAndExtractFirmware(File zipFile) {
        // Runs on its own thread, started from the download thread.
        new Thread(() -> {
            try {
                Log.d(TAG, "Verifying ZIP file: " + zipFile.getAbsolutePath());

                // Verify ZIP signature
                if (!ZipUtil.verifyZip(zipFile.getAbsolutePath())) {
                    // A failed ZipUtil.verifyZip check stops the flow before any bytes are read
                    // from the archive.
                    Log.e(TAG, "ZIP verification failed");
                    showUpdateError("Firmware verification failed - invalid signature");
                    zipFile.delete();
                    return;
                }

                Log.d(TAG, "ZIP verification successful");
                // 60 marks a passed verification on the shared 0–100 scale.
                updateDownloadProgress(60);

                // Extract .bin file from ZIP
                java.io.InputStream binStream = ZipUtil.readZipFile(zipFile.getAbsolutePath(), ".bin");
                // A null stream from ZipUtil.readZipFile is taken to mean no .bin entry was found.
                if (binStream == null) {
                    Log.e(TAG, "Failed to extract .bin file from ZIP");
                    showUpdateError("Failed to extract firmware from ZIP");
                    zipFile.delete();
                    return;
                }

                // Read binary data
                java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
                byte[] data = new byte[4096];
                int nRead;
                while ((nRead = binStream.read(data)) != -1) {
                    buffer.write(data, 0, nRead);
                }
                binStream.close();

                // Convert to byte array
                firmwareData = buffer.toByteArray();
                // The whole binary is held in memory, because firmwareUpgrade takes a byte array.
                Log.d(TAG, "Extracted firmware binary, size: " + firmwareData.length);

                // Clean up temp file
                zipFile.delete();

                // Proceed to OTA update
                updateDownloadProgress(70);
                // The ZIP has already been deleted here, so only firmwareData carries the firmware
                // forward.
                performOTAUpdate();

            } catch (Exception e) {
                Log.e(TAG, "Error verifying/extracting firmware", e);
                showUpdateError("Verification failed: " + e.getMessage());
                // Removes the staged ZIP if the exception came before the deletion on the success
                // path.
                if (zipFile != null && zipFile.exists()) {
                    zipFile.delete();
                }
            }
        }).start();
    }

    /**
     * performOTAUpdate - Start the actual BLE firmware upgrade
     */
    private void performOTAUpdate() {
        // If the fragment is detached, the flow stops silently, leaving the state at VERIFYING.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            updateState = STATE_UPLOADING;
            statusMessage = "Installing...";
            // Set directly as well as through updateDownloadProgress, so the bar shows 70 as the
            // install stage starts.
            updateProgressBar.setProgress(70);
            updateUI();

            // Calculate SHA-512 of extracted binary for debugging
            try {
                java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-512");
                // Hashes the extracted binary for the log only; the result is not compared with
                // anything.
                byte[] hash = digest.digest(firmwareData);

                StringBuilder hexString = new StringBuilder();
                for (byte b : hash) {
                    String hex = Integer.toHexString(0xff & b);
                    if (hex.length() == 1) {
                        hexString.append('0');
                    }
                    hexString.append(hex);
                }

                Log.d(TAG, "Firmware SHA-512: " + hexString.toString());
                Log.d(TAG, "Firmware size: " + firmwareData.length + " bytes");
            } catch (Exception e) {
                Log.e(TAG, "Failed to calculate firmware SHA-512", e);
            }

            // Start firmware upgrade via SDK
            MinewSensorManager.getInstance().firmwareUpgrade(
                    deviceMacAddress,
                    firmwareData,
                    new OnFirmwareUpgradeListener() {
                        @Override
                        public void updateProgress(int progress) {
                            // Progress from 0-100, map to 70-100 range
                            int adjustedProgress = 70 + (progress * 30 / 100);
                            // The device reports 0–100, which is squeezed into 70–100 with integer
                            // math. For example, 40 gives 70 + 1200 / 100 = 82, and 99 gives 70 +
                            // 2970 / 100 = 99.
                            updateDownloadProgress(adjustedProgress);
                        }

                        @Override
                        public void upgradeSuccess() {
                            // This callback may arrive off the UI thread, so it posts before
                            // touching views or state.
                            FragmentActivity currentActivity = getActivity();
                            if (currentActivity != null) {
                                currentActivity.runOnUiThread(() -> {
                                    updateState = STATE_COMPLETE;
                                    updateProgressBar.setProgress(100);
                                    updateUI();

                                    if (listener != null) {
                                        listener.onFirmwareUpdateComplete();
                                    }
                                });
                            }
                        }

                        @Override
                        public void upgradeFailed() {
                            // showUpdateError posts the state change, while the listener is called
                            // straight away with the current errorMessage field.
                            showUpdateError("Firmware update failed");
                            if (listener != null) {
                                listener.onFirmwareUpdateFailed(errorMessage);
                            }
                        }
                    }
            );
        });
    }

    /**
     * updateDownloadProgress - Update progress bar on UI thread
     */
    private void updateDownloadProgress(int progress) {
        // With no activity the progress value is dropped; progress never changes updateState.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                updateProgressBar.setProgress(progress);
                progressTextView.setText(progress + "%");
            });
        }
    }

    /**
     * showUpdateError - Display error and update state
     */
    private void showUpdateError(String message) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                // Sets state and message together on the UI thread, so updateUI renders "Upgrade
                // Failed: " followed by this message.
                updateState = STATE_FAILED;
                errorMessage = message;
                updateUI();
            });
        }
    }

    /**
     * updateUI - Update UI based on current state
     */
    private void updateUI() {
        // Versions can be changed only before an upgrade starts.
        versionSpinner.setEnabled(updateState == STATE_READY);

        // Update button states if dialog is showing
        if (alertDialog != null && alertDialog.isShowing()) {
            Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

            // Install needs both a selection and STATE_READY, and it is removed from the layout in
            // every other state.
            positiveButton.setEnabled(selectedVersion != null && updateState == STATE_READY);
            positiveButton.setVisibility(updateState == STATE_READY ? View.VISIBLE : View.GONE);

            // Once the flow has ended the button reads Close; before that it reads Cancel.
            negativeButton.setText(updateState == STATE_COMPLETE || updateState == STATE_FAILED ? "Close" : "Cancel");
            // Cancel is disabled during DOWNLOADING, VERIFYING and UPLOADING, so it is usable only
            // in READY, COMPLETE and FAILED.
            negativeButton.setEnabled(updateState != STATE_DOWNLOADING && updateState != STATE_VERIFYING && updateState != STATE_UPLOADING);
        }

        // These three states share the progress container and statusMessage. COMPLETE and FAILED
        // instead show fixed text with their own colour.
        boolean showProgress = (updateState == STATE_DOWNLOADING ||
                updateState == STATE_VERIFYING ||
                updateState == STATE_UPLOADING);
        progressContainer.setVisibility(showProgress ? View.VISIBLE : View.GONE);

        if (showProgress) {
            statusMessageTextView.setText(statusMessage);
            statusMessageTextView.setTextColor(getResources().getColor(R.color.primary_text));
            statusMessageTextView.setVisibility(View.VISIBLE);
        } else {
            if (updateState == STATE_COMPLETE) {
                statusMessageTextView.setText("Upgrade Complete");
                statusMessageTextView.setTextColor(getResources().getColor(R.color.status_normal));
                statusMessageTextView.setVisibility(View.VISIBLE);
            } else if (updateState == STATE_FAILED) {
                statusMessageTextView.setText("Upgrade Failed: " + errorMessage);
                statusMessageTextView.setTextColor(getResources().getColor(R.color.status_error));
                statusMessageTextView.setVisibility(View.VISIBLE);
            } else {
                // In STATE_READY no status line is shown.
                statusMessageTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * onCreateView - Not used for dialogs
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // This is typically not used in DialogFragment.
        // AlertDialog handles the layout.
        return null;
    }
}
