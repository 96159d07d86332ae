/*
 * Stores exercise records for each watch in the sportmessage SQLite table and reshapes them into
 * day, week and month views. Query methods fetch the shared handle from DatabaseManager and wrap
 * their read or write in a transaction. Each one closes its cursor, marks the transaction
 * successful, ends it and releases the handle before returning. Grouping methods build ZhouEntity
 * buckets from those queries. Fill methods pad each bucket with zeroed entries for missing slots,
 * attach a total and set state 0, 1 or 2. Steps, calories, distance and "HH:MM" sport time are
 * kept as strings and parsed for every sum, and the readers that build SportMessage objects skip
 * rows whose datehour year is 2000 or earlier.
 */
package com.syveria.healthrecoder.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.syveria.healthrecoder.bluetooth.BleManager;
import com.syveria.healthrecoder.ble.util.ByteUtils;
import com.syveria.healthrecoder.calendar.CalendarUtils;
import com.syveria.healthrecoder.entity.NameValue;
import com.syveria.healthrecoder.entity.SportMessage;
import com.syveria.healthrecoder.entity.ZhouEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * 运动数据的数据库工具类
 */
public class SportMessageDao{

	/**
	 * Per-day rows collected by the last querySummaryForMac call with a non-empty mac. It is
	 * replaced on each such call and read back through getSportList; it stays null until then.
	 */
	private ArrayList<SportMessage> sportList;

	/**
	 * Reassigned at the start of every query method and released at its end, so it holds whatever
	 * handle the most recent call opened.
	 */
	private SQLiteDatabase database;

	private Context context;

	/**
	 * Only keeps the context; every query gets its database from DatabaseManager instead.
	 */
	public SportMessageDao(Context context){
		this.context = context;
	}
	
	/**
	 * 功能：获得一周中每天的日号
	 * @param year 年份
	 * @param weekDate 一周的日期范围
	 * @return 返回每天的日号
	 */
	 private int[] getWeekDayNumbers(String year, String weekDate) {
		Log.i("fuck", year + "[]" + weekDate);
		// Seven day-of-month numbers starting at the week's first day. The array stays all zeros
		// when year or weekDate is empty or weekDate is not 11 characters long.
		int[] datas = new int[7];
		
		if (!TextUtils.isEmpty(year) && !TextUtils.isEmpty(weekDate)) {
			// Expects "MM-dd~MM-dd", as in "02-01~02-07". Only the start month and start day are
			// read; the end date is not used here.
			if (weekDate.length() == 11) {
				int theYear = Integer.parseInt(year);
				int month = Integer.parseInt(weekDate.substring(0, 2));
				int sday = Integer.parseInt(weekDate.substring(3, 5));

				// The length of the start month decides where the run of numbers wraps back to 1,
				// which is how a week that crosses into the next month is handled.
				int thisMonthDays = CalendarUtils.daysInMonth(theYear, month);

				for (int i = 0; i < datas.length; i++) {
					int temp = sday + i;
					if (temp <= thisMonthDays) {
						datas[i] = temp;
					} else {
						// Example: start day 29 in a 31-day month gives 29, 30, 31, then 32 % 31 =
						// 1, and then 2, 3, 4.
						datas[i] = temp % thisMonthDays;
					}

				}

			}
		}

		return datas;

	}
	
	/**
	 * 功能：计算一周运动的汇总数据
	 * @param zhou 每日的运动数据
	 * @return 返回一周运动的汇总数据
	 */
	public SportMessage summarizeWeek(ZhouEntity zhou){
		
		// Adds up every entry in the bucket. The result's date comes from the first entry, so the
		// list must not be empty or get(0) throws.
		SportMessage isport=new SportMessage();
		float cal=0;
		float distance=0;
		int steps=0;
		int sTime=0;
		
		for (int i = 0; i < zhou.getZhoulist().size(); i++) {
			//总步数等于一周运动步数的和
			steps+=Integer.parseInt(zhou.getZhoulist().get(i).getBushu());
			
			//计算运动的总时间
			String s=zhou.getZhoulist().get(i).getSporttime();
			// Sport time is "HH:MM" and is turned into minutes, e.g. "01:25" becomes 85.
			String[] temp=s.split(":");
			int hour=Integer.parseInt(temp[0]);
			int min=Integer.parseInt(temp[1]);
			
			sTime+=hour*60+min;

			distance+=Float.parseFloat(zhou.getZhoulist().get(i).getDistance());
			cal+=Float.parseFloat(zhou.getZhoulist().get(i).getCal());
		}
		
		isport.setBushu(steps+"");
		isport.setCal(CalendarUtils.formatDouble(cal));
		// Distance is written with Float's default text, while calories go through
		// CalendarUtils.formatDouble.
		isport.setDistance(distance+"");
		// Minutes go back to zero-padded "HH:MM", e.g. 145 becomes "02:25". Totals of 100 hours or
		// more give three hour digits.
		int hours=sTime/60;
		int minutes=sTime%60;
		String temp1=hours<10?("0"+hours + ""): (hours + "");
		String temp2=minutes<10?("0"+minutes + ""): (minutes + "");
		isport.setSporttime(temp1+":"+temp2);
		isport.setDate(zhou.getZhoulist().get(0).getDate());
		
		return isport;
		
	}
	
	
    /**
     * 根据手机日期查询每天运动状态
     * @param mac 手表的mac地址
     * @param date 手机的日期
     * @return 查询的运动对象
     */
	public SportMessage findSportByDate(String mac,String date){
		// Scans the per-day latest records from getSportByMac and returns the first whose datehour
		// starts with date ("yyyy-MM-dd"), or null if none matches. mac must be non-empty, because
		// getSportByMac returns null for an empty mac.
		ArrayList<SportMessage> list= this.getSportByMac(mac);
		for (int i = 0; i < list.size(); i++) {
			if(date.equals(list.get(i).getDate().substring(0, 10))){
				return list.get(i);
			}
		}
		return null;
	}
	
