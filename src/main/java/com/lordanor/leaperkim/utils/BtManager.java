/*
 * Turns a byte stream from a Bluetooth LE vehicle link into decoded telemetry, and sends text or
 * byte commands back through BluetoothLeService. parseData collects incoming chunks into frames
 * split on a three-byte header. handleFullSingleData then decodes each frame into the shared
 * CarDataPackageInfo, the left and right battery groups, the control settings and log entries, and
 * posts EventBus events for each. A HandlerThread created by startListenHeartBeat tracks whether
 * frames are still arriving, and outgoing commands are dropped while they are not.
 * setConnectAddress and startListenHeartBeat must run before frames are parsed. clear() resets the
 * per-connection state and stops the thread, so startListenHeartBeat must run again before the
 * next connection's data.
 */
package com.lordanor.leaperkim.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.lordanor.leaperkim.bean.BatteryGroupBean;
import com.lordanor.leaperkim.bean.CarDataPackageInfo;
import com.lordanor.leaperkim.bean.ControlSettingData;
import com.lordanor.leaperkim.bean.DataUpdateEvent;
import com.lordanor.leaperkim.bean.EBBatteryDataChange;
import com.lordanor.leaperkim.bean.EBNotifyCmdMode;
import com.lordanor.leaperkim.bean.EBReceiveControlData;
import com.lordanor.leaperkim.bean.EBReceiveLogInfo;
import com.lordanor.leaperkim.bean.EBReceiverLrAngel;
import com.lordanor.leaperkim.bean.LogItemInfo;
import com.lordanor.leaperkim.bean.MaxCurrentUpdateEvent;
import com.lordanor.leaperkim.bean.MaxSpeedUpdateEvent;
import com.lordanor.leaperkim.service.BluetoothLeService;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * Single process-wide object. clear() resets most per-connection fields, but lrAngle,
 * fallProtectionAngle, the two battery groups, connectTime, text and the service reference are
 * left untouched by it.
 */
public class BtManager {
    /**
     * None of these four UUIDs is read inside this class; they are public constants for callers.
     */
    public static final UUID MY_SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_READ_CHARACTER_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID READ_LISTENING_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE__DESCRIPTOR_UUID = UUID.fromString("00002901-0000-1000-8000-00805f9b34fb");
    private static BtManager mInstance = null;
    /**
     * Also sets two other thresholds: frames shorter than this minus 10 (36 bytes) are not parsed
     * at all, and this plus 1 (47 bytes) is the frame length that separates string mode from
     * binary mode.
     */
    private static final int SUB_DATA_START_INDEX = 46;//分包类型字节索引
    /**
     * Message codes for the heartbeat handler: MSG_HEARTBEAT marks data as stopped when it fires,
     * while the other two make the handler thread post the current peak speed or current.
     */
    public static final int MSG_HEARTBEAT = 1;
    public static final int MSG_MAX_SPEED = 2;
    public static final int MSG_MAX_CURRENT = 3;
    /**
     * Byte command templates selected by sendData; sendBytesData passes each through
     * Util.crc32Encode before writing it to the service.
     */
    public static final byte[] CMD_OLDCMDB = new byte[]{(0x4c), (0x6b), (0x41), (0x70), (0x0e), (0x00), (byte) 0x80, (byte) 0x80, (byte) 0x80, (0x01),};
    public static final byte[] CMD_SET_LIGHT_ON = new byte[]{(0x4c), (0x6b), (0x41), (0x70), (0x0d), (0x01), (byte) 0x80, (byte) 0x80, (0x01),};//开灯
    public static final byte[] CMD_SET_LIGHT_OFF = new byte[]{(0x4c), (0x6b), (0x41), (0x70), (0x0d), (0x01), (byte) 0x80, (byte) 0x80, (0x00),};//关灯
    public static final byte[] CMD_CLEAR_METER = new byte[]{(0x4c), (0x6b), (0x41), (0x70), (0x0b), (0x00), (byte) 0x01,};//清除码表
    public static final byte[] CMD_SETS = new byte[]{(0x4c), (0x6b), (0x41), (0x70), (0x0c), (0x01), (byte) 0x80, (0x01),};

