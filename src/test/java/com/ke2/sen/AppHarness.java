/*
 * Robolectric helpers for end-to-end UI tests. installSensors puts two SensorStandIn sensors in
 * place. The start and open helpers drive ScanActivity and DeviceDetailsActivity through real
 * clicks and intents, and rows, dump and dialogMessage turn the screen into text for assertions.
 * idle runs the paused main looper forward, and each step idles so posted work finishes before the
 * next one. reset undoes installSensors and empties the ConnContext maps, the alarms and the
 * FileProvider cache.
 */
package com.ke2.sen;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.ke2.sen.ui.DeviceDetailsActivity;
import com.ke2.sen.ui.ScanActivity;
import com.rennotia.industry.manager.ConnContext;
import com.rennotia.industry.manager.IndustrySensorBleManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.SensorStandIn;

/**
 * Starts the app as a user would, with the sensor stand-ins around, and reads what it shows.
 */
public final class AppHarness {
    public static final String MAC_A = "C3:00:00:00:00:01";
    public static final String MAC_B = "C3:00:00:00:00:02";

    /** The stand-ins that installSensors put around last. */
    public static SensorStandIn[] sensors;

    private AppHarness() {
    }

    /** Sensor A: firmware 3.3.1, normal, with stored records. Sensor B: firmware 3.2.0, in alarm. */
    public static SensorStandIn[] installSensors() {
        SensorStandIn a = new SensorStandIn(MAC_A, "ColdRoom", "3.3.1", SensorStandIn.DEFAULT_KEY);
        a.battery = 87;
        a.temperature = 22.5f;
        a.humidity = 45.25f;
        a.status = 0x00;
        // History rows are {seconds, temperature, humidity}, ten minutes apart and oldest first: i
        // = 30 gives now - 18000 s, 22, 40, and i = 1 gives now - 600 s, 21, 41.
        long now = System.currentTimeMillis() / 1000;
        for (int i = 30; i > 0; i--) {
            a.history.add(new double[]{now - i * 600, 20 + i % 7, 40 + i % 5});
        }
        SensorStandIn b = new SensorStandIn(MAC_B, "Freezer", "3.2.0", SensorStandIn.DEFAULT_KEY);
        b.battery = 20;
        b.temperature = -18.25f;
        b.humidity = 71f;
        b.status = 0x90;
        b.rssi = -83;
        SensorStandIn.install(a, b);
        sensors = new SensorStandIn[]{a, b};
        return sensors;
    }

    /** Resets what the app's singletons keep between runs in one sandbox. */
    public static void reset() {
        SensorStandIn.uninstall();
        // Stop the scan and idle before clearing, so callbacks already queued on the main looper
        // run now rather than into the next test's state.
        IndustrySensorBleManager.getInstance().stopScan(RuntimeEnvironment.getApplication());
        idle(1);
        IndustrySensorBleManager.getInstance().setOnConnStateListener(null);
        ConnContext.connectionStateMap.clear();
        ConnContext.connectionMap.clear();
        ConnContext.resetRetryCount();
        ScanActivity.SENSOR_ALARMS.clear();
        idle(1);
        try {
            // FileProvider caches its roots statically, and each test has its own cache folder.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing sCache field fails every reset rather than leaving roots that point at an
            // earlier test's folder.
            throw new IllegalStateException(e);
        }
    }

    public static void grantPermissions() {
        // Granted on the application shadow, so any activity started afterwards sees all three as
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static ActivityController<ScanActivity> startScanScreen() {
        // setup runs create, start and resume; visible attaches the window so views lay out and
        // take clicks; then 3 s of looper time pass.
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup().visible();
        idle(3);
        return controller;
    }

    /** Taps the card at position and starts the screen it opens. */
    public static ActivityController<DeviceDetailsActivity> openDetails(ScanActivity scan, int position) {
        RecyclerView list = scan.findViewById(R.id.sensorsRecyclerView);
        // The card at position must be laid out: a row off screen has no holder, and this line
        // throws.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Robolectric records the intent instead of starting the activity, so it is taken here,
        // which consumes it, and the activity is built by hand.
        Intent intent = shadowOf(scan).getNextStartedActivity();
        ActivityController<DeviceDetailsActivity> details = Robolectric.buildActivity(DeviceDetailsActivity.class, intent).setup().visible();
        idle(1);
        return details;
    }

    /** Connects with the key typed into the field ("" for the built-in default). */
    public static void connect(DeviceDetailsActivity details, String key) {
        ((EditText) details.findViewById(R.id.passwordEditText)).setText(key);
        details.findViewById(R.id.connectButton).performClick();
        idle(3);
    }

    /** Opens the details screen of the sensor at position and connects with the default key. */
    public static DeviceDetailsActivity connectedDetails(int position) {
        // Replaces sensors with a fresh pair on each call.
        installSensors();
        grantPermissions();
        DeviceDetailsActivity details = openDetails(startScanScreen().get(), position).get();
        connect(details, "");
        return details;
    }

    /** Message of the newest AlertDialog. */
    public static String dialogMessage() {
        // String.valueOf turns a missing message into "null" rather than throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** The text of every row of the settings list, one view a line. */
    public static String rows(DeviceDetailsActivity details) {
        RecyclerView list = details.findViewById(R.id.configRecyclerView);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling and then idling for zero seconds runs the pending layout, so the holder
            // for i exists; the leading spaces of dump's indentation are stripped so rows read
            // flat.
            list.scrollToPosition(i);
            idle(0);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            out.append(dump(holder.itemView).replaceAll("(?m)^ +", ""));
        }
        return out.toString();
    }

    /** Taps the settings row whose title is text. */
    public static void tapRow(DeviceDetailsActivity details, String text) {
        RecyclerView list = details.findViewById(R.id.configRecyclerView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle(0);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView title = holder == null ? null : holder.itemView.findViewById(R.id.settingKeyTextView);
            // Matches the title exactly and taps the first such row; rows without a
            // settingKeyTextView are passed over.
            if (title != null && title.getText().toString().equals(text)) {
                holder.itemView.performClick();
                idle(2);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    public static void idle(int seconds) {
        // Runs the main-looper tasks due within the given simulated seconds, advancing its clock;
        // 0 runs only what is already due.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /** The visible text of a view tree, one view a line. */
    public static String dump(View view) {
        StringBuilder out = new StringBuilder();
        dump(view, "", out);
        return out.toString();
    }

    private static void dump(View view, String indent, StringBuilder out) {
        // Views that are GONE or INVISIBLE are skipped along with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A layout holding a TextView "22.5" prints " 22.5": the root group adds nothing itself,
        // and each group level indents its children one more space.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            out.append(indent).append('[').append(view.getContentDescription()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + (view instanceof TextView ? "" : " "), out);
            }
        }
    }

    /** Draws the window into a PNG; needs @GraphicsMode(NATIVE). */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Needs a laid-out window: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and an existing file of that name is
        // overwritten.
        File file = new File("target/screenshots", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
