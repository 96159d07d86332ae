package com.syveria.healthrecoder.entity;

import com.syveria.healthrecoder.calendar.CalendarUtils;

import java.util.ArrayList;

/**
 * @description 周 + 汇总
 */
public class WeekSummary {
    ArrayList<SleepMessage> items;
    String dateRange = "06.01-06.07";
    String weekLabel = "Week N";
    int weekIndex;
    int wakeupTotal;
    int lightTotal;
    int deepTotal;
    int total;

    public String getDateRange() {
        return dateRange;
    }

    public void setWeekIndex(int weekIndex) {
        this.weekIndex = weekIndex;
        weekLabel = CalendarUtils.weekdayName(weekIndex);
    }

    public void setDateRange(String dateRange) {
        this.dateRange = dateRange;
    }

    /**
     * Storing the list triggers the totals at once, so the items must already hold their final
     * values.
     */
    public void setItems(ArrayList<SleepMessage> items) {
        this.items = items;
        computeTotals();
    }

    public String getWeekLabel() {
        return weekLabel;
    }

    /**
     * Adds each item's wakeup, light and deep values onto the running sums, then sets total to
     * their sum. For example, items of (10,200,100) and (20,300,150) give sums of 30, 500 and
     * 250, so total is 780. A value that is not an integer throws NumberFormatException, which is
     * not caught here.
     */
    public void computeTotals() {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                wakeupTotal += Integer.parseInt(items.get(i).getWakeup());
                lightTotal += Integer.parseInt(items.get(i).getLightSleep());
                deepTotal += Integer.parseInt(items.get(i).getDeepSleep());
            }
            total = (wakeupTotal + lightTotal + deepTotal);
        }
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

    public int getTotal() {
        return total;
    }
}
