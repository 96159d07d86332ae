package com.syveria.healthrecoder;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.syveria.healthrecoder.ble.util.ByteUtils;
import com.syveria.healthrecoder.bluetooth.BleManager;
import com.syveria.healthrecoder.bluetooth.CommandFactory;
import com.syveria.healthrecoder.entity.MyLeDevice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

/**
 * Stand-in for the fitness band device (the Bluetooth LE wristband), on Robolectric's Bluetooth
 * shadows. It advertises under the empty name, offers BleManager's service and characteristics,
 * and answers each command written to it by the code at byte [2], from what it holds and what it
 * is sent: bonding and settings (it stores the time it is given and keeps that clock), the
 * history protocol over a 32-byte-slot flash from 0x1000 to 0xA000 (space, header, flash status,
 * one record per queried address with its checksum, complete, give up, quick and slow connect),
 * the version query, the reset, the 3-second sport poll (0x06, its live counts) and the
 * 10-minute record (0x07, a realtime record at its clock time). A write that carries no code is
 * the disconnect request: the band answers 0x03 (it lets go) and drops the link.
 *
 * Use from a test that has MainActivity running (Bluetooth LE on, profile loaded):
 *   BandStandIn band = new BandStandIn("A0:B1:C2:D3:E4:F5");   // then records/version setters
 *   band.advertise();                        // the app's running scan sees the band
 *   band.connectAndWait();                   // BleManager.connect, pump until bound and uploaded
 *   BandStandIn band = BandStandIn.connect("A0:B1:C2:D3:E4:F5");   // the three steps at once
 * Band side:
 *   addSport("2019-07-17 12:30", steps, kcal x 1000, minutes), addSleep("2019-07-17 23:10",
 *   start, duration, lightStart, lightTime, deepStart, deepTime, wake): stored in its flash,
 *   served by the next history upload; both return the flash address.
 *   corrupt(address): that record's checksum no longer matches.  setFlashAddress(a): empty flash
 *   whose next record goes at a.  setRepeatRecords(true): every record frame is sent twice.
 *   setLive(steps, kcal x 1000, minutes): counts of the sport poll.
 *   setVersion(yy, MM, dd, HH, mm, ss, version): its firmware date and version.
 *   received(): the frames written to it, in order.  answered(code): whether it replied code.
 *   gatt(): the app's link to it.  pump(done, ms): idle the main looper while real time passes
 *   (BleManager's timers are real threads) until done holds or ms pass.
 * BleManager keeps static state between the tests of one class: TestApp.freshBleManager() resets it.
 */
public class BandStandIn extends BluetoothGattCallback {
    private static final int FLASH_FIRST = 0x1000, FLASH_END = 0xA000, SLOT = 32;

    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<byte[]> received = new ArrayList<>();
    private final List<Integer> answered = new ArrayList<>();
    private final TreeMap<Integer, byte[]> flash = new TreeMap<>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private int readAddress = FLASH_FIRST, writeAddress = FLASH_FIRST;
    private byte[] version = {19, 7, 17, 12, 0, 0, 1};
    private int steps, calories, minutes;
    private long clockOffset;
    private boolean repeatRecords;

