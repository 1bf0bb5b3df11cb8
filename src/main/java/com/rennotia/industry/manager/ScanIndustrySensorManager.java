/*
 * Runs a timed Bluetooth LE scan that collects matching sensors into sensorMap, keyed by
 * upper-cased MAC address, and reports them through OnScanSensorResultListener. startScan calls
 * beginScan, which clears old results, starts LollipopScanner on the main-thread handler and
 * schedules reportRunnable and cleanRunnable every checkInterval ms; startScan then posts
 * stopRunnable after the scan time. Each advertisement reaches onScanResult, which keeps it only
 * if isTargetAdvertisement accepts it and lets parseFrame attach the decoded frame. stopRunnable
 * stops scanning, empties the map and hands the last snapshot to onStopScan.
 */
package com.rennotia.industry.manager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valnora.sensor.ble.enums.BluetoothState;
import com.valnora.sensor.ble.utils.BLETool;
import com.rennotia.industry.bean.IndustrialHtSensor;
import com.rennotia.industry.config.GlobalConfig;
import com.rennotia.industry.enums.HtFrameType;
import com.rennotia.industry.frames.DeviceStaticInfoFrame;
import com.rennotia.industry.frames.IndustrialHtFrame;
import com.rennotia.industry.interfaces.OnScanCallback;
import com.rennotia.industry.interfaces.OnScanSensorResultListener;
import com.rennotia.industry.interfaces.ScanResultListener;
import com.rennotia.industry.scan.LollipopScanner;
import com.rennotia.industry.utils.Tools;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
* 负责工业传感器扫描
*/
class ScanIndustrySensorManager implements ScanResultListener, OnScanCallback {
	
    public final String tag = "ScanIndustrySensorManager";
	
    /**
     * Saved by beginScan and stopScan so that stopRunnable, which is only posted after beginScan,
     * can call stopScan without a context of its own.
     */
    public volatile Context context;
	
    // 默认扫描时间（默认 5 分钟，可以通过 setDefaultScanTime 指定扫描时间）
    public final int minScanTime = 5 * 60 * 1000;
    /**
     * Kept at or above minScanTime (300000 ms) because setDefaultScanTime clamps every new value.
     */
    public int defaultScanTime = minScanTime;
	
    // 工业传感器超时时间
    public int sensorTimeout = 30 * 1000;
    // 清理过期扫描轮询间隔
    public final int checkInterval = 1000;
	
    // 是否正在扫描
    public volatile boolean scanning = false;
	
    // 扫描回调监听器
    public OnScanSensorResultListener listener;
	
