/*
 * Brings up the sport tab and the share screen under Robolectric over values saved for today, and
 * checks the four tiles, the unit labels, the week totals and the share flow from permission
 * request to chooser or settings. startSport stores today's reading through SportMessageStore
 * after the main screen is up and the unit is set, then opens SportActivity. The share test adds
 * other days through SportBiz first. Permission answers are fed in by hand: clickShareAndAnswer
 * grants in the shadow when the answer is a grant and then calls onRequestPermissionsResult
 * itself.
 */
package com.syveria.healthrecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.syveria.healthrecoder.biz.SportBiz;
import com.syveria.healthrecoder.ble.util.ByteUtils;
import com.syveria.healthrecoder.bluetooth.BleManager;
import com.syveria.healthrecoder.calendar.CalendarUtils;
import com.syveria.healthrecoder.calendar.SportMessageStore;
import com.syveria.healthrecoder.entity.SportMessage;
import com.syveria.healthrecoder.view.MyApplication;
import com.syveria.healthrecoder.view.ShareActivity;
import com.syveria.healthrecoder.view.SportActivity;
import com.syveria.healthrecoder.widget.RoundRectProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SportShareTest {
    /**
     * The two storage permissions the share button asks for, answered in this order.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Today in yyyy-MM-dd, the form both stored readings use, fixed when the test instance is
     * built.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /** Main screen up, today's values stored as the sport tab saves them, then the sport tab opened. */
    private SportActivity startSport(String unit) {
        TestApp.startMain();
        // Gives the main screen's startup work time to finish before values are stored.
        TestApp.pump(300);
        BleManager.INSTANCE.getUserInfo().setUnit(unit);
        // Steps, calories, distance and sport time: 4.5 over 01:30 gives a speed of 3, and
        // 123.4567 shows as 123.45, cut rather than rounded.
        SportMessageStore.saveLocalSportMessage(app, "5000", "123.4567", "4.5", "01:30", today);
        return TestApp.start(SportActivity.class, null);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Main value, goal text, bar colour and progress all change together when a tile is picked.
     */
    private static void assertMode(Activity a, String main, String goal, String color, double cur, double max) {
        RoundRectProgressBar bar = a.findViewById(R.id.progress_bar);
        assertEquals(main, text(a, R.id.sport_paodao_shiji));
        assertEquals(goal, text(a, R.id.sport_paodao_tv_shuju));
        assertEquals(Color.parseColor(color), bar.getColor());
        assertEquals(cur, bar.getCurrentProgress(), 0.001);
        assertEquals(max, bar.getMaxProgress(), 0.001);
    }

    @Test
    public void sportTabShowsTodaysValuesGoalProgressAndSpeed() {
        SportActivity sport = startSport("metric");
        assertEquals("5000", text(sport, R.id.sport_tv1));
        assertEquals("123.45", text(sport, R.id.sport_tv2));
        assertEquals("4.5", text(sport, R.id.sport_tv3));
        assertEquals("01:30", text(sport, R.id.sport_tv4));
        assertEquals("Steps", text(sport, R.id.sport_paodao_tv));
        assertEquals("3", text(sport, R.id.sport_paodao_speed));
        assertMode(sport, "5000", "10000", "#0190DC", 5000, 10000);
    }

    @Test
    public void eachTileSwitchesMainValueGoalColourAndProgress() {
        SportActivity sport = startSport("metric");
        sport.findViewById(R.id.sport_l_2).performClick();
        assertMode(sport, "123.45", "250", "#D03233", 123.45, 250);
        sport.findViewById(R.id.sport_l_3).performClick();
        assertMode(sport, "4.5", "10", "#6FC535", 4.5, 10);
        sport.findViewById(R.id.sport_l_4).performClick();
        // Sport time compares as minutes, 90 against a 60-minute goal, so the current progress
        // exceeds the max.
        assertMode(sport, "01:30", "01:00", "#EFBA00", 90, 60);
        sport.findViewById(R.id.sport_l_1).performClick();
        assertMode(sport, "5000", "10000", "#0190DC", 5000, 10000);
    }

    @Test
    public void metricShowsKmAndImperialShowsMiles() {
        SportActivity metric = startSport("metric");
        assertEquals("km/h", text(metric, R.id.tv_sport_kmMile));
        assertEquals("km", text(metric, R.id.tv_gongli));

        BleManager.INSTANCE.getUserInfo().setUnit("inch");
        // A new SportActivity is started to show the inch unit.
        SportActivity imperial = TestApp.start(SportActivity.class, null);
        assertEquals("mile/h", text(imperial, R.id.tv_sport_kmMile));
        assertEquals("miles", text(imperial, R.id.tv_gongli));
        imperial.findViewById(R.id.sport_l_3).performClick();
        assertEquals("miles", text(imperial, R.id.sport_paodao_tv));
        // The distance goal shows as 10.0 in miles mode, against 10 in km.
        assertEquals("10.0", text(imperial, R.id.sport_paodao_tv_shuju));
    }

    @Test
    public void unsetUnitCountsAsImperialAndTodaysRecordReachesTheApp() {
        SportActivity sport = startSport(null);
        // With no unit set, the speed still comes out as 3 from 4.5 and 01:30.
        assertEquals("3", text(sport, R.id.sport_paodao_speed));
        SportMessage shown = MyApplication.getInstance().getSportMessage();
        assertEquals(today, shown.getDate());
        // The distance goes through CalendarUtils.toStorageFloat before it reaches the
        // application's sport message.
        assertEquals(String.valueOf(CalendarUtils.toStorageFloat(4.5f)), shown.getDistance());
    }

    @Test
    public void menuButtonOpensAndClosesTheSideMenu() {
        SportActivity sport = startSport("metric");
        View menu = MyApplication.getInstance().getSlideHolder().getChildAt(0);
        assertEquals(View.INVISIBLE, menu.getVisibility());
        sport.findViewById(R.id.sport_cebian_btn).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        sport.findViewById(R.id.sport_cebian_btn).performClick();
        assertEquals(View.INVISIBLE, menu.getVisibility());
    }

    /**
     * A stored day as SportBiz takes it: the date with a fixed 10:00, the week range from
     * ByteUtils and the month as yyyy-MM.
     */
    private static SportMessage row(String date, String steps, String cal, String km, String time) {
        String[] ymd = date.split("-");
        SportMessage m = new SportMessage();
        m.setMac("AA:BB:CC:DD:EE:01");
        m.setDate(date + " 10:00");
        m.setWeekdate(weekOf(date));
        m.setMonth(ymd[0] + "-" + ymd[1]);
        m.setBushu(steps);
        m.setCal(cal);
        m.setDistance(km);
        m.setSporttime(time);
        return m;
    }

    private static String weekOf(String date) {
        String[] ymd = date.split("-");
        return ByteUtils.getWeekDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
    }

    @Test
    public void shareShowsTodayAndThisWeeksTotalsFromStoredDays() {
        startSport("metric");
        // another day of this week, and an older reading of today that today's values replace
        String other = today;
        // Tries offsets -1, 1, -2, 2 and so on from today until it finds a date that is not today
        // but has today's week range.
        for (int off = -1; other.equals(today) || !weekOf(other).equals(weekOf(today)); off = off < 0 ? -off : -off - 1) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, off);
            other = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        }
        SportBiz biz = SportBiz.getInstance(app);
        // Another day's 2000 steps, and an older 100-step reading for today that the week totals
        // replace with today's 5000.
        biz.saveMessage(row(other, "2000", "50.0", "1.5", "00:40"));
        biz.saveMessage(row(today, "100", "5.0", "0.1", "00:05"));

        ShareActivity share = TestApp.start(ShareActivity.class, null);
        assertEquals(today.substring(5).replace("-", "."), text(share, R.id.share_tv_date));
        assertEquals(today.substring(0, 4), text(share, R.id.share_tv_year));
        assertEquals("5000", text(share, R.id.share_tv_walk));
        // 5000 of the 10000-step goal.
        assertEquals("50%", text(share, R.id.share_target));
        assertEquals("01", text(share, R.id.share_tv_sport_hour));
        assertEquals("30", text(share, R.id.share_tv_sport_min));
        assertEquals("123.45", text(share, R.id.share_tv_cal));
        assertEquals("4.5", text(share, R.id.share_tv_zou));

        // The week totals load after the screen shows, so this waits for 5000 + 2000 = 7000 steps.
        assertTrue(TestApp.waitFor(() -> "7000".equals(text(share, R.id.share_bu)), 5000));
        assertEquals(weekOf(today), text(share, R.id.share_tv_zhou));
        // Sport time is 90 + 40 = 130 minutes, shown as 02 and 10; distance is 4.5 + 1.5 = 6.0.
        assertEquals("02", text(share, R.id.share_hour));
        assertEquals("10", text(share, R.id.share_min));
        assertEquals(6.0, Double.parseDouble(text(share, R.id.share_qianmi)), 0.001);
    }

    private ShareActivity clickShareAndAnswer(int result) {
        TestApp.startMain();
        ShareActivity share = TestApp.start(ShareActivity.class, null);
        share.findViewById(R.id.share_btn).performClick();
        // The share button asks for storage with request code 3, matched in the result call below.
        assertEquals(3, shadowOf(share).getLastRequestedPermission().requestCode);
        TestApp.pump(200);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granting in the shadow makes later permission checks agree with the result passed
            // in.
            shadowOf(app).grantPermissions(STORAGE);
        }
        // The shadow only records the request, so the test calls the callback with the same result
        // for both permissions.
        share.onRequestPermissionsResult(3, STORAGE, new int[]{result, result});
        return share;
    }

    @Test
    public void shareButtonAsksPermissionSavesPictureAndOpensChooser() {
        ShareActivity share = clickShareAndAnswer(PackageManager.PERMISSION_GRANTED);
        // The button stays disabled while the picture is saved and shared.
        assertFalse(share.findViewById(R.id.share_btn).isEnabled());
        // Saving finishes later, so the test waits up to five seconds for the chooser.
        assertTrue(TestApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The stream URI's path points at the saved share.png, which must not be empty.
        File picture = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("share.png", picture.getName());
        assertTrue(picture.length() > 0);
        assertTrue(share.findViewById(R.id.share_btn).isEnabled());
    }

    @Test
    public void deniedStoragePermissionOffersSettingsOrClosing() {
        ShareActivity share = clickShareAndAnswer(PackageManager.PERMISSION_DENIED);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // A denial shows the app's alert dialog with the storage text and a cancel button.
        assertEquals(share.getString(R.string.storage_per_sixup),
                ((TextView) dialog.findViewById(R.id.tv_alert_text)).getText().toString());
        assertEquals(share.getString(R.string.exit_cancel),
                ((TextView) dialog.findViewById(R.id.btn_alert_no)).getText().toString());
        // OK closes the dialog and opens this app's details page in Settings, and nothing else
        // starts.
        dialog.findViewById(R.id.btn_alert_ok).performClick();
        assertFalse(dialog.isShowing());
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
