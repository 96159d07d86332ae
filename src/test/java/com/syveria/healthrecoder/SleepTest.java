/*
 * Stores five sleep sessions for one band through SleepBiz before each test, then drives the sleep
 * screens under Robolectric. The tests check that the screens group the records into nights, weeks
 * and months, page between them, hand a searched date to the right screen and draw their charts.
 * The night helper turns a string of per-slot states into ten-minute records. storeSleep brings up
 * the main screen and sets the band's MAC before saving, and every query in the tests passes that
 * same MAC. The list, row and open helpers read adapters directly and follow the intents
 * Robolectric records, starting each next screen by hand.
 */
package com.syveria.healthrecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syveria.healthrecoder.adapter.SleepDayAdapter;
import com.syveria.healthrecoder.adapter.SleepMonthAdapter;
import com.syveria.healthrecoder.adapter.SleepWeekAdapter;
import com.syveria.healthrecoder.biz.SleepBiz;
import com.syveria.healthrecoder.ble.util.ByteUtils;
import com.syveria.healthrecoder.bluetooth.BleManager;
import com.syveria.healthrecoder.entity.DayLogEntity;
import com.syveria.healthrecoder.entity.DaySleepLog;
import com.syveria.healthrecoder.entity.MinLogEntity;
import com.syveria.healthrecoder.entity.MonthEntity;
import com.syveria.healthrecoder.entity.RangeSummary;
import com.syveria.healthrecoder.entity.SleepMessage;
import com.syveria.healthrecoder.view.MyApplication;
import com.syveria.healthrecoder.view.SearchActivity;
import com.syveria.healthrecoder.view.SleepActivity;
import com.syveria.healthrecoder.view.SleepDayActivity;
import com.syveria.healthrecoder.view.SleepMonthActivity;
import com.syveria.healthrecoder.view.SleepWeekActivity;
import com.syveria.healthrecoder.widget.WheelView;
import com.syveria.healthrecoder.widget.charts.DaySlipStickChart;
import com.syveria.healthrecoder.widget.charts.MonthSlipStickChart;
import com.syveria.healthrecoder.widget.charts.WeekSlipStickChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SleepTest {
    /**
     * Each saved record carries this address, and the tests read sleep back with getDayLogs,
     * getWeekSummaries and getMonthSummaries for the same value.
     */
    private static final String MAC = "C4:7C:8D:6A:11:22";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The application singleton holds the chosen tab (sleep type) and row (sleep index) between
     * screens; the tests both set and read them.
     */
    private final MyApplication shared = MyApplication.getInstance();

    /** One record per 10-minute slot, the first ending at firstEnd: L light, D deep, W awake; the running sums restart with each call. */
    private void night(String date, String firstEnd, String states) {
        // Splits a yyyy.MM.dd date by position, so the date must keep exactly that layout;
        // 2024.03.04 gives 2024, 03 and 04.
        String y = date.substring(0, 4), m = date.substring(5, 7), d = date.substring(8);
        // The week label and week range come from the app's own ByteUtils, so these records fall
        // into the same weeks the app computes.
        String week = ByteUtils.getWeekOfMonth(y, m, d);
        String range = ByteUtils.getWeekDate(Integer.parseInt(y), Integer.parseInt(m), Integer.parseInt(d));
        // Minutes since midnight of the first slot's end: 01:10 gives 70.
        int t = Integer.parseInt(firstEnd.substring(0, 2)) * 60 + Integer.parseInt(firstEnd.substring(3));
        // Running totals of awake, light and deep minutes start at zero in each call, so two calls
        // on one date make two separate sleeps.
        int w = 0, l = 0, dp = 0;
        for (char c : states.toCharArray()) {
            // Each character fills one ten-minute slot; a character other than W, L or D still
            // takes a slot and a record but adds to no total.
            int sw = c == 'W' ? 10 : 0, sl = c == 'L' ? 10 : 0, sd = c == 'D' ? 10 : 0;
            w += sw;
            l += sl;
            dp += sd;
            // Back to HH:mm for this record: 70 gives 01:10 and 80 gives 01:20, since each slot
            // ends 10 minutes after the last.
            String time = String.format("%02d:%02d", t / 60, t % 60);
            // Each record carries the running total and this slot's minutes for awake, then light,
            // then deep; for LLLDDDDWLLLL the last record holds 10 awake, 70 light and 40 deep.
            SleepBiz.getInstance(app).saveRecord(new SleepMessage(1, MAC, date, y, m, time, week, range,
                    "" + w, "" + sw, "" + l, "" + sl, "" + dp, "" + sd, "0"));
            t += 10;
        }
    }

    /** The bound band's sleep: three nights in March 2024 (two of them in one week), one in February. */
    @Before
    public void storeSleep() {
        // Brings up the main screen before anything touches BleManager's current device or stores
        // records.
        TestApp.startMain();
        // The sleep screens load records for the current device's MAC, which has to match the one
        // the records carry.
        BleManager.INSTANCE.getCurrentDevice().setMAC(MAC);
        // Day tab and first row, since screens in a test change these shared values.
        shared.setSleepType(0);
        shared.setSleepIndex(0);
        // Twelve slots ending 01:10 to 03:00, shown as 01:00-03:00: 70 light, 40 deep and 10
        // awake, 120 minutes in all.
        night("2024.03.04", "01:10", "LLLDDDDWLLLL");
        // A second sleep on the same date, 14:00-14:30 with 20 light and 10 deep, so 03.04 totals
        // 150 minutes.
        night("2024.03.04", "14:10", "LLD");
        // Sixty minutes of deep sleep in the same week as 03.04.
        night("2024.03.06", "03:10", "DDDDDD");
        // Twenty-four slots, 240 minutes: 100 light, 130 deep and 10 awake, alone in the next
        // week.
        night("2024.03.12", "00:10", "LLLLDDDDDDDDDDDDDWLLLLLL");
        // Sixty minutes in February, the oldest night.
        night("2024.02.20", "02:10", "LLDDDW");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Pumping after the click lets background loads and posted UI work finish before the next
        // assertion.
        TestApp.pump(50);
    }

    private SleepActivity sleepTab() {
        SleepActivity tab = TestApp.start(SleepActivity.class, null);
        // Waits for all four nights so no test touches an empty day list.
        list(tab, R.id.lv_sleep_day, 4);
        return tab;
    }

    /** Waits for the list's adapter to hold n rows. */
    private static ListView list(Activity a, int id, int n) {
        ListView lv = a.findViewById(id);
        // Adapters fill asynchronously, so this polls for up to five seconds and fails the test if
        // the count never reaches n.
        assertTrue(TestApp.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n, 5000));
        return lv;
    }

    private static View row(ListView lv, int i) {
        // Builds a fresh row with no recycled view, so its content does not depend on what the
        // ListView has laid out.
        return lv.getAdapter().getView(i, null, lv);
    }

    /** Clicks a row and starts the screen it asks for. */
    private static <T extends Activity> T open(Activity from, ListView lv, int i, Class<T> cls) {
        // Robolectric only records the intent from the click; the test reads it back, checks its
        // target and starts that screen with the same intent so its extras arrive.
        lv.performItemClick(row(lv, i), i, i);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return TestApp.start(cls, next);
    }

    private int color(int id) {
        return app.getResources().getColor(id);
    }

    private void assertSelected(Activity a, int selected) {
        // Checks all three tab buttons: the selected one must have the selected background colour
        // and the other two the plain one.
        for (int id : new int[]{R.id.btn_sleep_day, R.id.btn_sleep_week, R.id.btn_sleep_month}) {
            int c = ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
            assertEquals(color(id == selected ? R.color.dayweekmonth_selected_bg : R.color.dayweekmonth_bg), c);
        }
    }

    @Test
    public void tabButtonsListNightsWeeksAndMonthsNewestFirst() {
        SleepActivity tab = sleepTab();
        ListView days = tab.findViewById(R.id.lv_sleep_day);
        assertSelected(tab, R.id.btn_sleep_day);
        String[] dates = {"03.12", "03.06", "03.04", "02.20"};
        // Day rows run newest first.
        for (int i = 0; i < 4; i++) assertEquals(dates[i], text(row(days, i), R.id.tv_sdl_date));
        // Row 2 is 03.04: its first slot starts at 01:00, and its 150 minutes over two sleeps show
        // as 2 and 30.
        View night = row(days, 2);
        assertEquals("2024", text(night, R.id.tv_sdl_year));
        assertEquals("01:00", text(night, R.id.tv_sdl_time));
        assertEquals("2", text(night, R.id.tv_sdl_hour));
        assertEquals("30", text(night, R.id.tv_sdl_minute));

        click(tab, R.id.btn_sleep_week);
        assertSelected(tab, R.id.btn_sleep_week);
        ListView weeks = list(tab, R.id.lv_sleep_week, 3);
        assertEquals(View.VISIBLE, weeks.getVisibility());
        assertEquals(View.GONE, days.getVisibility());
        View week = row(weeks, 1);
        assertEquals("2nd Week", text(week, R.id.tv_swl_week));
        assertEquals("03.04", text(week, R.id.tv_swl_date));
        // The 2nd week holds 03.04 (150 minutes) and 03.06 (60): (150 + 60) / 2 = 105 minutes per
        // night, shown as 1 and 45, and the row's date is its first night.
        assertEquals("1", text(week, R.id.tv_swl_hour));
        assertEquals("45", text(week, R.id.tv_swl_minute));
        assertEquals("3rd Week", text(row(weeks, 0), R.id.tv_swl_week));

        click(tab, R.id.btn_sleep_month);
        assertSelected(tab, R.id.btn_sleep_month);
        ListView months = list(tab, R.id.lv_sleep_month, 2);
        View march = row(months, 0);
        assertEquals("Mar.", text(march, R.id.tv_sml_month));
        assertEquals("2024", text(march, R.id.tv_sml_year));
        // March: (150 + 60 + 240) / 3 = 150 minutes per night, shown as 2 and 30.
        assertEquals("2", text(march, R.id.tv_sml_hour));
        assertEquals("30", text(march, R.id.tv_sml_minute));
        assertEquals("Feb.", text(row(months, 1), R.id.tv_sml_month));

        // A new SleepActivity comes up on the month tab, so the tab choice outlives the activity
        // that made it.
        SleepActivity reopened = TestApp.start(SleepActivity.class, null);
        assertSelected(reopened, R.id.btn_sleep_month);
        assertEquals(View.VISIBLE, list(reopened, R.id.lv_sleep_month, 2).getVisibility());
    }

    @Test
    public void dayScreenShowsTheNightStepsAndPicksAnotherSleep() {
        SleepActivity tab = sleepTab();
        SleepDayActivity day = open(tab, tab.findViewById(R.id.lv_sleep_day), 2, SleepDayActivity.class);
        assertEquals("03.04", text(day, R.id.tv_sleep_day));
        // The first sleep of 03.04: 01:00-03:00 with 70 light, 40 deep and 10 awake minutes.
        assertEquals("01:00-03:00", text(day, R.id.tv_sleep_day_from_to));
        assertEquals("70", text(day, R.id.tv_day_light_time));
        assertEquals("40", text(day, R.id.tv_day_deep_time));
        assertEquals("10", text(day, R.id.tv_day_wakeup_time));
        assertEquals("Poor sleep", text(day, R.id.tv_day_state));

        Button more = day.findViewById(R.id.btn_sleep_day_more);
        // Visible because 03.04 has two sleeps; 03.06, with one, hides it below.
        assertEquals(View.VISIBLE, more.getVisibility());
        click(day, R.id.btn_sleep_day_more);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup's second button stands for the afternoon sleep; clicking it redraws the screen
        // with that sleep's 20 light and 10 deep minutes.
        Button nap = popup.getContentView().findViewById(R.id.btn_pop_2);
        assertEquals("14:00-14:30", nap.getText().toString());
        nap.performClick();
        assertEquals("14:00-14:30", text(day, R.id.tv_sleep_day_from_to));
        assertEquals("20", text(day, R.id.tv_day_light_time));
        assertEquals("10", text(day, R.id.tv_day_deep_time));

        // After moves to newer nights, 03.06 and then 03.12; past the newest it only toasts
        // isfirst.
        click(day, R.id.btn_sleep_day_after);
        assertEquals("03.06", text(day, R.id.tv_sleep_day));
        assertEquals(View.INVISIBLE, more.getVisibility());
        click(day, R.id.btn_sleep_day_after);
        assertEquals("03.12", text(day, R.id.tv_sleep_day));
        assertEquals("Good sleep", text(day, R.id.tv_day_state));
        click(day, R.id.btn_sleep_day_after);
        assertEquals(app.getString(R.string.isfirst), ShadowToast.getTextOfLatestToast());
        // Before walks back three nights, 03.06, 03.04 and 02.20; past the oldest it toasts
        // islast.
        for (int i = 0; i < 3; i++) click(day, R.id.btn_sleep_day_before);
        assertEquals("02.20", text(day, R.id.tv_sleep_day));
        click(day, R.id.btn_sleep_day_before);
        assertEquals(app.getString(R.string.islast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weekAndMonthRowsOpenTheirScreensWithPaging() {
        SleepActivity tab = sleepTab();
        click(tab, R.id.btn_sleep_week);
        SleepWeekActivity week = open(tab, list(tab, R.id.lv_sleep_week, 3), 1, SleepWeekActivity.class);
        assertEquals("2nd Week", text(week, R.id.tv_sleep_week));
        // The 2nd week of March runs 03-03 to 03-09.
        assertEquals("03-03~03-09", text(week, R.id.tv_sleep_week_from_to));
        // Per-night averages for 03.04 and 03.06 in hours and minutes: light (90 + 0) / 2 = 45,
        // deep (50 + 60) / 2 = 55 and awake (10 + 0) / 2 = 5.
        String[] ids = {"0", "45", "0", "55", "0", "5"};
        int[] views = {R.id.tv_week_light_lh, R.id.tv_week_light_lm, R.id.tv_week_deep_dh,
                R.id.tv_week_deep_dm, R.id.tv_week_wakeup_wh, R.id.tv_week_wakeup_wm};
        for (int i = 0; i < 6; i++) assertEquals(ids[i], text(week, views[i]));
        assertEquals("Poor sleep", text(week, R.id.tv_week_state));
        // One week newer is 03-10~03-16, the newest; another after toasts isfirst, and two befores
        // reach February's week past the empty weeks between.
        click(week, R.id.btn_sleep_week_after);
        assertEquals("03-10~03-16", text(week, R.id.tv_sleep_week_from_to));
        click(week, R.id.btn_sleep_week_after);
        assertEquals(app.getString(R.string.isfirst), ShadowToast.getTextOfLatestToast());
        click(week, R.id.btn_sleep_week_before);
        click(week, R.id.btn_sleep_week_before);
        assertEquals("02-18~02-24", text(week, R.id.tv_sleep_week_from_to));
        click(week, R.id.btn_sleep_week_before);
        assertEquals(app.getString(R.string.islast), ShadowToast.getTextOfLatestToast());

        click(tab, R.id.btn_sleep_month);
        SleepMonthActivity month = open(tab, list(tab, R.id.lv_sleep_month, 2), 0, SleepMonthActivity.class);
        assertEquals("March", text(month, R.id.tv_sleep_month));
        assertEquals("03.01-03.31", text(month, R.id.tv_sleep_month_from_to));
        // March averages over three nights: light 190 / 3 = 63 minutes (1 h 3), deep 240 / 3 = 80
        // (20 past the hour), and awake 20 / 3 = 6 with the fraction dropped.
        assertEquals("1", text(month, R.id.tv_month_light_lh));
        assertEquals("3", text(month, R.id.tv_month_light_lm));
        assertEquals("20", text(month, R.id.tv_month_deep_dm));
        assertEquals("6", text(month, R.id.tv_month_wakeup_wm));
        assertEquals("Fair sleep", text(month, R.id.tv_month_state));
        // March is the newest month and February the oldest, so each end toasts.
        click(month, R.id.btn_sleep_month_after);
        assertEquals(app.getString(R.string.isfirst), ShadowToast.getTextOfLatestToast());
        click(month, R.id.btn_sleep_month_before);
        assertEquals("February", text(month, R.id.tv_sleep_month));
        click(month, R.id.btn_sleep_month_before);
        assertEquals(app.getString(R.string.islast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchOpensThePickedDateOnTheCurrentTab() {
        SleepActivity tab = sleepTab();
        int[] buttons = {R.id.btn_sleep_day, R.id.btn_sleep_week, R.id.btn_sleep_month};
        int[] lists = {R.id.lv_sleep_day, R.id.lv_sleep_week, R.id.lv_sleep_month};
        int[] sizes = {4, 3, 2};
        Class<?>[] screens = {SleepDayActivity.class, SleepWeekActivity.class, SleepMonthActivity.class};
        // Each pass selects a tab, waits for its list, opens search, picks a date and checks that
        // finishing opens the screen matching that tab.
        for (int t = 0; t < 3; t++) {
            click(tab, buttons[t]);
            list(tab, lists[t], sizes[t]);
            click(tab, R.id.btn_sleep_search);
            SearchActivity search = TestApp.start(SearchActivity.class, shadowOf(tab).getNextStartedActivity());
            // 2024-03-06 for the day and week; 2024-02 for the month
            ((WheelView) search.findViewById(R.id.search_wheelView_year)).setCurrentItem(10, true);
            ((WheelView) search.findViewById(R.id.search_wheelView_month)).setCurrentItem(t == 2 ? 1 : 2, true);
            ((WheelView) search.findViewById(R.id.search_wheelView_day)).setCurrentItem(5, true);
            // setCurrentItem scrolls with animation, so real time passes for the wheels to settle
            // before search is finished.
            TestApp.pump(1000);
            click(search, R.id.search_finish);
            Intent next = shadowOf(search).getNextStartedActivity();
            assertEquals(screens[t].getName(), next.getComponent().getClassName());
            // The picked date sits in row 1 of every list: 03.06 among the days, its 2nd week
            // among the weeks and February among the months.
            assertEquals(1, shared.getSleepIndex());
        }
        // With the index left at 1 by the month pass, a plain month screen opens on February.
        assertEquals("February", text(TestApp.start(SleepMonthActivity.class, null), R.id.tv_sleep_month));
    }

    /** A recycled row bound to a night, week or month without records keeps nothing of the last one. */
    @Test
    public void recycledRowsWithoutRecordsClearTheirCharts() throws Exception {
        SleepBiz biz = SleepBiz.getInstance(app);
        // Binds a real night to a new row, then recycles that row for an empty DaySleepLog.
        SleepDayAdapter days = new SleepDayAdapter(app, new ArrayList<>(Arrays.asList(biz.getDayLogs(MAC).get(0), new DaySleepLog())));
        View row = days.getView(0, null, null);
        days.getView(1, row, null);
        // The day chart's stick list is private, so the test reads it by reflection.
        Field sticks = DaySlipStickChart.class.getDeclaredField("stickData");
        sticks.setAccessible(true);
        assertTrue(((ArrayList<?>) sticks.get(row.findViewById(R.id.sdl_dayslipstickchart))).isEmpty());

        RangeSummary noWeek = new RangeSummary();
        noWeek.setItems(new ArrayList<>());
        // The two-night week's row, reused for a summary with no items, must clear its labels to
        // empty and its times to 0.
        SleepWeekAdapter weeks = new SleepWeekAdapter(app, new ArrayList<>(Arrays.asList(biz.getWeekSummaries(MAC).get(1), noWeek)));
        row = weeks.getView(0, null, null);
        weeks.getView(1, row, null);
        assertEquals("", text(row, R.id.tv_swl_week));
        assertEquals("", text(row, R.id.tv_swl_date));
        assertEquals("0", text(row, R.id.tv_swl_hour));
        assertEquals("0", text(row, R.id.tv_swl_minute));
        assertTrue(((WeekSlipStickChart) row.findViewById(R.id.swl_weekslipstickchart)).getStickData().isEmpty());

        MonthEntity noMonth = new MonthEntity();
        noMonth.setRecords(new ArrayList<>());
        // Same for months: March's row is reused for a month with no records.
        SleepMonthAdapter months = new SleepMonthAdapter(app, new ArrayList<>(Arrays.asList(biz.getMonthSummaries(MAC).get(0), noMonth)));
        row = months.getView(0, null, null);
        months.getView(1, row, null);
        assertTrue(((MonthSlipStickChart) row.findViewById(R.id.sml_monthslipstickchart)).getStickData().isEmpty());
    }

    @Test
    public void menuButtonOpensAndClosesTheSideMenu() {
        SleepActivity tab = sleepTab();
        // The side menu is the first child of the slide holder that the application singleton
        // hands out.
        View menu = shared.getSlideHolder().getChildAt(0);
        assertEquals(View.INVISIBLE, menu.getVisibility());
        click(tab, R.id.btn_sleep_more);
        assertEquals(View.VISIBLE, menu.getVisibility());
        click(tab, R.id.btn_sleep_more);
        assertEquals(View.INVISIBLE, menu.getVisibility());
    }

    @Test
    public void recordsGroupIntoDaysWeeksAndMonthsWithPerDayAverages() {
        SleepBiz biz = SleepBiz.getInstance(app);
        ArrayList<DaySleepLog> days = biz.getDayLogs(MAC);
        assertEquals(4, days.size());
        // Index 1 of getDayLogs is 2024.03.04, which keeps its two sleeps apart.
        DaySleepLog twoSleeps = days.get(1);
        assertEquals("2024.03.04", twoSleeps.getDate());
        assertEquals(2, twoSleeps.getDayLogs().size());
        // 120 + 30 minutes over the two sleeps.
        assertEquals(150, twoSleeps.getMinutes());
        ArrayList<MinLogEntity> runs = twoSleeps.getDayLogs().get(0).getMinList();
        // LLLDDDDWLLLL collapses into runs of equal state: 3 light slots, 4 deep, 1 awake and 4
        // light, with awake as 0, light as 1 and deep as 2.
        int[] minutes = {30, 40, 10, 40}, states = {1, 2, 0, 1};
        assertEquals(4, runs.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(minutes[i], runs.get(i).getMinutes());
            assertEquals(states[i], runs.get(i).getState());
        }

        ArrayList<RangeSummary> weeks = biz.getWeekSummaries(MAC);
        assertEquals(3, weeks.size());
        RangeSummary twoNights = weeks.get(1);
        assertEquals(21, twoNights.getItems().size());
        // Total and deep total are per-night averages: (150 + 60) / 2 = 105 and (50 + 60) / 2 =
        // 55.
        assertEquals(105, twoNights.getTotal());
        assertEquals(55, twoNights.getDeepTotal());
        assertEquals(7, twoNights.getWeeks().size());

        ArrayList<MonthEntity> months = biz.getMonthSummaries(MAC);
        assertEquals(2, months.size());
        assertEquals("03", months.get(0).getMonth());
        // March has 450 minutes and 240 deep minutes over three nights, giving 150 and 80;
        // February's one night gives 60.
        assertEquals(150, months.get(0).getAverage());
        assertEquals(80, months.get(0).getDeepTotal());
        assertEquals(6, months.get(0).getWeeks().size());
        assertEquals(60, months.get(1).getAverage());
    }

    /**
     * Native graphics mode makes Robolectric really paint the bitmap, so its pixels can be read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dayChartDrawsOneStickPerRunWidthByMinutesHeightByState() {
        DayLogEntity sleep = SleepBiz.getInstance(app).getDayLogs(MAC).get(1).getDayLogs().get(0);
        DaySlipStickChart chart = new DaySlipStickChart(app);
        // At 120 px wide, each of this sleep's 120 minutes gets one pixel of width.
        chart.layout(0, 0, 120, 90);
        // With latitude and longitude lines off, only sticks colour the probed pixels.
        chart.setDisplayLatitude(false);
        chart.setDisplayLongitude(false);
        chart.setStickData(sleep.getMinList());
        Bitmap bm = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bm));
        // runs of 30/40/10/40 minutes over 120 px: light 0-30, deep 30-70, awake 70-80, light 80-120
        assertEquals(0, Color.alpha(bm.getPixel(15, 20)));
        assertTrue(Color.alpha(bm.getPixel(15, 40)) > 0);
        assertTrue(Color.alpha(bm.getPixel(50, 5)) > 0);
        // The awake stick is shortest, empty at y 50 and painted at y 70, and it is redder than
        // the deep stick, which is bluer.
        assertEquals(0, Color.alpha(bm.getPixel(75, 50)));
        assertTrue(Color.alpha(bm.getPixel(75, 70)) > 0);
        assertTrue(Color.red(bm.getPixel(75, 70)) > Color.blue(bm.getPixel(75, 70)));
        assertTrue(Color.blue(bm.getPixel(50, 50)) > Color.red(bm.getPixel(50, 50)));
    }
}