	/**
	 * 根据手机日期和周汇总数据
	 * 
	 * @param mac 手表蓝牙的mac
	 * @param weekdate
	 *            某月号-某日号~某月号-某日号，例如: 02-01~02-07
	 * @param date 手机日期
	 * @param fromApp 程序中当天的运动数据，替换或添加到该周数据中
	 * @return 该周的汇总数据
	 */
	public SportMessage mergeDayIntoSummary(String mac,String weekdate,String date,SportMessage fromApp){
		
	    // The transaction covers only the read. Merging and summing happen after the handle is
	    // released.
	    database = DatabaseManager.getInstance().getDatabase(); 
	    database.beginTransaction();
	    
	    
		ArrayList<SportMessage> list=null;
		if (mac != null && !mac.equals("")) {
			list=new ArrayList<SportMessage>();
			SportMessage sportMessage;
			
			StringBuffer sql = new StringBuffer();
			// With Max(hour) and GROUP BY date, SQLite takes the other columns from the row
			// holding the largest hour. The result is one row per day: that day's latest record.
			sql.append("select Max(hour),_id,bushu,cal,datehour,distance,mac,time,week,weekdate,month");
			sql.append(" from sportmessage ");
			sql.append("where mac=? and "+"weekdate"+"=? GROUP BY "+"date");
			String sqlStr = sql.toString();
		
			// String.valueOf turns a null weekdate into the text "null", which is then bound as
			// the parameter.
			Cursor cursor = database.rawQuery(sqlStr, new String[]{mac, String.valueOf(weekdate)});
			if (cursor != null) {
				while(cursor.moveToNext()){
					String string = cursor.getString(cursor.getColumnIndex("datehour"));
					// The year is the text before the first '-' of datehour, and parseInt throws
					// if it is not numeric.
					String[] split = string.split("-");
					int intYear=Integer.parseInt(split[0]);
					if (intYear <= 2000) {
						continue;// 年份不大于2000的数据视为无效，不展示出来
					}
					sportMessage=new SportMessage();  
					sportMessage.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					sportMessage.setBushu(cursor.getString(cursor.getColumnIndex("bushu")));
					sportMessage.setCal(cursor.getString(cursor.getColumnIndex("cal")));
					sportMessage.setDate(cursor.getString(cursor.getColumnIndex("datehour")));
					sportMessage.setDistance(cursor.getString(cursor.getColumnIndex("distance")));
					sportMessage.setMac(cursor.getString(cursor.getColumnIndex("mac")));
					sportMessage.setSporttime(cursor.getString(cursor.getColumnIndex("time")));
					sportMessage.setWeek(cursor.getString(cursor.getColumnIndex("week")));
					sportMessage.setWeekdate(cursor.getString(cursor.getColumnIndex("weekdate")));
					sportMessage.setMonth(cursor.getString(cursor.getColumnIndex("month")));
					list.add(sportMessage);
			}
			cursor.close();
			}
		}
		
		// Committed and released here, before any merging. The database handle is not used again
		// in this method.
		database.setTransactionSuccessful();      //设置执行成功  
	    database.endTransaction();                //结束事务  
	    DatabaseManager.getInstance().closeDatabase();   //释放数据库
		
		// With no stored rows for the week, or an empty mac, the result falls back to fromApp
		// alone, or to null when fromApp is null too.
		if(list!=null&&list.size()>0){
			SportMessage week=new SportMessage();
			//删除原记录，添加当前运动数据，用于更新日期
			boolean isAdd=false;
			if(fromApp!=null){
				for (SportMessage d : list) {
					//判断指定日期是否存在，如果存在则替换，如果不存在则添加
					String temp=d.getDate();
					String[] temp1=temp.split(" ");
					String temp2=temp1[0];
					if(date.equals(temp2)){
						// The first stored day that matches is replaced by fromApp and the loop
						// stops. If no day matches, fromApp is appended as an extra day.
						int index=list.indexOf(d);
						list.set(index, fromApp);
						isAdd=true;
						break;
					}
				}
				
				if(!isAdd){
					list.add(fromApp);
				}
			}
		
			//累加该周的当前的数据
			int totalSteps=0;
			float totalCal=0;
			double totalDistance=0;
			int totalSportime=0;
			for(int i=0;i<list.size();i++){
				totalSteps+=Integer.parseInt(list.get(i).getBushu());
				totalCal+=Float.parseFloat(list.get(i).getCal());
				totalDistance+=Double.parseDouble(list.get(i).getDistance());
				String[] temp=list.get(i).getSporttime().split(":");
				int hour1=Integer.parseInt(temp[0]);
				int min1=Integer.parseInt(temp[1]);
				totalSportime += hour1*60+min1;
			}
			
			week.setBushu(String.valueOf(totalSteps));
			week.setCal(CalendarUtils.formatDouble(totalCal));
			// Unlike summarizeWeek, distance here goes through CalendarUtils.formatDouble.
			week.setDistance(CalendarUtils.formatDouble(totalDistance));
			
			// Example: 95 + 130 minutes = 225, so 225 / 60 = 3 and 225 % 60 = 45, giving "03:45".
			int sTimeHour=totalSportime/60;
			int sTimeMin=totalSportime%60;
			String temp1=sTimeHour<10?("0"+sTimeHour + ""): (sTimeHour + "");
			String temp2=sTimeMin<10?("0"+sTimeMin + ""): (sTimeMin + "");
			week.setSporttime(temp1+":"+temp2); 
			
			return week;
		}else if(fromApp!=null){
			return fromApp;
		}
		
		return null;
	}
	
	
	
	/**
	 * 按MAC查询总汇中的总计数据
	 */
	public SportMessage querySummaryForMac(String mac,boolean excludeToday){
		// Sums the latest record of every day for the watch. With excludeToday set, rows dated
		// today by the device clock are left out. Returns null when mac is empty or no row passes
		// the year filter.
		database = DatabaseManager.getInstance().getDatabase(); 
		// The transaction starts before mac is checked, so both branches below end it and release
		// the handle.
		database.beginTransaction();
		SportMessage sM=null;
		String sql=null;
		if(mac!=null&&!mac.equals("")){
			sportList = new ArrayList<SportMessage>();
			if(excludeToday){
				//判断与当前时间不是同一天的数据
				SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
				Date date=new Date();
				String _today=format.format(date);
				// MAX(hour) with GROUP BY date keeps each day's latest row. Ascending datehour
				// puts the days in time order.
				sql="SELECT MAX(hour),date,datehour,bushu,cal,distance,time FROM sportmessage where mac = ? and date<>'"+_today+"' GROUP BY date order by datehour asc";
			}else{
				//不用判断相同时间的数据
				sql="SELECT MAX(hour),date,datehour,bushu,cal,distance,time FROM sportmessage where mac = ? GROUP BY date order by datehour asc";
			}
			Cursor cursor = database.rawQuery(sql , new String[]{mac});
			if (cursor != null) {
				while(cursor.moveToNext()){
					String string = cursor.getString(cursor.getColumnIndex("datehour"));
					String[] split = string.split("-");
					int intYear=Integer.parseInt(split[0]);
					if (intYear <= 2000) {
						continue;
					}
					// sM is only assigned once a row passes the year filter. If no row passes, it
					// stays null and is returned as null.
					sM =new SportMessage();
					sM.setBushu(cursor.getString(cursor.getColumnIndex("bushu")));
					sM.setCal(cursor.getString(cursor.getColumnIndex("cal")));
					sM.setDistance(cursor.getString(cursor.getColumnIndex("distance")));
					sM.setSporttime(cursor.getString(cursor.getColumnIndex("time")));
					sM.setDate(cursor.getString(cursor.getColumnIndex("datehour")));
					Log.i("gongli",sM.getCal()+"---"+sM.getBushu()+"---"+sM.getDistance()+"---"+sM.getSporttime());
					sportList.add(sM);
				}
				cursor.close();
			}
			
			database.setTransactionSuccessful();      //设置执行成功  
		    database.endTransaction();                //结束事务  
		    DatabaseManager.getInstance().closeDatabase();   //释放数据库
		    
		    // The per-day rows are summed the same way as in mergeDayIntoSummary, replacing sM
		    // with the total.
		    if(sportList.size()>0){
		    	sM=new SportMessage();
		    	int totalMinutes=0;
		    	double dis=0;
		    	float cal=0;
		    	int step=0;
		    	for(int i=0;i<sportList.size();i++){
		    		step+=Integer.parseInt(sportList.get(i).getBushu()); // 总步数累加
		    		cal+=Float.parseFloat(sportList.get(i).getCal()); //卡路里累加
		    		double distance = Double.parseDouble(sportList.get(i).getDistance());
		    		dis+=distance; // 单位距离累加
		    		
		    		//总运动时间累加
		    		String s=sportList.get(i).getSporttime();
		    		String[] timeT=s.split(":");
		    		int hour=Integer.parseInt(timeT[0]);
		    		int minute=Integer.parseInt(timeT[1]);
		    		
		    		totalMinutes+=hour*60+minute;
		    	}
		    	
		    	sM.setBushu(String.valueOf(step));
		    	sM.setCal(CalendarUtils.formatDouble(cal));
		    	sM.setDistance(CalendarUtils.formatDouble(dis));
		    	
				// Example: 61 minutes gives hour "01" and minute "01", so "01:01".
				int hours = totalMinutes/60;
				int minutes = totalMinutes%60;
				String hour=hours<10?("0"+hours + ""): (hours + "");
				String minute=minutes<10?("0"+minutes + ""): (minutes + "");
				sM.setSporttime(hour+":"+minute);
		    }
		} else {
			// For an empty mac the transaction is still ended and the handle released, and sM
			// stays null.
			database.setTransactionSuccessful();      //设置执行成功  
		    database.endTransaction();                //结束事务  
		    DatabaseManager.getInstance().closeDatabase();   //释放数据库
		}
		
		return sM;
		
	 }

	
	/**
	 * The rows behind the last querySummaryForMac total: the latest record of each day, oldest
	 * first, year-filtered.
	 */
	public ArrayList<SportMessage> getSportList() {
		return sportList;
	}

