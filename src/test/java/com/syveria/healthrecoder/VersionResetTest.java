/*
 * Robolectric tests for the version, reset and firmware screens, run with and without a simulated
 * band connected. Each test starts from a freshly reset BleManager and a running MainActivity.
 * Helpers locate list rows by flat position and read the codes of frames written to the band. The
 * reset tests first seed one record into each store, then check that each store reads back empty.
 */
package com.syveria.healthrecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.syveria.healthrecoder.biz.SleepBiz;
import com.syveria.healthrecoder.biz.SleepStore;
import com.syveria.healthrecoder.biz.SportBiz;
import com.syveria.healthrecoder.bluetooth.BleManager;
import com.syveria.healthrecoder.db.DatabaseManager;
import com.syveria.healthrecoder.entity.SleepMessage;
import com.syveria.healthrecoder.entity.SportMessage;
import com.syveria.healthrecoder.entity.UserMessage;
import com.syveria.healthrecoder.view.BanBenActivity;
import com.syveria.healthrecoder.view.ChongZhiActivity;
import com.syveria.healthrecoder.view.GuJianActivity;
import com.syveria.healthrecoder.view.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VersionResetTest {
    /**
     * One address serves both as the band's address and as the key of the seeded sport and sleep
     * records, so the reset is checked against data stored for the band that is connected.
     */
    private static final String BAND = "A0:B1:C2:D3:E4:F5";
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // BleManager keeps static state between tests of one class, so it is reset before
        // MainActivity starts.
        TestApp.freshBleManager();
        main = TestApp.startMain();
    }

    /**
     * Returns null when the row is not laid out. Example: with group 0 expanded to one child,
     * group 1 sits at flat position 2, which is attached child 2 when the first visible position
     * is 0.
     */
    private static View groupRow(ExpandableListView list, int group) {
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    /**
     * The flat position is passed as both position and id so the list treats this as a tap on that
     * group.
     */
    private static void tapGroup(ExpandableListView list, int group) {
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.performItemClick(groupRow(list, group), flat, flat);
        TestApp.pump(100);
    }

    private static int groupColor(ExpandableListView list, int group) {
        return ((TextView) groupRow(list, group).findViewById(R.id.banben_group)).getCurrentTextColor();
    }

    /** The entry shown under a group once it is expanded. */
    private static String entry(ExpandableListView list, int group) {
        if (!list.isGroupExpanded(group)) tapGroup(list, group);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        return ((TextView) list.getChildAt(flat - list.getFirstVisiblePosition()).findViewById(R.id.banben_child)).getText().toString();
    }

    private static String icon(View view) {
        return view.getResources().getResourceEntryName(shadowOf(view.getBackground()).getCreatedFromResId());
    }

    /**
     * Byte [2] is the command code, and masking turns a negative byte into 0 to 255. Frames of two
     * bytes or fewer carry no code and are skipped. The value from must not exceed the number of
     * frames already received.
     */
    private static List<Integer> codesAfter(BandStandIn band, int from) {
        List<Integer> codes = new ArrayList<>();
        List<byte[]> frames = band.received();
        for (byte[] f : frames.subList(from, frames.size())) if (f.length > 2) codes.add(f[2] & 0xff);
        return codes;
    }

    /**
     * Writes one profile, one sport record, one sleep record and one day label, so the reset test
     * can check that each store is emptied.
     */
    private void seedStoredData() {
        UserMessage user = new UserMessage();
        user.setUserName("Ann");
        new SleepStore(main).saveProfile(user);
        SportMessage sport = new SportMessage();
        sport.setMac(BAND);
        sport.setDate("2019-07-17 12:30");
        sport.setBushu("1200");
        SportBiz.getInstance(main).saveMessage(sport);
        SleepBiz.getInstance(main).saveRecord(new SleepMessage(1, BAND, "2019-07-17", "2019", "07", "23:10",
                "3", "07-14~07-20", "480", "20", "100", "200", "150", "10", "0"));
        MyApplication.getInstance().setDayLabels(new ArrayList<>(Arrays.asList("2019.07.17")));
    }

    @Test
    public void versionGroupsListEntriesAndExpandOneAtATime() {
        BanBenActivity screen = TestApp.start(BanBenActivity.class, null);
        ExpandableListView list = screen.findViewById(R.id.banben_expandableListView1);
        // Group 1's title is checked against a string resource rather than literal text.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals(screen.getString(R.string.banben3), ((TextView) groupRow(list, 1).findViewById(R.id.banben_group)).getText().toString());

        tapGroup(list, 1);
        assertTrue(list.isGroupExpanded(1));
        // The blue colour marks the open group and the grey colour a closed one. Opening group 0
        // closes group 1 and greys it out.
        assertEquals(Color.parseColor("#006DDD"), groupColor(list, 1));
        tapGroup(list, 0);
        assertTrue(list.isGroupExpanded(0));
        assertFalse(list.isGroupExpanded(1));
        assertEquals(Color.parseColor("#9BA5AB"), groupColor(list, 1));
        assertEquals(Arrays.asList("1.0", "1.0", "2019-07-17"), Arrays.asList(entry(list, 0), entry(list, 1), entry(list, 2)));
    }

    @Test
    public void resetWipesStoredDataAndListsAndShowsDone() {
        seedStoredData();
        assertEquals("Ann", new SleepStore(main).loadRecord().getUserName());
        assertEquals("1200", SportBiz.getInstance(main).findMessage(BAND, "2019-07-17").getBushu());
        assertEquals(1, SleepBiz.getInstance(main).getSleepRecords(BAND).size());
        ChongZhiActivity screen = TestApp.start(ChongZhiActivity.class, null);
        assertEquals(View.GONE, screen.findViewById(R.id.textView3).getVisibility());
        screen.findViewById(R.id.chongzhi_btn_yes).performClick();
        // The done text appears only after the wipe has finished on its background work, so the
        // test polls for it instead of checking right after the click.
        assertTrue(TestApp.waitFor(() -> screen.findViewById(R.id.textView3).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.chongzhi_btn_yes).getVisibility());

        // After the reset, the profile and BleManager's user both hold an empty name, and the
        // sport lookup returns null. The sleep list is accepted as either null or empty.
        assertEquals("", new SleepStore(main).loadRecord().getUserName());
        assertEquals("", BleManager.INSTANCE.getUserInfo().getUserName());
        assertNull(SportBiz.getInstance(main).findMessage(BAND, "2019-07-17"));
        List<SleepMessage> sleep = SleepBiz.getInstance(main).getSleepRecords(BAND);
        assertTrue(sleep == null || sleep.isEmpty());
        assertTrue(MyApplication.getInstance().getDayLabels().isEmpty());
    }

    @Test
    public void resetWhoseWipeFailsClosesTheSpinnerWithoutShowingDone() {
        // Dropping a table the wipe depends on makes the reset fail partway through.
        DatabaseManager.getInstance().getDatabase().execSQL("DROP TABLE sleepmessage");
        ChongZhiActivity screen = TestApp.start(ChongZhiActivity.class, null);
        screen.findViewById(R.id.chongzhi_btn_yes).performClick();
        // The dialog is taken right after the click, while it is still the latest one shown, so
        // the test can then wait for it to close.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(TestApp.waitFor(() -> !spinner.isShowing(), 10000));
        assertEquals(View.GONE, screen.findViewById(R.id.textView3).getVisibility());
    }

    @Test
    public void firmwareScreenShowsConnectionStateAndBackCloses() {
        GuJianActivity screen = TestApp.start(GuJianActivity.class, null);
        // With no band connected, the connection icon shows the offline drawable.
        assertEquals("off_new", icon(screen.findViewById(R.id.iv_gujian_connstate)));
        screen.findViewById(R.id.gujian_back).performClick();
        assertTrue(screen.isFinishing());
    }

    // With the band stand-in connected.

    @Test
    public void versionShowsBandDateAndVersionWhenConnected() {
        BandStandIn band = BandStandIn.connect(BAND);
        band.setVersion(19, 7, 20, 9, 30, 0, 3);
        BanBenActivity screen = TestApp.start(BanBenActivity.class, null);
        ExpandableListView list = screen.findViewById(R.id.banben_expandableListView1);
        // Code 0x1f is the query the band answers with its version bytes. Example: setVersion(19,
        // 7, 20, 9, 30, 0, 3) is shown as "2019-07-20  v3" in the first two groups.
        assertTrue(TestApp.waitFor(() -> band.answered(0x1f), 5000));
        TestApp.pump(200);
        assertEquals(Arrays.asList("2019-07-20  v3", "2019-07-20  v3", "2019-07-17"),
                Arrays.asList(entry(list, 0), entry(list, 1), entry(list, 2)));
        assertEquals("link_new", icon(screen.findViewById(R.id.iv_banben_connstate)));
    }

    @Test
    public void resetWithBandConnectedResetsBandAndResendsSettings() {
        BandStandIn band = BandStandIn.connect(BAND);
        ChongZhiActivity screen = TestApp.start(ChongZhiActivity.class, null);
        // The frame count is taken after connecting, so settings sent while connecting are not
        // counted.
        int before = band.received().size();
        screen.findViewById(R.id.chongzhi_btn_yes).performClick();
        // This wait is longer than the one without a band because the settings are sent over the
        // link before the done text shows.
        assertTrue(TestApp.waitFor(() -> screen.findViewById(R.id.textView3).getVisibility() == View.VISIBLE, 30000));
        List<Integer> codes = codesAfter(band, before);
        // The reset command 0x1b must be the first frame after the tap. The settings codes that
        // follow may come in any order.
        assertEquals(0x1b, (int) codes.get(0));
        assertTrue(codes.containsAll(Arrays.asList(0x10, 0x04, 0x05, 0x11, 0x12, 0x13, 0x14)));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.textView2).getVisibility());
    }

    @Test
    public void resetRefusedWhileUploading() {
        BandStandIn band = BandStandIn.connect(BAND);
        // A record whose checksum fails is asked for again every 2 s: the upload runs for a while.
        band.corrupt(band.addSport("2019-07-17 12:30", 800, 30000, 10));
        ChongZhiActivity screen = TestApp.start(ChongZhiActivity.class, null);
        View state = screen.findViewById(R.id.iv_chongzhi_connstate);
        BleManager.INSTANCE.startSpaceQuery(null);
        // The uploading icon confirms the upload is running before the reset button is tapped.
        assertTrue(TestApp.waitFor(() -> "use01_new".equals(icon(state)), 10000));
        screen.findViewById(R.id.chongzhi_btn_yes).performClick();
        // No dialog means the reset was refused rather than started.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(TestApp.waitFor(() -> "link_new".equals(icon(state)), 30000));
        // All frames since connecting are searched, so a reset sent after the upload ended would
        // also fail the test.
        assertFalse(codesAfter(band, 0).contains(0x1b));
        assertEquals(View.GONE, screen.findViewById(R.id.textView3).getVisibility());
    }
}
