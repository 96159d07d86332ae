/*
 * Aggregates one month of sleep records when setRecords is called. It sets per-day averages of the
 * three counts and one PeriodSummary per week number. year and month must be set before
 * setRecords, since compute reads them then.
 */
package com.syveria.healthrecoder.entity;

import com.syveria.healthrecoder.ble.util.ByteUtils;
import com.syveria.healthrecoder.calendar.CalendarUtils;

import java.util.ArrayList;

public class MonthEntity {
	private String month = "06";
	private String year = "2014";
	private String weekCount = "5";
	private ArrayList<PeriodSummary> weeks;
	private ArrayList<SleepMessage> records;
	private int wakeupTotal;
	private int lightTotal;
	private int deepTotal;
	private int average;
	
	private void  compute(){
		 try {	
			if (records != null) {
				if (records.size() > 0) {
					ArrayList<String> dates=new ArrayList<String>();
					for(int i=0;i<records.size();i++){
						wakeupTotal+=Integer.parseInt(records.get(i).getWakeup());
						lightTotal+=Integer.parseInt(records.get(i).getLightSleep());
						deepTotal+=Integer.parseInt(records.get(i).getDeepSleep());
						// Needs a "yyyy-MM-dd" style date, e.g. "2014-06-12" becomes "2014.06.12";
						// these keys only count distinct days.
						String ds = records.get(i).getDate().substring(0,4) + "."
								+ records.get(i).getDate().substring(5,7) + "."
								+ records.get(i).getDate().substring(8);
						if(dates.indexOf(ds) == -1){
							dates.add(ds);
						}
					}
					
					// records is nonempty here, so dates holds at least one entry and the
					// divisions never divide by zero. Each total becomes a per-day average by
					// integer division, e.g. 95 over 2 days gives 47.
					average = (wakeupTotal + lightTotal + deepTotal) / dates.size();
					
					wakeupTotal = wakeupTotal / dates.size();
					lightTotal = lightTotal / dates.size();
					deepTotal = deepTotal / dates.size();

					int days = CalendarUtils.daysInMonth(Integer.parseInt(year),
							Integer.parseInt(month));
					this.weekCount = ByteUtils.getWeekOfMonth(year, month, "" + days);
					// e.g. month "06" with 30 days gives "06.01-06.30"; every week gets this same
					// month range.
					String dateRange = this.month + ".01" + "-" + month + "."
							+ days;
					this.weeks = new ArrayList<PeriodSummary>();
					// A record lands in week i only when its week field parses to i. Records whose
					// week is outside 1..weekCount appear in no week but still count in the
					// averages.
					for (int i = 1; i <= Integer.parseInt(weekCount); i++) {
						PeriodSummary week=new PeriodSummary();
						ArrayList<SleepMessage> weekRecords = new ArrayList<SleepMessage>();
						for(int j=0;j<records.size();j++){
							if(i==Integer.parseInt(records.get(j).getWeek())){
								weekRecords.add(records.get(j));
							}
						}
						week.setDateRange(dateRange);
						week.setWeekIndex(i);
						week.setRecords(weekRecords);
						this.weeks.add(week);
					}
				}
			}
		} catch (Exception e) {
			// Any exception, such as a bad number or a short date, is printed and leaves the
			// fields as far as they had been updated.
			e.printStackTrace();
		}

			
	}

	public String getMonth() {
		return month;
	}

	public void setRecords(ArrayList<SleepMessage> records) {
		this.records = records;
		this.compute();
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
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

	public ArrayList<PeriodSummary> getWeeks() {
		return weeks;
	}

	public int getAverage() {
		return average;
	}	
}