	/**
	 * 功能：查询某个手表的所有运动数据
	 * @param mac 手表蓝牙的mac地址
	 * */
	public ArrayList<SportMessage> getAllSportMessages(String mac) {
		
		// Unlike getSportByMac, every stored row for the watch is returned, not just one per day,
		// oldest first.
		ArrayList<SportMessage> mList = new ArrayList<SportMessage>();
		
		SportMessage sM;
		
		database = DatabaseManager.getInstance().getDatabase(); 
	    database.beginTransaction(); 
		
		// Sorting on datehour text gives time order as long as dates and times are zero-padded.
		String sql = "select * from sportmessage where mac=?  order by datehour asc";
		
		// A null mac is bound as the text "null".
		Cursor cursor = database.rawQuery(sql , new String[]{String.valueOf(mac)});
		if (cursor != null) {
			while(cursor.moveToNext()){
				String string = cursor.getString(cursor.getColumnIndex("datehour"));
				String[] split = string.split("-");
				int intYear=Integer.parseInt(split[0]);
				if (intYear <= 2000) {
					continue;// 年份不大于2000的数据视为无效，不展示出来
				}
				sM =new SportMessage();//获得运动数据的实体类
				sM.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				sM.setBushu(cursor.getString(cursor.getColumnIndex("bushu")));
				sM.setCal(cursor.getString(cursor.getColumnIndex("cal")));
				sM.setDate(cursor.getString(cursor.getColumnIndex("datehour")));
				sM.setDistance(cursor.getString(cursor.getColumnIndex("distance")));
				sM.setMac(cursor.getString(cursor.getColumnIndex("mac")));
				sM.setSporttime(cursor.getString(cursor.getColumnIndex("time")));
				sM.setWeek(cursor.getString(cursor.getColumnIndex("week")));
				sM.setWeekdate(cursor.getString(cursor.getColumnIndex("weekdate")));
				sM.setMonth(cursor.getString(cursor.getColumnIndex("month")));
				mList.add(sM);
		}
		cursor.close();
		}
		
		database.setTransactionSuccessful();      //设置执行成功  
	    database.endTransaction();                //结束事务  
	    DatabaseManager.getInstance().closeDatabase();   //释放数据库
		
		return mList;
	}
	
	

	/**
	 * 功能：计算按天来算运动的汇总
	 * @param list 一周的运动数据
	 * @return 经过按天来算后的运动数据
	 * */
	public ArrayList<ZhouEntity> computeDailyDiffs(ArrayList<ZhouEntity> list) {

		// Null or empty input is returned as it is.
		if (list == null || list.size() <= 0) {
			return list;
		}
		
		// Each bucket's list is treated as running totals in order. Every entry after the first
		// becomes its difference from the entry before it, so the bucket ends up with per-interval
		// amounts.
		for (int i = 0; i < list.size(); i++) {
			ArrayList<SportMessage> datas = new ArrayList<SportMessage>();
			if (list.get(i).getZhoulist()==null || list.get(i).getZhoulist().size()<=0) {
				continue;
			}else {
				// The first entry has nothing before it and is kept unchanged.
				datas.add(list.get(i).getZhoulist().get(0));// 存第一天数据
			}
				
			// A bucket with one entry is left exactly as it was.
			if(list.get(i).getZhoulist().size() == 1){
				continue;
			}
			
			if(list.get(i).getZhoulist().size() > 1){
				       //每天的运动情况汇总
			
						for (int j = 1; j < list.get(i).getZhoulist().size(); j++) {
							// Differences are taken between raw neighbours in the original list,
							// not from entries already converted, because the results go into the
							// separate datas list. Example: 1200 then 1500 steps gives 300.
							int step = Integer.parseInt(list.get(i).getZhoulist().get(j).getBushu())
									- Integer.parseInt(list.get(i).getZhoulist().get(j - 1).getBushu());
							
							
							float cal = Float.parseFloat(list.get(i).getZhoulist().get(j).getCal())
									- Float.parseFloat(list.get(i).getZhoulist().get(j - 1).getCal());
							
							
							
							// Distance is parsed as float and widened to double for the
							// difference.
							double distance = Float.parseFloat(list.get(i).getZhoulist().get(j).getDistance())
									- Float.parseFloat(list.get(i).getZhoulist().get(j - 1).getDistance());
							
							String[] temp = list.get(i).getZhoulist().get(j).getSporttime().split(":");
							int hour = Integer.parseInt(temp[0]);
							int min = Integer.parseInt(temp[1]);
	
							String[] temp1 = list.get(i).getZhoulist().get(j - 1).getSporttime().split(":");
							int hour1 = Integer.parseInt(temp1[0]);
							int min1 = Integer.parseInt(temp1[1]);
	
							// Example: "01:10" minus "00:45" is 70 - 45 = 25 minutes, written
							// later as "00:25".
							int ntime = (hour * 60 + min) - (hour1 * 60 + min1);
	
							// A drop in steps, calories or time keeps the raw entry in place of a
							// difference. A drop in distance alone is handled below instead.
							if (step < 0 || cal<0 || ntime<0 ) {
								datas.add(list.get(i).getZhoulist().get(j));
								continue;
							}
	
							SportMessage isport = new SportMessage();
							isport.setBushu(String.valueOf(step));
							// Calories are written with Float's default text, not formatted.
							isport.setCal(String.valueOf(cal));
							isport.setDistance(String.valueOf(distance));
							
							// 距离为负时按步数和身高（区分公制单位）估算
							if(distance<0){
								// The estimate is steps times the height number divided by 100000.
								// A "metric" unit uses the height as parsed; any other unit passes
								// it through CalendarUtils.toStorageInt. Example: 300 steps and
								// height 170 give 0.51.
								distance = step * ("metric".equals(BleManager.INSTANCE.getUserInfo().getUnit())
										? Integer.parseInt(BleManager.INSTANCE.getUserInfo().getHeight())
										: CalendarUtils.toStorageInt(Integer.parseInt(BleManager.INSTANCE.getUserInfo().getHeight())))
										/ 100000.0;
								// The estimate is passed through CalendarUtils.formatDouble and
								// parsed back, so the stored text follows that formatting.
								distance=Double.parseDouble(CalendarUtils.formatDouble(distance));
								isport.setDistance(String.valueOf(distance));
							}
							
	
							int hours = ntime / 60;
							int minutes = ntime % 60;
							String temp3 = hours < 10 ? ("0" + hours + "") : (hours + "");
							String temp4 = minutes < 10 ? ("0" + minutes + "") : (minutes + "");
							isport.setSporttime(temp3 + ":" + temp4);
							// Date, week and weekdate come from the current raw entry. Mac and
							// month are not copied to the difference entry.
							isport.setDate(list.get(i).getZhoulist().get(j).getDate());
							isport.setWeek(list.get(i).getZhoulist().get(j).getWeek());
							isport.setWeekdate(list.get(i).getZhoulist().get(j).getWeekdate());
							
	
							datas.add(isport);
	
						}
			
				// The bucket's list is replaced only when it held more than one entry.
				list.get(i).setZhoulist(datas);
			}
			
		}
		return list;
	}

	
	
