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
    int sumOne;
    int sumTwo;
    int sumThree;
    int sumAll;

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
     * Adds each item's wakeup, light and deep values onto the running sums, then sets sumAll to
     * their total. For example, items of (10,200,100) and (20,300,150) give sums of 30, 500 and
     * 250, so sumAll is 780. A value that is not an integer throws NumberFormatException, which is
     * not caught here.
     */
    public void computeTotals() {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                sumOne += Integer.parseInt(items.get(i).getWakeup());
                sumTwo += Integer.parseInt(items.get(i).getLightSleep());
                sumThree += Integer.parseInt(items.get(i).getDeepSleep());
            }
            sumAll = (sumOne + sumTwo + sumThree);
        }
    }

    public int getSumOne() {
        return sumOne;
    }

    public int getSumTwo() {
        return sumTwo;
    }

    public int getSumThree() {
        return sumThree;
    }

    public int getSumAll() {
        return sumAll;
    }
}
