/*
 * Shows a modal dialog of three number pickers for hours, minutes and seconds. It picks either a
 * sampling interval or, when the title resource is the storage-interval string, a storage
 * interval. newInstance packs the starting values, title, minimum and other interval into the
 * fragment arguments, onCreate reads them back into fields, and onCreateDialog builds the view
 * from them. Every picker change recomputes the records-per-period and history-length texts and
 * re-checks the Save button, which can only be reached once onStart has fetched it. Save hands the
 * raw picker values to the host context, which onAttach requires to implement OnTimerSetListener.
 */
package com.ke2.sen.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.ke2.sen.R;

public class TimerPickerDialog extends AppCompatDialogFragment {

    /**
     * Callback for the chosen interval; the dialog delivers the three picker values separately,
     * not a total, so the receiver does any conversion.
     */
    public interface OnTimerSetListener {
        void onTimerSet(int hours, int minutes, int seconds);
    }

    /**
     * Picker and view fields are bound in onCreateDialog; the helpers that read them must not run
     * before that.
     */
    private NumberPicker hoursPicker, minutesPicker, secondsPicker;
    private TextView headerTextView, capacityTextView, recordsTextView, historyTextView, otherIntervalTextView;
    private View detailsGroup;
    private OnTimerSetListener listener;
    /**
     * Stays null until onStart, so updateSaveButtonState calls made from picker changes before
     * then do nothing.
     */
    private Button positiveButton;
    /**
     * Smallest total in seconds for which Save is enabled, compared against hours*3600 +
     * minutes*60 + seconds.
     */
    private int minSeconds = 1; // Default to 1 second
    private int titleResId = R.string.sampling; // Default to "Sampling"
    /**
     * Interval in seconds of the other setting (sampling when picking storage, storage when
     * picking sampling); it is only displayed here, never edited.
     */
    private int otherInterval = 0; // Default to 0
    private int initialHours = 0, initialMinutes = 0, initialSeconds = 30; // Default to 30 seconds

    /**
     * Formats a time interval in seconds into a user-friendly string.
     */
    private String formatInterval(int seconds) {
        // Splits the total with integer division: 3725 s gives 1 h, (3725 % 3600) / 60 = 2 m and
        // 3725 % 60 = 5 s, so "1h 2m 5s"; hours are not capped at 23.
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int remainingSeconds = seconds % 60;
        return hours + "h " + minutes + "m " + remainingSeconds + "s";
    }

