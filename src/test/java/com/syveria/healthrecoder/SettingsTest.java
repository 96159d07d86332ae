package com.syveria.healthrecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.syveria.healthrecoder.bluetooth.BleManager;
import com.syveria.healthrecoder.view.GoalSettingActivity;
import com.syveria.healthrecoder.view.RemindSettingActivity;
import com.syveria.healthrecoder.view.UserSettingActivity;
import com.syveria.healthrecoder.widget.MySwitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The band manager outlives each test's application: the profile is loaded afresh. */
    @Before
    public void freshProfile() {
        BleManager.INSTANCE.setUserInfo(null);
    }

    /** A finger down and up on the view's centre, through the window as a user's touch goes. */
    static void tap(Activity a, View v) {
        int[] p = new int[2];
        v.getLocationInWindow(p);
        float x = p[0] + v.getWidth() / 2f, y = p[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View decor = a.getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString().trim();
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.tv_alert_text)).getText().toString();
    }

    @Test
    public void disconnectedControlsRefuseInputAndBackLeavesWithoutSaving() {
        TestApp.startMain();
        RemindSettingActivity remind = TestApp.start(RemindSettingActivity.class, null);
        assertEquals(View.GONE, remind.findViewById(R.id.btn_remind_save).getVisibility());
        MySwitch sit = remind.findViewById(R.id.msh_jiuzuo);
        tap(remind, sit);
        assertFalse(sit.getSwitchState());
        assertEquals(remind.getString(R.string.connect_first_before_sync), dialogText());
        type(remind, R.id.et_space1, "90");
        tap(remind, remind.findViewById(R.id.btn_remind_back));
        assertEquals(MainActivity.class.getName(),
                shadowOf(remind).getNextStartedActivity().getComponent().getClassName());
        assertEquals("60", BleManager.INSTANCE.getUserInfo().getSitAlarmSpace());

        UserSettingActivity user = TestApp.start(UserSettingActivity.class, null);
        assertEquals(View.GONE, user.findViewById(R.id.btn_user_save).getVisibility());
        tap(user, user.findViewById(R.id.cb_unit_inch));
        assertEquals("160", text(user, R.id.tv_height_text));
        type(user, R.id.et_user_name, "Ann");
        tap(user, user.findViewById(R.id.btn_user_back));
        assertTrue(user.isFinishing());

        GoalSettingActivity goal = TestApp.start(GoalSettingActivity.class, null);
        tap(goal, goal.findViewById(R.id.btn_stepsum_right));
        assertEquals("10000", text(goal, R.id.tv_stepsum_text));
        tap(goal, goal.findViewById(R.id.btn_goal_back));
        assertTrue(goal.isFinishing());
        TestApp.pump(300);
        assertEquals("", new SleepStore(goal).loadRecord().getUserName());
        assertEquals("", BleManager.INSTANCE.getUserInfo().getUserName());
    }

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
        assertTrue(remind.isTimeRangeValid());
        // Equal start and end are reset to the default window when the section is left.
        type(remind, R.id.et_start_hour2, "12");
        type(remind, R.id.et_end_hour2, "12");
        remind.findViewById(R.id.ll_jiuzuo).performClick();
        assertEquals("08", text(remind, R.id.et_start_hour2));
        assertEquals("18", text(remind, R.id.et_end_hour2));
    }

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
}