    // 帧类型代码
    public final String[] frameTypeCodes = {"00", "17"};
    //定义上报分析间隔事件对象
    public Runnable reportRunnable = new Runnable() {
        @Override
        public void run() {
            // Once scanning is false the task removes itself and stops rescheduling, so a report
            // already queued when stopScan ran ends the loop.
            if(!scanning){
                handler.removeCallbacks(reportRunnable);
                return;
            }
            List<IndustrialHtSensor> sensors;
            // Both branches build a new list of the map's current values; the stream path needs
            // API level 24.
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                sensors = sensorMap.entrySet().stream().map(Map.Entry::getValue).collect(Collectors.toList());
            } else{
                sensors = new ArrayList<>();
                Set<Map.Entry<String, IndustrialHtSensor>> set = sensorMap.entrySet();
                for( Map.Entry<String, IndustrialHtSensor> entry : set){
                    sensors.add(entry.getValue());
                }
            }
            // Rescheduled before the listener call, so a report goes out every checkInterval ms
            // for as long as scanning stays true.
            handler.postDelayed(reportRunnable, checkInterval);
            if(listener != null){
                listener.onScanResult(sensors);
            }
        }
    };
	
    // 结束扫描 Runnable
    public Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            List<IndustrialHtSensor> sensors;
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                sensors = sensorMap.entrySet().stream().map(Map.Entry::getValue).collect(Collectors.toList());
            } else{
                sensors = new ArrayList<>();
                Set<Map.Entry<String, IndustrialHtSensor>> set = sensorMap.entrySet();
                for( Map.Entry<String, IndustrialHtSensor> entry : set){
                    sensors.add(entry.getValue());
                }
            }
            // 复制扫描结果，清理前保留
            List<IndustrialHtSensor> sensorList = new ArrayList<IndustrialHtSensor>(sensors);
            // stopScan clears the scanning flag and removes the report and clean tasks, so neither
            // touches the map after it is emptied.
            stopScan(context);
            // The copy taken above is what onStopScan receives, since the map is empty after this
            // call.
            clearScanResult();
			
            if(listener != null){
                listener.onStopScan(sensorList);
            }
        }
    };
	
    // 清理过期扫描时间 Runnable
    public Runnable cleanRunnable = new Runnable() {
        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();
            Set<Map.Entry<String, IndustrialHtSensor>> entries = sensorMap.entrySet();
            for (Map.Entry<String, IndustrialHtSensor> entry : entries) {
                long addTime = entry.getValue().getAddTime();
                // With the defaults, a sensor last seen 30001 ms ago is dropped on the next tick;
                // removing while iterating is allowed by ConcurrentHashMap's weakly consistent
                // iterator.
                if (currentTime - addTime > sensorTimeout) {
                    sensorMap.remove(entry.getKey());
                }
            }
			
            // Unlike reportRunnable this task does not check scanning, so it keeps running until
            // stopScan or beginScan removes it.
            handler.postDelayed(cleanRunnable, checkInterval);
        }
    };
	
    public Handler handler = new Handler(Looper.getMainLooper());
	
    // 以 MAC 作为 key 保存扫描到的工业传感器
    public ConcurrentHashMap<String, IndustrialHtSensor> sensorMap = new ConcurrentHashMap<>();
	
    @Override
    public void startScan(Context context, OnScanSensorResultListener listener) {
        startScan(context, defaultScanTime, listener);
    }
	
    @Override
    public void startScan(Context context, int scanTimeout, OnScanSensorResultListener scanResultListener) {
        this.listener = scanResultListener;
        beginScan(context);
        // The scan has already started when the timeout is clamped; a request of 60000 ms becomes
        // 300000 ms, so stopRunnable never fires sooner than five minutes.
        if (scanTimeout < minScanTime) {
            scanTimeout = minScanTime;
        }
        handler.postDelayed(stopRunnable, scanTimeout);
    }
	
    @Override
    public void setDefaultScanTime(int defaultScanTime) {
        this.defaultScanTime = defaultScanTime < minScanTime ? minScanTime : defaultScanTime;
    }
	
    @Override
    public void stopScan(Context context) {
        this.context = context;
        scanning = false;
        handler.removeCallbacks(reportRunnable);
        handler.removeCallbacks(stopRunnable);
        handler.removeCallbacks(cleanRunnable);
        // Stopping is posted to the same main-thread handler that started the scanner, and the
        // scanner is left alone when BLETool reports that Bluetooth is not on.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (BLETool.checkBluetooth(context).equals(BluetoothState.BLUETOOTH_ON)) {
                    LollipopScanner.getInstance().stopScan();
                }
            }
        });
    }
	
    @Override
    public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Upper-cased so every map key uses one letter case.
        String mac = device.getAddress().toUpperCase();
		
        if(isTargetAdvertisement(mac,scanRecord)){
            // A first sighting creates the sensor; later advertisements refresh its frame data,
            // RSSI and addTime, and the refreshed addTime keeps the entry alive against
            // cleanRunnable.
            if (!sensorMap.containsKey(mac)) {
                String name = device.getName();
                // Fallback name used when the device advertises none.
                if (TextUtils.isEmpty(name)) {
                    name = "MST01";
                }
				
                IndustrialHtSensor sensor = new IndustrialHtSensor(mac, name, 0);
                parseFrame(sensor, scanRecord);
                sensor.setRssi(rssi);
                sensor.setAddTime(System.currentTimeMillis());
                sensorMap.put(mac, sensor);
            }else{
                IndustrialHtSensor sensor = sensorMap.get(mac);

                // get can return null if cleanRunnable removed the entry after the containsKey
                // check.
                if (sensor != null) {
                    parseFrame(sensor, scanRecord);
                    sensor.setRssi(rssi);
                    sensor.setAddTime(System.currentTimeMillis());
                }
            }
        }
    }
	
    @Override
    public void onScanFailed(int errorCode) {}
	
    @Override
    public boolean isScanning() {
        return scanning;
    }
	
    @Override
    public void clearScanResult() {
        sensorMap.clear();
    }
	
    /**
	* 判断是否为目标广播
	*/
    public final boolean isTargetAdvertisement(String mac, byte[] bytes) {
        if (bytes == null) {
            return false;
        }
        int length = bytes.length;
        // Records shorter than 31 bytes are rejected, which keeps the fixed offsets below,
        // reaching byte 25, inside the array.
        if (length < 31) {
            return false;
        }
        String hexString = Tools.bytesToHexString(bytes);
        // Offsets are in hex characters; with two characters per byte, 10 to 14 covers bytes 5 and
        // 6, 14 to 16 byte 7, and 16 to 18 byte 8.
        String companyId = hexString.substring(10, 14);
        String flagAndVersion = hexString.substring(14, 16);
        String frameType = hexString.substring(16, 18);
		
        if (companyId.equals(GlobalConfig.COMPANY_ID) && flagAndVersion.equals("CA") && frameType.equals("00")) {
            // 取第 20~36 位组成的字节判断是否为 0004
            byte[] infoBytes = new byte[8];
            // Bytes 18 to 25 give 64 bits; bits 20 to 35 form a 16-bit field, so byteCount is 2
            // and the two rebuilt bytes are compared with 0004.
            System.arraycopy(bytes, 18, infoBytes, 0, 8);
            String bits = Tools.byteArrayToBit(infoBytes).substring(20, 36);
            int byteCount = bits.length() / 8;
            byte[] typeBytes = new byte[byteCount];
            for (int i = 0; i < byteCount; i++) {
                typeBytes[i] = Tools.bitToByte(bits.substring(i * 8, (i + 1) * 8));
            }
            return Tools.bytesToHexString(typeBytes).equals("0004");
        }
		
        // 工业温湿度帧只接收已包含的设备
        return companyId.equals(GlobalConfig.COMPANY_ID) && flagAndVersion.equals("CA") && frameType.equals("05") && sensorMap.containsKey(mac);
    }
	
    public final void parseFrame(IndustrialHtSensor sensor, byte[] frame) {
        String allData = Tools.bytesToHexString(frame);
        // Uses the same hex offset for the frame type as isTargetAdvertisement; any other type
        // leaves the sensor unchanged.
        String frameType = allData.substring(16, 18);
        switch (frameType) {
            case "05":
                IndustrialHtFrame htFrame = new IndustrialHtFrame();
                htFrame.dealWithData(frame);
                byte[] bytes = new byte[8];
                // The name comes from bytes 16 to 23 of the raw record, decoded with the platform
                // default charset, and replaces any name set earlier.
                System.arraycopy(frame, 16, bytes, 0, 8);
                String sensorName = new String(bytes, Charset.defaultCharset());
                sensor.setName(sensorName);
				
                sensor.addFrameType(HtFrameType.INDUSTRIAL_HT_FRAME, htFrame);
                break;
            case "00":
                DeviceStaticInfoFrame deviceStaticInfoFrame = new DeviceStaticInfoFrame();
                deviceStaticInfoFrame.dealWithData(frame);
                sensor.addFrameType(HtFrameType.DEVICE_STATIC_INFO_FRAME, deviceStaticInfoFrame);
                break;
            default:
                break;
        }
    }
	
    public final void beginScan(Context context) {
        // Pending tasks are removed before being posted again, so a repeated startScan keeps one
        // copy of each, and the map is cleared so an earlier scan's sensors are not reported.
        scanning = true;
        handler.removeCallbacks(reportRunnable);
        handler.removeCallbacks(stopRunnable);
        handler.removeCallbacks(cleanRunnable);
        clearScanResult();
		
        handler.postDelayed(reportRunnable, checkInterval);
        handler.postDelayed(cleanRunnable, checkInterval);
		
        this.context = context;
        handler.post(new Runnable() {
            @Override
            public void run() {
                LollipopScanner instance = LollipopScanner.getInstance();
                instance.startScan();
                instance.setScanResultListener(ScanIndustrySensorManager.this);
            }
        });
    }
}
