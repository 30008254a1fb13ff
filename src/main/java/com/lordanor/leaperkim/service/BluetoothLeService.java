/*
 * initialize must run first: without it connect returns false for lack of an adapter, and
 * sendToBuf drops its data for lack of a write thread. connect starts connectGatt, and the
 * callback takes over: a successful connection triggers service discovery, and discovery stores
 * the write characteristic, broadcasts ACTION_GATT_CONNECTED and posts ConnectSuccEvent(true).
 * Commands and firmware go into sendQueue under its lock, and one HandlerThread drains them,
 * waiting for onCharacteristicWrite between pieces. Both close and onLinkEnded empty the queue,
 * drop the characteristic and post ConnectSuccEvent(false).
 */
package com.lordanor.leaperkim.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.lordanor.leaperkim.bean.ConnectSuccEvent;
import com.lordanor.leaperkim.bean.UpgradeProgressEvent;
import com.lordanor.leaperkim.utils.AppDataManager;
import com.lordanor.leaperkim.utils.BtManager;
import com.lordanor.leaperkim.utils.DataQueue;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds the GATT link to the wheel: connects, turns notifications of the 0000ffe1 characteristic
 * on, hands every notification to BtManager.parseData and writes queued commands and firmware
 * in 20-byte pieces.
 */
public class BluetoothLeService extends Service {
    /**
     * Broadcast actions and extras are all sent with setPackage, so only this app's receivers get
     * them.
     */
    public static final String ACTION_GATT_CONNECTED = "com.lordanor.leapkim.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.lordanor.leapkim.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_DATA_AVAILABLE = "com.lordanor.leapkim.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String TRY_CONNECT_MSG = "com.lordanor.leapkim.bluetooth.le.TRY_CONNECT_MSG";
    public static final String EXTRA_DATA = "com.lordanor.leapkim.bluetooth.le.EXTRA_DATA";
    public static final String EXTRA_MSG = "MSG";
    /**
     * Payload of one write with the default MTU of 23.
     */
    private static final int PACKET_SIZE = 20;
    /**
     * Longest wait for the write callback of one piece before the next piece is written anyway.
     */
    private static final long WRITE_TIMEOUT_MS = 200;

    private final IBinder binder = new LocalBinder();
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Set by every connect call and read by sendMsg for the rest of that attempt.
     */
    private boolean showProgress;
    /**
     * Set when the link of the current attempt has ended, which may happen inside connectGatt.
     */
    private boolean linkEnded;

