package com.syveria.healthrecoder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.syveria.healthrecoder.biz.SleepStore;
import com.syveria.healthrecoder.bluetooth.BleManager;
import com.syveria.healthrecoder.bluetooth.UploadState;
import com.syveria.healthrecoder.db.DatabaseHelper;
import com.syveria.healthrecoder.db.DatabaseManager;
import com.syveria.healthrecoder.entity.MyLeDevice;
import com.syveria.healthrecoder.view.MyApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared test helper (not a test): starts the app's screens under Robolectric and waits. */
public class TestApp {

    /** Location allowed, Bluetooth LE present and on; builds MainActivity and waits for the profile load. */
    public static MainActivity startMain() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> BleManager.INSTANCE.getUserInfo() != null, 10000);
        return main;
    }

    /** BleManager's statics outlive a test's application: no link, no scan, this test's stored profile (call before startMain). */
    public static void freshBleManager() throws Exception {
        // The app's profile load (a thread begun in MyApplication.onCreate, before this runs) may
        // still read the last test's database through the singletons below: let it end first.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getEnclosingClass() == MyApplication.class) t.join(10000);
        BleManager m = BleManager.INSTANCE;
        m.scanControl(false);
        m.cancelTimer();
        m.stopSportUpdate();
        m.busy = m.binding = m.reconnecting = m.connecting = false;
        Object[] fields = {"initialized", false, "bluetoothManager", null, "currentDevice", new MyLeDevice(), "pairing", false,
                "uploadState", UploadState.STATE_DISCONNECT};
        for (int i = 0; i < fields.length; i += 2) bleField((String) fields[i]).set(m, fields[i + 1]);
        BleManager.getDevices().clear();
        ((Collection<?>) bleField("scannedDevices").get(m)).clear();
        ((Map<?, ?>) bleField("lastUploadTimes").get(m)).clear();
        // The DB singletons hold the context of the first test's app: they follow this test's app.
        for (Class<?> c : new Class<?>[]{DatabaseManager.class, DatabaseHelper.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        m.setUserInfo(new SleepStore(RuntimeEnvironment.getApplication()).loadRecord());
    }

    private static Field bleField(String name) throws Exception {
        Field f = BleManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Starts an activity from the intent (null: a plain one) through create, start, resume. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Lets real time pass (background threads, timers) while the main looper's clock follows it. */
    public static void pump(long ms) {
        waitFor(() -> false, ms);
    }

    /** Pumps until the condition holds or ms pass; returns the condition. */
    public static boolean waitFor(BooleanSupplier done, long ms) {
        return BandStandIn.pump(done, ms);
    }
}
