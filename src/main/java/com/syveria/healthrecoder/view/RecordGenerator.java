/*
 * Builds a list of sample sleep records, one per 10-minute slot, counting back 50000 slots from
 * the current one. Each slot splits 10 units at random among wakeup, light and deep sleep. It
 * keeps running daily totals of each, derives a sleep state, and gets the slot times as strings
 * from shiftTime.
 */
package com.syveria.healthrecoder.view;

import android.annotation.SuppressLint;
import android.util.Log;

import com.syveria.healthrecoder.ble.util.ByteUtils;
import com.syveria.healthrecoder.entity.SleepMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class RecordGenerator {

	@SuppressLint("SimpleDateFormat")
	public static SimpleDateFormat minuteFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	/**
	 * Floors the parsed time to a multiple of 10 minutes since the epoch, then steps back pos
	 * slots. In a whole-hour time zone, 14:37 with pos 3 floors to 14:30 and returns 14:00. If
	 * parsing fails, the step back starts from the epoch.
	 */
	public static String shiftTime(String time, int pos) {
		long milliseconds = 0;
		try {
			milliseconds = (minuteFormat.parse(time).getTime() / (10 * 60 * 1000))
					* (10 * 60 * 1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		milliseconds -= pos * 10L * 60 * 1000;
		return minuteFormat.format(new Date(milliseconds));
	}

	public static ArrayList<SleepMessage> generateRecords() {
		ArrayList<SleepMessage> records = new ArrayList<SleepMessage>();
		Date now = new Date();
		String date = minuteFormat.format(now);
		Random r = new Random();
		int count = 50000;
		int sumw = 0;
		int suml = 0;
		int sumd = 0;
		for (int i = 0; i < count; i++) {
			SleepMessage record = new SleepMessage();
			// count - i runs from 50000 down to 1, so the last record is one slot before the
			// current one.
			String time = shiftTime(date, count - i);
			// Midnight slots reset the daily totals and add no record.
			if (time.endsWith("00:00")) {
				sumw = 0;
				suml = 0;
				sumd = 0;
			} else {
				String year = "" + time.substring(0, 4);
				String month = "" + time.substring(5, 7);
				String day = "" + time.substring(8, 10);
				String hour = "" + time.substring(11);
				String week = ""
						+ ByteUtils.getWeekOfMonth(year, month, day);
				String weekFromTo = ""
						+ ByteUtils.getWeekDate(Integer
								.parseInt(year), Integer.parseInt(month), Integer
								.parseInt(day));
				record.setId(1);
				record.setMac("a0:e4:13:04:a5:78");
				record.setDate(time.substring(0, 10));
				record.setYear(year);
				record.setMonth(month);
				record.setTime(hour);
				record.setWeek(week);
				record.setWeekFromTo(weekFromTo);
				record.setCount("" + 1);

				int wakeupCount = r.nextInt(11);
				int lessCount = 10 - wakeupCount - 0;
				// nextInt excludes its bound, so light stays below lessCount and deep gets at
				// least one unit unless wakeup takes all 10; e.g. wakeup 3, light 4 leaves deep 3.
				int lightCount = lessCount > 0 ? r.nextInt(lessCount) : 0;
				int deepCount = 10 - wakeupCount - lightCount;

				sumw += wakeupCount;
				suml += lightCount;
				sumd += deepCount;

				// 0 when any unit is wakeup, 1 when there is light sleep but no wakeup, 2 when all
				// 10 are deep.
				int sleepState = wakeupCount == 0 ? (lightCount == 0 ? 2 : 1) : 0;

				record.setSleepState(sleepState);
				record.setWakeup("" + wakeupCount);
				record.setWakeupSum("" + sumw);
				record.setLightSleep("" + lightCount);
				record.setLightSum("" + suml);
				record.setDeepSleep("" + deepCount);
				record.setDeepSum("" + sumd);
				Log.e("", i + "-->" + record.toString());
				records.add(record);
			}
		}
		return records;
	}
}
