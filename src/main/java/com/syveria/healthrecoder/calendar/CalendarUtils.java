/*
 * Static helpers for the calendar and sleep screens, with no fields of their own. They parse and
 * format "HH:mm" times, count days in months, build week-day numbers and a 28-day date window, and
 * pick hard-coded weekday and week labels by checking the default Locale on every call. Unit
 * conversions are passed straight to ByteUtils. The connection-icon methods read or listen to the
 * upload state held by the BleManager singleton. They set a TextView's background and pulse
 * animation to match that state, and some also toggle whether an MLinearLayout's children can be
 * clicked.
 */
package com.syveria.healthrecoder.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.syveria.healthrecoder.R;
import com.syveria.healthrecoder.bluetooth.BleManager;
import com.syveria.healthrecoder.bluetooth.UploadState;
import com.syveria.healthrecoder.ble.callback.VersionCallback;
import com.syveria.healthrecoder.ble.util.ByteUtils;
import com.syveria.healthrecoder.widget.MLinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

public class CalendarUtils {

    /**
     * Expects exactly five characters, with hours at indexes 0–1 and minutes from index 3 on; the
     * character at index 2 is skipped and never checked, so "07:30" and "07.30" both give 450.
     * Empty input, any other length or non-numeric parts return 0.
     */
    public static int parseTimeMinutes(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        if (time.length() != 5) {
            return 0;
        }
        try {
            return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
        } catch (NumberFormatException unused) {
            return 0;
        }
    }

    public static int toDisplayInt(int v) {
        // Only delegates to ByteUtils.cmToInch; any rounding is whatever that method does.
        // toStorageInt is the paired call going the other way.
        return ByteUtils.cmToInch(v);
    }

    public static float toDisplayFloat(float v) {
        return ByteUtils.kmToMile(v);
    }

    public static String formatDouble(double v) {
        return ByteUtils.formatDecimal(v);
    }

    public static boolean hasItems(ArrayList<?> list) {
        return list != null && list.size() > 0;
    }

    /**
     * Builds seven consecutive day-of-month numbers, starting at the day in characters 3–4 of
     * monthDay, in the month given by characters 0–1. The string must be exactly 11 characters, or
     * all seven slots stay 0. A parse failure on year or month throws NumberFormatException,
     * because nothing here catches it.
     */
    public static int[] weekDayNumbers(String year, String monthDay) {
        int[] values = new int[7];
        if (TextUtils.isEmpty(year) || TextUtils.isEmpty(monthDay) || monthDay.length() != 11) {
            return values;
        }
        int selectedYear = Integer.parseInt(year);
        int month = Integer.parseInt(monthDay.substring(0, 2));
        int start = Integer.parseInt(monthDay.substring(3, 5));
        int daysInCurrentMonth = daysInMonth(selectedYear, month);
        // Days past the month's end wrap by modulo. For example, year "2024" and monthDay starting
        // "02-27" give 29 days, so the values are 27, 28, 29, 1, 2, 3, 4, with 30 % 29 = 1 and so
        // on.
        for (int i = 0; i < values.length; i++) {
            int current = start + i;
            if (current <= daysInCurrentMonth) {
                values[i] = current;
            } else {
                values[i] = current % daysInCurrentMonth;
            }
        }
        return values;
    }

