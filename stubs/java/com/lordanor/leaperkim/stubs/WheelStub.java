package com.lordanor.leaperkim.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the wheel, a Bluetooth LE device, on Robolectric's Bluetooth shadows. It is found
 * by an LE scan, accepts the GATT connection, offers service 0000ffe0 with characteristic
 * 0000ffe1 and its 00002902 descriptor, notifies packages built from the values of its fields and
 * keeps every byte the app writes.
 */
public class WheelStub {
    public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int TEXT_LENGTH = 42;
    private static final int BINARY_LENGTH = 100;
    private static final int TAIL = 4;
    private static final int NOTIFY_SIZE = 20;

    public final String name;
    public final String address;
    public final int rssi;
    public final BluetoothDevice device;

    /** Packages of 47 bytes or more, with sub-packages, when set; short text packages otherwise. */
    public boolean binary;
    public boolean refuseConnections;
    public float voltage = 84.0f;
    public float speed;
    public int tripMeters;
    public int totalMeters;
    public float motorCurrent;
    public float temperature = 30.0f;
    public int shutDownTime;
    public int chargeMode;
    public float dangerSpeed = 35.0f;
    public float stopSpeed = 40.0f;
    /** Six digits "HHHSVV": hardware HHHS, software VV, as the app reads them. */
    public int version = 1234;
    public int rideMode = 1;
    public int pose;
    public int output = 4000;
    public int batteryTempState = 111;

    /** The error log, answered to CMD_READ_LOG in this sub-package format: 0x00, 0x20 or 0x21. */
    public final List<LogEntry> log = new ArrayList<>();
    public int logFormat = 0x21;
    private final List<byte[]> logAnswer = new ArrayList<>();
    private volatile boolean logRequested;

    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;