	/**
	 * 功能：将数据按周汇总
	 * @param fromSports 运动的汇总
	 * @param weeks 为空时返回null
	 * @return 经过按周汇总过的运动数据
	 * */
	public ArrayList<ZhouEntity> groupByWeek(ArrayList<SportMessage> fromSports,
			String weeks) {
		// Null or empty fromSports, or an empty weeks, gives null.
		if (fromSports == null || fromSports.size() <= 0) {
			return null;
		}

		if (weeks == null || weeks.equals("")) {
			return null;
		}

		// The caller's list is reversed in place and then wrapped as the single bucket, so the
		// caller sees the new order.
		Collections.reverse(fromSports);

		ArrayList<ZhouEntity> datas = new ArrayList<ZhouEntity>();// 把list记录转换一下格式

		ZhouEntity zhouEntity = new ZhouEntity();
		zhouEntity.setZhoulist(fromSports);

		datas.add(zhouEntity);

		
		//查询时间
		String date = fromSports.get(0).getDate().substring(0, 10);
		
		if(date==null||date.equals("")){ //数据异常，用当时查询时候的时间
			SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
			Date now=new Date();
			date=format.format(now);
		}
		
		if(datas==null || datas.size()<=0 || date == null || date.equals("")){
			return datas;
		}
		
		// datas holds exactly one bucket here, so this loop runs once.
		for (int i = 0; i < datas.size(); i++) {// 解析最小数据的周数据
			int k = 0;
			int temp = 0;
			// The window and the records are walked together with one cursor k. A record is used
			// only when its date equals the current window date, so records must follow the
			// reversed window order, and a record outside the window blocks every record after it.
			ArrayList<String> weekDates = CalendarUtils.getDateWindow(date);
			Collections.reverse(weekDates);
			ArrayList<SportMessage> wList = new ArrayList<SportMessage>();
			for (int m = 0; m < weekDates.size(); m++) {
				SportMessage sMessage = new SportMessage();
				boolean flag = false;
				// temp keeps the index of the record just matched, because k has already moved
				// past it when the copy below runs.
				if (k < datas.get(i).getZhoulist().size()) {
					String xdate = datas.get(i).getZhoulist().get(k).getDate()
							.substring(0, 10);// 每天中的日期
					if (xdate.equals(weekDates.get(m))) {
						flag = true;
						temp = k;
						k++;
					}

				}

				String mdate = weekDates.get(m);// 获得当前日期

				if (flag) {
					sMessage.setBushu(datas.get(i).getZhoulist().get(temp)
							.getBushu());
					sMessage.setCal(datas.get(i).getZhoulist().get(temp)
							.getCal());
					sMessage.setDate(datas.get(i).getZhoulist().get(temp)
							.getDate());
					sMessage.setDistance(datas.get(i).getZhoulist().get(temp)
							.getDistance());
					sMessage.setMac(datas.get(i).getZhoulist().get(temp)
							.getMac());
					sMessage.setSporttime(datas.get(i).getZhoulist().get(temp)
							.getSporttime());
					sMessage.setWeek(datas.get(i).getZhoulist().get(temp)
							.getWeek());
					sMessage.setWeekdate(datas.get(i).getZhoulist().get(temp)
							.getWeekdate());

				} else {
					// A window day with no record gets a zero entry dated with that window day,
					// without mac, week or weekdate.
					sMessage.setBushu("0");
					sMessage.setCal("0");
					sMessage.setDate(weekDates.get(m));
					sMessage.setDistance("0");
					sMessage.setSporttime("00:00");

				}

				wList.add(sMessage);// 存储当天运动情况
			}
			// Reversed back so the list follows the order getDateWindow returned. It then replaces
			// the bucket's record list.
			Collections.reverse(wList);
			datas.get(i).setZhoulist(wList);
		}

		return datas;
	}
	