    /**
     * Month is 1-based (1 = January); any value outside 1–12 returns 0.
     */
    public static int daysInMonth(int year, int month) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 2:
                return isLeapYear(year) ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                return 0;
        }
    }

    public static boolean isLeapYear(int year) {
        // Gregorian rule: 2024 gives true, 1900 gives false (divisible by 100), and 2000 gives
        // true (divisible by 400).
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    public static boolean isSimplifiedChinese() {
        String lang = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        // Both language and country must match, so only zh-CN counts here. zh-TW and zh-HK go to
        // isTraditionalChinese, and zh with another country matches neither.
        return lang != null && "zh".equals(lang) && "CN".equals(country);
    }

    public static boolean isTraditionalChinese() {
        String lang = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        // Shares the "zh" language test with isSimplifiedChinese; the two differ only by country,
        // so at most one of them is true.
        return lang != null && "zh".equals(lang) && ("TW".equals(country) || "HK".equals(country));
    }

    public static boolean isEnglish() {
        String lang = Locale.getDefault().getLanguage();
        return lang != null && "en".equals(lang);
    }

    public static boolean isJapanese() {
        String lang = Locale.getDefault().getLanguage();
        return lang != null && "ja".equals(lang);
    }

    public static boolean isKorean() {
        String lang = Locale.getDefault().getLanguage();
        return lang != null && "ko".equals(lang);
    }

    public static boolean isPortuguese() {
        String lang = Locale.getDefault().getLanguage();
        return lang != null && "pt".equals(lang);
    }

    public static boolean isDanish() {
        String lang = Locale.getDefault().getLanguage();
        return lang != null && "da".equals(lang);
    }

    public static boolean isFrench() {
        String lang = Locale.getDefault().getLanguage();
        return lang != null && "fr".equals(lang);
    }

    /**
     * The locale whose week row label is a fixed literal in SleepWeekAdapter (no other branch there
     * handles Japanese).
     */
    public static boolean isFixedLabelLocale() {
        return isJapanese();
    }

    /**
     * Locales whose week labels come from the OneWeek..SixWeek resources.
     */
    public static boolean isSupportedLocale() {
        // Japanese, both Chinese variants and English all fall outside this set; Portuguese is in
        // it but not in the month-name set below.
        return isKorean() || isPortuguese() || isDanish();
    }

    /**
     * Locales whose month labels come from the January..December resources.
     */
    public static boolean useMonthNameResources() {
        return isKorean() || isDanish();
    }

    public static int toStorageInt(int value) {
        return ByteUtils.inchToCm(value);
    }

    public static float toStorageFloat(float value) {
        return ByteUtils.mileToKm(value);
    }

    public static int toDisplayWeight(int v) {
        return ByteUtils.kgToLb(v);
    }

    public static int toStorageWeight(int v) {
        return ByteUtils.lbToKg(v);
    }

    /**
     * Pads hours and minutes to two digits but does not wrap at 24 hours, so 65 gives "01:05" and
     * 1500 gives "25:00". Any negative value gives "00:00".
     */
    public static String formatMinutes(int minutes) {
        if (minutes < 0) {
            return "00:00";
        }
        int hour = minutes / 60;
        int min = minutes % 60;
        return new StringBuilder()
                .append(hour < 10 ? "0" + hour : "" + hour)
                .append(":")
                .append(min < 10 ? "0" + min : "" + min).toString();
    }

    /**
     * Same parsing as parseTimeMinutes, except it catches every Exception and prints its stack
     * trace before returning 0.
     */
    public static int timeStringToMinutes(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        if (time.length() != 5) {
            return 0;
        }
        try {
            return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Index 0 is Sunday through 6 for Saturday. The locale tests run in a fixed order, so zh-CN
     * and zh-TW/HK share one table, then Japanese, Korean, Portuguese and Danish follow, and every
     * other language gets English.
     */
    public static String weekdayName(int index) {
        if (isSimplifiedChinese() || isTraditionalChinese()) {
            switch (index) {
                case 0:
                    return "星期日";
                case 1:
                    return "星期一";
                case 2:
                    return "星期二";
                case 3:
                    return "星期三";
                case 4:
                    return "星期四";
                case 5:
                    return "星期五";
                case 6:
                    return "星期六";
                default:
                    return "星期N";
            }
        }
        if (isJapanese()) {
            switch (index) {
                case 0:
                    return "日曜日";
                case 1:
                    return "月曜日";
                case 2:
                    return "火曜日";
                case 3:
                    return "水曜日";
                case 4:
                    return "木曜日";
                case 5:
                    return "金曜日";
                case 6:
                    return "土曜日";
                default:
                    return "週間N";
            }
        }
        if (isKorean()) {
            switch (index) {
                case 0:
                    return "일요일";
                case 1:
                    return "월요일";
                case 2:
                    return "화요일";
                case 3:
                    return "수요일";
                case 4:
                    return "목요일";
                case 5:
                    return "금요일";
                case 6:
                    return "토요일";
                default:
                    return "주 N";
            }
        }
        // Unlike the three tables above, the Portuguese, Danish and English switches have no
        // default case. An index outside 0–6 drops out of the if-chain to the final return.
        if (isPortuguese()) {
            switch (index) {
                case 0:
                    return "Domingo";
                case 1:
                    return "Segunda";
                case 2:
                    return "Terça";
                case 3:
                    return "Quarta";
                case 4:
                    return "Quinta";
                case 5:
                    return "Sexta";
                case 6:
                    return "Sábado";
            }
        } else if (isDanish()) {
            switch (index) {
                case 0:
                    return "Søndag";
                case 1:
                    return "Mandag";
                case 2:
                    return "Tirsdag";
                case 3:
                    return "Onsdag";
                case 4:
                    return "Torsdag";
                case 5:
                    return "Fredag";
                case 6:
                    return "Lørdag";
            }
        } else {
            switch (index) {
                case 0:
                    return "Sunday";
                case 1:
                    return "Monday";
                case 2:
                    return "Tuesday";
                case 3:
                    return "Wednesday";
                case 4:
                    return "Thursday";
                case 5:
                    return "Friday";
                case 6:
                    return "Saturday";
            }
        }
        return "^.^";
    }


    /**
     * 以10分钟为单位，生成 00:00 - 23:50 的列表
     *
     * @return [00:00, 00:10, 00:20, ..., 23:50]
     */
    public static String[] buildTenMinuteSlots() {
        // Hours run before minutes, so the output is in time order: 24 hours times 6 ten-minute
        // marks gives 144 entries, from "00:00" to "23:50".
        String[] hours = new String[]{"00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};
        String[] minutes = new String[]{"00", "10", "20", "30", "40", "50"};
        String[] values = new String[hours.length * minutes.length];
        int index = 0;
        for (String h : hours) {
            for (String m : minutes) {
                values[index++] = h + ":" + m;
            }
        }
        return values;
    }

    /**
     * Week numbers are 1-based, from 1 to 6; 0 or anything above 6 hits each table's default text.
     * The one exception is Portuguese, whose switch has no default and so falls through to the
     * final return.
     */
    public static String weekLabel(int index) {
        if (isSimplifiedChinese()) {
            switch (index) {
                case 1:
                    return "第一周";
                case 2:
                    return "第二周";
                case 3:
                    return "第三周";
                case 4:
                    return "第四周";
                case 5:
                    return "第五周";
                case 6:
                    return "第六周";
                default:
                    return "第N周";
            }
        }
        if (isTraditionalChinese()) {
            switch (index) {
                case 1:
                    return "第一週";
                case 2:
                    return "第二週";
                case 3:
                    return "第三週";
                case 4:
                    return "第四週";
                case 5:
                    return "第五週";
                case 6:
                    return "第六週";
                default:
                    return "第N週";
            }
        }
        if (isJapanese()) {
            switch (index) {
                case 1:
                    return "第一週間";
                case 2:
                    return "第二週間";
                case 3:
                    return "第三週間";
                case 4:
                    return "第四週間";
                case 5:
                    return "第五週間";
                case 6:
                    return "第六週間";
                default:
                    return "第N週間";
            }
        }
        if (isKorean()) {
            switch (index) {
                case 1:
                    return "제1주";
                case 2:
                    return "제2주";
                case 3:
                    return "제3주";
                case 4:
                    return "제4주";
                case 5:
                    return "제5주";
                case 6:
                    return "제6주";
                default:
                    return "제N주";
            }
        }
        if (isPortuguese()) {
            switch (index) {
                case 1:
                    return "Semana1";
                case 2:
                    return "Semana2";
                case 3:
                    return "Semana3";
                case 4:
                    return "Semana4";
                case 5:
                    return "Semana5";
                case 6:
                    return "Semana6";
            }
        } else if (isDanish()) {
            switch (index) {
                case 1:
                    return "Første uge";
                case 2:
                    return "Anden uge";
                case 3:
                    return "Tredje uge";
                case 4:
                    return "Fjerde uge";
                case 5:
                    return "Femte uge";
                case 6:
                    return "Sjete uge";
                default:
                    return "N. uge";
            }
        } else {
            switch (index) {
                case 1:
                    return "First Week";
                case 2:
                    return "Second Week";
                case 3:
                    return "Third Week";
                case 4:
                    return "Fourth Week";
                case 5:
                    return "Fifth Week";
                case 6:
                    return "Sixth Week";
                default:
                    return "N Week";
            }
        }
        return "^.^";
    }

    /**
     * Thresholds are checked from the top down, and each lower bound is inclusive. So 240 or more
     * is best, 120–239 is good, 60–119 is so-so, and anything below 60, including 0 or a negative
     * value, is bad.
     */
    public static String sleepStateName(Context context, int minutes) {
        if (minutes >= 240) {
            return context.getResources().getString(R.string.sleepstate_best);
        } else if (minutes >= 120) {
            return context.getResources().getString(R.string.sleepstate_good);
        } else if (minutes >= 60) {
            return context.getResources().getString(R.string.sleepstate_soso);
        } else {
            return context.getResources().getString(R.string.sleepstate_bad);
        }
    }

    /**
     * Unlike the two parsers above, there is no length check or try block. Input that is too short
     * or not numeric throws a StringIndexOutOfBoundsException or NumberFormatException to the
     * caller, and only empty or null input returns false.
     */
    public static boolean isNightTime(String time) {
        if (!TextUtils.isEmpty(time)) {
            // 早上6点之前或晚上6点之后属于夜间
            int start = 6 * 60;
            int end = 18 * 60;
            int currentTime = Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
            // The start bound is exclusive and the end bound inclusive: "05:59" (359) and "18:00"
            // (1080) count as night, while "06:00" (360) and "17:59" (1079) do not.
            return currentTime < start || currentTime >= end;
        }
        return false;
    }

    public static void startPulseAnimation(Context context, TextView anim_upload) {
        // Scales from half size to 1.5 times around the view's own centre. With REVERSE and
        // INFINITE, each 500 ms pass grows and the next shrinks, looping until some caller runs
        // clearAnimation.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.5f, 0.5f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setInterpolator(new LinearInterpolator());
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        anim_upload.setAnimation(scaleAnimation);
        anim_upload.startAnimation(scaleAnimation);
    }

    /**
     * 连接中动画
     */
    public static void updateConnectionState(Context context, TextView ivUploadIcon) {
        UploadState uploadState = BleManager.INSTANCE.getUploadState();
        if (uploadState == UploadState.STATE_CONNECTED) {
            // Clears the pulse that STATE_CONNECTED_UPLOAD may have started; without this, the
            // static link icon would keep scaling.
            if (ivUploadIcon.getAnimation() != null) {
                ivUploadIcon.clearAnimation();
            }
            ivUploadIcon.setVisibility(View.VISIBLE);
            ivUploadIcon.setBackgroundResource(R.drawable.link_new);
        } else if (uploadState == UploadState.STATE_CONNECTED_UPLOAD) {
            try {
                ivUploadIcon.setVisibility(View.VISIBLE);
                ivUploadIcon.setBackgroundResource(R.drawable.use01_new);
                // The upload branch does not clear an existing animation first;
                // startPulseAnimation sets and starts a new one on the same view.
                startPulseAnimation(context, ivUploadIcon);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (uploadState == UploadState.STATE_DISCONNECT) {
            if (ivUploadIcon.getAnimation() != null) {
                ivUploadIcon.clearAnimation();
            }
            ivUploadIcon.setVisibility(View.VISIBLE);
            ivUploadIcon.setBackgroundResource(R.drawable.off_new);
        }
    }

    /**
     * 显示连接，断开状态
     */
    public static void bindConnectionIcon(Context context, TextView view) {
        // Sends the same three-way mapping as updateConnectionState to the BleManager singleton as
        // a callback. The view and context are kept alive by the anonymous class for as long as
        // BleManager holds it, and this callback only reacts to changes, so callers pair it with a
        // direct read to draw the current state.
        BleManager.INSTANCE.setUploadStateCallback(new VersionCallback() {
            @Override
            public void onStateChanged(UploadState state) {
                if (state == UploadState.STATE_CONNECTED) {
                    if (view.getAnimation() != null) {
                        view.clearAnimation();
                    }
                    view.setVisibility(View.VISIBLE);
                    view.setBackgroundResource(R.drawable.link_new);
                } else if (state == UploadState.STATE_CONNECTED_UPLOAD) {
                    try {
                        view.setVisibility(View.VISIBLE);
                        view.setBackgroundResource(R.drawable.use01_new);
                        startPulseAnimation(context, view);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (state == UploadState.STATE_DISCONNECT) {
                    if (view.getAnimation() != null) {
                        view.clearAnimation();
                    }
                    view.setVisibility(View.VISIBLE);
                    view.setBackgroundResource(R.drawable.off_new);
                }
            }
        });
    }

    /**
     * 绑定一个状态监听器
     */
    public static void bindConnectionListener(Context context, TextView view, MLinearLayout layout) {
        // Each handled state also sets the layout's clickability. Connected enables the children
        // and returns early. The upload and disconnect branches both fall through to the disable
        // call at the end, and any other state returns before touching the view or layout.
        BleManager.INSTANCE.setUploadStateCallback(new VersionCallback() {
            @Override
            public void onStateChanged(UploadState state) {
                if (state == UploadState.STATE_CONNECTED) {
                    if (view.getAnimation() != null) {
                        view.clearAnimation();
                    }
                    view.setVisibility(View.VISIBLE);
                    view.setBackgroundResource(R.drawable.link_new);
                    layout.setChildViewClickable(true);
                    return;
                } else if (state == UploadState.STATE_CONNECTED_UPLOAD) {
                    try {
                        view.setVisibility(View.VISIBLE);
                        view.setBackgroundResource(R.drawable.use01_new);
                        startPulseAnimation(context, view);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (state == UploadState.STATE_DISCONNECT) {
                    if (view.getAnimation() != null) {
                        view.clearAnimation();
                    }
                    view.setVisibility(View.VISIBLE);
                    view.setBackgroundResource(R.drawable.off_new);

                } else {
                    return;
                }
                // Reached only from the STATE_CONNECTED_UPLOAD and STATE_DISCONNECT branches,
                // because the other two paths return first.
                layout.setChildViewClickable(false);
            }
        });
    }

    /**
     * One-off poll matching bindConnectionListener's callback, state for state. Children are
     * clickable only in STATE_CONNECTED, and an unhandled state changes neither the view nor the
     * layout.
     */
    public static void updateLinkState(Context context, TextView view, MLinearLayout layout) {
        UploadState uploadState = BleManager.INSTANCE.getUploadState();
        if (uploadState == UploadState.STATE_CONNECTED) {
            if (view.getAnimation() != null) {
                view.clearAnimation();
            }
            view.setVisibility(View.VISIBLE);
            view.setBackgroundResource(R.drawable.link_new);
            layout.setChildViewClickable(true);
        } else if (uploadState == UploadState.STATE_CONNECTED_UPLOAD) {
            try {
                view.setVisibility(View.VISIBLE);
                view.setBackgroundResource(R.drawable.use01_new);
                startPulseAnimation(context, view);

            } catch (Exception e) {
                e.printStackTrace();
            }
            layout.setChildViewClickable(false);
        } else if (uploadState == UploadState.STATE_DISCONNECT) {
            if (view.getAnimation() != null) {
                view.clearAnimation();
            }
            view.setVisibility(View.VISIBLE);
            view.setBackgroundResource(R.drawable.off_new);
            layout.setChildViewClickable(false);
        }
    }

    /**
     * 获取指定日期及其之前28天内的日期列表
     */
    public static ArrayList<String> getDateWindow(String date) {
        ArrayList<String> list = new ArrayList<>();
        try {
            // Takes the day of month from index 8 on; it decides which of the three branches below
            // builds the list.
            int day = Integer.parseInt(date.substring(8));//类似   06
            Log.i("CalendarUtils", date);
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
//            日历上的日期值为当前日期减去28天
            c.add(Calendar.DATE, -28);
            String newCalendar = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
//            确定哪个月里超过28天哪一个不超过
            int diff = day - 28;
            // Day 29–31: the 28-day-earlier date falls in the same month, so the list is one run
            // of days. For 2024-03-30 the earlier date is 2024-03-02, and the loop adds 2024-03-03
            // through 2024-03-30, which is 28 entries.
            if (diff > 0) {
                int daybefore = Integer.parseInt(newCalendar.substring(8));
                for (int i = daybefore + 1; i <= day; i++) {
                    String values = i < 10 ? "0" + i : i + "";
                    list.add(newCalendar.substring(0, 4) + "-" + newCalendar.substring(5, 7) + "-" + values);
                }
            } else if (diff < 0) {
                int dayafter = ByteUtils.getDaysInMonth(newCalendar);
                for (int i = 0; i < Math.abs(diff); i++) {
                    String value = dayafter < 10 ? "0" + dayafter-- : dayafter-- + "";
                    // The month prefix is rebuilt from a parsed integer, so these branches pad
                    // single-digit months back to two digits to match the sort and the rest of the
                    // output.
                    if (Integer.parseInt(newCalendar.substring(5, 7)) < 10)
                        list.add(newCalendar.substring(0, 4) + "-0" + Integer.parseInt(newCalendar.substring(5, 7)) + "-" + value);
                    else if (Integer.parseInt(newCalendar.substring(5, 7)) == 12) {
                        list.add(Integer.parseInt(newCalendar.substring(0, 4)) + "-" + 12 + "-" + value);
                    } else
                        list.add(newCalendar.substring(0, 4) + "-" + Integer.parseInt(newCalendar.substring(5, 7)) + "-" + value);
                    // Because the entries were added in descending order, sorting puts this tail
                    // in ascending order. The entries added for the following month come later
                    // anyway, so no further sort is needed.
                    Collections.sort(list);
                }
                // Then days 1 to the given day are added in the month after the earlier date. For
                // example, 2024-03-10 becomes 2024-02-11 after subtracting 28 days, and diff is
                // -18. The first loop adds 18 February dates ending on the 29th, if getDaysInMonth
                // gives 29, and this loop adds 2024-03-01 through 2024-03-10.
                for (int i = 1; i <= day; i++) {
                    String values = i < 10 ? "0" + i : i + "";
                    if (Integer.parseInt(newCalendar.substring(5, 7)) + 1 < 10)
                        list.add(newCalendar.substring(0, 4) + "-" + 0 + (Integer.parseInt(newCalendar.substring(5, 7)) + 1) + "-" + values);
                    else if (Integer.parseInt(newCalendar.substring(5, 7)) == 12) {
                        // December rolls over to January of the next year. For example, 2024-01-10
                        // gives 2023-12-13 after subtracting, so the tail runs 2023-12-14 to
                        // 2023-12-31, followed by 2024-01-01 to 2024-01-10.
                        list.add((Integer.parseInt(newCalendar.substring(0, 4)) + 1) + "-" + "01" + "-" + values);
                    } else
                        list.add(newCalendar.substring(0, 4) + "-" + (Integer.parseInt(newCalendar.substring(5, 7)) + 1) + "-" + values);
                }
            } else if (diff == 0) {
                for (int i = 1; i <= day; i++) {
                    String values = i < 10 ? "0" + i : i + "";
                    if (Integer.parseInt(newCalendar.substring(5, 7)) + 1 < 10)
                        list.add(newCalendar.substring(0, 4) + "-" + 0 + (Integer.parseInt(newCalendar.substring(5, 7)) + 1) + "-" + values);
                    else if (Integer.parseInt(newCalendar.substring(5, 7)) == 12) {
                        list.add((Integer.parseInt(newCalendar.substring(0, 4)) + 1) + "-" + "01" + "-" + values);
                    } else
                        list.add(newCalendar.substring(0, 4) + "-" + (Integer.parseInt(newCalendar.substring(5, 7)) + 1) + "-" + values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
