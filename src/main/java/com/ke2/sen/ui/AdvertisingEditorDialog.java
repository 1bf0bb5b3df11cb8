/*
 * Shows a dialog with two sliders for an advertising interval and a transmit power, prefilled from
 * the values passed to newInstance and sent back to the host activity when Save is pressed.
 * newInstance stores the flag and both starting values in the fragment arguments, and onAttach
 * takes the host as the listener. onCreateDialog maps each value to a zero-based slider position,
 * and maps positions back to milliseconds or dBm for the labels and the saved result. The boolean
 * flag only picks the title and is passed unchanged to the callback.
 */
package com.ke2.sen.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ke2.sen.R;

public class AdvertisingEditorDialog extends DialogFragment {
    private static final String ARG_IS_DEVICE_INFO = "isDeviceInfo";
    private static final String ARG_INTERVAL = "interval";
    private static final String ARG_TXPOWER = "txPower";
    /**
     * The interval slider covers 100 to 5000 ms in 100 ms steps, which gives positions 0 to 49.
     */
    private static final int INTERVAL_MIN = 100;   // 100 ms
    private static final int INTERVAL_MAX = 5000;  // 5000 ms
    private static final int INTERVAL_STEP = 100;  // 100 ms
    /**
     * Transmit power covers -20 to 4 dBm in 4 dBm steps, so the slider can only produce -20, -16,
     * -12, -8, -4, 0 and 4.
     */
    private static final int TX_MIN = -20;         // -20 dBm
    private static final int TX_MAX = 4;           // 4 dBm
    private static final int TX_STEP = 4;          // 4 dBm
    private OnAdvertisingSavedListener listener;

    public interface OnAdvertisingSavedListener {
        void onAdvertisingSaved(boolean isDeviceInfo, int intervalMs, int txPowerDbm);
    }

    public static AdvertisingEditorDialog newInstance(boolean isDeviceInfo, int currentIntervalMs, int currentTxDbm) {
        AdvertisingEditorDialog dialog = new AdvertisingEditorDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_DEVICE_INFO, isDeviceInfo);
        args.putInt(ARG_INTERVAL, currentIntervalMs);
        args.putInt(ARG_TXPOWER, currentTxDbm);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement the callback; any other host fails here with a
        // RuntimeException as soon as the fragment attaches.
        if (context instanceof OnAdvertisingSavedListener) {
            listener = (OnAdvertisingSavedListener) context;
        } else {
            throw new RuntimeException("Host activity must implement OnAdvertisingSavedListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Arguments are read without a null check, so the dialog must be created through
        // newInstance; the defaults only apply when a key is absent from the bundle.
        Bundle args = getArguments();
        final boolean isDeviceInfo = args.getBoolean(ARG_IS_DEVICE_INFO, true);
        int initInterval = args.getInt(ARG_INTERVAL, 1000);
        int initTx = args.getInt(ARG_TXPOWER, 0);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_advertising_editor, null);

        TextView lblIntervalVal = view.findViewById(R.id.labelIntervalValue);
        TextView lblTxPowerVal = view.findViewById(R.id.labelTxPowerValue);
        SeekBar seekInterval = view.findViewById(R.id.seekInterval);
        SeekBar seekTxPower = view.findViewById(R.id.seekTxPower);

        // Setup interval seekbar
        int maxProgressInterval = (INTERVAL_MAX - INTERVAL_MIN) / INTERVAL_STEP;
        seekInterval.setMax(maxProgressInterval);
        // Integer division snaps the start value down to a step, and clamping keeps it in range:
        // 1000 ms gives position 9, 1050 ms also gives 9, and 20000 ms gives 199, which is clamped
        // to 49.
        int intervalProgress = (initInterval - INTERVAL_MIN) / INTERVAL_STEP;
        if (intervalProgress < 0) intervalProgress = 0;
        if (intervalProgress > seekInterval.getMax()) intervalProgress = seekInterval.getMax();
        seekInterval.setProgress(intervalProgress);
        // The label shows the passed value as is, so an off-step value such as 1050 ms is shown
        // until the slider moves, while Save reports the snapped 1000 ms.
        lblIntervalVal.setText(initInterval + " ms");
        seekInterval.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int value = INTERVAL_MIN + progress * INTERVAL_STEP;
                lblIntervalVal.setText(value + " ms");
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Setup tx power seekbar
        int maxProgressTx = (TX_MAX - TX_MIN) / TX_STEP;
        seekTxPower.setMax(maxProgressTx);
        // With 0 dBm the position is (0 + 20) / 4 = 5; -30 dBm gives -2, which is clamped to 0.
        int txProgress = (initTx - TX_MIN) / TX_STEP;
        if (txProgress < 0) txProgress = 0;
        if (txProgress > seekTxPower.getMax()) txProgress = seekTxPower.getMax();
        seekTxPower.setProgress(txProgress);
        lblTxPowerVal.setText(initTx + " dBm");
        seekTxPower.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int value = TX_MIN + progress * TX_STEP;
                lblTxPowerVal.setText(value + " dBm");
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        String title = getString(isDeviceInfo ? R.string.device_info : R.string.temperature_humidity);

        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setView(view)
                .setPositiveButton(R.string.save, (dialog, which) -> {
                    // The saved values are recomputed from the slider positions rather than taken
                    // from the labels, so they always lie on the step grid and inside the range.
                    int interval = INTERVAL_MIN + seekInterval.getProgress() * INTERVAL_STEP;
                    int txPower = TX_MIN + seekTxPower.getProgress() * TX_STEP;
                    if (listener != null) {
                        listener.onAdvertisingSaved(isDeviceInfo, interval, txPower);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