	/** 
	 * 功能：查询运动数据中日期不重复的数据
	 * @param mac 手表的MAC地址
	 * @return 一段时间内以天为间格的数据
	 * */
	public ArrayList<ZhouEntity> groupByDate(String mac) {
		
		// All rows are read first. If there are none, null is returned before the distinct dates
		// are queried.
		ArrayList<SportMessage> mList = getAllSportMessages(mac);
		
		if(mList==null || mList.size()<=0){
			return null;
		}

		ArrayList<String> dates = getDistinctDates(mac);
		
		ArrayList<ZhouEntity> zhous = new ArrayList<ZhouEntity>();// 返回的值

		// There is one bucket per distinct date, newest date first, each filled with the rows
		// whose datehour starts with that date. Rows keep their ascending order, week comes from
		// the last matching row and weekdate is set to the day itself.
		for (int i = 0; i < dates.size(); i++) {
			ZhouEntity zhoushu = new ZhouEntity();
			ArrayList<SportMessage> zhou = new ArrayList<SportMessage>();
			for (int j = 0; j < mList.size(); j++) {
				String cdate = mList.get(j).getDate().substring(0, 10); // 从数据库检索出来的日期
				if (dates.get(i).equals(cdate)) { // 同一天
					zhou.add(mList.get(j));// 存放当天数据
					zhoushu.setWeek(mList.get(j).getWeek());
					zhoushu.setWeekdate(dates.get(i));
					
				}
			}
			
			zhoushu.setZhoulist(zhou); // 设置当天数据
			zhous.add(zhoushu); // 每天汇总
		}
		
		return zhous;
	}
	
	
	/* 功能：填补一个星期的数据，完善没有的日号（一个星期的七天）
	 * @param list 一个星期 的运动数据
	 * @return 完善好日子的星期运动数据
	 * */
	public ArrayList<ZhouEntity> fillWeekDayNumbers(
			ArrayList<ZhouEntity> list) {
		
		// Null or empty input is returned unchanged.
		if(list==null || list.size()<=0){
			return list;
		}

		// Each bucket needs at least one record. The year comes from its first record, and the
		// month and start day come from the bucket's weekdate.
		for (int i = 0; i < list.size(); i++) {

			//获得该周的日号（例如1，2，3，4，5，6，7）
			int[] days = getWeekDayNumbers(list.get(i).getZhoulist().get(0)
					.getDate().substring(0, 4), list.get(i).getWeekdate());
			
			ArrayList<SportMessage> zhouList = new ArrayList<SportMessage>();

			// m is a forward cursor into the records. temp_theYear, temp_month and strD hold the
			// year, month and day of the record under m, or of the last record once all are used,
			// and gap dates are built from them. addNum counts gap days already moved into the
			// next month.
			int m = 0;
			boolean flag = false;
			String temp_theYear = "";
			String temp_month = "";
			int addNum = 0;
			String strD = "";

			// A record is used only when its day equals days[j], so records must come in the
			// week's day order. A record whose day is not in the sequence stops all later matches.
			for (int j = 0; j < days.length; j++) {
				SportMessage isport = new SportMessage();
				flag = false;
				// 还有未匹配的运动记录时，取该记录的年月日
				if (m < list.get(i).getZhoulist().size()) {

					// The day is read from characters 8 to 10 of a "yyyy-MM-dd..." date.
					int mDay = Integer.parseInt(list.get(i).getZhoulist()
							.get(m).getDate().substring(8, 10)); // 运动日期

					if (mDay == days[j]) {
						flag = true;
					}// 判读该日是否有运动

					temp_theYear = list.get(i).getZhoulist().get(m).getDate().substring(0, 4);
					temp_month = list.get(i).getZhoulist().get(m).getDate().substring(5, 7);
					strD = list.get(i).getZhoulist().get(m).getDate().substring(8, 10);
					Log.i("UUUUUUUUUUUUUUUUUUUU", "year:" + temp_theYear + ",month:" + temp_month + ",day:" + strD);

				}
				Log.i("", "\n");

				String bushu = "0";
				String cal = "0";
				String distance = "0";
				String date = "";
				String time = "00:00";
				if (flag) {

					bushu = list.get(i).getZhoulist().get(m).getBushu();
					cal = list.get(i).getZhoulist().get(m).getCal();
					date = list.get(i).getZhoulist().get(m).getDate();
					distance = list.get(i).getZhoulist().get(m)
							.getDistance();
					time = list.get(i).getZhoulist().get(m).getSporttime();

					isport.setBushu(bushu);
					isport.setCal(cal);
					isport.setDate(date);
					isport.setDistance(distance);
					isport.setMac(list.get(i).getZhoulist().get(m).getMac());
					isport.setSporttime(time);
					isport.setWeek(list.get(i).getZhoulist().get(m).getWeek());
					isport.setWeekdate(list.get(i).getZhoulist().get(m)
							.getWeekdate());
					
					zhouList.add(isport);
					m++;
					

				} else { // 该日没有运动，补零并推算日期

					bushu = "0";
					cal = "0";
					distance = "0";
					time = "00:00";

					isport.setBushu(bushu);
					isport.setCal(cal);
					isport.setDistance(distance);
					isport.setSporttime(time);
					
					// start is the first day and end is the last day of "MM-dd~MM-dd", e.g.
					// "12-29~01-04" gives 29 and 4. A negative end - start means the week crosses
					// a month boundary.
					int start = Integer.parseInt(list.get(i).getWeekdate()
							.substring(3, 5));
					int end = Integer.parseInt(list.get(i).getWeekdate()
							.substring(9));

					Log.i("", start + "|=|" + end);

					
					// Inside a single month, gap days simply reuse the reference record's year and
					// month.
					if (end - start < 0) { // 跨月的周，例如：12-29~01-04
						

						
						int month1 = Integer.parseInt(list.get(i).getWeekdate()
								.substring(0, 2)); // 周开始的月份
						
						
						
						if (month1 == 12) {    // 跨年，例如 12-28~01-03
							

							Log.i("", "------------------------");
							
							// end >= strD means the reference record lies in the later, January
							// part of the week. A late gap day (above 7) then belongs to December
							// of the year before.
							if(end >= Integer.parseInt(strD)) {

								if(Integer.parseInt(strD) < 7){
									if (days[j]>7) {
										temp_theYear = String.valueOf(Integer.parseInt(temp_theYear)-1);
										temp_month = "12";
									}
								}else {
									if(days[j]<7){
										temp_theYear = String.valueOf(Integer.parseInt(temp_theYear)+1);
										temp_month = "01";
									}
								}
								
								
							}else {
								// The reference record lies in the December part here. Early gap
								// days (below 7) are moved to January of the next year, and addNum
								// keeps the year from being raised again once temp_theYear no
								// longer resets.
								if(Integer.parseInt(strD) >= 7){
									if (days[j]<7) {
										// Example: "12-29~01-04" with one record on day 30. Day 29
										// stays December. Day 1 raises the year and sets month 01,
										// and day 2 only sets month 01, because the raised year
										// persists once all records are used.
										if (addNum == 0) {
											temp_theYear = String.valueOf(Integer.parseInt(temp_theYear)+1);
										}
										temp_month = "01";
										addNum++;
									}
								}
							}
							
							
							
						} else {                  // 例如 01-29~02-04

							// Same month shift without a year change. The new month is
							// zero-padded, e.g. 2 - 1 gives "01".
							if (end >= Integer.parseInt(strD)) {
								if (Integer.parseInt(strD) < 7) {
									if (days[j] > 7) {
										int i2 = Integer.parseInt(temp_month) - 1;
										temp_month = String
												.valueOf(i2 < 10 ? ("0" + i2 + "") : i2);
									}
								}
							} else {
								if (Integer.parseInt(strD) >= 7) {
									if (days[j] < 7) {
										if (addNum == 0) {
											int i2 = Integer.parseInt(temp_month) + 1;
											temp_month = String.valueOf(i2 < 10 ? ("0" + i2 + ""): i2);
										}
										addNum++;
									}
								}

							}
						}
					}
					
					
					// Gap dates are "year-month-" plus the zero-padded day and have no time part.
					String yeardst = temp_theYear+"-"+temp_month+"-";
					Log.i("*****", "^^^^^^"+yeardst+days[j]);

					String hua = "";
					if (days[j] < 10) {
						hua = yeardst + "0" + days[j];
					} else {
						hua = yeardst + days[j];
					}
					isport.setDate(hua);

					zhouList.add(isport);
				}
				
			}

			// The seven entries replace the bucket's list, the total comes from summarizeWeek
			// (dated with the first of the seven), and state is set to 1.
			list.get(i).setZhoulist(zhouList);
			list.get(i).setZongsport(summarizeWeek(list.get(i)));
			list.get(i).setState(1);
		}
		return list;
	}

	
	
	/**
	 * 功能：得到手表在某个范围设置运动日期的范围
	 * @param mac 某个手表的MAC地址
	 * @return 返回手表设置运动日期的范围
	 * */
	public ArrayList<String> getDistinctWeekdates(String mac) {
		
		// null for an empty mac, otherwise the distinct weekdate strings for the watch, requested
		// in descending datehour order.
		ArrayList<String> datas = null;

		database = DatabaseManager.getInstance().getDatabase(); 
	    database.beginTransaction();
		if (mac != null && !mac.equals("")) {
			datas = new ArrayList<String>();
			String sql = "select distinct " + "weekdate" + " from sportmessage " +
					" where mac=?"
					+ "  order by datehour desc";

			Cursor cursor = database.rawQuery(sql , new String[]{mac});
			if (cursor != null) {
				while(cursor.moveToNext()){
					datas.add(cursor.getString(cursor.getColumnIndex("weekdate")));
			}
			cursor.close();
			}
		}
		
		database.setTransactionSuccessful();      //设置执行成功  
	    database.endTransaction();                //结束事务  
	    DatabaseManager.getInstance().closeDatabase();   //释放数据库
		
		return datas;
	}

	
	
