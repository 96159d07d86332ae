/*
 * Reads and writes sleep rows of the sleepmessage table for one wristband address (mac) at a time,
 * and groups them into day, week and month views. Each query method takes the shared connection
 * from DatabaseManager, wraps its work in a transaction and releases the connection before
 * returning, so no connection is held between calls. The grouping methods take the date-then-time
 * list from getRecordsForMac and pair it with the distinct dates, week ranges or months read back
 * from the table for the same mac. All values are text, so ordering and equality are string-based.
 */
package com.syveria.healthrecoder.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.syveria.healthrecoder.calendar.CalendarUtils;
import com.syveria.healthrecoder.entity.DaySleepLog;
import com.syveria.healthrecoder.entity.MonthEntity;
import com.syveria.healthrecoder.entity.RangeSummary;
import com.syveria.healthrecoder.entity.SleepMessage;
import com.syveria.healthrecoder.view.RecordGenerator;

import java.util.ArrayList;

public class SleepDao {
    /**
     * Reassigned by every query method to the connection it obtains, and released at the end of
     * that method.
     */
    private SQLiteDatabase database;
    private Context context;

    public SleepDao(Context context) {
        this.context = context;
    }

    /**
     * 某个手环某天的最后一条记录
     */
    public SleepMessage findLastRecord(String mac, String time) {
        // Returns this object with no setters called when no row matches mac and date, so the
        // result is never null.
        SleepMessage sleepMessage = new SleepMessage();
        database = DatabaseManager.getInstance().getDatabase();
        // Reads run inside a transaction that is always marked successful; with no writes, the
        // commit changes nothing.
        database.beginTransaction();
        // Rows sort by text date and then text time, so moveToLast picks the latest time of the
        // day; zero-padded times such as "23:50" sort before "24:00".
        String sql = "select * from sleepmessage where " +
                "mac=?" +
                " and date=? "+
                " order by date asc"+",time asc";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(mac), String.valueOf(time)});
        if (cursor != null) {
            if (cursor.moveToLast()) {
                sleepMessage.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                sleepMessage.setMac(cursor.getString(cursor.getColumnIndex("mac")));
                sleepMessage.setDate(cursor.getString(cursor.getColumnIndex("date")));
                sleepMessage.setYear(cursor.getString(cursor.getColumnIndex("year")));
                sleepMessage.setMonth(cursor.getString(cursor.getColumnIndex("month")));
                sleepMessage.setTime(cursor.getString(cursor.getColumnIndex("time")));
                sleepMessage.setWeek(cursor.getString(cursor.getColumnIndex("week")));
                sleepMessage.setWeekFromTo(cursor.getString(cursor.getColumnIndex("weekfromto")));
                sleepMessage.setWakeupSum(cursor.getString(cursor.getColumnIndex("wakeup_sum")));
                sleepMessage.setWakeup(cursor.getString(cursor.getColumnIndex("wakeup")));
                sleepMessage.setLightSum(cursor.getString(cursor.getColumnIndex("light_sum")));
                sleepMessage.setLightSleep(cursor.getString(cursor.getColumnIndex("light_sleep")));
                sleepMessage.setDeepSum(cursor.getString(cursor.getColumnIndex("deep_sum")));
                sleepMessage.setDeepSleep(cursor.getString(cursor.getColumnIndex("deep_sleep")));
                sleepMessage.setCount(cursor.getString(cursor.getColumnIndex("count")));
            }
            cursor.close();
        }
        // setTransactionSuccessful must come before endTransaction for a commit, and closeDatabase
        // then drops this method's reference on the shared connection.
        database.setTransactionSuccessful();
        database.endTransaction();
        DatabaseManager.getInstance().closeDatabase();
        return sleepMessage;
    }

    /**
     * 某个手环的全部记录
     */
    public ArrayList<SleepMessage> getRecordsForMac(String mac) {
        ArrayList<SleepMessage> array = new ArrayList<>();
        database = DatabaseManager.getInstance().getDatabase();
        database.beginTransaction();
        // DISTINCT covers every listed column, so it only merges rows equal in all of them; two
        // rows that differ only in count both come back.
        String sql = "select distinct " +
                "time,_id,mac,date,year,month,week,weekfromto," +
                "wakeup_sum,wakeup,light_sum,light_sleep,deep_sum,deep_sleep,count" +
                " from sleepmessage where mac=? " +
                "order by date" + " asc" + ",time" + " asc";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(mac)});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SleepMessage sleepMessage = new SleepMessage();
                sleepMessage.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                sleepMessage.setMac(cursor.getString(cursor.getColumnIndex("mac")));
                sleepMessage.setDate(cursor.getString(cursor.getColumnIndex("date")));
                sleepMessage.setYear(cursor.getString(cursor.getColumnIndex("year")));
                sleepMessage.setMonth(cursor.getString(cursor.getColumnIndex("month")));
                sleepMessage.setTime(cursor.getString(cursor.getColumnIndex("time")));
                sleepMessage.setWeek(cursor.getString(cursor.getColumnIndex("week")));
                sleepMessage.setWeekFromTo(cursor.getString(cursor.getColumnIndex("weekfromto")));
                sleepMessage.setWakeupSum(cursor.getString(cursor.getColumnIndex("wakeup_sum")));
                sleepMessage.setWakeup(cursor.getString(cursor.getColumnIndex("wakeup")));
                sleepMessage.setLightSum(cursor.getString(cursor.getColumnIndex("light_sum")));
                sleepMessage.setLightSleep(cursor.getString(cursor.getColumnIndex("light_sleep")));
                sleepMessage.setDeepSum(cursor.getString(cursor.getColumnIndex("deep_sum")));
                sleepMessage.setDeepSleep(cursor.getString(cursor.getColumnIndex("deep_sleep")));
                sleepMessage.setCount(cursor.getString(cursor.getColumnIndex("count")));

                // A row whose time is "00:00", or whose time does not end in "0", is dropped:
                // "23:50" stays and "23:55" does not.
                if (!"00:00".equals(sleepMessage.getTime())) {
                    if (sleepMessage.getTime().endsWith("0")) {
                        array.add(sleepMessage);
                    }
                }
            }
            cursor.close();
        }

        database.setTransactionSuccessful();
        database.endTransaction();
        DatabaseManager.getInstance().closeDatabase();
        return array;
    }

    /**
     * 按天分组
     */
    public ArrayList<DaySleepLog> groupRecordsByDay(String mac, ArrayList<SleepMessage> records) {
        // Returns null when records is empty or the table has no dates for mac. Otherwise it
        // returns one DaySleepLog for each date that ends up holding at least one record.
        if (CalendarUtils.hasItems(records)) {
            // The dates come ascending from the table, and records is expected in the same
            // date-then-time order for the same mac, because the scan below walks both in step.
            ArrayList<String> distinctDates = getDistinctDates(mac);
            if (CalendarUtils.hasItems(distinctDates)) {

                ArrayList<DaySleepLog> dayRecords = new ArrayList<>();
                String nextDate = "";
                // nextPosition holds the index where the previous date's scan stopped, so each
                // date starts scanning from there rather than from the start of the list.
                int nextPosition = 0;
                SleepMessage lastSM = null;//最后一条记录
                for (int position = 0; position < distinctDates.size(); position++) {
                    String date = distinctDates.get(position);

                    DaySleepLog day = new DaySleepLog();
                    // Rewrites the date as yyyy.MM.dd from characters 0–3, 5–6 and 8 onward,
                    // whatever separators it had.
                    day.setDate(date.substring(0, 4) + "." + date.substring(5, 7) + "." + date.substring(8));
                    ArrayList<SleepMessage> groupRecord = new ArrayList<>();
                    // The day's last record shows whether the night runs to "24:00", and it gives
                    // the date used to work out the following day.
                    lastSM = findLastRecord(mac, date);
                    Log.i("lastSM", lastSM.getDate() + " " + lastSM.getTime());
                    int nextDay = 0;
                    int nextMonth = 0;
                    int nextYear = 0;
                    if (lastSM != null) {
                        // The year comes from the year column, while the month and day come from
                        // the date text at positions 5–6 and 8 onward.
                        nextYear = Integer.parseInt(lastSM.getYear());
                        nextMonth = Integer.parseInt(lastSM.getDate().substring(5, 7));
                        // Works out the calendar day after the last record. A day past the month's
                        // length rolls to day 1 of the next month, and month 13 rolls to month 1
                        // of the next year; for example, day 30 of a 30-day month becomes day 1 of
                        // the following month. The result is zero-padded with "." separators, so
                        // it only equals stored dates kept in that layout.
                        nextDay = Integer.parseInt(lastSM.getDate().substring(8)) + 1;
                        int days = CalendarUtils.daysInMonth(nextYear, nextMonth);
                        if (nextDay > days) {
                            nextDay = 1;
                            nextMonth = nextMonth + 1;
                            if (nextMonth > 12) {
                                nextYear = nextYear + 1;
                                nextMonth = 1;
                                nextDay = 1;
                            }
                        }
                        //记录下一天
                        nextDate = nextYear + "." +
                                (nextMonth < 10 ? ("0" + nextMonth) : (nextMonth)) + "." +
                                (nextDay < 10 ? ("0" + nextDay) : (nextDay));
                        Log.i("nextDay", nextDate + "");

                    }


                    // Records of this date join the day. At the first record of another date the
                    // scan stops and keeps that index for the next date, except in the carry-over
                    // case below.
                    for (int i = nextPosition; i < records.size(); i++) {
                        SleepMessage record = records.get(i);
                        if (date.equals(record.getDate())) {
                            //获取到当天日期 加入list
                            groupRecord.add(record);

                        } else {
                            // Carry-over: when this day ends at "24:00", a record of the following
                            // day whose count is "0" may still belong to this night.
                            if (lastSM.getTime().equals("24:00")) {

                                //下一天count为0的记录
                                if (record.getCount().equals("0") && nextDate.equals(record.getDate())) {
                                    //这一条睡眠总时间
                                    int recordSleepTime = Integer.parseInt(record.getWakeupSum())
                                            + Integer.parseInt(record.getLightSum())
                                            + Integer.parseInt(record.getDeepSum());

                                    //上一条睡眠总时间
                                    int previousSleepTime = Integer.parseInt(records.get(i - 1).getWakeupSum())
                                            + Integer.parseInt(records.get(i - 1).getLightSum())
                                            + Integer.parseInt(records.get(i - 1).getDeepSum());

                                    // The record joins this day unless it is itself a "24:00"
                                    // record whose wakeup+light+deep total is not larger than the
                                    // previous record's. For example, a total of 10+200+90=300
                                    // joins against a previous 280, but not against a previous
                                    // 300.
                                    if (!record.getTime().equals("24:00") || recordSleepTime > previousSleepTime) {
                                        //这一条记录加入当天
                                        groupRecord.add(record);
                                        // A joined "24:00" record means the following date was
                                        // taken into this night. position therefore skips that
                                        // date, and lastSM and nextDate are worked out again from
                                        // that date's last record.
                                        if (record.getTime().equals("24:00")) {
                                            //跳过下一天
                                            position++;
                                            lastSM = findLastRecord(mac, distinctDates.get(position));//返回这一天的最后一条记录
                                            Log.i("lastSM跨天", lastSM.getDate() + ":" + lastSM.getTime());
                                            if (lastSM != null) {
                                                nextYear = Integer.parseInt(lastSM.getYear());
                                                nextDay = Integer.parseInt(lastSM.getDate().substring(8)) + 1;
                                                int days = CalendarUtils.daysInMonth(nextYear, nextMonth);
                                                if (nextDay > days) {
                                                    nextDay = 1;
                                                    nextMonth = nextMonth + 1;
                                                    if (nextMonth > 12) {
                                                        nextYear = nextYear + 1;
                                                        nextMonth = 1;
                                                        nextDay = 1;
                                                    }
                                                }
                                                //记录下一天
                                                nextDate = nextYear + "." +
                                                        (nextMonth < 10 ? ("0" + nextMonth) : (nextMonth)) + "." +
                                                        (nextDay < 10 ? ("0" + nextDay) : (nextDay));
                                                Log.i("nextDay", nextDate + "");

                                            }
                                        }
                                        // continue keeps scanning without moving nextPosition, so
                                        // later records of the following date can also be pulled
                                        // into this night.
                                        continue;
                                    }
                                } else {
                                    // Any other record of a different date is only logged here,
                                    // and then ends the scan for this date.
                                    Log.i("@@@", "@@@ " + record.toString() + "\nnextDay" + nextDate);
                                }
                            }

                            //退出这个for循环，放下一个集合
                            nextPosition = i;

                            break;
                        }

                    }
                    //给day实体类对象赋值
                    if (groupRecord != null && groupRecord.size() > 0) {
                        // Only days that gathered records are loaded and added, so a date fully
                        // taken into the previous night produces no entry.
                        day.load(groupRecord);
                        //day 加入到天数据源
                        dayRecords.add(day);
                    }

                }
                return dayRecords;
            }
        }
        return null;
    }

    /**
     * 添加
     */
    public void saveAllRecords() {
        Log.i("", "test------------>test");
        // Inserts every record from RecordGenerator.generateRecords in one transaction, so the
        // batch is committed together; nothing is inserted when the generator returns null.
        database = DatabaseManager.getInstance().getDatabase();
        database.beginTransaction();
        ArrayList<SleepMessage> records = RecordGenerator.generateRecords();
        if (records != null) {
            for (int i = 0; i < records.size(); i++) {
                SleepMessage sleepMessage = records.get(i);
                ContentValues values = new ContentValues();
                values.put("_id", sleepMessage.getId());
                values.put("mac", sleepMessage.getMac());
                values.put("date", sleepMessage.getDate());
                values.put("year", sleepMessage.getYear());
                values.put("month", sleepMessage.getMonth());
                values.put("time", sleepMessage.getTime());
                values.put("week", sleepMessage.getWeek());
                values.put("weekfromto", sleepMessage.getWeekFromTo());
                values.put("wakeup_sum", sleepMessage.getWakeupSum());
                values.put("wakeup", sleepMessage.getWakeup());
                values.put("light_sum", sleepMessage.getLightSum());
                values.put("light_sleep", sleepMessage.getLightSleep());
                values.put("deep_sum", sleepMessage.getDeepSum());
                values.put("deep_sleep", sleepMessage.getDeepSleep());
                values.put("count", sleepMessage.getCount());
                // SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing,
                // and the loop goes on to the next record.
                database.insert("sleepmessage", null, values);
            }
        }

        database.setTransactionSuccessful();
        database.endTransaction();
        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * Saves one record keyed by mac, date and time. A first transaction checks whether such a row
     * exists and the connection is released; a second transaction then updates or inserts.
     */
    public void saveRecord(SleepMessage r) {
        boolean exist = false;
        database = DatabaseManager.getInstance().getDatabase();
        database.beginTransaction();
        String sql = "select * from sleepmessage where mac=? " +
                "and " +
                "date=? " +
                "and " +
                "time=? ";
        Cursor cursor = database.rawQuery(sql, new String[]{
                String.valueOf(r.getMac()), String.valueOf(r.getDate()), String.valueOf(r.getTime())});
        // Any count above zero means the row exists, including when several duplicate rows share
        // the key.
        if (cursor != null && cursor.getCount() != 0) {
            exist = true;
        } else {
            exist = false;
        }
        cursor.close();
        database.setTransactionSuccessful();
        database.endTransaction();
        DatabaseManager.getInstance().closeDatabase();
        String s;
        Object[] args;
        database = DatabaseManager.getInstance().getDatabase();
        database.beginTransaction();
        if (exist) {
            // The update touches only the seven sleep columns, so year, month, week, weekfromto
            // and _id keep their stored values. Every row matching the key is changed.
            s = "update sleepmessage" + " set wakeup_sum=?" +
                    " ,  wakeup=?" +
                    " , light_sum=?" +
                    " , light_sleep=?" +
                    " , deep_sum=?" +
                    " , deep_sleep=?" +
                    " , count=?" +
                    " where " +
                    "date=? " +
                    "and " +
                    "time=? " +
                    "and " +
                    "mac=?   ";
            // String.valueOf turns a null object argument into the text "null", which is then
            // stored or matched as it is.
            args = new Object[]{
                    String.valueOf(r.getWakeupSum()),
                    String.valueOf(r.getWakeup()),
                    String.valueOf(r.getLightSum()),
                    String.valueOf(r.getLightSleep()),
                    String.valueOf(r.getDeepSum()),
                    String.valueOf(r.getDeepSleep()),
                    String.valueOf(r.getCount()),
                    String.valueOf(r.getDate()),
                    String.valueOf(r.getTime()),
                    String.valueOf(r.getMac())};
        } else {
            // The insert fills all fifteen columns, including r's id; because _id is not a key in
            // this table, a repeated id does not block the row.
            s = "insert into sleepmessage(_id,mac,date,year,month,time,week,weekfromto,wakeup_sum,wakeup,light_sum,light_sleep,deep_sum,deep_sleep,count)" +
                    " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            args = new Object[]{
                    String.valueOf(r.getId()),
                    String.valueOf(r.getMac()),
                    String.valueOf(r.getDate()),
                    String.valueOf(r.getYear()),
                    String.valueOf(r.getMonth()),
                    String.valueOf(r.getTime()),
                    String.valueOf(r.getWeek()),
                    String.valueOf(r.getWeekFromTo()),
                    String.valueOf(r.getWakeupSum()),
                    String.valueOf(r.getWakeup()),
                    String.valueOf(r.getLightSum()),
                    String.valueOf(r.getLightSleep()),
                    String.valueOf(r.getDeepSum()),
                    String.valueOf(r.getDeepSleep()),
                    String.valueOf(r.getCount())};
        }

        // Every value is bound as text; the _id text is stored as an integer through column
        // affinity when it looks numeric.
        database.execSQL(s, args);
        database.setTransactionSuccessful();
        database.endTransaction();
        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * 获取不同天日期集合
     */
    public ArrayList<String> getDistinctDates(String mac) {
        // Returns null, not an empty list, when mac is empty, although the connection is still
        // taken and released. Otherwise it returns each date of mac once, in ascending text order.
        ArrayList<String> array = null;
        database = DatabaseManager.getInstance().getDatabase();
        database.beginTransaction();
        if (!TextUtils.isEmpty(mac)) {
            array = new ArrayList<>();
            String sql = "select distinct date from sleepmessage where mac=? order by date" + " asc" + ",time" + " asc";
            Cursor cursor = database.rawQuery(sql, new String[]{mac});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    array.add(cursor.getString(cursor.getColumnIndex("date")));
                }
                cursor.close();
            }
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        DatabaseManager.getInstance().closeDatabase();
        return array;
    }


    /**
     * 按周分组算法
     */

    public ArrayList<RangeSummary> groupRecordsByWeek(String mac, ArrayList<SleepMessage> records) {
        //按周分组
        ArrayList<RangeSummary> weekRecords = null;
        // Returns null for an empty records list. Otherwise it returns one RangeSummary per
        // distinct weekfromto of mac, newest first, each holding the records whose weekfromto
        // equals it, which may be none.
        if (records != null && records.size() > 0) {
            weekRecords = new ArrayList<>();
            ArrayList<String> distinctWeekFromTo = getDistinctWeekRanges(mac);
            if (distinctWeekFromTo != null && distinctWeekFromTo.size() > 0) {
                for (int i = 0; i < distinctWeekFromTo.size(); i++) {
                    RangeSummary week = new RangeSummary();
                    ArrayList<SleepMessage> groupRecord = new ArrayList<>();
                    for (int j = 0; j < records.size(); j++) {
                        SleepMessage x = records.get(j);
                        if (distinctWeekFromTo.get(i).equals(x.getWeekFromTo())) {
                            groupRecord.add(x);
                            // Each match overwrites the selected index, so the week value of the
                            // last matching record in list order wins; a range with no match never
                            // gets its date range set.
                            week.setSelectedIndex(Integer.parseInt(records.get(j).getWeek()));
                            week.setDateRange(distinctWeekFromTo.get(i));
                        }
                    }
                    // The list is set even when empty, so every distinct week range appears in the
                    // result.
                    week.setItems(groupRecord);
                    weekRecords.add(week);
                }
            }
        }
        return weekRecords;
    }


    /**
     * @return 获取不同周时间集合
     */
    public ArrayList<String> getDistinctWeekRanges(String mac) {
        // Returns null when mac is empty. Otherwise it returns each weekfromto value once, ordered
        // by date and time descending.
        ArrayList<String> array = null;
        database = DatabaseManager.getInstance().getDatabase();
        database.beginTransaction();
        if (!TextUtils.isEmpty(mac)) {
            array = new ArrayList<>();
            String sql = "select distinct weekfromto from sleepmessage where mac=? " +
                    "order by date desc" +
                    ",time desc";
            Cursor cursor = database.rawQuery(sql, new String[]{mac});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    array.add(cursor.getString(cursor.getColumnIndex("weekfromto")));
                }
                cursor.close();
            }
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        DatabaseManager.getInstance().closeDatabase();
        return array;
    }


    /**
     * 按月分组
     */
    public ArrayList<MonthEntity> groupRecordsByMonth(String mac, ArrayList<SleepMessage> records) {

        // Unlike the day and week groupings, this returns an empty list rather than null when
        // there are no records.
        ArrayList<MonthEntity> monthRecords = new ArrayList<>();
        if (records != null && records.size() > 0) {
            ArrayList<String> distinctMonths = getDistinctMonths(mac);
            if (distinctMonths != null && distinctMonths.size() > 0) {
                for (int i = 0; i < distinctMonths.size(); i++) {
                    // A key "yyyy-MM" from getDistinctMonths splits into "yyyy" and "MM", which
                    // are compared as exact strings with each record's year and month columns.
                    String key_year = distinctMonths.get(i).substring(0,4);
                    String key_month = distinctMonths.get(i).substring(5);
                    MonthEntity entity = new MonthEntity();
                    ArrayList<SleepMessage> groupRecord = new ArrayList<>();
                    for (int j = 0; j < records.size(); j++) {
                        SleepMessage x = records.get(j);
                        if (key_year.equals(x.getYear())&&key_month.equals(x.getMonth())) {
                            groupRecord.add(x);
                            // Year and month are set only on a match, so an entity with no
                            // matching records keeps them unset.
                            entity .setYear(x.getYear());
                            entity.setMonth(x.getMonth());
                        }
                    }
                    entity.setRecords(groupRecord);
                    monthRecords.add(entity);
                }
            }
        }
        return monthRecords;
    }

    /**
     * @return 获取不同月时间集合
     */
    public ArrayList<String> getDistinctMonths(String mac) {
        // Returns null when mac is empty, although the connection is still taken and released.
        ArrayList<String> array = null;
        database = DatabaseManager.getInstance().getDatabase();
        database.beginTransaction();
        if (!TextUtils.isEmpty(mac)) {
            array = new ArrayList<>();
            // The year subquery keeps every row whose year is not null, since a null year never
            // matches IN. The rows are then narrowed to mac, and each month and year pair comes
            // back once, newest first by date and time.
            String sql = "select distinct month,year from sleepmessage" +
                    " where year in(" +
                    "select distinct year from sleepmessage" +
                    ") " +
                    "and mac=?" +
                    " order by date desc" +
                    ",time desc ";
            Cursor cursor = database.rawQuery(sql, new String[]{mac});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Builds the key as year, "-", month, which is the layout groupRecordsByMonth
                    // splits apart again.
                    array.add(cursor.getString(cursor.getColumnIndex("year"))+
                    "-"+cursor.getString(cursor.getColumnIndex("month")));
                }
                cursor.close();
            }
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        DatabaseManager.getInstance().closeDatabase();
        return array;
    }
}
