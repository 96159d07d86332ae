/*
 * Summarises a list of sleep records for a date range. setItems stores the list and at once
 * recomputes per-day averages of the wakeup, light and deep values and their combined total. It
 * then groups the records into WeekSummary objects by day of month. Those day numbers come from
 * CalendarUtils.weekDayNumbers, using the first record's year and dateRange, so setDateRange must
 * run before setItems to affect the grouping.
 */
package com.syveria.healthrecoder.entity;

import com.syveria.healthrecoder.ble.util.ByteUtils;
import com.syveria.healthrecoder.calendar.CalendarUtils;

import java.util.ArrayList;

/**
 * @description 年、或月 + 汇总
 */
public class RangeSummary {
    private int selectedIndex;
    /**
     * Used for week grouping when setDateRange is never called; computeSummary passes it to
     * CalendarUtils.weekDayNumbers.
     */
    private String dateRange = "06.01-06.07";
    private int wakeupTotal;
    private int lightTotal;
    private int deepTotal;
    private int total;
    private ArrayList<WeekSummary> weeks;
    private ArrayList<SleepMessage> items;

    /**
     * Runs only from setItems. Dates are read by character position, so each getDate() is expected
     * as a four-digit year, a separator, a two-digit month, a separator and then the day.
     */
    private void computeSummary() {
        try {
            if (items != null && items.size() > 0) {
                int dayCount = 0;
                ArrayList<String> distinctDays = new ArrayList<>();
                String day;
                for (int i = 0; i < items.size(); i++) {
                    wakeupTotal += Integer.parseInt(items.get(i).getWakeup());
                    lightTotal += Integer.parseInt(items.get(i).getLightSleep());
                    deepTotal += Integer.parseInt(items.get(i).getDeepSleep());
                    // Rebuilds the date as year.month.day from positions 0-4, 5-7 and 8 onward, so
                    // several records on the same day collapse to one key and count as one day.
                    day = items.get(i).getDate().substring(0, 4) + "." + items.get(i).getDate().substring(5, 7) +
                            "." + items.get(i).getDate().substring(8);
                    if (distinctDays.indexOf(day) == -1)
                        distinctDays.add(day);
                }
                dayCount = distinctDays.size();
                // Integer averages per distinct day; the remainders are dropped. For example,
                // totals of 300, 600 and 300 over 2 days give total 600 and sums of 150, 300 and
                // 150. dayCount is at least 1 here because items is non-empty.
                total = (wakeupTotal + lightTotal + deepTotal) / dayCount;
                wakeupTotal = wakeupTotal / dayCount;
                lightTotal = lightTotal / dayCount;
                deepTotal = deepTotal / dayCount;
                if (!ByteUtils.isEmpty(dateRange)) {
                    // One WeekSummary is built per returned day number, and its position in the
                    // array becomes the week index.
                    int[] dayNumbers = CalendarUtils.weekDayNumbers(items.get(0).getYear(), dateRange);
                    weeks = new ArrayList<>();
                    for (int i = 0; i < dayNumbers.length; i++) {
                        WeekSummary week = new WeekSummary();
                        ArrayList<SleepMessage> daysList = new ArrayList<>();
                        String day2;
                        for (int d = 0; d < items.size(); d++) {
                            // Characters 8-9 of the date are compared as an integer, so a leading
                            // zero still matches, e.g. "03" equals day 3.
                            day2 = items.get(d).getDate().substring(8, 10);
                            if (dayNumbers[i] == Integer.parseInt(day2))
                                daysList.add(items.get(d));
                        }
                        week.setDateRange(dateRange);
                        // WeekSummary.setItems computes that day's sums immediately; a day with no
                        // records keeps zero sums.
                        week.setItems(daysList);
                        week.setWeekIndex(i);
                        weeks.add(week);
                    }
                }
            }
        } catch (Exception e) {
            // Any parse or substring failure is only printed, so totals may be left partly
            // accumulated and weeks may not be rebuilt.
            e.printStackTrace();
        }
    }

    public String getDateRange() {
        return dateRange;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setDateRange(String dateRange) {
        this.dateRange = dateRange;
    }

    public void setItems(ArrayList<SleepMessage> items) {
        // The averages and weeks reflect the list as it was at this call; later changes to the
        // list are not summarised.
        this.items = items;
        computeSummary();
    }

    public ArrayList<SleepMessage> getItems() {
        return items;
    }

    public int getWakeupTotal() {
        return wakeupTotal;
    }

    public int getLightTotal() {
        return lightTotal;
    }

    public int getDeepTotal() {
        return deepTotal;
    }

    public ArrayList<WeekSummary> getWeeks() {
        return weeks;
    }

    public int getTotal() {
        return total;
    }
}