	/**
	 * 功能：填补1个月每一天的运动记录，没有运动的日子补零
	 * @param datas 某个月的运动列表
	 * @return 返回完整月份的运动数据
	 * */
	public ArrayList<ZhouEntity> fillDaysOfMonth(
			ArrayList<ZhouEntity> datas) {
		
		// Null or empty input is returned unchanged.
		if(datas==null || datas.size()<=0){
			return datas;
		}
		
		for(int m=0;m<datas.size();m++){
			
			ArrayList<Integer> monthDays=new ArrayList<Integer>();
			
			// The month length comes from the first record's date, so every bucket must hold at
			// least one record.
			int days=ByteUtils.getDaysInMonth(datas.get(m).getZhoulist().get(0).getDate());
			
			for(int k=1;k<days+1;k++){
				monthDays.add(k);
			}
			
		
			ArrayList<SportMessage> zhouList = new ArrayList<SportMessage>();

			// n is a forward cursor into the records. A record is used only when its day equals
			// the current day number, so records must come in ascending day order.
			int n = 0;
			boolean flag = false;

			String strD = "";

			for (int j = 0; j < monthDays.size(); j++) {

				SportMessage isport = new SportMessage();
				flag = false;
				// 还有未匹配的运动记录时，取该记录的年月前缀
				if (n < datas.get(m).getZhoulist().size()) {

					int mDay = Integer.parseInt(datas.get(m).getZhoulist()
							.get(n).getDate().substring(8, 10)); // 运动日期

					if (mDay == monthDays.get(j)) {
						flag = true;
					}// 判读该日是否有运动

					// strD becomes the "yyyy-MM-" prefix of the record under the cursor, e.g. the
					// first eight characters of "yyyy-MM-dd HH:mm". Once all records are used it
					// keeps the last prefix for the remaining gap days.
					String s=datas.get(m).getZhoulist()
							.get(n).getDate();
                     String[] split = s.split(" ");
                     
                     strD=split[0];
                     strD=strD.substring(0, 8);

				}
				

				String bushu = "0";
				String cal = "0";
				String distance = "0";
				String time = "00:00";
				if (flag) {
					bushu = datas.get(m).getZhoulist().get(n).getBushu();
					cal = datas.get(m).getZhoulist().get(n).getCal();
					String date = datas.get(m).getZhoulist().get(n).getDate();
					distance = datas.get(m).getZhoulist().get(n).getDistance();
					time = datas.get(m).getZhoulist().get(n).getSporttime();

					isport.setBushu(bushu);
					isport.setCal(cal);
					isport.setDate(date);
					isport.setDistance(distance);
					isport.setMac(datas.get(m).getZhoulist().get(n).getMac());
					isport.setSporttime(time);
					isport.setWeek(datas.get(m).getZhoulist().get(n).getWeek());
					isport.setWeekdate(datas.get(m).getZhoulist().get(n)
							.getWeekdate());
					n++;

				} else { // 该日没有运动，补零

					bushu = "0";
					cal = "0";
					distance = "0";
					time = "00:00";

					isport.setBushu(bushu);
					isport.setCal(cal);
					isport.setDistance(distance);
					isport.setSporttime(time);

					String hua = "";
					
					// Example: day 5 with prefix p gives p + "05", and day 12 gives p + "12".
					if (monthDays.get(j) < 10) {
						hua = strD+"0"+ monthDays.get(j);
					} else {
						hua = strD+monthDays.get(j);
					}

					isport.setDate(hua);

				}

				zhouList.add(isport);
				
			}

			

			// Every day of the month is filled. The total takes its date from the last day, and
			// state is set to 2.
			datas.get(m).setZhoulist(zhouList);
			datas.get(m).setZongsport(summarizeWeekWithDate(datas.get(m)));
			datas.get(m).setState(2);
			
		}

		return datas;
	}
	
	
	
	
	/**
	 * 功能：计算指定范围内的运动总和，日期取最后一条记录的日期
	 * 
	 * @param zhou
	 *            需要汇总的运动记录
	 * @return 返回该范围的运动总汇
	 */
	public SportMessage summarizeWeekWithDate(ZhouEntity zhou) {
		// Same sums as summarizeWeek, but the date is taken from the last entry. An empty list
		// gives zero totals, "00:00" and an empty date instead of throwing.
		SportMessage isport = new SportMessage();
		String date = "";
		float cal = 0;
		float distance = 0;
		int steps = 0;
		int sTime = 0;

		for (int i = 0; i < zhou.getZhoulist().size(); i++) {
			// 总步数等于运动步数的和
			steps += Integer.parseInt(zhou.getZhoulist().get(i).getBushu());

			// 计算运动的总时间
			String s = zhou.getZhoulist().get(i).getSporttime();
			String[] temp = s.split(":");
			int hour = Integer.parseInt(temp[0]);
			int min = Integer.parseInt(temp[1]);

			sTime += hour * 60 + min;

			distance += Float.parseFloat(zhou.getZhoulist().get(i)
					.getDistance());
			cal += Float.parseFloat(zhou.getZhoulist().get(i).getCal());
			date = zhou.getZhoulist().get(i).getDate();
		}

		isport.setBushu(steps + ""); // 步数
		isport.setCal(CalendarUtils.formatDouble(cal)); // 卡路里
		isport.setDistance(distance + ""); // 距离
		int hours = sTime / 60;
		int minutes = sTime % 60;
		String temp1 = hours < 10 ? ("0" + hours + "") : (hours + "");
		String temp2 = minutes < 10 ? ("0" + minutes + "") : (minutes + "");
		isport.setSporttime(temp1 + ":" + temp2);
		isport.setDate(date);

		return isport;

	}
	
	/**
	 * 功能：查询某手表某天最新的一条运动数据
	 * 
	 * @param mac 手表蓝牙的mac地址
	 * @param date 日期
	 * @return 最新的运动数据，没有则返回null
	 */
	public SportMessage getLatestSportByDate(String mac, String date) {

		// The newest row for this watch and date, or null.
		database = DatabaseManager.getInstance().getDatabase(); 
	    database.beginTransaction();
		SportMessage sM = null;
		if (mac != null && !mac.equals("")) {
			// Only the first, newest row is looked at. If its year is 2000 or earlier, null is
			// returned without checking older rows.
			String sql = "select * from sportmessage where mac=? and date=?  order by datehour desc ";
			Cursor cursor = database.rawQuery(sql, new String[]{mac, String.valueOf(date)});
			if (cursor != null) {
				if (cursor.moveToFirst()
						&& Integer.parseInt(cursor.getString(cursor.getColumnIndex("datehour")).split("-")[0]) > 2000) {
					sM = new SportMessage();
					sM.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					sM.setBushu(cursor.getString(cursor.getColumnIndex("bushu")));
					sM.setCal(cursor.getString(cursor.getColumnIndex("cal")));
					sM.setDate(cursor.getString(cursor.getColumnIndex("datehour")));
					sM.setDistance(cursor.getString(cursor.getColumnIndex("distance")));
					sM.setMac(cursor.getString(cursor.getColumnIndex("mac")));
					sM.setSporttime(cursor.getString(cursor.getColumnIndex("time")));
					sM.setWeek(cursor.getString(cursor.getColumnIndex("week")));
					sM.setWeekdate(cursor.getString(cursor.getColumnIndex("weekdate")));
					sM.setMonth(cursor.getString(cursor.getColumnIndex("month")));
				}
				cursor.close();
			}
		}

		database.setTransactionSuccessful();      //设置执行成功  
	    database.endTransaction();                //结束事务  
	    DatabaseManager.getInstance().closeDatabase();   //释放数据库

		return sM;
	}