    /**
     * Values go into the argument Bundle rather than fields so the fragment framework can restore
     * them when it recreates the dialog; onCreate reads them back under the same keys.
     */
    public static TimerPickerDialog newInstance(int initialHours, int initialMinutes, int initialSeconds, int titleResId, int minSeconds, int otherInterval) {
        TimerPickerDialog dialog = new TimerPickerDialog();
        Bundle args = new Bundle();
        args.putInt("hours", initialHours);
        args.putInt("minutes", initialMinutes);
        args.putInt("seconds", initialSeconds);
        args.putInt("titleResId", titleResId);
        args.putInt("minSeconds", minSeconds);
        args.putInt("otherInterval", otherInterval);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the field defaults stay; the getInt fallbacks repeat those same
        // defaults for missing keys.
        if (getArguments() != null) {
            initialHours = getArguments().getInt("hours", 0);
            initialMinutes = getArguments().getInt("minutes", 0);
            initialSeconds = getArguments().getInt("seconds", 30); // Default to 30 seconds
            titleResId = getArguments().getInt("titleResId", R.string.sampling);
            minSeconds = getArguments().getInt("minSeconds", 1);
            otherInterval = getArguments().getInt("otherInterval", 0);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The listener comes from the hosting context, not from the arguments, so the host must
        // implement OnTimerSetListener; otherwise attaching fails with a ClassCastException naming
        // the context.
        try {
            listener = (OnTimerSetListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnTimerSetListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        // Inflated with a null parent because AlertDialog supplies the container once setView is
        // called.
        View view = inflater.inflate(R.layout.dialog_timer_picker, null);

        hoursPicker = view.findViewById(R.id.hoursPicker);
        minutesPicker = view.findViewById(R.id.minutesPicker);
        secondsPicker = view.findViewById(R.id.secondsPicker);
        headerTextView = view.findViewById(R.id.headerTextView);
        capacityTextView = view.findViewById(R.id.capacityTextView);
        recordsTextView = view.findViewById(R.id.recordsTextView);
        historyTextView = view.findViewById(R.id.historyTextView);
        otherIntervalTextView = view.findViewById(R.id.otherIntervalTextView);
        detailsGroup = view.findViewById(R.id.detailsGroup);

        // Show all details for storage interval dialogs, hide some for sampling
        if (titleResId == R.string.storage_interval) {
            // Set capacity information
            String capacity = getString(R.string.capacity) + ": 20480";
            // The capacity text is a fixed 20480, the same figure calculateHistoryDuration
            // multiplies the interval by.
            capacityTextView.setText(capacity);

            // Update header text to be more descriptive
            headerTextView.setText(R.string.store_sampled_data_every);

            // Show current sampling interval
            String currentSamplingInterval = getString(R.string.current_sampling_interval, formatInterval(otherInterval));
            // In this branch the other interval is shown even when it is 0, giving "0h 0m 0s", and
            // the row's visibility is left as laid out.
            otherIntervalTextView.setText(currentSamplingInterval);
            detailsGroup.setVisibility(View.VISIBLE);
        } else {
            // Update header text to be more descriptive
            headerTextView.setText(R.string.read_fresh_data_every);

            // Show current storage interval if available
            if (otherInterval > 0) {
                String currentStorageInterval = getString(R.string.current_storage_interval, formatInterval(otherInterval));
                otherIntervalTextView.setText(currentStorageInterval);
                otherIntervalTextView.setVisibility(View.VISIBLE);
            } else {
                otherIntervalTextView.setVisibility(View.GONE);
            }

            // Hides the details group for sampling; calculateHistoryDuration still fills the text
            // views inside it.
            detailsGroup.setVisibility(View.GONE);
        }

        // The pickers must hold their initial values before the first calculation, otherwise the
        // texts would describe a 0-second total and show invalid_interval.
        setupPickers();
        calculateHistoryDuration(); // Calculate and display initial text

        // Each picker refreshes the texts and the Save state on every change; before onStart the
        // Save part is skipped because positiveButton is still null.
        hoursPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            calculateHistoryDuration();
            updateSaveButtonState();
        });
        minutesPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            calculateHistoryDuration();
            updateSaveButtonState();
        });
        secondsPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            calculateHistoryDuration();
            updateSaveButtonState();
        });

        builder.setView(view)
                .setTitle(titleResId)
                .setPositiveButton(R.string.save, (dialog, which) -> {
                    if (listener != null) {
                        listener.onTimerSet(
                                hoursPicker.getValue(),
                                minutesPicker.getValue(),
                                secondsPicker.getValue()
                        );
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    // Cancel action, no need to handle anything here
                });

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // AlertDialog buttons exist only after the dialog is shown, which has happened by onStart,
        // so the Save button is fetched here and its first enabled state is set from the starting
        // values.
        AlertDialog alertDialog = (AlertDialog) getDialog();
        if (alertDialog != null) {
            positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            updateSaveButtonState();
        }
    }

    private void updateSaveButtonState() {
        if (positiveButton != null) {
            // Example with minSeconds 60: 00:00:45 gives 45 < 60, so Save is disabled; 00:01:00
            // gives 60 and enables it.
            int currentTotalSeconds = hoursPicker.getValue() * 3600 +
                    minutesPicker.getValue() * 60 +
                    secondsPicker.getValue();
            positiveButton.setEnabled(currentTotalSeconds >= minSeconds);
        }
    }

    private void setupPickers() {
        // These ranges cap the pick at 23:59:59, or 86399 s; the formatters zero-pad each wheel,
        // so 5 shows as "05".
        hoursPicker.setMinValue(0);
        hoursPicker.setMaxValue(23);
        hoursPicker.setValue(initialHours);
        hoursPicker.setFormatter(value -> String.format("%02d", value));

        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(59);
        minutesPicker.setValue(initialMinutes);
        minutesPicker.setFormatter(value -> String.format("%02d", value));

        secondsPicker.setMinValue(0);
        secondsPicker.setMaxValue(59);
        secondsPicker.setValue(initialSeconds);
        secondsPicker.setFormatter(value -> String.format("%02d", value));
    }

    private void calculateHistoryDuration() {
        // Same total as updateSaveButtonState; a total of 0 only shows invalid_interval in both
        // text views and returns, which also keeps the divisions below from dividing by zero.
        int totalSeconds = hoursPicker.getValue() * 3600 + minutesPicker.getValue() * 60 + secondsPicker.getValue();
        if (totalSeconds <= 0) {
            if (recordsTextView != null)
                recordsTextView.setText(R.string.invalid_interval);
            if (historyTextView != null)
                historyTextView.setText(R.string.invalid_interval);
            return;
        }

        // History length is 20480 stored records times the interval, cast to long before
        // multiplying so the product is computed in 64 bits; 30 s gives 614400 s.
        long totalHistorySeconds = 20480 * (long) totalSeconds;

        // Records stored per time unit
        final int CAPACITY = 20480;
        // With 30 s this gives 2 per minute, 120 per hour, 2880 per day, 86400 per 30-day month
        // and 1051200 per year.
        double recordsPerMinute = 1.0 / totalSeconds * 60.0;
        double recordsPerHour = 60.0 * recordsPerMinute;
        double recordsPerDay = 24.0 * recordsPerHour;
        double recordsPerMonth = 30.0 * recordsPerDay;
        double recordsPerYear = 365.0 * recordsPerDay;

        StringBuilder capacityBuilder = new StringBuilder();
        boolean hasContent = false;

        // A period is listed only when at least one record falls in it and its count is at most
        // CAPACITY, in year-to-minute order joined by "; "; for 30 s the year and month counts
        // exceed 20480, giving "~2880/day; ~120/hour; ~2/minute".
        if (recordsPerYear >= 1 && recordsPerYear <= CAPACITY) {
            capacityBuilder.append("~").append(Math.round(recordsPerYear)).append("/year");
            hasContent = true;
        }

        if (recordsPerMonth >= 1 && recordsPerMonth <= CAPACITY) {
            if (hasContent)
                capacityBuilder.append("; ");
            capacityBuilder.append("~").append(Math.round(recordsPerMonth)).append("/month");
            hasContent = true;
        }

        if (recordsPerDay >= 1 && recordsPerDay <= CAPACITY) {
            if (hasContent)
                capacityBuilder.append("; ");
            capacityBuilder.append("~").append(Math.round(recordsPerDay)).append("/day");
            hasContent = true;
        }

        if (recordsPerHour >= 1 && recordsPerHour <= CAPACITY) {
            if (hasContent)
                capacityBuilder.append("; ");
            capacityBuilder.append("~").append(Math.round(recordsPerHour)).append("/hour");
            hasContent = true;
        }

        if (recordsPerMinute >= 1 && recordsPerMinute <= CAPACITY) {
            if (hasContent)
                capacityBuilder.append("; ");
            capacityBuilder.append("~").append(Math.round(recordsPerMinute)).append("/minute");
            hasContent = true;
        }

        // If no time unit fits within the capacity, add a fallback text
        if (!hasContent) {
            // Used when no period passes both bounds.
            capacityBuilder.append("High frequency sampling");
        }

        // Duration calculation
        StringBuilder historyTextBuilder = new StringBuilder("~");
        // Breaks the history length into 365-day years, 30-day months, days, hours and minutes,
        // dividing the remainder at each step; units with a zero count are omitted and leftover
        // seconds are dropped.
        long remainingSeconds = totalHistorySeconds;
        final long SECONDS_PER_YEAR = 365L * 24 * 60 * 60;
        final long SECONDS_PER_MONTH = 30L * 24 * 60 * 60;
        final long SECONDS_PER_DAY = 24L * 60 * 60;
        final long SECONDS_PER_HOUR = 60L * 60;

        // Example for 614400 s: 0 years, 0 months, 7 days (remainder 9600), 2 hours (remainder
        // 2400) and 40 minutes, giving "~7 days 2 hours 40 minutes".
        int years = (int) (remainingSeconds / SECONDS_PER_YEAR);
        if (years > 0) {
            historyTextBuilder.append(years).append(" year");
            if (years > 1) historyTextBuilder.append("s");
            remainingSeconds %= SECONDS_PER_YEAR;
        }

        int months = (int) (remainingSeconds / SECONDS_PER_MONTH);
        if (months > 0) {
            // A space is added only if something besides the leading "~" is already present, so
            // the first unit follows the tilde directly.
            if (!historyTextBuilder.toString().equals("~")) historyTextBuilder.append(" ");
            historyTextBuilder.append(months).append(" month");
            if (months > 1) historyTextBuilder.append("s");
            remainingSeconds %= SECONDS_PER_MONTH;
        }

        int days = (int) (remainingSeconds / SECONDS_PER_DAY);
        if (days > 0) {
            if (!historyTextBuilder.toString().equals("~")) historyTextBuilder.append(" ");
            historyTextBuilder.append(days).append(" day");
            if (days > 1) historyTextBuilder.append("s");
            remainingSeconds %= SECONDS_PER_DAY;
        }

        int hours = (int) (remainingSeconds / SECONDS_PER_HOUR);
        if (hours > 0) {
            if (!historyTextBuilder.toString().equals("~")) historyTextBuilder.append(" ");
            historyTextBuilder.append(hours).append(" hour");
            if (hours > 1) historyTextBuilder.append("s");
            remainingSeconds %= SECONDS_PER_HOUR;
        }

        // No remainder is kept after minutes because seconds are not shown.
        int minutes = (int) (remainingSeconds / 60);
        if (minutes > 0) {
            if (!historyTextBuilder.toString().equals("~")) historyTextBuilder.append(" ");
            historyTextBuilder.append(minutes).append(" minute");
            if (minutes > 1) historyTextBuilder.append("s");
        }

        // Only the tilde left means every unit was zero, that is, under 60 s of history.
        if (historyTextBuilder.toString().equals("~")) {
            historyTextBuilder.append("less than a minute");
        }

        // Update text views
        if (recordsTextView != null) {
            recordsTextView.setText(capacityBuilder.toString());
        }
        if (historyTextView != null) {
            historyTextView.setText(historyTextBuilder.toString());
        }
    }
}