    /**
     * Large enough for a whole firmware file.
     */
    private final DataQueue sendQueue = new DataQueue(512 * 1024);
    /**
     * Starts with no permits: onCharacteristicWrite releases one and writePacket waits for it.
     */
    private final Semaphore writeDone = new Semaphore(0);
    /**
     * A single thread, so queued pieces reach the wheel in the order they were queued.
     */
    private HandlerThread writeThread;
    private Handler writeHandler;
    /**
     * Byte count of the firmware file being written, or 0 when no progress is reported. It is
     * changed under the sendQueue lock.
     */
    private int upgradeTotal;
    /**
     * Bytes of that file written so far. sendToBuf resets it under the lock, and after that only
     * the write thread adds to it.
     */
    private int upgradeSent;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Android calls onUnbind once every client has unbound, so the link does not outlive its
        // users.
        close();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (writeThread != null) {
            // quitSafely still runs the messages already due, so a drain in progress finishes its
            // loop first.
            writeThread.quitSafely();
        }
    }

    /**
     * False when the device has no Bluetooth adapter.
     */
    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager == null ? null : manager.getAdapter();
        // The thread is made once, so a repeated initialize reuses it.
        if (writeThread == null) {
            writeThread = new HandlerThread("bleWrite");
            writeThread.start();
            writeHandler = new Handler(writeThread.getLooper());
        }
        return bluetoothAdapter != null;
    }

    /**
     * Starts a GATT connection to the address. With showProgress each step is broadcast as a line
     * for the Bluetooth screen.
     */
    public boolean connect(String address, boolean showProgress) {
        // Stored before the checks, so even a call that returns false changes the setting.
        this.showProgress = showProgress;
        if (bluetoothAdapter == null || address == null) {
            return false;
        }
        // Drops any earlier link first; if one was open, this posts ConnectSuccEvent(false).
        close();
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        BtManager.getInstance().setSelectDevice(device);
        BtManager.getInstance().setConnectAddress(address);
        sendMsg("connecting " + address);
        // Reset before connectGatt, because the callback can end the link before connectGatt
        // returns.
        linkEnded = false;
        BluetoothGatt gatt = device.connectGatt(this, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        // A link that has already ended was closed by onLinkEnded, so its gatt is not stored.
        if (!linkEnded) {
            bluetoothGatt = gatt;
        }
        // False when connectGatt gave no gatt or the attempt had already ended by the time it
        // returned.
        return gatt != null && !linkEnded;
    }

    /**
     * Ends the link. A closed GATT sends no disconnect callback, so the end of an open link is
     * reported here, as onLinkEnded does, and the ride timer stops.
     */
    public void close() {
        // Emptying the queue and nulling the characteristic make a running drain stop at its next
        // piece.
        clearQueue();
        writeCharacteristic = null;
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
            // Only posted when a link was open, so a close with no link stays silent.
            EventBus.getDefault().post(new ConnectSuccEvent(false));
        }
    }

    /**
     * Disconnects from the wheel; the screens return to the Bluetooth page through the
     * disconnect broadcast.
     */
    public void disconnectAndClear() {
        // Copied into a local variable because onLinkEnded, running on the callback thread, can
        // null the field meanwhile.
        BluetoothGatt gatt = bluetoothGatt;
        if (gatt == null) {
            // With no link there is no disconnect callback to clear BtManager, so it is cleared
            // here.
            BtManager.getInstance().clear();
            return;
        }
        // Only asks for the disconnect: the clearing and broadcasts happen in onLinkEnded when the
        // callback reports it.
        gatt.disconnect();
    }

    public void sendStringToBluetooth(String str) {
        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        sendToBuf(bytes, bytes.length, false);
    }

    /**
     * Queues the first len bytes. When isUpgrade is set, the bytes are a firmware file and its
     * progress is posted as UpgradeProgressEvent.
     */
    public void sendToBuf(byte[] data, int len, boolean isUpgrade) {
        // Before initialize there is no write thread, and the data is dropped.
        if (writeHandler == null) {
            return;
        }
        synchronized (sendQueue) {
            // A new firmware file restarts the count, so its progress runs from 0 against its own
            // length.
            if (isUpgrade) {
                upgradeTotal = len;
                upgradeSent = 0;
            }
            sendQueue.enqueue(data, len);
        }
        // One drain is posted per call. A drain that finds the queue already empty returns at
        // once.
        writeHandler.post(this::drainQueue);
    }

    private void clearQueue() {
        synchronized (sendQueue) {
            sendQueue.clearQueue();
            upgradeTotal = 0;
        }
    }

    /**
     * Takes the queue apart in pieces of up to 20 bytes; 45 queued bytes go out as 20, 20 and 5.
     */
    private void drainQueue() {
        while (true) {
            byte[] packet;
            int total;
            synchronized (sendQueue) {
                int size = sendQueue.getSize();
                if (size == 0) {
                    return;
                }
                packet = new byte[Math.min(PACKET_SIZE, size)];
                // The piece is taken under the lock but written outside it, so sendToBuf is not
                // blocked during the up-to-200 ms wait.
                sendQueue.dequeue(packet, packet.length);
                // A snapshot of upgradeTotal, so a close during the write doesn't change the sum
                // halfway through.
                total = upgradeTotal;
            }
            if (!writePacket(packet)) {
                // With no link, the drain stops. Any bytes still queued wait for the next
                // sendToBuf or are removed by clearQueue.
                return;
            }
            if (total > 0) {
                // Posts only when the whole percent changes. With a total of 1000 and 180 bytes
                // sent, before is 18; after one more 20-byte piece, 200 gives 20, so 20 is posted.
                int before = upgradeSent * 100 / total;
                upgradeSent += packet.length;
                // The min holds the value at 100 even if more bytes are counted than the file
                // holds.
                int progress = Math.min(100, upgradeSent * 100 / total);
                if (progress != before) {
                    EventBus.getDefault().post(new UpgradeProgressEvent(progress));
                }
                // Once the file is done, reporting stops, and later commands are not counted.
                if (upgradeSent >= total) {
                    synchronized (sendQueue) {
                        upgradeTotal = 0;
                    }
                }
            }
        }
    }

    private boolean writePacket(byte[] packet) {
        BluetoothGatt gatt = bluetoothGatt;
        BluetoothGattCharacteristic characteristic = writeCharacteristic;
        if (gatt == null || characteristic == null) {
            return false;
        }
        // Throws away a release left over from an earlier timed-out write, so the wait matches
        // this write.
        writeDone.drainPermits();
        characteristic.setValue(packet);
        // A write the stack refuses is not retried: the piece counts as handled and draining goes
        // on.
        if (!gatt.writeCharacteristic(characteristic)) {
            return true;
        }
        try {
            // The tryAcquire result is not checked: after a timeout the next piece is written
            // anyway.
            writeDone.tryAcquire(WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so the thread's owner can still see the interrupt.
            Thread.currentThread().interrupt();
        }
        return true;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only a successful connection moves on to discovery. The gatt is stored here so
            // writes can use it even before connect has returned.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                bluetoothGatt = gatt;
                sendMsg("connected, discovering services");
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                onLinkEnded(gatt);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(BtManager.MY_SERVICE_UUID);
            BluetoothGattCharacteristic characteristic = service == null ? null
                    : service.getCharacteristic(BtManager.WRITE_READ_CHARACTER_UUID);
            // A device without the expected service, or a failed discovery, is disconnected. That
            // leads to onLinkEnded through the callback.
            if (status != BluetoothGatt.GATT_SUCCESS || characteristic == null) {
                sendMsg("service not found");
                gatt.disconnect();
                return;
            }
            sendMsg("enabling notifications");
            // The address is saved only once the service is found.
            AppDataManager.getInstance().setData(AppDataManager.KEY.LAST_CONNECTED_DEVICES_ADDRESSS,
                    gatt.getDevice().getAddress());
            BtManager.getInstance().startListenHeartBeat();
            // Writes can only happen from this point, so anything drained earlier stays queued.
            writeCharacteristic = characteristic;
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BtManager.READ_LISTENING_DESCRIPTOR_UUID);
            // Notifications are turned on at the remote end only if the characteristic has that
            // descriptor.
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
            sendMsg("connected");
            // ACTION_GATT_CONNECTED is sent here, after discovery, not when the raw connection
            // comes up.
            sendBroadcast(new Intent(ACTION_GATT_CONNECTED).setPackage(getPackageName()));
            EventBus.getDefault().post(new ConnectSuccEvent(true));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Wakes writePacket whatever the write status was.
            writeDone.release();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (value == null) {
                return;
            }
            // BtManager parses the bytes before listeners get their string form in EXTRA_DATA.
            BtManager.getInstance().parseData(value);
            Intent intent = new Intent(ACTION_DATA_AVAILABLE).setPackage(getPackageName());
            intent.putExtra(EXTRA_DATA, BtManager.byte2String(value));
            sendBroadcast(intent);
        }
    };

    /**
     * The queue and characteristic are cleared first, so the write thread stops. linkEnded tells a
     * pending connect not to keep the gatt, which is closed here because it sends no more
     * callbacks.
     */
    private void onLinkEnded(BluetoothGatt gatt) {
        clearQueue();
        writeCharacteristic = null;
        linkEnded = true;
        bluetoothGatt = null;
        gatt.close();
        BtManager.getInstance().clear();
        sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED).setPackage(getPackageName()));
        EventBus.getDefault().post(new ConnectSuccEvent(false));
    }

    /**
     * Progress lines go out only for attempts started with showProgress.
     */
    private void sendMsg(String msg) {
        if (!showProgress) {
            return;
        }
        Intent intent = new Intent(TRY_CONNECT_MSG).setPackage(getPackageName());
        intent.putExtra(EXTRA_MSG, msg);
        sendBroadcast(intent);
    }
}