    public BandStandIn(String address) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName("");
        shadowOf(device).setGattConnectionInterceptor(this::attach);
    }

    /** A band advertised, found, connected, bound, synced and uploaded; see the class comment. */
    public static BandStandIn connect(String address) {
        BandStandIn band = new BandStandIn(address);
        band.advertise();
        band.connectAndWait();
        return band;
    }

    /** Starts the app's scan if needed and delivers this band's advertisement to it. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BleManager.INSTANCE.scanControl(true);
        if (!pump(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty(), 5000))
            throw new IllegalStateException("the app is not scanning");
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
            cb.onLeScan(device, -50, new byte[0]);
        pump(() -> false, 100);
    }

    /** Connects through BleManager and pumps until bonded, synced and the upload has ended (0x1d). */
    public void connectAndWait() {
        for (MyLeDevice d : BleManager.getDevices())
            if (d.getDevice() == device) BleManager.INSTANCE.connect(d);
        if (!pump(() -> BleManager.INSTANCE.getCurrentDevice().getConnectState() && answered(0x1d)
                && BleManager.INSTANCE.cmdState == null, 30000))
            throw new IllegalStateException("band not connected");
    }

    /** Idles the main looper while real time passes, until done holds or ms pass. */
    public static boolean pump(java.util.function.BooleanSupplier done, long ms) {
        long start = System.currentTimeMillis(), last = start;
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - last));
            last = now;
            if (done.getAsBoolean()) return true;
            if (now - start >= ms) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    public synchronized List<byte[]> received() {
        return new ArrayList<>(received);
    }

    public synchronized boolean answered(int code) {
        return answered.contains(code);
    }

    public BluetoothGatt gatt() {
        return gatt;
    }

    public synchronized int addSport(String dateTime, int steps, int calories, int minutes) {
        byte[] p = new byte[16];
        put(p, 0, steps, 3);
        put(p, 3, calories, 3);
        put(p, 6, minutes, 2);
        return store(0x0c, p, dateTime, 0);
    }

    public synchronized int addSleep(String dateTime, int start, int duration, int lightStart, int lightTime,
            int deepStart, int deepTime, int wake) {
        byte[] p = new byte[16];
        put(p, 0, start, 2);
        p[2] = (byte) duration;
        put(p, 3, lightStart, 2);
        p[5] = (byte) lightTime;
        put(p, 6, deepStart, 2);
        p[8] = (byte) deepTime;
        return store(0x0d, p, dateTime, wake);
    }

    public synchronized void corrupt(int address) {
        flash.get(address)[19]++;
    }

    public synchronized void setFlashAddress(int address) {
        flash.clear();
        readAddress = writeAddress = address;
    }

    public synchronized void setRepeatRecords(boolean repeat) {
        repeatRecords = repeat;
    }

    public synchronized void setLive(int steps, int calories, int minutes) {
        this.steps = steps;
        this.calories = calories;
        this.minutes = minutes;
    }

    public synchronized void setVersion(int yy, int mm, int dd, int hh, int mi, int ss, int version) {
        this.version = new byte[] {(byte) yy, (byte) mm, (byte) dd, (byte) hh, (byte) mi, (byte) ss, (byte) version};
    }

    // "yyyy-MM-dd HH:mm" into [9..13] of the payload (frame [12..16]), the address into [14..15].
    private int store(int code, byte[] p, String dateTime, int wake) {
        String[] f = dateTime.split("[- :]");
        for (int i = 0; i < 5; i++) p[9 + i] = (byte) (Integer.parseInt(f[i]) % (i == 0 ? 100 : 1000));
        int address = writeAddress;
        put(p, 14, address, 2);
        byte[] frame = CommandFactory.buildCommand(code, p);
        if (code == 0x0d) frame[0] = (byte) wake;
        flash.put(address, seal(frame));
        writeAddress = address + SLOT >= FLASH_END ? FLASH_FIRST : address + SLOT;
        return address;
    }

    private static void put(byte[] p, int at, int value, int n) {
        for (int i = 0; i < n; i++) p[at + i] = (byte) (value >> (8 * i));
    }

    private static byte[] seal(byte[] frame) {
        byte[] head = new byte[19];
        System.arraycopy(frame, 0, head, 0, 19);
        frame[19] = ByteUtils.checksum(head);
        return frame;
    }

    // connectGatt: offer the service, take over the app's callback, come up a moment later.
    private void attach(BluetoothGatt g) {
        gatt = g;
        BluetoothGattService service = new BluetoothGattService(BleManager.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(BleManager.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(BleManager.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(BleManager.DESCRIPTOR_UUID,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadowOf(g).addDiscoverableService(service);
        shadowOf(g).allowCharacteristicNotification(notify);
        app = shadowOf(g).getGattCallback();
        shadowOf(g).setGattCallback(this);
        main.post(() -> shadowOf(g).notifyConnection(device.getAddress()));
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
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
        app.onDescriptorWrite(g, d, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        byte[] frame = c.getValue().clone();
        app.onCharacteristicWrite(g, c, status);
        List<byte[]> replies;
        synchronized (this) {
            received.add(frame);
            replies = answer(frame.length < 3 ? -1 : frame[2] & 0xff, frame);
        }
        for (byte[] r : replies) main.post(() -> {
            synchronized (this) {
                answered.add(r[2] & 0xff);
            }
            notify.setValue(r);
            app.onCharacteristicChanged(gatt, notify);
            if (r[2] == 0x03) shadowOf(gatt).notifyDisconnection(device.getAddress());
        });
    }

    // The replies to one command, as the band computes them.
    private List<byte[]> answer(int code, byte[] cmd) {
        List<byte[]> out = new ArrayList<>();
        byte[] p = new byte[16];
        switch (code) {
            case 0x01: case 0x10: case 0x04: case 0x11: case 0x12: case 0x13: case 0x14:
            case 0x1c: case 0x1d: case 0x0f:
                break;
            case 0x02: // the button press that confirms the bond
                break;
            case -1: // a write without a code: the disconnect request (its payload is blank in the
                // app); the band announces that it lets go (0x03), then drops the link
                code = 0x03;
                break;
            case 0x05: {
                Calendar c = Calendar.getInstance();
                c.set(2000 + cmd[3], cmd[4] - 1, cmd[5], cmd[6], cmd[7], cmd[8]);
                clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
                break;
            }
            case 0x17:
                for (int i = 0; i < 6; i++)
                    p[i] = (byte) Integer.parseInt(device.getAddress().split(":")[5 - i], 16);
                break;
            case 0x0b:
                put(p, 0, flash.size(), 2);
                break;
            case 0x0a:
                put(p, 0, writeAddress, 2);
                put(p, 2, flash.size(), 2);
                put(p, 4, readAddress, 2);
                break;
            case 0x20:
                p[0] = 1;
                break;
            case 0x0c: {
                byte[] rec = flash.get((cmd[3] & 0xff) | (cmd[4] & 0xff) << 8);
                if (rec == null) {
                    out.add(CommandFactory.buildCommand(0xff, p));
                } else {
                    out.add(rec.clone());
                    if (repeatRecords) out.add(rec.clone());
                }
                return out;
            }
            case 0x0e:
                flash.clear();
                readAddress = writeAddress;
                break;
            case 0x1b:
                flash.clear();
                readAddress = writeAddress;
                steps = calories = minutes = 0;
                break;
            case 0x1f:
                System.arraycopy(version, 0, p, 0, 7);
                break;
            case 0x06:
                put(p, 0, steps, 3);
                put(p, 3, calories, 3);
                put(p, 6, minutes, 2);
                clock(p);
                break;
            case 0x07:
                clock(p);
                break;
            default:
                return out;
        }
        out.add(CommandFactory.buildCommand(code, p));
        return out;
    }

    // The band's clock (as last set by the time command) into [9..13] of the payload.
    private void clock(byte[] p) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis() + clockOffset);
        int[] f = {c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
        for (int i = 0; i < 5; i++) p[9 + i] = (byte) f[i];
    }
}
