/*
 * Feeds a RecyclerView with a flat list of Item rows built from a map of string settings: section
 * headers, tappable setting rows, one chart slot and, optionally, historic record rows. updateData
 * clears and rebuilds the whole list in a fixed order and remembers where the chart slot lands in
 * chartViewPosition. addChartView and updateChartView later drop a view into that slot, and
 * addHistoricDataRecords inserts record rows right after the export row. getItemViewType reports
 * each Item's type so onCreateViewHolder builds the matching holder, and onBindViewHolder fills
 * it. Taps on setting rows report the row's title and value to the listener given at construction.
 */
package com.ke2.sen.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ke2.sen.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeviceDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the same value as TYPE_CHART; onCreateViewHolder compares against this constant when
     * choosing the chart holder.
     */
    public static final int VIEW_TYPE_CHART = 2;
    /**
     * Row model in display order; indexes here are the adapter positions, so every change to it is
     * followed by a notify call.
     */
    private final List<Item> items = new ArrayList<>();
    private final Context context;
    private final LayoutInflater inflater;
    private final OnSettingClickListener listener;
    /**
     * Index of the chart slot in items, or -1 when the last rebuild added none; addChartView
     * checks it against the list size before use.
     */
    private int chartViewPosition = -1;

    // Constants for view types
    public static final int TYPE_SECTION_HEADER = 0;
    public static final int TYPE_SETTING = 1;
    public static final int TYPE_CHART = 2;

    public DeviceDetailsAdapter(Context context, OnSettingClickListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * One row of the list; the constructor used sets type, which getItemViewType returns
     * unchanged.
     */
    private static class Item {
        final boolean isHeader;
        final String title;
        final String description;
        final String value;
        /**
         * Controls only the edit icon; setting rows are clickable whether or not it is set.
         */
        boolean isEditable = true;
        /**
         * Empty means the alarm view is hidden for this row.
         */
        String alarmIndicators = ""; // For temperature alarm indicators (LT/HT/LH/HH)
        /**
         * Filled after construction through addChartView; null leaves the chart slot empty.
         */
        View chartView; // Used for chart items
        int type;
        
        // Constructor for setting items
        Item(boolean isHeader, String title, String description, String value) {
            this.isHeader = isHeader;
            this.title = title;
            this.description = description;
            this.value = value;
            // A header built with this constructor gets TYPE_SECTION_HEADER; everything else
            // becomes TYPE_SETTING.
            this.type = isHeader ? TYPE_SECTION_HEADER : TYPE_SETTING;
        }
        
        // Constructor for chart items
        Item(View chartView) {
            this.isHeader = false;
            this.title = "";
            this.description = null;
            this.value = "";
            this.chartView = chartView;
            this.type = TYPE_CHART;
        }
    }

    static class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView sectionTitleTextView;
        final TextView sectionDescriptionTextView;

        SectionHeaderViewHolder(View itemView) {
            super(itemView);
            sectionTitleTextView = itemView.findViewById(R.id.sectionTitleTextView);
            sectionDescriptionTextView = itemView.findViewById(R.id.sectionDescriptionTextView);
        }
    }

    static class SettingViewHolder extends RecyclerView.ViewHolder {
        final TextView settingKeyTextView;
        final TextView settingValueTextView;
        final TextView alarmTextView;
        final ImageView editIconImageView;

        SettingViewHolder(View itemView) {
            super(itemView);
            settingKeyTextView = itemView.findViewById(R.id.settingKeyTextView);
            settingValueTextView = itemView.findViewById(R.id.settingValueTextView);
            editIconImageView = itemView.findViewById(R.id.editIconImageView);
            alarmTextView = itemView.findViewById(R.id.alarmTextView);
        }
    }
    
    static class ChartViewHolder extends RecyclerView.ViewHolder {
        final FrameLayout container;
        
        ChartViewHolder(View itemView) {
            super(itemView);
            // The item view is the FrameLayout made in onCreateViewHolder, so the cast holds for
            // holders created there.
            container = (FrameLayout) itemView;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than header or chart, including TYPE_SETTING, gets the setting
        // layout.
        if (viewType == TYPE_SECTION_HEADER) {
            View view = inflater.inflate(R.layout.item_section_header, parent, false);
            return new SectionHeaderViewHolder(view);
        } else if (viewType == VIEW_TYPE_CHART) {
            // The chart container is built in code at full width and content height; the chart
            // view itself is attached at bind time.
            FrameLayout container = new FrameLayout(context);
            container.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            return new ChartViewHolder(container);
        } else {
            View view = inflater.inflate(R.layout.item_device_setting, parent, false);
            return new SettingViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Item item = items.get(position);
        if (holder instanceof SectionHeaderViewHolder) {
            SectionHeaderViewHolder headerHolder = (SectionHeaderViewHolder) holder;
            headerHolder.sectionTitleTextView.setText(item.title);
            if (item.description != null && !item.description.isEmpty()) {
                headerHolder.sectionDescriptionTextView.setText(item.description);
                headerHolder.sectionDescriptionTextView.setVisibility(View.VISIBLE);
            } else {
                headerHolder.sectionDescriptionTextView.setVisibility(View.GONE);
            }
        } else if (holder instanceof ChartViewHolder) {
            ChartViewHolder chartHolder = (ChartViewHolder) holder;
            // A recycled container may still hold a chart from an earlier bind, so it is emptied
            // first.
            chartHolder.container.removeAllViews(); // Clear any existing views
            if (item.chartView != null) {
                // Remove from parent if needed
                if (item.chartView.getParent() != null) {
                    ((ViewGroup) item.chartView.getParent()).removeView(item.chartView);
                }
                // A view can have only one parent, so detaching it above keeps addView from
                // throwing when the same chart was bound in another container before.
                chartHolder.container.addView(item.chartView);
            }
        } else if (holder instanceof SettingViewHolder) {
            SettingViewHolder settingHolder = (SettingViewHolder) holder;
            settingHolder.settingKeyTextView.setText(item.title);
            settingHolder.settingValueTextView.setText(item.value);
            // A hidden edit icon still leaves the row clickable.
            settingHolder.editIconImageView.setVisibility(item.isEditable ? View.VISIBLE : View.GONE);
            
            // Set alarm indicators if available
            if (settingHolder.alarmTextView != null) {
                if (item.alarmIndicators != null && !item.alarmIndicators.isEmpty()) {
                    settingHolder.alarmTextView.setText(item.alarmIndicators);
                    // Color depends on which of the codes LT, HT, LH and HH appear as substrings.
                    // Exactly one picks its own color (LT light blue, HT red, LH bright blue, HH
                    // purple), while two or more, or none of them, fall to orange; "LT HT" is
                    // orange, for example.
                    settingHolder.alarmTextView.setVisibility(View.VISIBLE);
                    
                    // Set text color based on alarm state
                    if (item.alarmIndicators.contains("LT") && !item.alarmIndicators.contains("HT") && 
                        !item.alarmIndicators.contains("LH") && !item.alarmIndicators.contains("HH")) {
                        settingHolder.alarmTextView.setTextColor(context.getResources().getColor(android.R.color.holo_blue_light));
                    } else if (!item.alarmIndicators.contains("LT") && item.alarmIndicators.contains("HT") && 
                              !item.alarmIndicators.contains("LH") && !item.alarmIndicators.contains("HH")) {
                        settingHolder.alarmTextView.setTextColor(context.getResources().getColor(android.R.color.holo_red_light));
                    } else if (!item.alarmIndicators.contains("LT") && !item.alarmIndicators.contains("HT") && 
                              item.alarmIndicators.contains("LH") && !item.alarmIndicators.contains("HH")) {
                        settingHolder.alarmTextView.setTextColor(context.getResources().getColor(android.R.color.holo_blue_bright));
                    } else if (!item.alarmIndicators.contains("LT") && !item.alarmIndicators.contains("HT") && 
                              !item.alarmIndicators.contains("LH") && item.alarmIndicators.contains("HH")) {
                        settingHolder.alarmTextView.setTextColor(context.getResources().getColor(android.R.color.holo_purple));
                    } else {
                        // Mixed alarms
                        settingHolder.alarmTextView.setTextColor(context.getResources().getColor(android.R.color.holo_orange_dark));
                    }
                } else {
                    // Hiding here matters because holders are reused; a row bound earlier with
                    // alarms would otherwise keep its text visible.
                    settingHolder.alarmTextView.setVisibility(View.GONE);
                }
            }

            // The listener is replaced on every bind, so the captured item is the one now at this
            // position; header and chart rows get no click handler, and record rows pass their
            // timestamp as the title.
            settingHolder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onSettingClick(item.title, item.value);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Must match what onCreateViewHolder expects: 0 for a header, 2 for the chart, anything
        // else for a setting.
        return items.get(position).type;
    }

    /**
     * Updates the adapter's data with new settings.
     *
     * @param newSettings A map containing the updated settings.
     */
    public void updateData(Map<String, String> newSettings, boolean showSamplingRow) {
        // Full rebuild that drops record rows from addHistoricDataRecords and any attached chart
        // view, so callers must add them again afterwards.
        items.clear();
        chartViewPosition = -1;

        // Device Settings Section
        items.add(new Item(true, context.getString(R.string.section_device), context.getString(R.string.section_device_description), null));
        // Setting values are looked up with the localized row title as key, so the map must use
        // the same strings; a missing key shows an empty value.
        items.add(new Item(false, context.getString(R.string.setting_alarms), null, newSettings.getOrDefault(context.getString(R.string.setting_alarms), "")));
        items.add(new Item(false, context.getString(R.string.setting_name), null, newSettings.getOrDefault(context.getString(R.string.setting_name), "")));
        items.add(new Item(false, context.getString(R.string.setting_temperature_unit), null, newSettings.getOrDefault(context.getString(R.string.setting_temperature_unit), "")));
        if (showSamplingRow) {
            items.add(new Item(false, context.getString(R.string.sampling), null, ""));
        }

        // Broadcast Settings Section
        items.add(new Item(true, context.getString(R.string.section_broadcast), context.getString(R.string.section_broadcast_description), null));
        items.add(new Item(false, context.getString(R.string.device_info), null, ""));
        items.add(new Item(false, context.getString(R.string.temperature_humidity), null, ""));

        // Firmware Section
        items.add(new Item(true, context.getString(R.string.section_firmware), null, null));
        items.add(new Item(false, context.getString(R.string.update_firmware), null, ""));

        // Historic Data Section
        items.add(new Item(true, context.getString(R.string.section_historic_data), null, null));
        // Flag entries are read as strings and count as set only when exactly "true"; any other
        // value, or no entry, means off.
        if (newSettings.getOrDefault("showStorageIntervalRow", "false").equals("true")) {
            items.add(new Item(false, context.getString(R.string.storage_interval), null, ""));
        }
        // The row's title, not its value, switches between the loading text and the load-history
        // text.
        String loadCompleteHistoryValue = newSettings.getOrDefault("isLoadingHistoricData", "false").equals("true") ?
                context.getString(R.string.loading_data) :
                context.getString(R.string.load_complete_history);
        Item loadCompleteHistoryItem = new Item(false, loadCompleteHistoryValue, null, "");
        loadCompleteHistoryItem.isEditable = false;
        items.add(loadCompleteHistoryItem);

        // Data Charts Section (conditionally added)
        boolean hasHistoricData = newSettings.getOrDefault("hasHistoricData", "false").equals("true");
        if (hasHistoricData) {
            items.add(new Item(true, context.getString(R.string.section_data_charts), null, null));
            
            // Add chart item
            Item chartItem = new Item(null);
            // The chart row starts with no view; its index is recorded next so addChartView can
            // fill it later.
            items.add(chartItem);
            chartViewPosition = items.size() - 1;

            String baseTitle = context.getString(R.string.section_data_records);
            String recordCount = newSettings.getOrDefault("recordCount", "0");
            String earliestTimestamp = newSettings.getOrDefault("earliestTimestamp", "");
            String fullTitle;

            // Example: recordCount "120" and earliestTimestamp "T" give "<base> (120 since T)"; a
            // "0" count or an empty timestamp leaves just the base title.
            if (!recordCount.equals("0") && !earliestTimestamp.isEmpty()) {
                fullTitle = String.format("%s (%s since %s)", baseTitle, recordCount, earliestTimestamp);
            } else {
                fullTitle = baseTitle;
            }

            items.add(new Item(true, fullTitle, null, null));
            // addHistoricDataRecords finds its insertion point by this row's title, so this row
            // must stay a non-header row with exactly this string.
            Item exportItem = new Item(false, context.getString(R.string.export_to_csv), null, "");
            exportItem.isEditable = false;
            items.add(exportItem);
        }

        // Notifies for the whole list because it was rebuilt wholesale, with no per-row diff.
        notifyDataSetChanged();
    }

    public void addChartView(View chartView) {
        // Without a chart slot from the last updateData the view is silently ignored; otherwise
        // only that one row is rebound.
        if (chartViewPosition >= 0 && chartViewPosition < items.size()) {
            Item chartItem = items.get(chartViewPosition);
            chartItem.chartView = chartView;
            notifyItemChanged(chartViewPosition);
        }
    }

    /**
     * Updates the chart view in the adapter without rebuilding the entire data structure.
     * 
     * @param chartView The new chart view to be inserted at the chart position
     */
    public void updateChartView(View chartView) {
        // Same as addChartView; the list structure is unchanged.
        addChartView(chartView);
    }

    /**
     * Adds a batch of historic data records to the adapter.
     * 
     * @param newRecords The list of new historic data records to add
     */
    public void addHistoricDataRecords(List<Map<String, String>> newRecords) {
        // A null or empty batch changes nothing.
        if (newRecords == null || newRecords.isEmpty()) {
            return;
        }

        // Find the position where we should insert the records (after the "Export to CSV" item)
        int insertPosition = -1;
        // Scans for the first non-header row titled with the export string, which exists only when
        // updateData ran with hasHistoricData set to "true".
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isHeader && 
                items.get(i).title.equals(context.getString(R.string.export_to_csv))) {
                insertPosition = i + 1;
                break;
            }
        }

        // Without that row the batch is dropped.
        if (insertPosition == -1) {
            // If we can't find the position, we can't add the records
            return;
        }

        // Add each record to the items list
        for (Map<String, String> record : newRecords) {
            // Each record becomes a non-editable row with the timestamp as title, "Temperature,
            // Humidity" as value and Alarm as indicators; "21.5" and "40" give "21.5, 40", and
            // missing keys give ", ".
            String timestamp = record.getOrDefault("Timestamp", "");
            String values = record.getOrDefault("Temperature", "") + ", " + record.getOrDefault("Humidity", "");
            String alarmIndicators = record.getOrDefault("Alarm", "");
            
            Item item = new Item(false, timestamp, null, values);
            item.isEditable = false;
            item.alarmIndicators = alarmIndicators;
            // Post-increment keeps the batch in input order; a later batch is again inserted right
            // after the export row, so it appears above earlier batches.
            items.add(insertPosition++, item);
        }

        // Notify the adapter that the data has changed
        notifyDataSetChanged();
    }

    /**
     * The key is the row title (the timestamp for record rows) and the value is the row's value
     * text.
     */
    public interface OnSettingClickListener {
        void onSettingClick(String key, String value);
    }
}
