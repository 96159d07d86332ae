/*
 * Robolectric tests that drive the band link from start to finish. A BandStandIn advertises at a
 * fixed address, and then the first row of the ConnectSettingActivity list, or a restart of
 * MainActivity, starts the connection. BandStandIn.pump(condition, limit) is asserted true where a
 * condition must come to hold, and pump(() -> false, n) just lets time pass. setUp gives each test
 * a fresh BleManager, a started MainActivity and the connect screen. The tests check the row
 * button, the state icon, the frames the band received, the saved config, and the records stored
 * through SportBiz and SleepBiz.
 */
package com.syveria.healthrecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.TextView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.syveria.healthrecoder.ble.util.ConfigStore;
import com.syveria.healthrecoder.biz.SleepBiz;
import com.syveria.healthrecoder.biz.SportBiz;
import com.syveria.healthrecoder.ble.callback.VersionCallback;
import com.syveria.healthrecoder.bluetooth.BleManager;
import com.syveria.healthrecoder.db.DatabaseManager;
import com.syveria.healthrecoder.entity.MyLeDevice;
import com.syveria.healthrecoder.entity.SleepMessage;
import com.syveria.healthrecoder.view.ConnectSettingActivity;
import com.syveria.healthrecoder.view.SportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BandLinkTest {
    private static final String ADDRESS = "A0:B1:C2:D3:E4:F5";
    private MainActivity main;
    private ConnectSettingActivity screen;

    @Before
    public void setUp() throws Exception {
        TestApp.freshBleManager();
        main = TestApp.startMain();
        screen = TestApp.start(ConnectSettingActivity.class, null);
    }

    /**
     * Reads a private field of the BleManager singleton by reflection. The live poll test uses it
     * to get periodicPayload.
     */
    private static Object get(String name) throws Exception {
        Field f = BleManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(BleManager.INSTANCE);
    }

    /**
     * populateItems makes the list create its child views, so getChildAt(0) exists. The row is
     * fetched again on each call, so the button reflects the current state.
     */
    private Button rowButton() {
        ListView list = screen.findViewById(R.id.lv_device);
        shadowOf(list).populateItems();
        return list.getChildAt(0).findViewById(R.id.btn_connect_disconnect);
    }

    /**
     * Returns the resource entry name of the drawable the state icon was created from, so tests
     * compare names such as link_new or off_new.
     */
    private String icon() {
        return screen.getResources().getResourceEntryName(
                shadowOf(screen.findViewById(R.id.iv_connect_connstate).getBackground()).getCreatedFromResId());
    }

    /**
     * Takes byte 2 of each received frame, or -1 for frames of two bytes or fewer. A code is added
     * only when it differs from the last one kept, so frames with codes 1, 1, 2, 1 give [1, 2, 1].
     */
    private static List<Integer> codes(BandStandIn band) {
        List<Integer> codes = new ArrayList<>();
        for (byte[] f : band.received()) {
            int c = f.length > 2 ? f[2] & 0xff : -1;
            if (codes.isEmpty() || codes.get(codes.size() - 1) != c) codes.add(c);
        }
        return codes;
    }

    @Test
    public void connectFromListBindsSyncsAndSavesTheBand() {
        BandStandIn band = new BandStandIn(ADDRESS);
        band.advertise();
        assertEquals(screen.getString(R.string.connect), rowButton().getText().toString());
        rowButton().performClick();
        // Waits for the connecting dialog to appear before asserting that it shows.
        BandStandIn.pump(() -> ShadowDialog.getLatestDialog() != null, 2000);
        Dialog connecting = ShadowDialog.getLatestDialog();
        assertTrue(connecting.isShowing());
        // The sync is done once the band has answered 0x1d and the manager has no command state
        // left. The dialog must be closed by then.
        assertTrue(BandStandIn.pump(() -> band.answered(0x1d) && BleManager.INSTANCE.cmdState == null, 30000));
        assertFalse(connecting.isShowing());
        assertEquals(screen.getString(R.string.disconnect), rowButton().getText().toString());
        assertEquals(View.VISIBLE, ((View) rowButton().getParent()).findViewById(R.id.iv_connect_state).getVisibility());
        assertEquals("link_new", icon());
        List<Integer> codes = codes(band);
        // containsAll checks presence only, not order. The list itself is passed as the message,
        // so a failure prints every code seen.
        assertTrue(codes.toString(), codes.containsAll(List.of(0x01, 0x02, 0x10, 0x04, 0x05, 0x11, 0x12, 0x13, 0x14)));
        assertEquals(ADDRESS, ConfigStore.loadConfig(main).mac);
    }

    @Test
    public void savedBandIsReconnectedOnTheNextStart() throws Exception {
        // The first connection stores the band. The manager is then reset and MainActivity
        // restarted, so the later link can only come from what was stored.
        BandStandIn.connect(ADDRESS);
        TestApp.freshBleManager();
        main = TestApp.startMain();
        BandStandIn band = new BandStandIn(ADDRESS);
        band.advertise();
        assertTrue(BandStandIn.pump(() -> BleManager.INSTANCE.getCurrentDevice().getConnectState() && band.answered(0x14), 30000));
    }

    @Test
    public void autoUploadStoresTheBandsSportAndSleepRecords() {
        BandStandIn band = new BandStandIn(ADDRESS);
        band.addSport("2019-07-17 12:30", 1234, 56789, 75);
        band.addSleep("2019-07-17 23:10", 1390, 20, 1400, 60, 1460, 90, 2);
        band.advertise();
        assertEquals("off_new", icon());
        List<String> icons = new ArrayList<>();
        // Wraps the screen's own callback so the icon still changes. The icon name is recorded
        // after each state change, which gives link_new, use01_new during the upload, then
        // link_new again.
        VersionCallback screenIcon = BleManager.INSTANCE.getUploadStateCallback();
        BleManager.INSTANCE.setUploadStateCallback(state -> {
            screenIcon.onStateChanged(state);
            icons.add(icon());
        });
        rowButton().performClick();
        assertTrue(BandStandIn.pump(() -> band.answered(0x1d) && BleManager.INSTANCE.cmdState == null, 30000));
        assertEquals(List.of("link_new", "use01_new", "link_new"), icons);
        assertEquals("1234", SportBiz.getInstance(main).findMessage(ADDRESS, "2019-07-17").getBushu());
        SleepMessage sleep = SleepBiz.getInstance(main).getSleepRecords(ADDRESS).get(0);
        // Date, time and light sleep are joined into one string, so a mismatch shows all three at
        // once.
        assertEquals("2019.07.17 23:10 60", sleep.getDate() + " " + sleep.getTime() + " " + sleep.getLightSleep());
    }

    @Test
    public void disconnectFromTheRowLetsTheBandGo() {
        BandStandIn band = BandStandIn.connect(ADDRESS);
        rowButton().performClick();
        assertTrue(BandStandIn.pump(() -> !BleManager.INSTANCE.getCurrentDevice().getConnectState(), 5000));
        // Extra time after the drop checks that the link stays down rather than coming back.
        BandStandIn.pump(() -> false, 2000);
        assertFalse(BleManager.INSTANCE.getCurrentDevice().getConnectState());
        assertEquals(screen.getString(R.string.connect), rowButton().getText().toString());
        assertEquals("off_new", icon());
        // The last frame the band received must be empty.
        assertEquals(0, band.received().get(band.received().size() - 1).length);
    }

    @Test
    public void entriesOfOneBandAreOneHashSetEntryWhateverTheirState() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        // The two objects wrap the same device with different second and third arguments and
        // different connect states. They must still be equal and collapse to one HashSet entry.
        MyLeDevice seen = new MyLeDevice(device, -40, null), linked = new MyLeDevice(device, -70, new byte[]{1});
        linked.setConnectState(true);
        assertEquals(seen, linked);
        assertEquals(1, new HashSet<>(List.of(seen, linked)).size());
    }

    @Test
    public void bluetoothOffStopsScanningAndOnStartsItAgain() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A registered LE scan callback on the adapter shadow counts as scanning being active.
        assertTrue(BandStandIn.pump(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty(), 3000));
        shadowOf(adapter).setEnabled(false);
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        BandStandIn.pump(() -> false, 1000);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        shadowOf(adapter).setEnabled(true);
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertTrue(BandStandIn.pump(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty(), 3000));
    }

    @Test
    public void livePollFillsTheSportTabAndTheTenMinuteRecordStoresIt() throws Exception {
        BandStandIn band = BandStandIn.connect(ADDRESS);
        band.setLive(4321, 150000, 95);
        ActivityController<SportActivity> sport = Robolectric.buildActivity(SportActivity.class).setup();
        TextView steps = sport.get().findViewById(R.id.sport_tv1);
        assertTrue(BandStandIn.pump(() -> "4321".equals(steps.getText().toString()), 8000));
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertEquals("4321", SportBiz.getInstance(main).findMessage(ADDRESS, today).getBushu());
        sport.pause();
        // Emptying the table means the lookup after the write can only succeed if the write stores
        // a new record.
        DatabaseManager.getInstance().getDatabase().execSQL("DELETE FROM sportmessage");
        // Calls the private writeData with the payload kept in periodicPayload.
        Method write = BleManager.class.getDeclaredMethod("writeData", byte[].class);
        write.setAccessible(true);
        write.invoke(BleManager.INSTANCE, get("periodicPayload"));
        assertTrue(BandStandIn.pump(() -> SportBiz.getInstance(main).findMessage(ADDRESS, today) != null, 3000));
        assertEquals("4321", SportBiz.getInstance(main).findMessage(ADDRESS, today).getBushu());
    }

    // Flash from the last slot on: wraps to 0x1000; every record is sent twice; the third is corrupt.
    @Test
    public void uploadWrapsTheFlashIgnoresRepeatsAndSkipsBadChecksums() {
        BandStandIn band = new BandStandIn(ADDRESS);
        // Starts 32 below 0xA000, so the first record takes the last slot.
        band.setFlashAddress(0xA000 - 32);
        band.setRepeatRecords(true);
        // addSport returns the slot it used: 0xA000 - 32 = 0x9FE0 for the first record, and the
        // next one wraps to 0x1000 instead of reaching 0xA000.
        assertEquals(0x9FE0, band.addSport("2019-08-01 10:00", 101, 1000, 1));
        assertEquals(0x1000, band.addSport("2019-08-02 10:00", 102, 1000, 1));
        // The third record is corrupted. Its day must be missing, while the fourth record after it
        // is still stored.
        band.corrupt(band.addSport("2019-08-03 10:00", 103, 1000, 1));
        band.addSport("2019-08-04 10:00", 104, 1000, 1);
        band.advertise();
        band.connectAndWait();
        SportBiz sport = SportBiz.getInstance(main);
        assertEquals("101", sport.findMessage(ADDRESS, "2019-08-01").getBushu());
        assertEquals("102", sport.findMessage(ADDRESS, "2019-08-02").getBushu());
        assertNull(sport.findMessage(ADDRESS, "2019-08-03"));
        assertEquals("104", sport.findMessage(ADDRESS, "2019-08-04").getBushu());
    }
}
