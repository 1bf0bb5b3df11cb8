/*
 * Inflates each generated view binding against the app theme and checks, by reflection over its
 * public fields, that every bound view exists and sits inside that binding's own root. A layout
 * edit that drops an id or moves a view out of the inflated tree fails here, and the message names
 * the binding and the field.
 */
package com.ke2.sen.databinding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.viewbinding.ViewBinding;

import com.ke2.sen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    @Test
    public void everyBindingBindsItsLayout() throws Exception {
        // The inflater's context carries AppTheme because AppCompat and Material widgets in these
        // layouts need a matching theme to inflate.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        ViewBinding[] bindings = {
                ChartTemperatureBinding.inflate(inflater),
                DialogAdvertisingEditorBinding.inflate(inflater),
                DialogAlarmEditorBinding.inflate(inflater),
                DialogFirmwareUpdateBinding.inflate(inflater),
                DialogTimerPickerBinding.inflate(inflater),
                ItemDeviceSettingBinding.inflate(inflater),
                ItemHistoricDataRecordBinding.inflate(inflater),
                ItemSectionHeaderBinding.inflate(inflater),
                ItemSensorBinding.inflate(inflater),
                ItemSpinnerFirmwareDropdownBinding.inflate(inflater),
                ItemSpinnerFirmwareVersionBinding.inflate(inflater),
        };
        for (ViewBinding binding : bindings) {
            View root = binding.getRoot();
            for (Field field : binding.getClass().getFields()) {
                // The cast assumes every public field of a binding holds a View, so a public field
                // of another type throws here.
                View view = (View) field.get(binding);
                assertNotNull(binding.getClass().getSimpleName() + "." + field.getName(), view);
                View owner = view;
                // Climbs the parent chain until it reaches the root or a parent that is not a
                // View; a view outside the root stops on another ancestor and fails the assertSame
                // below.
                while (owner != root && owner.getParent() instanceof View) {
                    owner = (View) owner.getParent();
                }
                assertSame(binding.getClass().getSimpleName() + "." + field.getName(), root, owner);
            }
        }
    }
}
