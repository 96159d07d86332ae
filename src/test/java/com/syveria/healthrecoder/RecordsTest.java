/*
 * Robolectric tests of the records screens. store feeds rows through MainActivity.onSportData. The
 * tests then check RecodeActivity and its day, week and month tabs, the detail, summary and search
 * screens, the charts, the pull header and SportBiz grouping against numbers worked out from the
 * rows. ROWS holds running totals, so each day's figure is its last row: 1500 for 2024-02-28, 3000
 * for 2024-03-04 and 800 for 2024-03-05, 5300 in all. Helpers read TextViews and list rows as they
 * are drawn, and send touches through the window the way the screen delivers them.
 */
package com.syveria.healthrecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syveria.healthrecoder.adapter.RecordHistoryAdapter;
import com.syveria.healthrecoder.adapter.WeekSportAdapter;
import com.syveria.healthrecoder.biz.SportBiz;
import com.syveria.healthrecoder.ble.util.ByteUtils;
import com.syveria.healthrecoder.bluetooth.BleManager;
import com.syveria.healthrecoder.entity.SportMessage;
import com.syveria.healthrecoder.entity.ZhouEntity;
import com.syveria.healthrecoder.view.MyApplication;
import com.syveria.healthrecoder.view.RecodeActivity;
import com.syveria.healthrecoder.view.RecodeCollectActivity;
import com.syveria.healthrecoder.view.ReocodeItemActivity;
import com.syveria.healthrecoder.view.SearchActivity;
import com.syveria.healthrecoder.widget.PullToRefreshView;
import com.syveria.healthrecoder.widget.WheelView;
import com.syveria.healthrecoder.widget.charts.DateValueEntity;
import com.syveria.healthrecoder.widget.charts.LineEntity;
import com.syveria.healthrecoder.widget.charts.SlipAreaChart;
import com.syveria.healthrecoder.widget.charts.SlipLineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    private static final String MAC = "AA:BB:CC:DD:EE:05";
    /** Running totals of the day as the band sends them: day, slot, steps, kcal, km, time. */
    private static final String[][] ROWS = {
            {"2024-02-28", "10:00", "1000", "40.000", "0.800", "00:10"},
            {"2024-02-28", "10:10", "1500", "60.000", "1.200", "00:15"},
            {"2024-03-04", "08:00", "2000", "80.000", "1.600", "00:20"},
            {"2024-03-04", "08:10", "2600", "104.000", "2.100", "00:26"},
            {"2024-03-04", "08:20", "3000", "120.000", "2.400", "00:30"},
            {"2024-03-05", "09:00", "500", "20.000", "0.400", "00:05"},
            {"2024-03-05", "09:10", "800", "32.000", "0.640", "00:08"}};
    private final Application app = RuntimeEnvironment.getApplication();

    /** Readings reach the app as band history does, through MainActivity.onSportData. */
    private static MainActivity store(String mac, String[][] rows) {
        MainActivity main = TestApp.startMain();
        // Unit and device address are set before any row is fed, so every row is stored as metric
        // and under mac.
        BleManager.INSTANCE.getUserInfo().setUnit("metric");
        BleManager.INSTANCE.getCurrentDevice().setMAC(mac);
        for (String[] r : rows) {
            String[] ymd = r[0].split("-");
            // Argument order: address, date, year, month, slot time, the two values ByteUtils
            // derives from the date, then steps, kcal, km and time from the row.
            main.onSportData(new String[]{mac, r[0], ymd[0], ymd[1], r[1],
                    ByteUtils.getWeekOfMonth(ymd[0], ymd[1], ymd[2]),
                    ByteUtils.getWeekDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2])),
                    r[2], r[3], r[4], r[5]}, true);
        }
        return main;
    }

    private static RecodeActivity startRecords() {
        store(MAC, ROWS);
        RecodeActivity rec = TestApp.start(RecodeActivity.class, null);
        // 5300 = 1500 + 3000 + 800 means all three days have loaded.
        assertTrue(TestApp.waitFor(() -> "5300".equals(text(rec, R.id.history_bushu)), 5000));
        tab(rec, R.id.history_btn_ri, 3); // MyApplication's state outlives a test, so the day tab is picked
        return rec;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int rows(RecodeActivity rec) {
        ListView lv = rec.findViewById(R.id.history_lv);
        // Returns -1 while the list has no adapter, so waiting for a row count cannot pass before
        // an adapter is set.
        return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
    }

    /** Row i as the list draws it: label, steps, kcal, distance, time. */
    private static String row(RecodeActivity rec, int i) {
        ListView lv = rec.findViewById(R.id.history_lv);
        // Asks the adapter for a new view instead of a list child, so rows can be read without a
        // layout pass.
        View v = lv.getAdapter().getView(i, null, lv);
        int[] ids = {R.id.history_item_time, R.id.history_item_bushu, R.id.history_item_daka,
                R.id.history_item_km, R.id.history_item_sporttime};
        StringBuilder sb = new StringBuilder();
        for (int id : ids) sb.append(((TextView) v.findViewById(id)).getText()).append('|');
        return sb.toString();
    }

    private static void tab(RecodeActivity rec, int button, int count) {
        ListView lv = rec.findViewById(R.id.history_lv);
        // Requires both a new adapter instance and the expected count, so the old rows of the
        // previous tab cannot satisfy the wait.
        Object before = lv.getAdapter();
        rec.findViewById(button).performClick();
        assertTrue(TestApp.waitFor(() -> lv.getAdapter() != before && rows(rec) == count, 5000));
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** A touch on the chart, routed through the window as the screen delivers it. */
    private static void touch(Activity a, View v, int action) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Touches the view's centre in window coordinates, because the decor view dispatches by
        // window position.
        MotionEvent e = MotionEvent.obtain(0, 0, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0);
        a.getWindow().getDecorView().dispatchTouchEvent(e);
    }

    @Test
    public void recordsTabShowsAllTimeTotalsAndTheLast28DaysChart() {
        RecodeActivity rec = startRecords();
        // Each total adds the last row of each day: 60 + 120 + 32 = 212 kcal, 1.2 + 2.4 + 0.64 =
        // 4.24 km, and 15 + 30 + 8 = 53 minutes.
        assertEquals("212.000", text(rec, R.id.history_daka));
        assertEquals("4.240", text(rec, R.id.history_km));
        assertEquals("00:53", text(rec, R.id.history_time));
        assertEquals("km", text(rec, R.id.tv_recode_qmyl));

        touch(rec, rec.findViewById(R.id.history_slipareachart), MotionEvent.ACTION_DOWN);
        Intent summary = next();
        // The 28 days ending 2024-03-05 start at 2024-02-07, so 03-04 is index 26 and 03-05 index
        // 27. Each line has 29 points, one more than the days, like SlipLineChart's huizong mode,
        // which labels point i with record i-1.
        assertEquals(28, summary.getIntExtra("COUNT", 0));
        List<SportMessage> days = (List<SportMessage>) summary.getSerializableExtra("DRAWLIST");
        assertEquals("2024-02-07", days.get(0).getDate());
        assertEquals("3000", days.get(26).getBushu());
        assertEquals("800", days.get(27).getBushu());
        List<LineEntity> lines = (List<LineEntity>) summary.getSerializableExtra("COLLECT");
        assertEquals(4, lines.size());
        assertEquals(29, lines.get(0).getLineData().size());
    }

    @Test
    public void dayWeekAndMonthButtonsListNewestFirstWithTotals() {
        RecodeActivity rec = startRecords();
        // Day rows are newest first, so index 2 is 2024-02-28.
        assertEquals("2024.03.05|800|32.000|0.640|00:08|", row(rec, 0));
        assertEquals("2024.02.28|1500|60.000|1.200|00:15|", row(rec, 2));

        tab(rec, R.id.history_btn_zhou, 2);
        // The fields are tab separated. 03-03~03-09 holds 03-04 and 03-05: 3000 + 800 = 3800 steps
        // and 120 + 32 = 152 kcal. 02-25~03-02 holds only 02-28.
        assertEquals("2024\t03-03~03-09\t2nd Week|3800|152.000|3.040|00:38|", row(rec, 0));
        assertEquals("2024\t02-25~03-02\t5th Week|1500|60.000|1.200|00:15|", row(rec, 1));

        tab(rec, R.id.history_btn_yue, 2);
        // Months sum the same days as the weeks, so March repeats 3800 and February repeats 1500.
        assertEquals("2024\tMarch|3800|152.000|3.040|00:38|", row(rec, 0));
        assertEquals("2024\tFebruary|1500|60.000|1.200|00:15|", row(rec, 1));

        // Ending on the day tab leaves sport type 0 in the shared MyApplication state, which later
        // tests rely on.
        tab(rec, R.id.history_btn_ri, 3);
        assertEquals(0, MyApplication.getInstance().getSportType());
    }

    @Test
    public void rowOpensDetailAndArrowsStepWithToastAtEitherEnd() {
        RecodeActivity rec = startRecords();
        tab(rec, R.id.history_btn_zhou, 2);
        ListView lv = rec.findViewById(R.id.history_lv);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        ReocodeItemActivity item = TestApp.start(ReocodeItemActivity.class, next());
        assertEquals("Week record", text(item, R.id.recode_item_delay_title));
        assertEquals("2nd Week", text(item, R.id.recode_item_delay_rizhouyue));
        assertEquals("03-03~03-09", text(item, R.id.recode_item_delay_zhouoryue));
        assertEquals("3800", text(item, R.id.recode_item_delay_bushu));

        // On the newest week, jia has nothing further and shows a toast. jian moves to the older
        // week, then shows a toast at the last one and keeps its figures.
        item.findViewById(R.id.recode_item_delay_jia).performClick();
        assertEquals("This is the first one", ShadowToast.getTextOfLatestToast());
        item.findViewById(R.id.recode_item_delay_jian).performClick();
        assertEquals("02-25~03-02", text(item, R.id.recode_item_delay_zhouoryue));
        assertEquals("1500", text(item, R.id.recode_item_delay_bushu));
        item.findViewById(R.id.recode_item_delay_jian).performClick();
        assertEquals("This is the last one", ShadowToast.getTextOfLatestToast());
        assertEquals("1500", text(item, R.id.recode_item_delay_bushu));
    }

    @Test
    public void touchingTheChartOpensTheSummaryWhoseTogglesShowAndHideLines() {
        RecodeActivity rec = startRecords();
        View chart = rec.findViewById(R.id.history_slipareachart);
        touch(rec, chart, MotionEvent.ACTION_DOWN);
        touch(rec, chart, MotionEvent.ACTION_UP);
        Intent intent = next();
        assertEquals(RecodeCollectActivity.class.getName(), intent.getComponent().getClassName());
        // The UP touch must not start a second activity.
        assertNull(next());

        RecodeCollectActivity sum = TestApp.start(RecodeCollectActivity.class, intent);
        List<LineEntity> lines = (List<LineEntity>) sum.getIntent().getSerializableExtra("COLLECT");
        int[] toggles = {R.id.recode_huizong_bushu_relativelayout, R.id.recode_huizong_cal_relativelayout,
                R.id.recode_huizong_km_relativelayout, R.id.recode_huizong_time_relativelayout};
        String[] titles = {"BUSHU", "CAL", "KM", "TIME"};
        // Each toggle turns off only its own line. Clicking KM again brings it back while BUSHU
        // stays off.
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], lines.get(i).getTitle());
            assertTrue(lines.get(i).isDisplay());
            sum.findViewById(toggles[i]).performClick();
            assertFalse(lines.get(i).isDisplay());
        }
        sum.findViewById(toggles[2]).performClick();
        assertTrue(lines.get(2).isDisplay());
        assertFalse(lines.get(0).isDisplay());
    }

    private static Object chartLines(View row) throws Exception {
        Field f = SlipLineChart.class.getDeclaredField("linesData");
        f.setAccessible(true);
        // Reads the private linesData of the chart inside a list row.
        return f.get(row.findViewById(R.id.history_lv_item_slipareachart));
    }

    @Test
    public void aRecycledRowDropsTheChartOfThePeriodItShowedBefore() throws Exception {
        RecodeActivity rec = startRecords();
        ListView lv = rec.findViewById(R.id.history_lv);
        // none copies row 0's label and totals but has an empty list, so a row reused for it must
        // drop the lines left from row 0.
        ZhouEntity day = (ZhouEntity) lv.getAdapter().getItem(0), none = new ZhouEntity();
        none.setWeekdate(day.getWeekdate());
        none.setZongsport(day.getZongsport());
        none.setZhoulist(new ArrayList<>());
        ArrayList<ZhouEntity> list = new ArrayList<>(List.of(day, none));
        for (BaseAdapter a : new BaseAdapter[]{new WeekSportAdapter(rec, list), new RecordHistoryAdapter(rec, list)}) {
            View row = a.getView(0, null, lv);
            assertNotNull(chartLines(row));
            // Passing the previous row as the convert view exercises reuse.
            assertNull(chartLines(a.getView(1, row, lv)));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void areaIsFilledUpToTheValueWithinTheChartsRange() {
        SlipAreaChart chart = new SlipAreaChart(app);
        chart.layout(0, 0, 120, 90);
        chart.setDisplayBorder(false);
        chart.setDisplayLatitude(false);
        chart.setDisplayLongitude(false);
        // A flat line at 50 out of 100 in a 90 pixel high view lies near the middle, so y 20 is
        // above it and stays empty, while y 70 below it is filled.
        chart.setMaxValue(100);
        chart.setDisplayNumber(3);
        LineEntity<DateValueEntity> line = new LineEntity<>();
        line.setLineColor(Color.BLUE);
        line.setLineData(List.of(new DateValueEntity(50, "a"), new DateValueEntity(50, "b"), new DateValueEntity(50, "c")));
        chart.setLinesData(List.of(line));
        Bitmap bm = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bm));
        assertEquals(0, Color.alpha(bm.getPixel(60, 20)));
        assertTrue(Color.alpha(bm.getPixel(60, 70)) > 0);
    }

    /** A drag by dy through the layout, as a finger gives it: down, two moves, up. */
    private static void drag(View v, int dy) {
        // Y goes 100, then 110, then 100 + dy for the last move and the release.
        int[] ys = {100, 110, 100 + dy, 100 + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) v.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], 50, ys[i], 0));
    }

    @Test
    public void theHeaderTakesAnotherPullAfterARefresh() {
        RecodeActivity rec = startRecords();
        PullToRefreshView pull = rec.findViewById(R.id.history_pulltorefreshview);
        pull.setShowHeader(true);
        // A one element array lets the lambda change the count.
        int[] refreshes = {0};
        pull.setOnHeaderRefreshListener(v -> refreshes[0]++);
        drag(pull, 400);
        drag(pull, 400);
        // Two refreshes show the second pull was taken. A negative top margin shows the header is
        // hidden again.
        assertEquals(2, refreshes[0]);
        assertTrue(((ViewGroup.MarginLayoutParams) pull.getChildAt(0).getLayoutParams()).topMargin < 0);
    }

    /** Drags a wheel up by the given number of items, slowly, then lets it settle. */
    private static void swipe(WheelView w, int items) {
        // One item is taken as a fifth of the wheel's height, so the target is that many fifths
        // above the centre. A negative count drags down.
        float x = w.getWidth() / 2f, y = w.getHeight() / 2f, to = y - items * w.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, to, 0));
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, to, 0));
        // Runs the main looper for a second so the wheel can finish any scrolling after the
        // release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void searchOpensTheMatchingDayOrMonthAndNothingForADateWithoutRecords() {
        RecodeActivity rec = startRecords();
        rec.findViewById(R.id.history_search_btn).performClick();
        SearchActivity search = TestApp.start(SearchActivity.class, next());
        WheelView year = search.findViewById(R.id.search_wheelView_year);
        WheelView month = search.findViewById(R.id.search_wheelView_month);
        WheelView day = search.findViewById(R.id.search_wheelView_day);
        swipe(year, 10);
        swipe(month, 2);
        swipe(day, 3);
        // The three swipes land on a day with records. 03.04 and 3000 show that 2024-03-04 was
        // opened.
        assertEquals(3, day.getCurrentItem());
        search.findViewById(R.id.search_finish).performClick();
        ReocodeItemActivity item = TestApp.start(ReocodeItemActivity.class, next());
        assertEquals("03.04", text(item, R.id.recode_item_delay_rizhouyue));
        assertEquals("3000", text(item, R.id.recode_item_delay_bushu));

        // Two more days reach a date without records, so finishing starts no activity.
        swipe(day, 2);
        search.findViewById(R.id.search_finish).performClick();
        assertNull(next());

        // On the month tab the search opens a month. February is the second month row, so
        // getZhouIndex is 1.
        tab(rec, R.id.history_btn_yue, 2);
        swipe(month, -1);
        swipe(day, 22);
        search.findViewById(R.id.search_finish).performClick();
        item = TestApp.start(ReocodeItemActivity.class, next());
        assertEquals("February", text(item, R.id.recode_item_delay_rizhouyue));
        assertEquals(1, MyApplication.getInstance().getZhouIndex());
    }

    @Test
    public void menuButtonOpensAndClosesTheSideMenu() {
        RecodeActivity rec = startRecords();
        View menu = MyApplication.getInstance().getSlideHolder().getChildAt(0);
        assertEquals(View.INVISIBLE, menu.getVisibility());
        rec.findViewById(R.id.history_cebian_btn).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        rec.findViewById(R.id.history_cebian_btn).performClick();
        assertEquals(View.INVISIBLE, menu.getVisibility());
    }

    private static String slots(ZhouEntity day, String... at) {
        StringBuilder sb = new StringBuilder();
        // Joins steps/time of the slots whose date ends with one of the given times, in list
        // order, separated by spaces.
        for (SportMessage m : day.getZhoulist()) {
            for (String hm : at) {
                if (m.getDate().endsWith(" " + hm)) sb.append(m.getBushu()).append('/').append(m.getSporttime()).append(' ');
            }
        }
        return sb.toString().trim();
    }

    @Test
    public void daySlotsAreDifferencesOfRunningTotalsAndABandResetKeepsItsReading() {
        String mac = "AA:BB:CC:DD:EE:06";
        // The 09:20 total of 100 is below the 800 before it, so it is taken as it stands instead
        // of as a difference.
        store(mac, new String[][]{ROWS[2], ROWS[3], ROWS[4],
                {"2024-03-05", "09:00", "500", "20.000", "0.400", "00:05"},
                {"2024-03-05", "09:10", "800", "32.000", "0.640", "00:08"},
                {"2024-03-05", "09:20", "100", "4.000", "0.080", "00:01"}});
        SportBiz biz = SportBiz.getInstance(RuntimeEnvironment.getApplication());
        ArrayList<ZhouEntity> days = biz.fillHoursOfDay(biz.computeDailyDiffs(biz.getDayGroups(mac)));
        assertEquals(2, days.size());
        // 144 = 24 × 6 ten-minute slots fill a day, including those without readings.
        assertEquals(144, days.get(1).getZhoulist().size());
        // Each slot is a difference of totals: 2600 - 2000 = 600 and 3000 - 2600 = 400. The first
        // slot keeps its total of 2000.
        assertEquals("2000/00:20 600/00:06 400/00:04", slots(days.get(1), "08:00", "08:10", "08:20"));
        // A slot with no reading is filled with zero.
        assertEquals("0/00:00", slots(days.get(1), "08:30"));
        assertEquals("500/00:05 300/00:03 100/00:01", slots(days.get(0), "09:00", "09:10", "09:20"));
        // After the reset the day's figure is the last reading, 100.
        assertEquals("100", days.get(0).getZongsport().getBushu());
    }

    @Test
    public void weeksHoldSevenDaysAcrossMonthEndsAndMonthsEveryCalendarDay() {
        String mac = "AA:BB:CC:DD:EE:07";
        store(mac, new String[][]{ROWS[1], ROWS[4], {"2024-03-01", "07:00", "700", "28.000", "0.560", "00:07"}});
        SportBiz biz = SportBiz.getInstance(RuntimeEnvironment.getApplication());
        ArrayList<ZhouEntity> weeks = biz.fillWeekDays(biz.getWeekGroups(mac));
        assertEquals("03-03~03-09", weeks.get(0).getWeekdate());
        ZhouEntity week = weeks.get(1);
        assertEquals("02-25~03-02", week.getWeekdate());
        String[] dates = {"2024-02-25", "2024-02-26", "2024-02-27", "2024-02-28", "2024-02-29", "2024-03-01", "2024-03-02"};
        for (int i = 0; i < 7; i++) assertEquals(dates[i], week.getZhoulist().get(i).getDate().substring(0, 10));
        // 2200 = 1500 + 700 from 02-28 and 03-01. The week runs across the leap day and the month
        // end.
        assertEquals("2200", week.getZongsport().getBushu());
        assertEquals(1, week.getState());

        ArrayList<ZhouEntity> months = biz.fillDaysOfMonth(biz.getMonthGroups(mac));
        assertEquals("03", months.get(0).getWeekdate());
        assertEquals(31, months.get(0).getZhoulist().size());
        // 3700 = 3000 + 700. March gets 31 day entries and February 2024 gets 29, ending on 02-29.
        assertEquals("3700", months.get(0).getZongsport().getBushu());
        assertEquals(29, months.get(1).getZhoulist().size());
        assertEquals("2024-02-29", months.get(1).getZhoulist().get(28).getDate());
        assertEquals("1500", months.get(1).getZongsport().getBushu());
        assertEquals(2, months.get(1).getState());
    }
}