    public WheelStub(String name, String address, int rssi) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** Answers every running LE scan with this wheel. */
    public void advertise() {
        ScanResult result = new ScanResult(device, null, rssi, 0);
        for (ScanCallback callback : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private void accept(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        if (refuseConnections) {
            shadow.getGattCallback().onConnectionStateChange(newGatt, BluetoothGatt.GATT_FAILURE,
                    android.bluetooth.BluetoothProfile.STATE_DISCONNECTED);
            return;
        }
        gatt = newGatt;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.addDescriptor(new BluetoothGattDescriptor(DESCRIPTOR,
                BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
        service.addCharacteristic(characteristic);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new Recorder(app));
        shadow.notifyConnection(address);
    }

    /** Ends the link from the wheel's side. */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(address);
        gatt = null;
    }

    /** Every byte the app has written to the characteristic, in order. */
    public byte[] written() {
        synchronized (written) {
            return written.toByteArray();
        }
    }

    public void clearWritten() {
        synchronized (written) {
            written.reset();
        }
    }

    /**
     * Restarts with the firmware the app has written: its "SysEdition:HHH.S.VV" becomes the
     * version the wheel reports.
     */
    public void restartWithWrittenFirmware() {
        String firmware = new String(written(), java.nio.charset.StandardCharsets.ISO_8859_1);
        int at = firmware.indexOf("SysEdition:");
        if (at < 0) {
            throw new IllegalStateException("no firmware was written");
        }
        version = Integer.parseInt(firmware.substring(at + 11, at + 19).replace(".", ""));
    }

    /**
     * One package of the current values; in binary mode with sub-package 0x00, angle and currents
     * 0. While the app reads the log, each call sends the next log package instead, the end
     * marker last.
     */
    public void sendPackage() {
        if (logRequested) {
            logRequested = false;
            logAnswer.clear();
            logAnswer.addAll(logPackages());
        }
        if (!logAnswer.isEmpty()) {
            notifyPackage(logAnswer.remove(0));
            return;
        }
        notifyPackage(binary ? build(0x00) : build(-1));
    }

    private List<byte[]> logPackages() {
        List<byte[]> packages = new ArrayList<>();
        int count = log.size();
        int step = logFormat == 0x21 ? 1 : logFormat == 0x20 ? 3 : 2;
        for (int first = 0; first < count + step; first += step) {
            boolean end = first >= count;
            byte[] p;
            if (logFormat == 0x21) {
                LogEntry e = end ? new LogEntry(0, 0, new long[0], "") : log.get(first);
                int index = end ? 4095 : first + 1;
                byte[] text = e.text.getBytes(java.nio.charset.Charset.forName("GBK"));
                p = build(0x21, 58 + 4 * e.values.length + text.length);
                p[47] = (byte) (count >> 4);
                p[48] = (byte) (((count & 0xF) << 4) | (index >> 8));
                p[49] = (byte) index;
                put32(p, 50, e.time);
                word(p, 54, e.content);
                p[56] = (byte) e.values.length;
                for (int v = 0; v < e.values.length; v++) {
                    put32(p, 57 + 4 * v, e.values[v]);
                }
                System.arraycopy(text, 0, p, 57 + 4 * e.values.length, text.length);
            } else {
                boolean triples = logFormat == 0x20;
                p = build(logFormat);
                p[triples ? 47 : 50] = (byte) (end ? 255 : first + 1);
                for (int k = 0; k < step && !end && first + k < count; k++) {
                    LogEntry e = log.get(first + k);
                    if (triples) {
                        word(p, 48 + 11 * k, e.content);
                        put32(p, 50 + 11 * k, e.time);
                        for (int v = 0; v < Math.min(5, e.values.length); v++) {
                            p[54 + 11 * k + v] = (byte) e.values[v];
                        }
                    } else {
                        word(p, 51 + 2 * k, e.content);
                    }
                }
            }
            packages.add(p);
        }
        return packages;
    }

    /** One entry of the error log. */
    public static final class LogEntry {
        final int content;
        final long time;
        final long[] values;
        final String text;

        /** time in seconds; values are the extras (0x20, bytes) or values (0x21); text for 0x21. */
        public LogEntry(int content, long time, long[] values, String text) {
            this.content = content;
            this.time = time;
            this.values = values;
            this.text = text;
        }
    }

    /** A binary package of the given sub-package type, with data placed from byte at. */
    public void sendSubPackage(int type, int at, byte[] data) {
        byte[] packet = build(type, at + data.length);
        System.arraycopy(data, 0, packet, at, data.length);
        notifyPackage(packet);
    }

    /** Sub-package 0x00: left-right angle at 67 (/100), pack currents at 69 and 71 (/100). */
    public void sendAngleAndCurrents(float angle, float leftCurrent, float rightCurrent) {
        sendSubPackage(0x00, 67, words(angle * 100, leftCurrent * 100, rightCurrent * 100));
    }

    /** Sub-packages 0x01-0x03 (left) or 0x05-0x07 (right): 36 cells (/1000) and 6 temperatures (/100). */
    public void sendPack(boolean left, float[] cells, float[] temperatures) {
        int first = left ? 0x01 : 0x05;
        float[] cells1 = new float[15];
        float[] cells2 = new float[15];
        float[] cells3 = new float[6];
        System.arraycopy(cells, 0, cells1, 0, 15);
        System.arraycopy(cells, 15, cells2, 0, 15);
        System.arraycopy(cells, 30, cells3, 0, 6);
        sendSubPackage(first, 53, words(scaled(cells1, 1000)));
        sendSubPackage(first + 1, 53, words(scaled(cells2, 1000)));
        byte[] temps = words(scaled(temperatures, 100));
        byte[] last = Arrays.copyOf(temps, 24);
        System.arraycopy(words(scaled(cells3, 1000)), 0, last, 12, 12);
        sendSubPackage(first + 2, 47, last);
    }

    /**
     * Sub-package 0x08: the settings at bytes 50-65 are 0x80 (not set) but for the given pairs of
     * byte index and value.
     */
    public void sendSettings(int... indexValuePairs) {
        byte[] data = new byte[16];
        Arrays.fill(data, (byte) 0x80);
        for (int i = 0; i < indexValuePairs.length; i += 2) {
            data[indexValuePairs[i] - 50] = (byte) indexValuePairs[i + 1];
        }
        sendSubPackage(0x08, 50, data);
    }

    private byte[] build(int type) {
        return build(type, 0);
    }

    private byte[] build(int type, int dataEnd) {
        int length = type < 0 ? TEXT_LENGTH : Math.max(BINARY_LENGTH, dataEnd + TAIL);
        byte[] p = new byte[length];
        p[0] = (byte) 0xDC;
        p[1] = 0x5A;
        p[2] = 0x5C;
        word(p, 4, Math.round(voltage * 100));
        word(p, 6, Math.round(speed * 10));
        word(p, 8, tripMeters & 0xFFFF);
        word(p, 10, tripMeters >>> 16);
        word(p, 12, totalMeters & 0xFFFF);
        word(p, 14, totalMeters >>> 16);
        word(p, 16, Math.round(motorCurrent * 10));
        word(p, 18, Math.round(temperature * 100));
        word(p, 20, shutDownTime);
        p[23] = (byte) chargeMode;
        word(p, 24, Math.round(dangerSpeed * 10));
        word(p, 26, Math.round(stopSpeed * 10));
        p[28] = (byte) (version >> 8);
        p[29] = (byte) version;
        p[30] = (byte) (version >> 16);
        p[31] = (byte) rideMode;
        word(p, 32, pose);
        word(p, 34, output);
        word(p, 36, batteryTempState);
        if (type >= 0) {
            p[46] = (byte) type;
        }
        if (type == 0x00) {
            // Byte 50 of a 0x00 package is the log index while the log is read; 0xFF otherwise.
            p[50] = (byte) 0xFF;
        }
        return p;
    }

    /** Notifies in pieces of 20 bytes, the first one starting with the header. */
    private void notifyPackage(byte[] packet) {
        if (gatt == null) {
            return;
        }
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        for (int from = 0; from < packet.length; from += NOTIFY_SIZE) {
            characteristic.setValue(Arrays.copyOfRange(packet, from, Math.min(packet.length, from + NOTIFY_SIZE)));
            callback.onCharacteristicChanged(gatt, characteristic);
        }
    }

    private static void word(byte[] p, int at, int value) {
        p[at] = (byte) (value >> 8);
        p[at + 1] = (byte) value;
    }

    private static void put32(byte[] p, int at, long value) {
        word(p, at, (int) (value >>> 16) & 0xFFFF);
        word(p, at + 2, (int) value & 0xFFFF);
    }

    private static byte[] words(float... values) {
        byte[] out = new byte[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            word(out, 2 * i, Math.round(values[i]));
        }
        return out;
    }

    private static float[] scaled(float[] values, float factor) {
        float[] out = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = values[i] * factor;
        }
        return out;
    }

    /** Passes every callback on to the app's one and keeps what it writes. */
    private final class Recorder extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Recorder(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue();
            synchronized (written) {
                written.write(value, 0, value.length);
            }
            if (value.length > 4 && value[0] == 0x4c && value[1] == 0x6b && value[2] == 0x41 && value[3] == 0x70 && value[4] == 0x14) {
                logRequested = true;
            }
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }
    }
}
