/*
 * Robolectric tests for the user, goal and reminder settings screens. They drive the screens with
 * real window touches and typed text, then check three things: what is displayed, what
 * `SleepStore` saved, and the frames a `BandStandIn` band received over `BleManager`.
 * `BleManager.INSTANCE` is a singleton shared by every test, so each test starts from a fresh link
 * and sets stored values through `getUserInfo()` before a screen reads them. Most tests run
 * disconnected first, or connect the band before opening the screen whose save button must then be
 * visible.
 */
package com.syveria.healthrecoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syveria.healthrecoder.biz.SleepStore;
import com.syveria.healthrecoder.ble.util.ByteUtils;
import com.syveria.healthrecoder.bluetooth.BleManager;
import com.syveria.healthrecoder.entity.UserMessage;
import com.syveria.healthrecoder.view.GoalSettingActivity;
import com.syveria.healthrecoder.view.RemindSettingActivity;
import com.syveria.healthrecoder.view.UserSettingActivity;
import com.syveria.healthrecoder.widget.MySwitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Band address handed to `BandStandIn.connect`; only tests that need a link call it.
     */
    private static final String BAND = "A0:B1:C2:D3:E4:F5";

    /**
     * Runs before each test so that alarm stamps, user info and busy state left on the shared
     * `BleManager` by one test cannot leak into the next.
     */
    @Before
    public void freshLink() throws Exception {
        TestApp.freshBleManager();
    }

    /** A finger down and up on the view's centre, through the window as a user's touch goes. */
    static void tap(Activity a, View v) {
        tap(a, v, 0.5f);
    }

    /** The same at the fraction fx of the view's width. */
    static void tap(Activity a, View v, float fx) {
        // The x offset is capped at width - 1, so fx = 1 lands on the last pixel inside the view
        // rather than on its right edge; a 200-pixel view with fx = 1 gives x offset 199, not 200.
        int[] p = new int[2];
        v.getLocationInWindow(p);
        float x = p[0] + Math.min(v.getWidth() * fx, v.getWidth() - 1), y = p[1] + v.getHeight() / 2f;
        // Both events share the down time `t` and the up is stamped 50 later, so the pair reads as
        // one short tap and not a long press.
        long t = SystemClock.uptimeMillis();
        View decor = a.getWindow().getDecorView();
        // Dispatching at the decor view makes the touch go through hit testing, so a view that is
        // hidden, covered or scrolled out of the window does not receive it.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper runs the click handlers and anything they post before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Returns null when no error is set, so a test can tell a cleared error from an empty message;
     * trimming drops surrounding spaces in the error text.
     */
    static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString().trim();
    }

    /** The frames the band got from index `from` on (the sport and 10-minute polls aside), once the link is idle. */
    static List<byte[]> framesFrom(BandStandIn band, int from, int count) {
        // Waits until at least `from + count` frames have arrived and the manager is no longer
        // busy, so a save's whole burst is in before the list is sliced; the polls count toward
        // this threshold and are only dropped afterwards.
        BandStandIn.pump(() -> band.received().size() >= from + count && !BleManager.INSTANCE.busy, 20000);
        List<byte[]> all = band.received();
        // Index 2 of each frame holds the command code that `codes` reads; frames before `from`
        // are cut off so only traffic after the tapped save is checked.
        return all.subList(from, all.size()).stream().filter(f -> f[2] != 0x06 && f[2] != 0x07).collect(Collectors.toList());
    }

    /**
     * Reading the signed byte widens it to an int, which matches the positive codes these tests
     * compare against.
     */
    static int[] codes(List<byte[]> frames) {
        return frames.stream().mapToInt(f -> f[2]).toArray();
    }

    /**
     * Copies the `n` bytes that follow the three-byte header, e.g. `n = 5` yields indices 3 to 7.
     */
    static byte[] payload(byte[] frame, int n) {
        return Arrays.copyOfRange(frame, 3, 3 + n);
    }

    /**
     * Each check loads a new `SleepStore` record, because saving can finish after the tap returns;
     * once the predicate holds, a final load returns the saved record.
     */
    static UserMessage stored(Activity a, Predicate<UserMessage> saved) {
        BandStandIn.pump(() -> saved.test(new SleepStore(a).loadRecord()), 5000);
        return new SleepStore(a).loadRecord();
    }

    /**
     * Returns null when no dialog was shown or the latest one was dismissed, so an assertion of
     * null means no alert is up.
     */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.tv_alert_text)).getText().toString();
    }

    /**
     * With no band connected, every screen hides its save button, ignores input and leaves both
     * the store and the manager unchanged on back.
     */
    @Test
    public void disconnectedControlsRefuseInputAndBackLeavesWithoutSaving() {
        TestApp.startMain();
        RemindSettingActivity remind = TestApp.start(RemindSettingActivity.class, null);
        assertEquals(View.GONE, remind.findViewById(R.id.btn_remind_save).getVisibility());
        MySwitch sit = remind.findViewById(R.id.msh_jiuzuo);
        // The tap is refused: the switch stays off and the dialog asks the user to connect first.
        tap(remind, sit);
        assertFalse(sit.getSwitchState());
        assertEquals(remind.getString(R.string.connect_first_before_sync), dialogText());
        // The typed interval must not reach the stored user info: after back it still reads "60".
        type(remind, R.id.et_space1, "90");
        tap(remind, remind.findViewById(R.id.btn_remind_back));
        assertEquals(MainActivity.class.getName(),
                shadowOf(remind).getNextStartedActivity().getComponent().getClassName());
        assertEquals("60", BleManager.INSTANCE.getUserInfo().getSitAlarmSpace());

        UserSettingActivity user = TestApp.start(UserSettingActivity.class, null);
        // The unit checkbox is refused as well, so the height keeps its metric value 160 instead
        // of being converted.
        assertEquals(View.GONE, user.findViewById(R.id.btn_user_save).getVisibility());
        tap(user, user.findViewById(R.id.cb_unit_inch));
        assertEquals("160", text(user, R.id.tv_height_text));
        type(user, R.id.et_user_name, "Ann");
        tap(user, user.findViewById(R.id.btn_user_back));
        assertTrue(user.isFinishing());

        GoalSettingActivity goal = TestApp.start(GoalSettingActivity.class, null);
        tap(goal, goal.findViewById(R.id.btn_stepsum_right));
        // Tapping the step goal's increase button leaves the default "10000".
        assertEquals("10000", text(goal, R.id.tv_stepsum_text));
        tap(goal, goal.findViewById(R.id.btn_goal_back));
        assertTrue(goal.isFinishing());
        TestApp.pump(300);
        // The name typed as "Ann" on the user screen was never saved, in either the store or the
        // manager.
        assertEquals("", new SleepStore(goal).loadRecord().getUserName());
        assertEquals("", BleManager.INSTANCE.getUserInfo().getUserName());
    }

    /**
     * Each out-of-range value shows its range as an error while typing. Leaving the section by
     * clicking another one then rewrites the fields. Intervals and the sit window are clamped, 250
     * → 240, 24 → 23 and 60 → 59. The alarm fields fall back to "08" and "30", so 31 is not
     * clamped to 23.
     */
    @Test
    public void reminderIntervalHourAndMinuteBoundsShowErrorsAndAreNormalised() {
        TestApp.startMain();
        RemindSettingActivity remind = TestApp.start(RemindSettingActivity.class, null);
        type(remind, R.id.et_space1, "20");
        assertEquals("30 ~ 240 min", error(remind, R.id.et_space1));
        type(remind, R.id.et_space2, "250");
        assertEquals("30 ~ 240 min", error(remind, R.id.et_space2));
        type(remind, R.id.et_start_hour1, "24");
        assertEquals("0 ~ 23 h", error(remind, R.id.et_start_hour1));
        type(remind, R.id.et_end_minute2, "60");
        assertEquals("0 ~ 59 min", error(remind, R.id.et_end_minute2));
        type(remind, R.id.et_alarm_hour1, "31");
        assertEquals("0 ~ 23 h", error(remind, R.id.et_alarm_hour1));
        // An empty field counts as out of range too.
        type(remind, R.id.et_alarm_minute1, "");
        assertEquals("0 ~ 59 min", error(remind, R.id.et_alarm_minute1));
        type(remind, R.id.et_space1, "45");

        remind.findViewById(R.id.ll_alarm1).performClick();
        assertEquals("45", text(remind, R.id.et_space1));
        assertEquals("240", text(remind, R.id.et_space2));
        assertEquals("23", text(remind, R.id.et_start_hour1));
        assertEquals("59", text(remind, R.id.et_end_minute2));
        assertEquals("08", text(remind, R.id.et_alarm_hour1));
        assertEquals("30", text(remind, R.id.et_alarm_minute1));
    }

    /**
     * A start that is not before the matching end puts an error on the start field, and an end
     * that is not after the start puts one on the end field; `isTimeRangeValid` stays false while
     * either is set.
     */
    @Test
    public void reminderStartMustBeBeforeEnd() {
        TestApp.startMain();
        RemindSettingActivity remind = TestApp.start(RemindSettingActivity.class, null);
        type(remind, R.id.et_start_hour1, "18");
        assertEquals(remind.getString(R.string.remind_startend), error(remind, R.id.et_start_hour1));
        type(remind, R.id.et_end_hour2, "07");
        assertEquals(remind.getString(R.string.remind_endstart), error(remind, R.id.et_end_hour2));
        assertFalse(remind.isTimeRangeValid());
        type(remind, R.id.et_start_hour1, "17");
        type(remind, R.id.et_end_hour2, "09");
        // Both windows are valid once 17 is the start of the first and 09 the end of the second.
        assertTrue(remind.isTimeRangeValid());
        // Equal start and end are reset to the default window when the section is left.
        type(remind, R.id.et_start_hour2, "12");
        type(remind, R.id.et_end_hour2, "12");
        remind.findViewById(R.id.ll_jiuzuo).performClick();
        assertEquals("08", text(remind, R.id.et_start_hour2));
        assertEquals("18", text(remind, R.id.et_end_hour2));
    }

    /**
     * Switching units converts each value once from its metric source, so metric → inch → metric
     * gives back the start values. The expected numbers agree with rounding: 160 / 2.54 = 62.99 →
     * 63, 50 × 2.2046 = 110.2 → 110 and 99 / 2.54 = 38.98 → 39, then 63 × 2.54 = 160.02 → 160.
     */
    @Test
    public void unitSwitchConvertsHeightWeightAndStepOnceEachWay() {
        TestApp.startMain();
        UserSettingActivity user = TestApp.start(UserSettingActivity.class, null);
        user.findViewById(R.id.cb_unit_inch).performClick();
        assertEquals("63", text(user, R.id.tv_height_text));
        assertEquals("110", text(user, R.id.tv_weight_text));
        assertEquals("39", text(user, R.id.tv_step_text));
        assertEquals("inch", text(user, R.id.tv_height_unit));
        assertEquals("lb", text(user, R.id.tv_weight_unit));
        user.findViewById(R.id.cb_unit_metric).performClick();
        assertEquals("160", text(user, R.id.tv_height_text));
        assertEquals("50", text(user, R.id.tv_weight_text));
        assertEquals("99", text(user, R.id.tv_step_text));
        assertEquals("kg", text(user, R.id.tv_weight_unit));
    }

    /**
     * Edits the profile in metric, converts it to inch and saves. The band must then receive three
     * frames in order, and the store must hold the inch values.
     */
    @Test
    public void userProfileIsEditedConvertedSavedAndSent() {
        TestApp.startMain();
        BandStandIn band = BandStandIn.connect(BAND);
        UserSettingActivity user = TestApp.start(UserSettingActivity.class, null);
        assertEquals(View.VISIBLE, user.findViewById(R.id.btn_user_save).getVisibility());
        type(user, R.id.et_user_name, "Ann");
        tap(user, user.findViewById(R.id.cb_user_sex_female));
        tap(user, user.findViewById(R.id.btn_height_right));
        tap(user, user.findViewById(R.id.btn_weight_left));
        // A tap at the far right of the step seek bar sets its maximum, 200.
        tap(user, user.findViewById(R.id.sb_step), 1f);
        assertEquals("161", text(user, R.id.tv_height_text));
        assertEquals("49", text(user, R.id.tv_weight_text));
        assertEquals("200", text(user, R.id.tv_step_text));
        tap(user, user.findViewById(R.id.cb_unit_inch));
        // The edited values convert as 161 / 2.54 = 63.39 → 63, 49 × 2.2046 = 108.03 → 108 and 200
        // / 2.54 = 78.74 → 79.
        assertEquals("63", text(user, R.id.tv_height_text));
        assertEquals("108", text(user, R.id.tv_weight_text));
        assertEquals("79", text(user, R.id.tv_step_text));

        tap(user, user.findViewById(R.id.btn_user_back));
        // Back after an edit asks whether to save instead of leaving; the dialog is dismissed so
        // that save can be tapped.
        assertEquals(user.getString(R.string.remind_msg), dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        // Frames already received when connecting are skipped by slicing from this count.
        int from = band.received().size();
        tap(user, user.findViewById(R.id.btn_user_save));
        assertTrue(user.isFinishing());
        List<byte[]> frames = framesFrom(band, from, 3);
        assertArrayEquals(new int[] {0x10, 0x04, 0x05}, codes(frames));
        assertEquals(1, frames.get(0)[3]);
        // The second frame carries the inch values 108, 79 and 63 that the screen showed.
        assertArrayEquals(new byte[] {1, 18, 108, 0, 79, 63}, payload(frames.get(1), 6));
        UserMessage u = stored(user, m -> "Ann".equals(m.getUserName()));
        assertEquals("female", u.getSex());
        assertEquals("inch", u.getUnit());
        assertEquals("63", u.getHeight());
        assertEquals("108", u.getWeight());
        assertEquals("79", u.getStepLength());
        assertEquals("5.0", u.getDistanceGoal());
    }

    /**
     * When a stored value does not parse, such as weight "50.5", the screen counts as edited, so
     * back shows the save prompt.
     */
    @Test
    public void userScreenResumesOverAStoredValueThatDoesNotParseOrIsEmpty() {
        TestApp.startMain();
        BandStandIn.connect(BAND);
        UserMessage stored = BleManager.INSTANCE.getUserInfo();
        stored.setWeight("50.5");
        UserSettingActivity user = TestApp.start(UserSettingActivity.class, null);
        tap(user, user.findViewById(R.id.btn_user_back));
        assertEquals(user.getString(R.string.remind_msg), dialogText());

        // The stored unit turns to inch while the metric box is checked: the height is converted once.
        stored.setWeight("50");
        // The controller is built directly so that `pause().resume()` can make the screen read the
        // stored values again after they are changed below.
        ActivityController<UserSettingActivity> screen = Robolectric.buildActivity(UserSettingActivity.class).setup();
        stored.setUnit("inch");
        stored.setHeight("");
        // The same `UserMessage` object from `getUserInfo()` was changed, so resuming sees unit
        // inch with an empty height.
        screen.pause().resume();
        assertEquals("63", text(screen.get(), R.id.tv_height_text));
    }

    /**
     * A tap at the centre of the step seek bar gives 25500, and one increase makes 26000, so each
     * step is 500. Save sends two frames; the first carries the step goal as three bytes at
     * indices 9 to 11.
     */
    @Test
    public void goalsMoveWithinBoundsAndSaveSendsTheStepGoal() {
        TestApp.startMain();
        BandStandIn band = BandStandIn.connect(BAND);
        GoalSettingActivity goal = TestApp.start(GoalSettingActivity.class, null);
        assertEquals(View.VISIBLE, goal.findViewById(R.id.btn_goal_save).getVisibility());
        tap(goal, goal.findViewById(R.id.sb_step_num));
        assertEquals("25500", text(goal, R.id.tv_stepsum_text));
        tap(goal, goal.findViewById(R.id.btn_stepsum_right));
        for (int i = 0; i < 4; i++) tap(goal, goal.findViewById(R.id.btn_cal_left));
        tap(goal, goal.findViewById(R.id.btn_distance_right));
        for (int i = 0; i < 2; i++) tap(goal, goal.findViewById(R.id.btn_time_left));
        assertEquals("26000", text(goal, R.id.tv_stepsum_text));
        assertEquals("100", text(goal, R.id.tv_cal_text));
        assertEquals("11", text(goal, R.id.tv_distance_text));
        assertEquals("00:30", text(goal, R.id.tv_time_text));

        tap(goal, goal.findViewById(R.id.btn_goal_back));
        assertEquals(goal.getString(R.string.remind_msg), dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        int from = band.received().size();
        tap(goal, goal.findViewById(R.id.btn_goal_save));
        assertTrue(goal.isFinishing());
        List<byte[]> frames = framesFrom(band, from, 2);
        assertArrayEquals(new int[] {0x04, 0x05}, codes(frames));
        // The goal from `intToBytes3(26000)` must sit exactly at frame indices 9, 10 and 11.
        assertArrayEquals(ByteUtils.intToBytes3(26000), Arrays.copyOfRange(frames.get(0), 9, 12));
        UserMessage u = stored(goal, m -> "26000".equals(m.getStepGoal()));
        assertEquals("100", u.getCalorieGoal());
        assertEquals("11", u.getDistanceGoal());
        assertEquals("00:30", u.getTimeGoal());
    }

    /**
     * An empty stored distance goal, or a null step goal, counts as a difference from the screen,
     * so back prompts to save each time.
     */
    @Test
    public void goalBackOffersSavingWhenAStoredGoalIsEmptyOrMissing() {
        TestApp.startMain();
        BandStandIn.connect(BAND);
        BleManager.INSTANCE.getUserInfo().setDistanceGoal("");
        GoalSettingActivity goal = TestApp.start(GoalSettingActivity.class, null);
        tap(goal, goal.findViewById(R.id.btn_goal_back));
        assertEquals(goal.getString(R.string.remind_msg), dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        BleManager.INSTANCE.getUserInfo().setStepGoal(null);
        tap(goal, goal.findViewById(R.id.btn_goal_back));
        assertEquals(goal.getString(R.string.remind_msg), dialogText());
    }

    /**
     * With alarm 1 stamped "" (no time), a past stamp on alarm 2 still switches alarm 2 off when
     * the band connects, and its "N" is saved.
     */
    @Test
    public void pastSecondAlarmIsSwitchedOffAndSavedWhenTheFirstHasNoTime() {
        TestApp.startMain();
        BleManager.INSTANCE.getUserInfo().setAlarmSwitch2("Y");
        BleManager.INSTANCE.setAlarm1Stamp("");
        BleManager.INSTANCE.setAlarm2Stamp("");
        RemindSettingActivity remind = TestApp.start(RemindSettingActivity.class, null);
        MySwitch alarm2 = remind.findViewById(R.id.msh_alarm2);
        assertTrue(alarm2.getSwitchState());
        // The stamp is set after the screen opened so that the check runs at connect and not at
        // screen start.
        BleManager.INSTANCE.setAlarm2Stamp("2020-01-01-08-30");
        BandStandIn.connect(BAND);
        assertFalse(alarm2.getSwitchState());
        assertEquals("N", stored(remind, m -> "N".equals(m.getAlarmSwitch2())).getAlarmSwitch2());
    }

    @Test
    public void remindersAndAlarmsAreCheckedSavedAndSentInOrder() {
        TestApp.startMain();
        BleManager.INSTANCE.getUserInfo().setAlarmSwitch1("Y");
        RemindSettingActivity before = TestApp.start(RemindSettingActivity.class, null);
        MySwitch staleAlarm = before.findViewById(R.id.msh_alarm1);
        assertTrue(staleAlarm.getSwitchState());
        // The one-shot alarm 1 (no weekday) rang in the past: the next connect switches it off.
        BleManager.INSTANCE.setAlarm1Stamp("2020-01-01-08-30");
        BandStandIn band = BandStandIn.connect(BAND);
        assertFalse(staleAlarm.getSwitchState());
        MySwitch staleWater = before.findViewById(R.id.msh_heshui);
        tap(before, staleWater);
        assertTrue(staleWater.getSwitchState());
        // Switching the past alarm off also clears its stamp to "".
        assertEquals("", BleManager.INSTANCE.getAlarm1Stamp());
        assertEquals("N", stored(before, m -> "N".equals(m.getAlarmSwitch1())).getAlarmSwitch1());

        RemindSettingActivity remind = TestApp.start(RemindSettingActivity.class, null);
        assertEquals(View.VISIBLE, remind.findViewById(R.id.btn_remind_save).getVisibility());
        int from = band.received().size();
        type(remind, R.id.et_start_hour1, "19");
        // A start hour of 19 lies after the sit window's end, so save refuses. It shows the toast,
        // starts no screen, sends no frame and leaves the stored start at "08:00".
        tap(remind, remind.findViewById(R.id.btn_remind_save));
        assertEquals(remind.getString(R.string.remindtime), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(remind).getNextStartedActivity());
        TestApp.pump(500);
        assertEquals(from, band.received().size());
        assertEquals("08:00", new SleepStore(remind).loadRecord().getSitStartTime());

        type(remind, R.id.et_start_hour1, "09");
        type(remind, R.id.et_end_minute1, "30");
        type(remind, R.id.et_space1, "45");
        tap(remind, remind.findViewById(R.id.msh_jiuzuo));
        tap(remind, remind.findViewById(R.id.msh_alarm1));
        type(remind, R.id.et_alarm_hour1, "7");
        type(remind, R.id.et_alarm_minute1, "15");
        tap(remind, remind.findViewById(R.id.btn_mon1));
        tap(remind, remind.findViewById(R.id.btn_fri1));
        View alarm2 = remind.findViewById(R.id.msh_alarm2);
        ((View) remind.findViewById(R.id.ll_remind_root).getParent()).scrollTo(0, 1000);
        tap(remind, alarm2);
        tap(remind, remind.findViewById(R.id.btn_remind_save));
        assertEquals(remind.getString(R.string.saving), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(),
                shadowOf(remind).getNextStartedActivity().getComponent().getClassName());
        List<byte[]> frames = framesFrom(band, from, 4);
        // Sit reminder, water reminder, alarm 1 and alarm 2 go out as four frames in this fixed
        // order.
        assertArrayEquals(new int[] {0x11, 0x12, 0x13, 0x14}, codes(frames));
        // Interval 45, then start 9:00 and end 18:30, as hour and minute bytes.
        assertArrayEquals(new byte[] {45, 9, 0, 18, 30}, payload(frames.get(0), 5));
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0}, payload(frames.get(1), 5));
        // Alarm 1 at 7:15 with Monday and Friday set gives this exact third byte; the stored
        // weekday string for the same days is "0010001".
        assertArrayEquals(new byte[] {7, 15, (byte) 0x91}, payload(frames.get(2), 3));
        assertArrayEquals(new byte[] {8, 30, (byte) 0x80}, payload(frames.get(3), 3));
        UserMessage u = stored(remind, m -> "Y".equals(m.getSitAlarmSwitch()));
        assertEquals("45", u.getSitAlarmSpace());
        assertEquals("09:00", u.getSitStartTime());
        assertEquals("18:30", u.getSitEndTime());
        assertEquals("07:15", u.getAlarmTime1());
        assertEquals("0010001", u.getWeekdays1());
        assertEquals("Y", u.getAlarmSwitch2());
        // Switching alarm 2 on stamps it with a date and its time 08:30, so a later connect can
        // tell whether it has passed.
        assertTrue(BleManager.INSTANCE.getAlarm2Stamp().matches("\\d{4}-\\d\\d-\\d\\d-08-30"));
    }
}