	/**
	 * 功能：查询最新运动数据所属手表的MAC地址
	 * 
	 * @return 手表的MAC地址，没有数据则返回null
	 */
	public String getLatestMac() {
		// Looks across every watch: the mac of the row with the greatest datehour, or null when
		// the table has no rows.
		database = DatabaseManager.getInstance().getDatabase(); 
	    database.beginTransaction();
		String mac = null;
		Cursor cursor = database.rawQuery("select mac from sportmessage order by datehour desc", null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				mac = cursor.getString(cursor.getColumnIndex("mac"));
			}
			cursor.close();
		}

		database.setTransactionSuccessful();      //设置执行成功  
	    database.endTransaction();                //结束事务  
	    DatabaseManager.getInstance().closeDatabase();   //释放数据库

		return mac;
	}

	/**
	 * 功能：查询某手表有运动数据的不重复日期
	 * 
	 * @param mac 手表蓝牙的mac地址
	 * @return 日期列表，按时间倒序
	 */
	public ArrayList<String> getDistinctDates(String mac) {

		// The distinct date strings for the watch, with no year filter, or null for an empty mac.
		// groupByDate builds one bucket per entry.
		database = DatabaseManager.getInstance().getDatabase(); 
	    database.beginTransaction();
		ArrayList<String> datas = null;
		if (mac != null && !mac.equals("")) {
			datas = new ArrayList<String>();
			String sql = "select distinct date from sportmessage where mac=? order by datehour desc";
			Cursor cursor = database.rawQuery(sql, new String[]{mac});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					datas.add(cursor.getString(cursor.getColumnIndex("date")));
				}
				cursor.close();
			}
		}

		database.setTransactionSuccessful();      //设置执行成功  
	    database.endTransaction();                //结束事务  
	    DatabaseManager.getInstance().closeDatabase();   //释放数据库

		return datas;
	}

	/**
	 * 功能：填补一天中每个时段的运动数据，没有运动的时段补零
	 * 
	 * @param list 按天分组的运动数据
	 * @return 完善好时段的运动数据
	 */
	public ArrayList<ZhouEntity> fillHoursOfDay(ArrayList<ZhouEntity> list) {
		// Expands each day to one entry per label from CalendarUtils.buildTenMinuteSlots. A record
		// matches when the text after the space in its date equals the label. Records must
		// therefore follow label order, and every date must contain a space. The day total is the
		// latest stored record of that day for the current device, or null, and state is set to 0.
		String[] hours = CalendarUtils.buildTenMinuteSlots();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				ArrayList<SportMessage> hourList = new ArrayList<SportMessage>();
				// n is the cursor into the day's records. day holds the date part of the record
				// under n and is kept after all records are used, so later gap slots get the same
				// date.
				int n = 0;
				String day = "";
				for (int j = 0; j < hours.length; j++) {
					SportMessage isport = new SportMessage();
					boolean flag = false;
					// 判断当前记录的时段是否与该时段相同
					if (n < list.get(i).getZhoulist().size()) {
						String[] split = list.get(i).getZhoulist().get(n).getDate().split(" ");
						if (split[1].equals(hours[j])) {
							flag = true;
						}
						day = list.get(i).getZhoulist().get(n).getDate().split(" ")[0];
					}

					if (flag) {
						isport.setBushu(list.get(i).getZhoulist().get(n).getBushu());
						isport.setCal(list.get(i).getZhoulist().get(n).getCal());
						isport.setDate(list.get(i).getZhoulist().get(n).getDate());
						isport.setDistance(list.get(i).getZhoulist().get(n).getDistance());
						isport.setMac(list.get(i).getZhoulist().get(n).getMac());
						isport.setSporttime(list.get(i).getZhoulist().get(n).getSporttime());
						isport.setWeek(list.get(i).getZhoulist().get(n).getWeek());
						isport.setWeekdate(list.get(i).getZhoulist().get(n).getWeekdate());
						n++;
					} else {
						isport.setBushu("0");
						isport.setCal("0");
						isport.setDistance("0");
						isport.setSporttime("00:00");
						// If the bucket has no records, day stays empty and gap dates start with a
						// space.
						isport.setDate(day + " " + hours[j]);
					}
					hourList.add(isport);
				}
				list.get(i).setZhoulist(hourList);
				// BleManager.INSTANCE.getCurrentDevice() must be non-null here, and each bucket
				// triggers a full per-day query through findSportByDate.
				list.get(i).setZongsport(findSportByDate(BleManager.INSTANCE.getCurrentDevice().getMAC(), day));
				list.get(i).setState(0);
			}
		}
		return list;
	}
	

    /**
     * 
     * sportmessage表中每天最后一条运动数据
     * @param mac 手表蓝牙的mac地址
     */
	public ArrayList<SportMessage> getSportByMac(String mac) {

		// The latest row of each day for the watch, oldest day first, year-filtered, or null for
		// an empty mac. findSportByDate, groupByWeekdate and groupByMonth build on it.
		ArrayList<SportMessage> datas = null;

		database = DatabaseManager.getInstance().getDatabase(); 
	    database.beginTransaction();
	    
		if (mac != null && !mac.equals("")) {
			datas = new ArrayList<SportMessage>();
			// GROUP BY date with MAX(hour) makes SQLite return the other columns from the row with
			// the largest hour. Example: rows at 08:00 and 21:30 on one day give the 21:30 row's
			// values. Since hour is text, the comparison follows string order.
			String sql = "SELECT MAX(hour),_id,bushu,cal,datehour,distance,mac,time,week,weekdate,month " +
					" FROM sportmessage where mac = ? " +
							" GROUP BY date order by datehour asc  ";
			Cursor cursor = database.rawQuery(sql , new String[]{mac});
			if (cursor != null) {
				while(cursor.moveToNext()){
					String string = cursor.getString(cursor.getColumnIndex("datehour"));
					String[] split = string.split("-");
					int intYear=Integer.parseInt(split[0]);
					if (intYear <= 2000) {
						continue;
					}
					SportMessage sM =new SportMessage();
					sM.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					sM.setBushu(cursor.getString(cursor.getColumnIndex("bushu")));
					sM.setCal(cursor.getString(cursor.getColumnIndex("cal")));
					sM.setDate(cursor.getString(cursor.getColumnIndex("datehour")));
					sM.setDistance(cursor.getString(cursor.getColumnIndex("distance")));
					sM.setMac(cursor.getString(cursor.getColumnIndex("mac")));
					sM.setSporttime(cursor.getString(cursor.getColumnIndex("time")));
					sM.setWeek(cursor.getString(cursor.getColumnIndex("week")));
					sM.setWeekdate(cursor.getString(cursor.getColumnIndex("weekdate")));
					sM.setMonth(cursor.getString(cursor.getColumnIndex("month")));
					datas.add(sM);
			}
			cursor.close();
			}
		
		}
		
		database.setTransactionSuccessful();      //设置执行成功  
	    database.endTransaction();                //结束事务  
	    DatabaseManager.getInstance().closeDatabase();   //释放数据库

		return datas;
	}

	
	/**
	 * 功能：把数据按周汇总
	 * 
	 * @param mac
	 *            (只传入mac字段有值)
	 */
	public ArrayList<ZhouEntity> groupByWeekdate(String mac) {

		// One bucket per distinct weekdate, each filled with the day-latest rows whose weekdate
		// string is exactly equal. The buckets keep ascending order, the order fillWeekDayNumbers
		// walks with its forward cursor.
		ArrayList<SportMessage> allSports = getSportByMac(mac);
		
		if(allSports==null || allSports.size()<=0){
			return null;
		}

		ArrayList<String> weekdates = getDistinctWeekdates(mac);
		
		ArrayList<ZhouEntity> zhous = new ArrayList<ZhouEntity>();// 返回的值

		// The weekdate list is not year-filtered, so a week whose rows were all dropped gives a
		// bucket with an empty list and no weekdate or week set.
		for (int i = 0; i < weekdates.size(); i++) {
			ZhouEntity zhoushu = new ZhouEntity();
			ArrayList<SportMessage> zhou = new ArrayList<SportMessage>();
			for (int j = 0; j < allSports.size(); j++) {
				String cdate = allSports.get(j).getWeekdate(); // 运动时段
				if (weekdates.get(i).equals(cdate)) { // 同一周
					zhou.add(allSports.get(j));// 存放周数据
					zhoushu.setWeek(allSports.get(j).getWeek());
					zhoushu.setWeekdate(cdate);
					
				}
			}
			
			zhoushu.setZhoulist(zhou); // 设置天数据
			zhous.add(zhoushu); // 每周汇总
		}
		
		return zhous;
	}
	
	
	
	public ArrayList<NameValue> getYearMonths(String mac) {
		// Returns (year, month) pairs as NameValue, with title holding the year and value the
		// month. Returns null for an empty mac.
		ArrayList<NameValue> datas = null;
		database = DatabaseManager.getInstance().getDatabase(); 
		database.beginTransaction();
		if (mac != null && !mac.equals("")) {
			datas = new ArrayList<NameValue>();

			String sql = "select distinct month,year from sportmessage where year in(select distinct year from sportmessage) and  mac=?"
					+ "  order by datehour desc ";
			
			Cursor query = database.rawQuery(sql, new String[]{mac});
			if (query != null) {
				while(query.moveToNext()){
					NameValue nameValue=new NameValue();
					nameValue.setTitle(query.getString(query.getColumnIndex("year")));
					nameValue.setValue(query.getString(query.getColumnIndex("month")));
					datas.add(nameValue);
				
				}
				query.close();
			}
			
		}
		
		database.setTransactionSuccessful();      //设置执行成功  
	    database.endTransaction();                //结束事务  
	    DatabaseManager.getInstance().closeDatabase();   //释放数据库

		return datas;
	}

	/**
	 * 功能：按年月汇总该用户的运动数据
	 * 
	 * @param mac 手表蓝牙的mac地址
	 */
	public ArrayList<ZhouEntity> groupByMonth(String mac) {

		// One bucket per (year, month) pair from getYearMonths. A day-latest row joins when its
		// month column matches and the first four characters of its datehour match the year.
		ArrayList<SportMessage> datas = getSportByMac(mac);
		
		if(datas==null || datas.size()<=0){
			return null;
		}

		ArrayList<NameValue> months = getYearMonths(mac);// 该手表的月份
		
		ArrayList<ZhouEntity> zhous = new ArrayList<ZhouEntity>(); 

		for (int i = 0; i < months.size(); i++) {
			ZhouEntity zhoushu = new ZhouEntity();
			ArrayList<SportMessage> zhou = new ArrayList<SportMessage>();

			for (int j = 0; j < datas.size(); j++) {
				String cdate = months.get(i).getValue();
				String dbMonth = datas.get(j).getMonth();
				String dbYear = datas.get(j).getDate().substring(0, 4);
				String year = months.get(i).getTitle();
				if (cdate.equals(dbMonth) && year.equals(dbYear)) {
					zhou.add(datas.get(j));// 存放该月数据
					zhoushu.setWeek(datas.get(j).getWeek());
					// The bucket's weekdate holds the month value, not a week range.
					zhoushu.setWeekdate(months.get(i).getValue());
					
				}

			}
			
			zhoushu.setZhoulist(zhou); // 设置天数据
			zhous.add(zhoushu); // 列表汇总

		}
		
		return zhous;
	}
	
	/**
	 * 功能：保存运动数据，已存在则更新，不存在且有运动时插入
	 * 
	 * @param sportMessage 运动数据
	 */
	public void saveSportMessage(SportMessage sportMessage){
		
		// A null record is ignored. Otherwise the date must be non-empty, because its last
		// character is read below.
		if(sportMessage==null){
			return;
		}
		
		// Dots become dashes, so "yyyy.MM.dd HH:mm" is stored as "yyyy-MM-dd HH:mm". In the
		// replacement, "\\-" yields a plain "-".
		if (sportMessage.getDate().contains(".")) {
			sportMessage.setDate(sportMessage.getDate().replaceAll("\\.", "\\-"));
		}
		// 时间的最后一位统一改为0
		if (!sportMessage.getDate().substring(sportMessage.getDate().length() - 1).equals("0")) {
			sportMessage.setDate(sportMessage.getDate().substring(0, sportMessage.getDate().length() - 1) + "0");
			Log.e("\u4fee\u6539\u7684\u65f6\u95f4", sportMessage.getDate());
		}
		
		database = DatabaseManager.getInstance().getDatabase(); 
	    database.beginTransaction();
	    
		// A row counts as existing when both mac and the adjusted datehour match.
		String sql = "select * from sportmessage where mac=? and datehour=?  ";
		Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(sportMessage.getMac()), sportMessage.getDate()});
		boolean exists;
		if (cursor != null) {
			exists = cursor.moveToNext();
			cursor.close();
		} else {
			exists = false;
		}
		
		if (exists) {
			// An update changes only steps, calories, distance and time. The date, week, weekdate,
			// month and year columns keep their first values.
			sql = "update sportmessage set bushu=? ,  cal=? , distance=? , time=? where datehour=? and mac=?   ";
			database.execSQL(sql, new Object[]{String.valueOf(sportMessage.getBushu()),
					String.valueOf(sportMessage.getCal()), String.valueOf(sportMessage.getDistance()),
					String.valueOf(sportMessage.getSporttime()), sportMessage.getDate(),
					String.valueOf(sportMessage.getMac())});
		} else if (!sportMessage.getBushu().equals("0") || !sportMessage.getCal().equals("0.000")
				|| !sportMessage.getDistance().equals("0.000") || !sportMessage.getSporttime().equals("00:00")) {
			// Inserted only when some measure differs from the exact strings "0", "0.000", "0.000"
			// and "00:00". The date part before the space fills date, the part after fills hour,
			// and the first four characters fill year.
			String[] split = sportMessage.getDate().split(" ");
			sql = "insert into sportmessage(_id,mac,date,hour,datehour,week,bushu,cal,distance,time,weekdate,month,year) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
			database.execSQL(sql, new Object[]{String.valueOf(sportMessage.getId()),
					String.valueOf(sportMessage.getMac()), split[0], split[1], sportMessage.getDate(),
					String.valueOf(sportMessage.getWeek()), String.valueOf(sportMessage.getBushu()),
					String.valueOf(sportMessage.getCal()), String.valueOf(sportMessage.getDistance()),
					String.valueOf(sportMessage.getSporttime()), String.valueOf(sportMessage.getWeekdate()),
					String.valueOf(sportMessage.getMonth()), sportMessage.getDate().substring(0, 4)});
		}
		
		// One transaction covers both the existence check and the write.
		database.setTransactionSuccessful();      //设置执行成功  
	    database.endTransaction();                //结束事务  
	    DatabaseManager.getInstance().closeDatabase();   //释放数据库
	}
	
}
