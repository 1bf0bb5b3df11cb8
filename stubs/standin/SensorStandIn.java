/*
 * Stand-in for an industrial temperature and humidity sensor (a device, so not rebuilt). It plays
 * the sensor inside Robolectric's Bluetooth shadows: it advertises its two frames about once a
 * second to every running scan, accepts a GATT connection with UUIDConfig's service, answers the
 * authentication under its own key, and answers each request as the progress classes expect,
 * keeping what is set.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.valnora.sensor.ble.config.UUIDConfig;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.params.KeyParameter;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SensorStandIn {
    /** The key the app falls back to when its key field is empty. */
    public static final String DEFAULT_KEY = "valnora1234567";

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final List<SensorStandIn> SENSORS = new ArrayList<>();
    private static final Runnable ADVERTISER = new Runnable() {
        @Override
        public void run() {
            advertiseOnce();
            HANDLER.postDelayed(this, 1000);
        }
    };

    public final String mac;
    /** The company id in its advertisements, as four hex digits; the app accepts 4B45 by default. */
    public String companyId = "4B45";
    public String name;
    public int battery;
    public String firmwareVersion;
    public float temperature;
    public float humidity;
    public int temperatureUnit;
    /** Bits 7-4: alarms LT, HT, LH, HH; bits 1-0: screen and sensor faults. */
    public int status;
    public int rssi = -58;
    public int samplingInterval = 60;
    /** Alarm groups as the set request carries them, 8 bytes each; two groups, all unset (-128). */
    public byte[] alarmGroups = {-128, 0, -128, 0, -128, 0, -128, 0, -128, 0, -128, 0, -128, 0, -128, 0};
    /** Interval (ms), TX power and always-advertising flag of frame 0 (info) and frame 1 (T&H). */
    public final int[][] advertising = {{1000, 0, 1}, {1000, 0, 1}};
    /** Storage intervals: type to milliseconds. */
    public final Map<Integer, Integer> storageIntervals = new LinkedHashMap<>();
    /** Stored records: time in seconds, temperature, humidity. */
    public final List<double[]> history = new ArrayList<>();
    /** Request types whose queries the sensor answers with an error. */
    public final Set<Integer> refusedQueries = new HashSet<>();
    public byte[] receivedFirmware;
    public int firmwareResult = 0;

    private final byte[] key;
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic characteristic;
    private boolean authenticated;
    private ByteArrayOutputStream pending;
    private int expected;

    public SensorStandIn(String mac, String name, String firmwareVersion, String key) {
        this.mac = mac;
        this.name = name;
        this.firmwareVersion = firmwareVersion;
        this.key = Arrays.copyOf(key.getBytes(StandardCharsets.ISO_8859_1), 16);
        storageIntervals.put(0, 600_000);
    }

    /**
     * Switches Bluetooth on, lets each sensor accept connections and starts advertising.
     */
    public static void install(SensorStandIn... sensors) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        SENSORS.clear();
        for (SensorStandIn sensor : sensors) {
            SENSORS.add(sensor);
            shadowOf(adapter.getRemoteDevice(sensor.mac)).setGattConnectionInterceptor(sensor::accept);
        }
        HANDLER.removeCallbacks(ADVERTISER);
        HANDLER.postDelayed(ADVERTISER, 1000);
    }

    /** Stops advertising and forgets the installed sensors. */
    public static void uninstall() {
        HANDLER.removeCallbacks(ADVERTISER);
        SENSORS.clear();
    }

    /** Sends both frames of every sensor to every running scan once. */
    public static void advertiseOnce() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
            for (SensorStandIn sensor : new ArrayList<>(SENSORS)) {
                BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(sensor.mac);
                for (byte[] record : new byte[][]{sensor.staticInfoFrame(), sensor.htFrame()}) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device,
                            ScanRecord.parseFromBytes(record), sensor.rssi, SystemClock.elapsedRealtimeNanos()));
                }
            }
        }
    }

    public byte[] staticInfoFrame() {
        byte[] record = header(0x00);
        record[9] = (byte) battery;
        String[] version = firmwareVersion.split("\\.");
        for (int i = 0; i < 3; i++) {
            record[10 + i] = (byte) Integer.parseInt(version[i]);
        }
        // bits 20-35 of bytes 18-25 hold the product type 0004
        record[22] = 0x40;
        return record;
    }

    public byte[] htFrame() {
        byte[] record = header(0x05);
        record[9] = (byte) temperatureUnit;
        record[10] = (byte) status;
        System.arraycopy(twoBytes(temperature), 0, record, 11, 2);
        System.arraycopy(twoBytes(humidity), 0, record, 13, 2);
        byte[] nameBytes = Arrays.copyOf((name + "        ").getBytes(StandardCharsets.UTF_8), 8);
        System.arraycopy(nameBytes, 0, record, 16, 8);
        return record;
    }

    private byte[] header(int frameType) {
        byte[] record = new byte[31];
        record[0] = 0x02;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = 27;
        record[4] = (byte) 0xFF;
        record[5] = (byte) Integer.parseInt(companyId.substring(0, 2), 16);
        record[6] = (byte) Integer.parseInt(companyId.substring(2, 4), 16);
        record[7] = (byte) 0xCA;
        record[8] = (byte) frameType;
        return record;
    }

    /** Rounded to 1/256ths, then the signed whole part and the fraction; -128 gives 0x8000, the invalid value. */
    static byte[] twoBytes(float value) {
        int raw = Math.round(value * 256);
        return new byte[]{(byte) (raw >> 8), (byte) raw};
    }

    /** Drops the link as a sensor moving out of range would. */
    public void dropLink() {
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(mac);
        }
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        authenticated = false;
        pending = null;
        appCallback = shadowOf(gatt).getGattCallback();
        BluetoothGattService service = new BluetoothGattService(UUIDConfig.serviceUUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(UUIDConfig.characteristicUUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(UUIDConfig.COMMON, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(characteristic);
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                appCallback.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                appCallback.onServicesDiscovered(g, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                appCallback.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                appCallback.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] written = c.getValue().clone();
                appCallback.onCharacteristicWrite(g, c, status);
                received(written);
            }
        });
        HANDLER.post(() -> shadowOf(gatt).notifyConnection(mac));
    }

    private void received(byte[] value) {
        if (!authenticated) {
            authenticate(value);
            return;
        }
        byte[] payload = crypt(Arrays.copyOfRange(value, 8, value.length));
        if ((value[0] & 0xff) == 0x2C) {
            pending = new ByteArrayOutputStream();
            expected = littleEndian(value, 4);
        }
        if (pending == null) {
            return;
        }
        pending.write(payload, 0, payload.length);
        if (pending.size() >= expected) {
            byte[] mdu = pending.toByteArray();
            pending = null;
            handle(mdu[0] & 0xff, Arrays.copyOfRange(mdu, 6, mdu.length));
        }
    }

    /** The app writes its random 8 bytes and their CMAC; the answer is ours, under our key. */
    private void authenticate(byte[] value) {
        byte[] plain = swapHalves(value.clone());
        authenticated = Arrays.equals(cmac8(Arrays.copyOf(plain, 8)), Arrays.copyOfRange(plain, 8, 16));
        byte[] random = new byte[8];
        new SecureRandom().nextBytes(random);
        byte[] answer = new byte[16];
        System.arraycopy(random, 0, answer, 0, 8);
        System.arraycopy(cmac8(random), 0, answer, 8, 8);
        notifyApp(swapHalves(answer));
    }

    private void handle(int type, byte[] content) {
        if (content.length == 1 && refusedQueries.contains(type)) {
            result(type, 1);
            return;
        }
        switch (type) {
            case 0x43:
                if (content.length == 1) {
                    answer(type, new byte[]{0x02, 0x01, (byte) (temperatureUnit << 7 | 0x02)});
                } else {
                    temperatureUnit = (content[2] >> 7) & 0x01;
                    result(type, 0);
                }
                break;
            case 53:
                if (content.length == 1) {
                    ByteBuffer body = ByteBuffer.allocate(6 + alarmGroups.length).order(ByteOrder.LITTLE_ENDIAN);
                    body.put((byte) 0x02).put((byte) 0x08).putInt(samplingInterval).put(alarmGroups);
                    answer(type, body.array());
                } else {
                    samplingInterval = littleEndian(content, 2);
                    alarmGroups = Arrays.copyOfRange(content, 6, content.length);
                    result(type, 0);
                }
                break;
            case 36:
                handleAdvertising(content);
                break;
            case 114:
                if (content.length == 1) {
                    ByteBuffer body = ByteBuffer.allocate(2 + 5 * storageIntervals.size()).order(ByteOrder.LITTLE_ENDIAN);
                    body.put((byte) 0x01).put((byte) storageIntervals.size());
                    storageIntervals.forEach((t, interval) -> body.put(t.byteValue()).putInt(interval));
                    answer(type, body.array());
                } else {
                    storageIntervals.clear();
                    for (int i = 0; i < (content[1] & 0xff); i++) {
                        storageIntervals.put(content[2 + 5 * i] & 0xff, littleEndian(content, 3 + 5 * i));
                    }
                    result(type, 0);
                }
                break;
            case 54:
                readHistory(littleEndian(content, 0) & 0xffffffffL, littleEndian(content, 4) & 0xffffffffL,
                        littleEndian(content, 8) & 0xffffffffL);
                break;
            case 3:
                receivedFirmware = Arrays.copyOfRange(content, 2, content.length);
                notifyApp(packet(false, type, new byte[]{(byte) firmwareResult}));
                break;
            default:
                result(type, 1);
        }
    }

    private void handleAdvertising(byte[] content) {
        int frame = content[1] & 0x07;
        int[] params = advertising[frame];
        if (content.length == 2) {
            byte[] nameBytes = frame == 1 ? name.trim().getBytes(StandardCharsets.UTF_8) : new byte[0];
            ByteBuffer body = ByteBuffer.allocate(11 + nameBytes.length).order(ByteOrder.LITTLE_ENDIAN);
            body.put((byte) 0x02).put((byte) frame).putShort((short) 0).putInt(params[0])
                    .put((byte) params[1]).put((byte) params[2]).put((byte) nameBytes.length).put(nameBytes);
            answer(36, body.array());
            return;
        }
        params[0] = littleEndian(content, 4);
        params[1] = content[8];
        int nameLength = content[10] & 0xff;
        if (frame == 1 && nameLength > 0) {
            name = new String(content, 11, nameLength, StandardCharsets.UTF_8);
        }
        result(36, 0);
    }

    private void readHistory(long start, long end, long max) {
        List<double[]> records = new ArrayList<>();
        for (double[] record : history) {
            if (record[0] >= start && record[0] <= end && records.size() < max) {
                records.add(record);
            }
        }
        // 20 records of 8 bytes fit one notification at the MTU the app asks for
        for (int from = 0; from < records.size(); from += 20) {
            List<double[]> part = records.subList(from, Math.min(records.size(), from + 20));
            ByteBuffer body = ByteBuffer.allocate(8 * part.size()).order(ByteOrder.LITTLE_ENDIAN);
            for (double[] record : part) {
                body.putInt((int) record[0]).put(twoBytes((float) record[1])).put(twoBytes((float) record[2]));
            }
            notifyApp(packet(false, 54, body.array()));
        }
        result(54, 0);
    }

    private void answer(int type, byte[] body) {
        notifyApp(packet(false, type, body));
        result(type, 0);
    }

    private void result(int type, int result) {
        notifyApp(packet(true, type, new byte[]{(byte) result}));
    }

    /** 8-byte header (encrypted flag; frame type in byte 3, non-zero closes), then the MDU. */
    private byte[] packet(boolean closing, int type, byte[] body) {
        ByteBuffer mdu = ByteBuffer.allocate(6 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        mdu.put((byte) type).put((byte) 0).putInt(body.length).put(body);
        byte[] payload = crypt(mdu.array());
        ByteBuffer frame = ByteBuffer.allocate(8 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.put((byte) 0x08).put((byte) 0).put((byte) 0).put((byte) (closing ? 0x04 : 0)).putInt(payload.length).put(payload);
        return frame.array();
    }

    private void notifyApp(byte[] value) {
        BluetoothGatt current = gatt;
        HANDLER.post(() -> {
            characteristic.setValue(value);
            appCallback.onCharacteristicChanged(current, characteristic);
        });
    }

    private byte[] crypt(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] cmac8(byte[] data) {
        CMac cmac = new CMac(new AESEngine());
        cmac.init(new KeyParameter(key));
        cmac.update(data, 0, data.length);
        byte[] mac = new byte[16];
        cmac.doFinal(mac, 0);
        return Arrays.copyOf(mac, 8);
    }

    private static byte[] swapHalves(byte[] bytes) {
        for (int i = 0; i < 8; i++) {
            byte b = bytes[i];
            bytes[i] = bytes[i + 8];
            bytes[i + 8] = b;
        }
        return bytes;
    }

    private static int littleEndian(byte[] bytes, int offset) {
        return ByteBuffer.wrap(bytes, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }
}