    public static final byte[] CMD_SETM = new byte[]{(0x4c), (0x6b), (0x41), (0x70), (0x0c), (0x01), (byte) 0x80, (0x02),};
    public static final byte[] CMD_SETH = new byte[]{(0x4c), (0x6b), (0x41), (0x70), (0x0c), (0x01), (byte) 0x80, (0x03),};
    public static final byte[] CMD_READ_LOG = new byte[]{(0x4c), (0x6b), (0x41), (0x70), (0x14), (0x01), (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x01,};//读log

    public static final byte[] CMD_SET_CLOSE_IN_10 = new byte[]{(0x4c), (0x6b), (0x41), (0x70), (0x16), (0x01), (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (0x01), (byte) 0x80,};//10分钟无操作关机

    /**
     * Command names accepted by sendData. CMD_AT_STR always goes out as text; the others are
     * mapped to the byte templates above unless string mode is on, in which case they are sent as
     * text too.
     */
    public static final String CMD_AT_STR = "AT+RINTOPRO";
    public static final String CMD_OLDCMDB_STR = "OLDCMDb";
    public static final String CMD_CLEAR_METER_STR = "CLEARMETER";
    public static final String CMD_SET_LIGHT_OFF_STR = "SetLightOFF";
    public static final String CMD_SET_LIGHT_ON_STR = "SetLightON";
    public static final String CMD_SETS_STR = "SETs";
    public static final String CMD_SETM_STR = "SETm";
    public static final String CMD_SETH_STR = "SETh";
    /**
     * Not read inside this class; it equals the filler byte used in the command templates above.
     */
    public static final byte DEFAULT_EMPTY_VALUE = (byte) 0x80;
    /**
     * Peaks for this connection, raised only while decoding frames and reset to 0 by clear().
     */
    private float myMaxSpeedThisTime = 0;
    private float myMaxCurrentThisTime = 0;
    /**
     * Decode target overwritten field by field on every frame. clear() replaces it with a new
     * instance, so a reference obtained earlier from getCarDataPackageInfo stops receiving updates
     * after that.
     */
    private CarDataPackageInfo carDataPackageInfo = new CarDataPackageInfo();
    /**
     * Updated in place through copy() on each type 0x08 sub-packet, so references survive between
     * frames, but clear() swaps in a new object.
     */
    private ControlSettingData controlSettingData = new ControlSettingData();
    private BluetoothLeService bluetoothLeService;
    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private String connectAddress;
    /**
     * Length of the previous frame, kept while the string/binary decision is still open; 0 means
     * no frame has been seen yet on this connection.
     */
    private int lastPackageLength;
    private long connectTime;
    /**
     * Set by every decoded header frame and cleared by the handler 1500 ms after the last one.
     * sendData and sendBytesData drop commands while it is false.
     */
    private boolean receivingData = false;
    /**
     * When true, sub-packet types 0, 4, 0x20 and 0x21 also produce log entries; set from outside
     * through setReceivingLog.
     */
    private boolean receivingLog = false;
    private List<LogItemInfo> singleList = new ArrayList();
    /**
     * Bytes of the frame being assembled. Chunks are appended here until a chunk beginning with
     * the header arrives, at which point this buffer holds one whole frame.
     */
    private List<Byte> receiverSingleFuLLData = new ArrayList<>();
    /**
     * Latches once string or binary mode is chosen, so EBNotifyCmdMode is posted at most once per
     * connection until clear().
     */
    private boolean hasNotifiedCmdModeThisConnect;
    private boolean hasSyncTime;
    private long historyDuration;
    private long currentDuration;
    /**
     * Header bytes that begin a binary frame. parseData splits the stream only on chunks whose
     * first three bytes match them.
     */
    private static byte staticBegin1 = (byte) 0xdc;
    private static byte staticBegin2 = 0x5a;
    private static byte staticBegin3 = 0x5c;
    /**
     * True when the device talks in short text frames. It then routes every sendData string as
     * text and skips sub-packet decoding.
     */
    private boolean strCmdMode = false;
    private BluetoothDevice selectDevice;
    /**
     * Raw incoming bytes captured after a cell voltage above 4.5 is seen. Capture stops after a
     * little over 700 bytes, and hasStoredErrorLog blocks a second capture until clear().
     */
    public List<Byte> storeBytes = new ArrayList<>();
    /**
     * Left group: cell voltages and temperatures from sub-packet types 0x01–0x03. Right group: the
     * same fields from types 0x05–0x07. Types 0 and 4 both set the current of each group.
     */
    private BatteryGroupBean batteryGroupLeft = new BatteryGroupBean(true);
    private BatteryGroupBean batteryGroupRight = new BatteryGroupBean(false);
    private boolean storeingErrorLog;
    private boolean hasStoredErrorLog;
    private float lrAngle;
    private int fallProtectionAngle;
    /**
     * Created by startListenHeartBeat and nulled by clear(). Frame decoding dereferences handler,
     * so no frame may be decoded between clear() and the next startListenHeartBeat.
     */
    private HandlerThread handlerThread;
    private Handler handler;


    private BtManager() {
    }

    /**
     * Creates the instance on first use; the second null check inside the lock stops a thread that
     * waited on the lock from building another one.
     */
    public static BtManager getInstance() {
        if (mInstance == null) {
            synchronized (BtManager.class) {
                if (mInstance == null) {
                    mInstance = new BtManager();
                }
            }
        }
        return mInstance;
    }

    public ControlSettingData getControlSettingData() {
        return controlSettingData;
    }

    public float getLrAngle() {
        return lrAngle;
    }

    public int getFallProtectionAngle() {
        return fallProtectionAngle;
    }

    public boolean isStrCmdMode() {
        return strCmdMode;
    }

    private String text;

    public void setStr(String text) {
        this.text = text;
    }

    public String getStr() {
        return text;
    }

    /**
     * Also stamps connectTime with wall-clock milliseconds. Call this before startListenHeartBeat,
     * which builds its stored-duration key from this address.
     */
    public void setConnectAddress(String connectAddress) {
        this.connectAddress = connectAddress;
        this.connectTime = System.currentTimeMillis();
    }

    public long getHistoryDuration() {
        return historyDuration;
    }

    public long getCurrentDuration() {
        return currentDuration;
    }

    public float getMyMaxSpeedThisTime() {
        return myMaxSpeedThisTime;
    }

    /**
     * Each call adds 1000 ms to both counters. historyDuration continues from the value loaded in
     * startListenHeartBeat, while currentDuration restarts at 0 after clear().
     */
    public void tik() {
        historyDuration += 1000;
        currentDuration += 1000;
    }

    public String getConnectAddress() {
        return connectAddress;
    }

    public CarDataPackageInfo getCarDataPackageInfo() {
        return carDataPackageInfo;
    }

    public void setSelectDevice(BluetoothDevice dev) {
        this.selectDevice = dev;
    }

    public BluetoothDevice getSelectDevice() {
        return selectDevice;
    }

    /**
     * A null selectDevice throws NullPointerException here, and the catch turns that, or any other
     * exception from getName, into an empty name.
     */
    public String getSelectDeviceName() {
        try {
            return selectDevice.getName();
        } catch (Exception e) {
            return "";
        }
    }

    public void setBluetoothLeService(BluetoothLeService bluetoothLeService) {
        this.bluetoothLeService = bluetoothLeService;
    }

    public void disconnectAndClear() {
        if (bluetoothLeService != null) {
            bluetoothLeService.disconnectAndClear();
        }
    }

    /**
     * Nothing is sent unless a frame arrived within the last 1.5 s. Otherwise the name is sent as
     * text or mapped to a byte template, e.g. "SETm" in binary mode sends CMD_SETM; a name with no
     * template is dropped without notice.
     */
    public void sendData(String str) {
        if (!isReceivingData()) {
            return;
        }
        if ((strCmdMode || str.equals(CMD_AT_STR))) {
            if (bluetoothLeService != null) {
                bluetoothLeService.sendStringToBluetooth(str);
            }
        } else {
            if (str.equals(CMD_OLDCMDB_STR)) {
                sendBytesData(CMD_OLDCMDB);
            } else if (str.equals(CMD_CLEAR_METER_STR)) {
                sendBytesData(CMD_CLEAR_METER);
            } else if (str.equals(CMD_SET_LIGHT_OFF_STR)) {
                sendBytesData(CMD_SET_LIGHT_OFF);
            } else if (str.equals(CMD_SET_LIGHT_ON_STR)) {
                sendBytesData(CMD_SET_LIGHT_ON);
            } else if (str.equals(CMD_SETS_STR)) {
                sendBytesData(CMD_SETS);
            } else if (str.equals(CMD_SETM_STR)) {
                sendBytesData(CMD_SETM);
            } else if (str.equals(CMD_SETH_STR)) {
                sendBytesData(CMD_SETH);
            }
        }
    }

    public void sendBytesData(byte[] data) {
        // The byte dump is logged before the receiving check, so skipped sends still appear in the
        // log, with bytes shown as signed decimals (0x80 prints as -128).
        String logStr = "";
        for (byte d : data) {
            logStr += d + "\t";
        }
        Log.e("sendBytesData", "" + logStr);
        if (!isReceivingData()) {
            return;
        }
        if (bluetoothLeService != null) {
            // The encoded array replaces data, and its own length is what gets passed to the
            // service.
            data = Util.crc32Encode(data);
            bluetoothLeService.sendToBuf(data, data.length, false);
        }
    }

    /**
     * Unlike sendBytesData, there is no receivingData check and no Util.crc32Encode step. The
     * caller's len is passed as given, with the flag set to true.
     */
    public void sendBinData(byte[] data, int len) {
        if (bluetoothLeService != null) {
            bluetoothLeService.sendToBuf(data, len, true);
        }
    }

    /**
     * Called once per received chunk; synchronized, so two calls never change the frame buffer at
     * once. A frame is decoded only when the next header chunk arrives. For example, with chunks
     * of 20, 30 and 20 bytes where the first and third start with the header, the third triggers
     * decoding of the 50 buffered bytes.
     */
    public synchronized void parseData(byte[] data) {
        int len = data.length;
        // Boxed copy of the chunk, needed for Collections.addAll into the Byte list.
        Byte[] dataList = new Byte[len];
        for (int i = 0; i < len; i++) {
            dataList[i] = data[i];
            if (storeingErrorLog) {
                // The size test comes before the add, so the list can grow to 701 bytes. The next
                // byte then ends the capture without being stored.
                if (storeBytes.size() > 700) {
                    storeingErrorLog = false;
                    hasStoredErrorLog = true;
                } else {
                    storeBytes.add(data[i]);
                }
            }
        }
        // Only the chunk's first three bytes are checked; a header that appears inside a chunk
        // does not split a frame.
        if (data.length >= 3 && data[0] == staticBegin1 && data[1] == staticBegin2 && data[2] == staticBegin3) {//当前数据包是最新的一包
            handleFullSingleData();
            receiverSingleFuLLData.clear();//处理全包数据后清空
        }
        // Appended after the buffer is cleared, so a header chunk becomes the first bytes of the
        // new frame instead of the end of the old one.
        Collections.addAll(receiverSingleFuLLData, dataList);
    }

    // 解析一个完整数据包
    private void handleFullSingleData() {
        // Buffers under 36 bytes are dropped before anything else, including the mode check. The
        // fixed fields below read indexes up to 35, so 36 bytes is the smallest frame they fit.
        if (receiverSingleFuLLData.isEmpty()) {
            return;
        } else if (receiverSingleFuLLData.size() < SUB_DATA_START_INDEX - 10) {
            return;
        }
        // Compares two consecutive frame lengths: both 1–46 bytes selects string mode, and both 47
        // or more selects binary mode. The first frame, or a mixed pair, only records the length.
        // For example, 40 then 40 gives string mode, while 80 then 40 records 40 and waits for the
        // next frame. Buffers without the header count here too.
        if (!hasNotifiedCmdModeThisConnect) {
            if (lastPackageLength > 0 && ((lastPackageLength < SUB_DATA_START_INDEX + 1) && receiverSingleFuLLData.size() < SUB_DATA_START_INDEX + 1)) {
                strCmdMode = true;
                hasNotifiedCmdModeThisConnect = true;
                EventBus.getDefault().post(new EBNotifyCmdMode(strCmdMode));
            } else if (lastPackageLength >= SUB_DATA_START_INDEX + 1 && receiverSingleFuLLData.size() >= SUB_DATA_START_INDEX + 1) {
                strCmdMode = false;
                hasNotifiedCmdModeThisConnect = true;
                EventBus.getDefault().post(new EBNotifyCmdMode(strCmdMode));
            } else {
                lastPackageLength = receiverSingleFuLLData.size();
            }
        }
        // Only buffers that start with the header are decoded; any other buffer is dropped after
        // the mode check.
        if (receiverSingleFuLLData.get(0) == staticBegin1 && receiverSingleFuLLData.get(1) == staticBegin2 && receiverSingleFuLLData.get(2) == staticBegin3) {
            // Each two-byte field is read at tickIndex+1 and +2, then tickIndex advances. The
            // reads are: voltage 4–5, speed 6–7, trip 8–11, total 12–15, current 16–17,
            // temperature 18–19, shutdown 20–21, switch byte 23, danger speed 24–25, stop speed
            // 26–27, version 28–30, ride mode 31, pose 32–33, output 34–35, battery temperature
            // mode 36–37.
            int tickIndex = 3;
            // Runs first because it sets receivingData, and the one-time time sync it may send is
            // dropped unless that flag is already true.
            bluetoothHeatBeatOnce();
            // indexsToInt reads a big-endian unsigned value, e.g. bytes 0x20 0xD0 give 8400.
            // Util.div then scales it with divisor 100, and the raw value is reused below for the
            // battery level.
            int tempVoltage = indexsToInt(tickIndex + 1, tickIndex + 2);
            float voltage = Util.div(tempVoltage, 100, 1);
            carDataPackageInfo.setVoltage(voltage);
            tickIndex += 2;
            int tempSpeed = indexsToInt(tickIndex + 1, tickIndex + 2);
            // Treats the value as signed 16-bit, e.g. raw 65436 becomes -100. The abs below then
            // reports a negative speed as positive.
            if (tempSpeed > 32768) {
                tempSpeed = tempSpeed - 65536;
            }
            tempSpeed = Math.abs(tempSpeed);
            float speed = Util.div(tempSpeed, 10, 1);
            carDataPackageInfo.setSpeed(speed);
            // The message only signals a new peak. The event is built from the field when the
            // handler runs, so it may carry a later, higher value.
            if (speed > myMaxSpeedThisTime) {
                myMaxSpeedThisTime = speed;
                handler.sendEmptyMessage(MSG_MAX_SPEED);
            }
            tickIndex += 2;
            int shortmeterLow = indexsToInt(tickIndex + 1, tickIndex + 2);
            tickIndex += 2;
            int shortmeterHight = indexsToInt(tickIndex + 1, tickIndex + 2);
            // Two 16-bit words are joined as high × 65536 + low, e.g. high 1 and low 10 give
            // 65546.
            carDataPackageInfo.setShortMeter(shortmeterHight * 65536 + shortmeterLow);
            tickIndex += 2;
            int totalMeterLow = indexsToInt(tickIndex + 1, tickIndex + 2);
            tickIndex += 2;
            int totalMeterHight = indexsToInt(tickIndex + 1, tickIndex + 2);
            // Same word joining as the trip value, e.g. high 2 and low 0 give 131072.
            carDataPackageInfo.setTotalMeter(totalMeterHight * 65536 + totalMeterLow);
            tickIndex += 2;
            int mechineCurrentInt = indexsToInt(tickIndex + 1, tickIndex + 2);
            // Same signed conversion and abs as speed, then scaled with divisor 10; power and
            // total current below are derived from this value.
            if (mechineCurrentInt > 32768) {
                mechineCurrentInt = mechineCurrentInt - 65536;
            }
            mechineCurrentInt = Math.abs(mechineCurrentInt);
            carDataPackageInfo.setMechineCurrent(Util.div(mechineCurrentInt, 10, 1));
            tickIndex += 2;
            int temperatureInt = indexsToInt(tickIndex + 1, tickIndex + 2);
            // Signed like speed, but with no abs, so a temperature below zero keeps its sign.
            if (temperatureInt > 32768) {
                temperatureInt = temperatureInt - 65536;
            }
            carDataPackageInfo.setTemperature(Util.div(temperatureInt, 100, 1));
            tickIndex += 2;
            int shutDownTime = indexsToInt(tickIndex + 1, tickIndex + 2);
            carDataPackageInfo.setShutDownTime(shutDownTime);
            tickIndex += 2;
            // Only the second byte of this two-byte slot (index 23) is read; index 22 is skipped.
            int switchStatus = byteToInt(receiverSingleFuLLData.get(tickIndex + 2));
            carDataPackageInfo.setChargeMode(switchStatus);
            tickIndex += 2;
            int dangerSpeed = indexsToInt(tickIndex + 1, tickIndex + 2);
            carDataPackageInfo.setDangerSpeed(Util.div(dangerSpeed, 10, 1));

            tickIndex += 2;
            int stopSpeed = indexsToInt(tickIndex + 1, tickIndex + 2);
            carDataPackageInfo.setStopSpeed(Util.div(stopSpeed, 10, 1));

            tickIndex += 2;

            // Bytes 30, 28 and 29 are reordered into one 24-bit big-endian number. For example,
            // 0x39 at 28, 0x30 at 29 and 0x00 at 30 give {0x00, 0x39, 0x30} = 14640.
            int softwareHight = byteToInt(receiverSingleFuLLData.get(tickIndex + 3));//倒叙
            int softwareLow = byteToInt(receiverSingleFuLLData.get(tickIndex + 1));
            int hardwareHight = byteToInt(receiverSingleFuLLData.get(tickIndex + 2));
            int bytesToInt = bytesToInt(new byte[]{(byte) softwareHight, (byte) softwareLow, (byte) hardwareHight});
            parseVersionCode(bytesToInt);
            // Uses the raw voltage and the hardware code just stored, so parseVersionCode must run
            // before this line.
            carDataPackageInfo.setBattery(Util.volToBattery(tempVoltage, carDataPackageInfo.getHardwareVersionCode()));
            tickIndex += 3;
            // Ride mode is a single byte, so tickIndex moves by one here instead of two.
            int rideModeHigh = byteToInt(receiverSingleFuLLData.get(tickIndex + 1));
            carDataPackageInfo.setRideMode(rideModeHigh);
            tickIndex += 1;
            // Signed 16-bit like temperature, with no abs.
            int carPoseInt = indexsToInt(tickIndex + 1, tickIndex + 2);
            if (carPoseInt > 32768) {
                carPoseInt = carPoseInt - 65536;
            }
            carDataPackageInfo.setCarPose(carPoseInt);
            tickIndex += 2;
            int mOutPut = indexsToInt(tickIndex + 1, tickIndex + 2);
            carDataPackageInfo.setOutPut(mOutPut);
            tickIndex += 2;
            // Total current is mechine current × output / 10000, and power is that current ×
            // voltage. Both use values set earlier in this same frame, so this block must follow
            // those fields.
            float current = Util.div(Util.mul(carDataPackageInfo.getMechineCurrent(), mOutPut), 10000, 1);
            carDataPackageInfo.setCurrent(current);
            float power = Util.getFormatFloat(Util.mul(current, carDataPackageInfo.getVoltage()));
            if (current > myMaxCurrentThisTime) {
                myMaxCurrentThisTime = current;
                handler.sendEmptyMessage(MSG_MAX_CURRENT);
            }
            carDataPackageInfo.setPower(power);
            // Bytes 36–37 exist only when the frame has at least 38 bytes; shorter frames report
            // mode 0.
            if (receiverSingleFuLLData.size()>=38) {
                int lotterSwitch = indexsToInt(tickIndex + 1, tickIndex + 2);
                carDataPackageInfo.setBatteryTempMode(lotterSwitch);
            }else{
                carDataPackageInfo.setBatteryTempMode(0);
            }
            // Runs only in binary mode. The whole block sits in one try: a frame under 47 bytes
            // throws on the type read, and any index error inside a branch skips the rest,
            // including the battery-group checks. DataUpdateEvent is still posted after it in
            // either case.
            if (!strCmdMode) {
                try {
                    // The Byte is unboxed and widened with its sign. Every case label here is
                    // below 0x80, so the listed types match as written.
                    int crcState = receiverSingleFuLLData.get(SUB_DATA_START_INDEX);
                    switch (crcState) {
                        case 0:
                        case 0x04:
                            // Each size − 4 > n test ensures index n lies before the frame's last
                            // four bytes. Here the angle at 67–68 needs a frame of at least 73
                            // bytes; otherwise 0 is posted. Types 0 and 4 carry the same fields.
                            if (receiverSingleFuLLData.size() - 4 > 68) {
                                int lrangle = indexsToInt((SUB_DATA_START_INDEX + 21), (SUB_DATA_START_INDEX + 21) + 1);
                                if (lrangle > 32768) {
                                    lrangle = lrangle - 65536;
                                }
                                lrAngle = Util.div(lrangle, 100, 2);
                            } else {
                                lrAngle = 0;
                            }

                            EventBus.getDefault().post(new EBReceiverLrAngel(lrAngle));

                            // Left current is read at 69–70 (frame of 75 bytes or more), right
                            // current at 71–72 (77 bytes or more). Both are signed then abs, with
                            // divisor 100; a missing value becomes 0.
                            int currentInt1 = 0;
                            if (receiverSingleFuLLData.size() - 4 > 70) {
                                currentInt1 = indexsToInt((SUB_DATA_START_INDEX + 23), (SUB_DATA_START_INDEX + 23) + 1);
                                if (currentInt1 > 32768) {
                                    currentInt1 = currentInt1 - 65536;
                                }
                                currentInt1 = Math.abs(currentInt1);
                            }

                            batteryGroupLeft.setCurrent(Util.div(currentInt1, 100, 2));

                            int currentInt2 = 0;
                            if (receiverSingleFuLLData.size() - 4 > 72) {//右电流
                                currentInt2 = indexsToInt((SUB_DATA_START_INDEX + 25), (SUB_DATA_START_INDEX + 25) + 1);
                                if (currentInt2 > 32768) {
                                    currentInt2 = currentInt2 - 65536;
                                }
                                currentInt2 = Math.abs(currentInt2);
                            }
                            batteryGroupRight.setCurrent(Util.div(currentInt2, 100, 2));
                            if (receivingLog) {//读取Log分包中
                                // Needs a frame of 59 bytes. The first entry number is at 50 and
                                // its value at 51–52; a second entry, numbered index + 1, is read
                                // from 53–54 unless the first number is 255.
                                if (receiverSingleFuLLData.size() - 4 > 54) {
                                    List<LogItemInfo> logItemInfos = new ArrayList<>();
                                    int index = byteToInt(receiverSingleFuLLData.get(50));
                                    LogItemInfo logItemInfo1 = new LogItemInfo();
                                    logItemInfo1.setIndex(index);
                                    logItemInfo1.setContent1(receiverSingleFuLLData.get(51));
                                    logItemInfo1.setContent2(receiverSingleFuLLData.get(52));
                                    logItemInfo1.setContent(indexsToInt(51, 52));
                                    logItemInfos.add(logItemInfo1);
                                    if (index < 255) {
                                        LogItemInfo logItemInfo2 = new LogItemInfo();
                                        logItemInfo2.setIndex(index + 1);
                                        logItemInfo2.setContent1(receiverSingleFuLLData.get(53));
                                        logItemInfo2.setContent2(receiverSingleFuLLData.get(54));
                                        logItemInfo2.setContent(indexsToInt(53, 54));
                                        logItemInfos.add(logItemInfo2);
                                    }
                                    EventBus.getDefault().post(new EBReceiveLogInfo(logItemInfos));
                                }
                            }
                            break;
                        case 0x01:
                        case 0x05://电芯1~15电压
                            // Reads 15 cells from index 53, two bytes each, ending at 81–82, with
                            // divisor 1000. Each cell is bounds-checked on its own, so a short
                            // frame yields zeros for the missing cells. Type 0x01 fills the left
                            // group and 0x05 the right.
                            float[] vols1To15 = new float[15];
                            for (int i = 0; i < 15; i++) {
                                int realIndex = SUB_DATA_START_INDEX + 7;
                                int index = 2 * i;
                                if (receiverSingleFuLLData.size() - 4 > index + realIndex + 1) {
                                    vols1To15[i] = Util.div(indexsToInt(index + realIndex, index + realIndex + 1), 1000, 3);
                                } else {
                                    vols1To15[i] = 0;
                                }
                            }
                            if (crcState == 0x01) {
                                batteryGroupLeft.setVol1To15(vols1To15);
                            } else {
                                batteryGroupRight.setVol1To15(vols1To15);
                            }
                            break;
                        case 0x02:
                        case 0x06://电芯16~30电压
                            // Same offsets and scaling as cells 1–15, but for cells 16–30; type
                            // 0x02 goes to the left group and 0x06 to the right.
                            float[] vols16To30 = new float[15];
                            for (int i = 0; i < 15; i++) {
                                int realIndex = SUB_DATA_START_INDEX + 7;
                                int index = 2 * i;
                                if (receiverSingleFuLLData.size() - 4 > index + realIndex + 1) {
                                    vols16To30[i] = Util.div(indexsToInt(index + realIndex, index + realIndex + 1), 1000, 3);
                                } else {
                                    vols16To30[i] = 0;
                                }
                            }
                            if (crcState == 0x02) {
                                batteryGroupLeft.setVol16To30(vols16To30);
                                if (receiverSingleFuLLData.size() - 4 > 47) {
                                    // Byte 47 is taken as a signed byte, e.g. 0xF6 gives -10. Only
                                    // type 0x02 sets this value.
                                    fallProtectionAngle = receiverSingleFuLLData.get(47);
                                }
                            } else {
                                batteryGroupRight.setVol16To30(vols16To30);
                            }
                            break;
                        case 0x03:
                        case 0x07://温度与电芯31~36电压
                            // Six signed temperatures from 47–58 with divisor 100, then six cell
                            // voltages from 59–70 with divisor 1000; each value is bounds-checked
                            // separately.
                            float[] temps = new float[6];
                            for (int i = 0; i < 6; i++) {
                                int realIndex = SUB_DATA_START_INDEX + 1;
                                int index = 2 * i;
                                if (receiverSingleFuLLData.size() - 4 > index + realIndex + 1) {
                                    int temp = indexsToInt(index + realIndex, index + realIndex + 1);
                                    if (temp > 32768) {
                                        temp = temp - 65536;
                                    }
                                    temps[i] = Util.div(temp, 100, 1);
                                } else {
                                    temps[i] = 0;
                                }
                            }
                            float[] vols31To36 = new float[6];
                            for (int i = 0; i < 6; i++) {
                                int realIndex = SUB_DATA_START_INDEX + 13;
                                int index = 2 * i;
                                if (receiverSingleFuLLData.size() - 4 > index + realIndex + 1) {
                                    vols31To36[i] = Util.div(indexsToInt(index + realIndex, index + realIndex + 1), 1000, 3);
                                } else {
                                    vols31To36[i] = 0;
                                }
                            }
                            if (crcState == 0x03) {
                                batteryGroupLeft.setTemp0To6(temps);
                                batteryGroupLeft.setVol31To36(vols31To36);
                            } else {
                                batteryGroupRight.setTemp0To6(temps);
                                batteryGroupRight.setVol31To36(vols31To36);
                            }
                            break;
                        case 0x08:
                            // A fresh object means any field the frame is too short to carry keeps
                            // a new ControlSettingData's value, not a leftover from an earlier
                            // 0x08 packet. The settings are read from indexes 50, 52, 53, 55–61
                            // and 63–65.
                            ControlSettingData controlSettingData1 = new ControlSettingData();
                            if (receiverSingleFuLLData.size() - 4 > 50) {
                                int temp = byteToInt(receiverSingleFuLLData.get(50));
                                // 0x80 marks a field the device did not set; it is stored as
                                // NoFunctionValue (128).
                                if (temp == ControlSettingData.NoFunctionValue){
                                    controlSettingData1.setPedalHardness(ControlSettingData.NoFunctionValue);
                                }else {
                                    controlSettingData1.setPedalHardness(temp);
                                }
                            }
                            if (receiverSingleFuLLData.size() - 4 > 52) {
                                int temp = byteToInt(receiverSingleFuLLData.get(52));
                                if (temp == ControlSettingData.NoFunctionValue){
                                    controlSettingData1.setStopSpeed(ControlSettingData.NoFunctionValue);
                                }else{
                                    controlSettingData1.setStopSpeed(temp);
                                }
                            }
                            if (receiverSingleFuLLData.size() - 4 > 53) {
                                int temp = byteToInt(receiverSingleFuLLData.get(53));
                                if (temp == ControlSettingData.NoFunctionValue){
                                    controlSettingData1.setStopPowerRate(ControlSettingData.NoFunctionValue);
                                } else{
                                    controlSettingData1.setStopPowerRate(temp);
                                }
                            }
                            if (receiverSingleFuLLData.size() - 4 > 55) {
                                int temp = byteToInt(receiverSingleFuLLData.get(55));
                                if (temp == ControlSettingData.NoFunctionValue){
                                    controlSettingData1.setScreenBacklightRate(ControlSettingData.NoFunctionValue);
                                } else {
                                    controlSettingData1.setScreenBacklightRate(temp);
                                }
                            }

                            if (receiverSingleFuLLData.size() - 4 > 56) {
                                int temp = byteToInt(receiverSingleFuLLData.get(56));
                                if (temp == ControlSettingData.NoFunctionValue){
                                    controlSettingData1.setGyro(ControlSettingData.NoFunctionValue);
                                } else{
                                    controlSettingData1.setGyro(temp);
                                }
                            }
                            if (receiverSingleFuLLData.size() - 4 > 57) {
                                int temp = byteToInt(receiverSingleFuLLData.get(57));
                                if (temp == ControlSettingData.NoFunctionValue){
                                    controlSettingData1.setTransportMode(ControlSettingData.NoFunctionValue);
                                }else{
                                    controlSettingData1.setTransportMode(temp);
                                }
                            }
                            if (receiverSingleFuLLData.size() - 4 > 58) {
                                int temp = byteToInt(receiverSingleFuLLData.get(58));
                                if (temp == ControlSettingData.NoFunctionValue){
                                    controlSettingData1.setUnit(ControlSettingData.NoFunctionValue);
                                } else {
                                    controlSettingData1.setUnit(temp);
                                    // Device value 0 is compared against km mode and 1 against the
                                    // other unit; on a mismatch the app unit is switched to match.
                                    // Any other value, apart from 128, also mismatches and calls
                                    // switchUnit(false).
                                    if (temp != (UnitManager.getInstance().isKMUnit() ? 0 : 1)){
                                        UnitManager.getInstance().switchUnit(temp == 0);
                                    }
                                }
                            }
                            if (receiverSingleFuLLData.size() - 4 > 59) {
                                int temp = byteToInt(receiverSingleFuLLData.get(59));
                                if (temp == ControlSettingData.NoFunctionValue){
                                    controlSettingData1.setVol(ControlSettingData.NoFunctionValue);
                                } else {
                                    // Unlike the other settings, this stores the signed byte, e.g.
                                    // 0xFF becomes -1.
                                    controlSettingData1.setVol(receiverSingleFuLLData.get(59).byteValue());
                                }
                            }
                            if (receiverSingleFuLLData.size() - 4 > 60) {
                                int temp = byteToInt(receiverSingleFuLLData.get(60));
                                if (temp == ControlSettingData.NoFunctionValue){
                                    controlSettingData1.setLowVolMode(ControlSettingData.NoFunctionValue);
                                } else {
                                    controlSettingData1.setLowVolMode(temp);
                                }
                            }
                            if (receiverSingleFuLLData.size() - 4 > 61) {
                                int temp = byteToInt(receiverSingleFuLLData.get(61));
                                if (temp == ControlSettingData.NoFunctionValue){
                                    controlSettingData1.setHighSpeedMode(ControlSettingData.NoFunctionValue);
                                } else{
                                    controlSettingData1.setHighSpeedMode(temp);
                                }
                            }
                            if (receiverSingleFuLLData.size() - 4 > 63) {
                                int temp = byteToInt(receiverSingleFuLLData.get(63));
                                if (temp == ControlSettingData.NoFunctionValue){
                                    controlSettingData1.setKeyTone(ControlSettingData.NoFunctionValue);
                                } else{
                                    controlSettingData1.setKeyTone(temp);
                                }
                            }
                            if (receiverSingleFuLLData.size() - 4 > 64) {
                                int temp = byteToInt(receiverSingleFuLLData.get(64));
                                if (temp == ControlSettingData.NoFunctionValue){
                                    controlSettingData1.setMaxChargeVol(ControlSettingData.NoFunctionValue);
                                }else{
                                    controlSettingData1.setMaxChargeVol(temp);
                                }
                            }
                            if (receiverSingleFuLLData.size() - 4 > 65) {
                                int temp = byteToInt(receiverSingleFuLLData.get(65));
                                if (temp == ControlSettingData.NoFunctionValue){
                                    controlSettingData1.setBrakePressureAlarm(ControlSettingData.NoFunctionValue);
                                } else{
                                    controlSettingData1.setBrakePressureAlarm(temp);
                                }
                            }

                            // Copied into the instance returned by getControlSettingData, so
                            // holders of that reference see the new values.
                            controlSettingData.copy(controlSettingData1);

                            EventBus.getDefault().post(new EBReceiveControlData(controlSettingData));
                            break;

                        case 0x20:
                            // Needs a frame of 85 bytes. Up to three 11-byte entries start at 48,
                            // each with a 2-byte value, 4 time bytes and 5 extra bytes. They are
                            // numbered index, index + 1 (not when index is 255) and index + 2 (not
                            // when index is 254 or 255).
                            if (receivingLog) {//读取Log分包中
                                if (receiverSingleFuLLData.size() - 4 > 80) {
                                    List<LogItemInfo> logItemInfos = new ArrayList<>();
                                    int index = byteToInt(receiverSingleFuLLData.get(47));//受影响索引47
                                    LogItemInfo logItemInfo1 = new LogItemInfo();
                                    logItemInfo1.setIndex(index);
                                    logItemInfo1.setContent1(receiverSingleFuLLData.get(48));
                                    logItemInfo1.setContent2(receiverSingleFuLLData.get(49));
                                    logItemInfo1.setContent(indexsToInt(48, 49));
                                    logItemInfo1.setTime1(receiverSingleFuLLData.get(50));
                                    logItemInfo1.setTime2(receiverSingleFuLLData.get(51));
                                    logItemInfo1.setTime3(receiverSingleFuLLData.get(52));
                                    logItemInfo1.setTime4(receiverSingleFuLLData.get(53));
                                    logItemInfo1.setExtra1(receiverSingleFuLLData.get(54));
                                    logItemInfo1.setExtra2(receiverSingleFuLLData.get(55));
                                    logItemInfo1.setExtra3(receiverSingleFuLLData.get(56));
                                    logItemInfo1.setExtra4(receiverSingleFuLLData.get(57));
                                    logItemInfo1.setExtra5(receiverSingleFuLLData.get(58));
                                    logItemInfos.add(logItemInfo1);
                                    if (index < 255) {
                                        LogItemInfo logItemInfo2 = new LogItemInfo();
                                        logItemInfo2.setIndex(index + 1);
                                        logItemInfo2.setContent1(receiverSingleFuLLData.get(59));
                                        logItemInfo2.setContent2(receiverSingleFuLLData.get(60));
                                        logItemInfo2.setContent(indexsToInt(59, 60));
                                        logItemInfo2.setTime1(receiverSingleFuLLData.get(61));
                                        logItemInfo2.setTime2(receiverSingleFuLLData.get(62));
                                        logItemInfo2.setTime3(receiverSingleFuLLData.get(63));
                                        logItemInfo2.setTime4(receiverSingleFuLLData.get(64));
                                        logItemInfo2.setExtra1(receiverSingleFuLLData.get(65));
                                        logItemInfo2.setExtra2(receiverSingleFuLLData.get(66));
                                        logItemInfo2.setExtra3(receiverSingleFuLLData.get(67));
                                        logItemInfo2.setExtra4(receiverSingleFuLLData.get(68));
                                        logItemInfo2.setExtra5(receiverSingleFuLLData.get(69));
                                        logItemInfos.add(logItemInfo2);
                                    }
                                    if (index < 254) {
                                        LogItemInfo logItemInfo3 = new LogItemInfo();
                                        logItemInfo3.setIndex(index + 2);
                                        logItemInfo3.setContent1(receiverSingleFuLLData.get(70));
                                        logItemInfo3.setContent2(receiverSingleFuLLData.get(71));
                                        logItemInfo3.setContent(indexsToInt(70, 71));
                                        logItemInfo3.setTime1(receiverSingleFuLLData.get(72));
                                        logItemInfo3.setTime2(receiverSingleFuLLData.get(73));
                                        logItemInfo3.setTime3(receiverSingleFuLLData.get(74));
                                        logItemInfo3.setTime4(receiverSingleFuLLData.get(75));
                                        logItemInfo3.setExtra1(receiverSingleFuLLData.get(76));
                                        logItemInfo3.setExtra2(receiverSingleFuLLData.get(77));
                                        logItemInfo3.setExtra3(receiverSingleFuLLData.get(78));
                                        logItemInfo3.setExtra4(receiverSingleFuLLData.get(79));
                                        logItemInfo3.setExtra5(receiverSingleFuLLData.get(80));
                                        logItemInfos.add(logItemInfo3);
                                    }
                                    EventBus.getDefault().post(new EBReceiveLogInfo(logItemInfos));
                                }
                            }
                            break;
                        case 0x21:
                            if (receivingLog) {//读取Log分包中
                                List<LogItemInfo> logItemInfos = new ArrayList<>();
                                LogItemInfo logItemInfo = new LogItemInfo();
                                int number = 0;
                                if (receiverSingleFuLLData.size() - 4 > 56) {

                                    int highByte = byteToInt(receiverSingleFuLLData.get(47));//受影响索引47
                                    int midByte = byteToInt(receiverSingleFuLLData.get(48));
                                    int lowByte = byteToInt(receiverSingleFuLLData.get(49));

                                    // Three bytes split into two 12-bit numbers: the total is high
                                    // × 16 + the top nibble of mid, and the index is the low
                                    // nibble of mid × 256 + low. For example, 0x01 0x23 0x45 give
                                    // total 18 and index 837.
                                    int totalLogNum = highByte * 16 + midByte / 16;
                                    int index = (midByte % 16) * 256 + lowByte;
                                    Log.e("setTotalLogNum", "" + totalLogNum + "  " + index);

                                    logItemInfo.setTotalLogNum(totalLogNum);
                                    logItemInfo.setIndex(index);
                                    logItemInfo.setTime1(receiverSingleFuLLData.get(50));
                                    logItemInfo.setTime2(receiverSingleFuLLData.get(51));
                                    logItemInfo.setTime3(receiverSingleFuLLData.get(52));
                                    logItemInfo.setTime4(receiverSingleFuLLData.get(53));
                                    logItemInfo.setContent1(receiverSingleFuLLData.get(54));
                                    logItemInfo.setContent2(receiverSingleFuLLData.get(55));
                                    logItemInfo.setContent(indexsToInt(54, 55));

                                    // Count of 4-byte values that follow. It stays 0 for frames
                                    // under 61 bytes, and the text then starts at 57.
                                    number = byteToInt(receiverSingleFuLLData.get(56));
                                }


                                List<Long> longs = new ArrayList<>();
                                byte[] bytes = new byte[4];
                                // Each value is read big-endian unsigned and then made signed,
                                // e.g. 0xFFFFFFFF becomes 4294967295 − 4294967296 = -1. A value
                                // running past the frame's end throws and is skipped on its own.
                                for (int i = 0; i < number; i++) {
                                    try {
                                        bytes[0] = receiverSingleFuLLData.get(57 + i * 4);
                                        bytes[1] = receiverSingleFuLLData.get(58 + i * 4);
                                        bytes[2] = receiverSingleFuLLData.get(59 + i * 4);
                                        bytes[3] = receiverSingleFuLLData.get(60 + i * 4);
                                        long aLong = bytesToLong(bytes);
                                        if (aLong > 0x80000000L) {
                                            aLong = aLong - 0x100000000L;
                                        }
                                        longs.add(aLong);
                                    } catch (Exception e) {
                                    }
                                }
                                logItemInfo.setExtraList(longs);
                                List<Byte> bytes1 = new ArrayList<>();
                                byte aByte;
                                try {
                                    // Zero-terminated text after the values, decoded as GBK. If
                                    // the frame ends before a zero byte, the exception leaves
                                    // extraStr unset.
                                    for (int i = 57 + 4 * number; (aByte = receiverSingleFuLLData.get(i)) != 0; i++) {
                                        bytes1.add(aByte);
                                    }
                                    byte[] bytes2 = new byte[bytes1.size()];
                                    for (int i = 0; i < bytes1.size(); i++) {
                                        bytes2[i] = bytes1.get(i);
                                    }
                                    logItemInfo.setExtraStr(new String(bytes2, Charset.forName("GBK")));
                                } catch (Exception e) {
                                }
                                logItemInfo.setCmd33(true);
                                logItemInfos.add(logItemInfo);
                                // Posted whenever log reading is on, even for a frame too short
                                // for the header fields. The entry then has those fields unset and
                                // may carry an empty value list.
                                EventBus.getDefault().post(new EBReceiveLogInfo(logItemInfos, true));
                            }
                            break;
                    }
                    // A group completed by this frame (isFilled) is summarized, posted and
                    // cleared. Any cell above 4.5 starts the raw-byte capture in parseData, at
                    // most once per connection.
                    if (batteryGroupLeft.isFilled()) {
                        batteryGroupLeft.culAfterFilled();
                        EventBus.getDefault().post(new EBBatteryDataChange(batteryGroupLeft));
                        for (float data1 : batteryGroupLeft.getVol1To36()) {
                            if (data1 > 4.5f) {
                                if (!hasStoredErrorLog) {
                                    storeingErrorLog = true;
                                }
                                break;
                            }
                        }
                        batteryGroupLeft.clear();
                    }
                    if (batteryGroupRight.isFilled()) {
                        batteryGroupRight.culAfterFilled();
                        EventBus.getDefault().post(new EBBatteryDataChange(batteryGroupRight));
                        for (float data2 : batteryGroupRight.getVol1To36()) {
                            if (data2 > 4.5f) {
                                if (!hasStoredErrorLog) {
                                    storeingErrorLog = true;
                                }
                                break;
                            }
                        }
                        batteryGroupRight.clear();
                    }
                } catch (Exception e) {
                }
            }
            // Posted for every header frame that passed the length check, whether or not
            // sub-packet decoding succeeded.
            EventBus.getDefault().post(new DataUpdateEvent(carDataPackageInfo));
        }
    }

    /**
     * Zero-pads the number to six digits, then splits it 3 + 1 + 2. For example, 14640 becomes
     * "014640", giving hardware code "0146", software "40" and full "014.6.40". Numbers of seven
     * or more digits are not padded, and only their first six characters are used.
     */
    private synchronized void parseVersionCode(int bytesToInt) {
        String str = "";
        if (bytesToInt < 10) {
            str = "00000" + bytesToInt;
        } else if (bytesToInt < 100) {
            str = "0000" + bytesToInt;
        } else if (bytesToInt < 1000) {
            str = "000" + bytesToInt;
        } else if (bytesToInt < 10000) {
            str = "00" + bytesToInt;
        } else if (bytesToInt < 100000) {
            str += "0" + bytesToInt;
        } else {
            str += bytesToInt;
        }
        String hardwareCode = str.substring(0, 3);
        String hardwareSub = str.substring(3, 4);
        String softwareCode = str.substring(4, 6);
        carDataPackageInfo.setSoftwareVersionCode(softwareCode);
        carDataPackageInfo.setHardwareVersionCode(hardwareCode + hardwareSub);
        carDataPackageInfo.setFullVersionCode(hardwareCode + "." + hardwareSub + "." + softwareCode);
    }

    private void syncTime() {
        // Sends the device time once per connection, on the first decoded frame; clear() resets
        // hasSyncTime so the next connection syncs again.
        if (!hasSyncTime && isReceivingData()) {
            byte[] timeBytes = Util.getTimeBytes();
            sendBytesData(timeBytes);
            hasSyncTime = true;
        }
    }

    /**
     * Big-endian unsigned value of two buffer bytes, from 0 to 65535. An index past the buffer end
     * throws IndexOutOfBoundsException.
     */
    private synchronized int indexsToInt(int firstIndex, int lastIndex) {
        return bytesToInt(new byte[]{receiverSingleFuLLData.get(firstIndex), receiverSingleFuLLData.get(lastIndex)});
    }

    /**
     * getDefaultAdapter returns null on hardware without Bluetooth. open, getBondedDevices, the
     * discovery methods, the scan methods and getRemoteDevice use the adapter without a null
     * check, so they need this to be true.
     */
    public boolean isSupport() {
        return mBluetoothAdapter != null;
    }

    public boolean isEnabled() {
        if (mBluetoothAdapter != null) {
            return mBluetoothAdapter.isEnabled();
        }
        return false;
    }

    public void open() {
        // Runs only while the adapter is off, so calling it again while Bluetooth is already on
        // does nothing.
        if (!isEnabled()) {
            mBluetoothAdapter.enable();
        }
    }

    public Set<BluetoothDevice> getBondedDevices() {
        return mBluetoothAdapter.getBondedDevices();
    }

    public boolean isDiscovering() {
        return mBluetoothAdapter.isDiscovering();
    }

    public void startDiscovery() {
        // Checks first so a discovery already running is not restarted.
        if (!isDiscovering()) {
            mBluetoothAdapter.startDiscovery();
        }
    }

    public void startLeScan(ScanCallback scanCallback) {
        // getBluetoothLeScanner can return null, for example while Bluetooth is off; the scan is
        // then skipped without any signal to the caller.
        BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (bluetoothLeScanner != null) {
            bluetoothLeScanner.startScan(scanCallback);
        }
    }

    public void stopLeScan(ScanCallback scanCallback) {
        // Same null guard as startLeScan, so stopping while Bluetooth is off does nothing.
        BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (bluetoothLeScanner != null) {
            bluetoothLeScanner.stopScan(scanCallback);
        }
    }

    public void cancelDiscovery() {
        // Checks first so cancelling when no discovery is running does nothing.
        if (isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * Only cleared and returned here; nothing in this class adds entries to it.
     */
    public List<LogItemInfo> getSingleList() {
        return singleList;
    }

    public BluetoothDevice getRemoteDevice(String address) {
        // The adapter rejects a malformed address with IllegalArgumentException.
        return mBluetoothAdapter.getRemoteDevice(address);
    }

    public long getConnectTime() {
        return connectTime;
    }

    public void setReceivingLog(boolean receivingLog) {
        this.receivingLog = receivingLog;
    }

    /**
     * Resets the per-connection state and tears down the heartbeat thread. Pending messages are
     * removed before the thread quits, so a queued heartbeat cannot flip receivingData after the
     * reset. startListenHeartBeat must run again before any frame is decoded.
     */
    public void clear() {
        storeBytes.clear();
        hasStoredErrorLog = false;
        storeingErrorLog = false;
        hasNotifiedCmdModeThisConnect = false;
        hasSyncTime = false;
        receivingLog = false;
        receivingData = false;
        lastPackageLength = 0;
        strCmdMode = false;
        historyDuration=0;
        currentDuration=0;
        myMaxSpeedThisTime = 0;
        myMaxCurrentThisTime = 0;
        this.selectDevice = null;
        this.connectAddress = null;

        receiverSingleFuLLData.clear();
        carDataPackageInfo = new CarDataPackageInfo();
        controlSettingData = new ControlSettingData();
        singleList.clear();
        if (handler != null) {
            handler.removeMessages(MSG_HEARTBEAT);
            handler.removeMessages(MSG_MAX_SPEED);
            handler.removeMessages(MSG_MAX_CURRENT);

            handler = null;
        }
        if (handlerThread != null) {
            handlerThread.quitSafely();
            handlerThread = null;
        }
    }

    public void startListenHeartBeat(){
        // Loads the stored total duration under a key built from the current connect address; with
        // no address set, the key ends in "null".
        historyDuration = AppDataManager.getInstance().getLong("KEY_TOTAL_DURATION_" + getInstance().getConnectAddress());
        // Each call starts a new thread and replaces the handler field; clear() quits only the
        // thread currently referenced.
        handlerThread = new HandlerThread("bluetoothHeatBeat");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Runs on the background thread, so the max speed and max current events are
                // posted from that thread, not the caller's.
                if (msg.what == MSG_HEARTBEAT) {
                    receivingData = false;
                } else if (msg.what == MSG_MAX_SPEED) {
                    EventBus.getDefault().post(new MaxSpeedUpdateEvent(myMaxSpeedThisTime));
                }else if (msg.what == MSG_MAX_CURRENT){
                    EventBus.getDefault().post(new MaxCurrentUpdateEvent(myMaxCurrentThisTime));
                }
            }
        };
    }

    private void bluetoothHeatBeatOnce() {
        // Every decoded frame pushes the pending stop message further out; handler must exist, so
        // startListenHeartBeat has to have run first.
        receivingData = true;
        handler.removeMessages(MSG_HEARTBEAT);
        handler.sendEmptyMessageDelayed(MSG_HEARTBEAT, 1500);//超过1.5秒无heatbeat 重置为未收到数据
        syncTime();

    }

    public boolean isReceivingData() {
        return receivingData;
    }

    /**
     * Produces two uppercase hex digits per byte, high nibble first, e.g. {0x0A, (byte) 0xFF}
     * gives "0AFF".
     */
    public static String byte2String(byte[] bytes) {
        final char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {//j index of bytes
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];//一个BYTE 8位，将高4位取出
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];//取这个byte的低四位

        }
        String res = new String(hexChars);
        res = res.replace(" ", "");
        return res;
    }

    /**
     * Parses the hex text as an unsigned big-endian number: two bytes give 0–65535 and three give
     * up to 16777215. Four bytes with the top bit set exceed int range and parseInt throws, so
     * 4-byte values go through bytesToLong.
     */
    public static int bytesToInt(byte[] bytes) {
        return Integer.parseInt(byte2String(bytes), 16);
    }

    public static long bytesToLong(byte[] bytes) {
        // Same hex route as bytesToInt; four bytes give 0–4294967295, which the 0x21 log branch
        // then makes signed.
        return Long.parseLong(byte2String(bytes), 16);
    }

    public static int byteToInt(byte bytes) {
        // The zero-shift terms add nothing; the result is the unsigned byte value 0–255, e.g.
        // (byte) 0x80 gives 128.
        return (0x00 << 24 | 0x00 << 16 | 0x00 << 8 | bytes & 0xff);
    }
}
