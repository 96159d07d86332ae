/*
 * Reads and writes the user profile row in the usermessage table, with each method running inside
 * a lock on the shared DatabaseHelper. Each save method first counts rows in a read transaction,
 * closes that handle, and reopens the database for writing. If a row exists, it updates only its
 * own group of columns (profile, goals, or reminder and alarm settings) on the row whose _id
 * equals the message's user id. If no row exists, it inserts every column, so the first save
 * creates a complete record whichever screen triggers it. After an insert, the new row id is
 * copied into BleManager's user info.
 */
package com.syveria.healthrecoder.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.syveria.healthrecoder.bluetooth.BleManager;
import com.syveria.healthrecoder.entity.UserMessage;

/**
 * Persistence operations for user profile records in SQLite.
 */
public class UserMessageDao {

    /**
     * Reassigned by every method inside the lock and closed before that method returns, so it
     * holds no open handle between calls.
     */
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    /**
     * Used only to show the failure Toast after an insert fails.
     */
    private Context context;

    /**
     * All methods lock on this helper, so they run one at a time with any other code that
     * synchronizes on the same object.
     */
    public UserMessageDao(Context context){
        this.context=context;
        dbHelper=DatabaseHelper.getInstance(context);
    }

    /**
     * Returns the last stored profile row, or an empty profile if there is none.
     */
    public UserMessage getUserMessage(){
        UserMessage userMessage=new UserMessage();
        // The read runs inside a transaction that is committed and closed at the end, matching the
        // pattern the save methods use.
        synchronized(dbHelper){
            database=dbHelper.getReadableDatabase();
            database.beginTransaction();
            Cursor cursor=database.rawQuery("select * from usermessage",null);
            Log.i("count",""+cursor.getCount());
            if(cursor!=null){
                // Each row replaces the previous object, so with several rows the last one read is
                // returned; with none, the default UserMessage built above is returned.
                while(cursor.moveToNext()){
                    userMessage=new UserMessage();
                    // These column names must stay in step with the names the three save methods
                    // write, since each column is looked up by name.
                    userMessage.setUserId(cursor.getInt(cursor.getColumnIndex("_id")));
                    userMessage.setUserName(cursor.getString(cursor.getColumnIndex("name")));
                    userMessage.setSex(cursor.getString(cursor.getColumnIndex("sex")));
                    userMessage.setUnit(cursor.getString(cursor.getColumnIndex("unit")));
                    userMessage.setHeight(cursor.getString(cursor.getColumnIndex("height")));
                    userMessage.setWeight(cursor.getString(cursor.getColumnIndex("weight")));
                    userMessage.setStepLength(cursor.getString(cursor.getColumnIndex("buju")));
                    userMessage.setStepGoal(cursor.getString(cursor.getColumnIndex("bushu_des")));
                    userMessage.setCalorieGoal(cursor.getString(cursor.getColumnIndex("cal_des")));
                    userMessage.setDistanceGoal(cursor.getString(cursor.getColumnIndex("distance_des")));
                    userMessage.setTimeGoal(cursor.getString(cursor.getColumnIndex("time_des")));
                    userMessage.setSitAlarmSwitch(cursor.getString(cursor.getColumnIndex("jiuzuo_switch")));
                    userMessage.setSitAlarmSpace(cursor.getString(cursor.getColumnIndex("space1")));
                    userMessage.setSitStartTime(cursor.getString(cursor.getColumnIndex("start_time1")));
                    userMessage.setSitEndTime(cursor.getString(cursor.getColumnIndex("end_time1")));
                    userMessage.setWaterAlarmSwitch(cursor.getString(cursor.getColumnIndex("heshui_switch")));
                    userMessage.setWaterAlarmSpace(cursor.getString(cursor.getColumnIndex("space2")));
                    userMessage.setWaterStartTime(cursor.getString(cursor.getColumnIndex("start_time2")));
                    userMessage.setWaterEndTime(cursor.getString(cursor.getColumnIndex("end_time2")));
                    userMessage.setAlarmSwitch1(cursor.getString(cursor.getColumnIndex("alarm_switch1")));
                    userMessage.setAlarmTime1(cursor.getString(cursor.getColumnIndex("time1")));
                    userMessage.setWeekdays1(cursor.getString(cursor.getColumnIndex("xingqi1")));
                    userMessage.setAlarmSwitch2(cursor.getString(cursor.getColumnIndex("alarm_switch2")));
                    userMessage.setAlarmTime2(cursor.getString(cursor.getColumnIndex("time2")));
                    userMessage.setWeekdays2(cursor.getString(cursor.getColumnIndex("xingqi2")));
                }
                cursor.close();
            }
            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();
        }
        return userMessage;
    }

    /**
     * Saves the profile fields; inserts a complete row when no row exists yet.
     */
    public void saveProfile(UserMessage userMessage) {
        // The lock spans both the count and the write, so no other caller locking on dbHelper can
        // insert a row between them.
        synchronized(dbHelper){
            database=dbHelper.getReadableDatabase();
            database.beginTransaction();
            Cursor cursor=null;
            int count=0;
            String[] columns={"_id","name"};
            cursor=database.query("usermessage",columns,null,null,null,null,null);
            // Any non-zero row count selects the update branch; only an empty table leads to an
            // insert.
            count=cursor.getCount();
            Log.i("count",count+":"+userMessage.toString());
            cursor.close();
            database.setTransactionSuccessful();
            database.endTransaction();
            // The read handle is closed before the writable one is opened, and the database field
            // is then reassigned to it.
            database.close();

            database=dbHelper.getWritableDatabase();
            database.beginTransaction();
            ContentValues values=new ContentValues();
            values.put("name", userMessage.getUserName());
            values.put("sex", userMessage.getSex());
            values.put("unit", userMessage.getUnit());
            values.put("height", userMessage.getHeight());
            values.put("weight", userMessage.getWeight());
            values.put("buju", userMessage.getStepLength());
            // distance_des is part of the profile update too, so saving a profile also overwrites
            // the stored distance goal with this message's value.
            values.put("distance_des", userMessage.getDistanceGoal());
            if(count!=0){
                // Only the row whose _id equals getUserId() changes. If the id does not match, for
                // example 0 against a stored _id of 1, changedRows is 0, nothing is saved, and
                // this is only logged.
                long changedRows = database.update("usermessage", values, "_id=?", new String[]{""+userMessage.getUserId()});
                Log.i("update", " row:"+changedRows);
            }else {
                // With no row yet, the goal, reminder and alarm columns are filled from the same
                // message, so the new row has no unset columns.
                values.put("bushu_des", userMessage.getStepGoal());
                values.put("cal_des", userMessage.getCalorieGoal());
                values.put("distance_des", userMessage.getDistanceGoal());
                values.put("time_des", userMessage.getTimeGoal());
                values.put("jiuzuo_switch", userMessage.getSitAlarmSwitch());
                values.put("space1", userMessage.getSitAlarmSpace());
                values.put("start_time1", userMessage.getSitStartTime());
                values.put("end_time1", userMessage.getSitEndTime());
                values.put("heshui_switch", userMessage.getWaterAlarmSwitch());
                values.put("space2", userMessage.getWaterAlarmSpace());
                values.put("start_time2", userMessage.getWaterStartTime());
                values.put("end_time2", userMessage.getWaterEndTime());
                values.put("alarm_switch1", userMessage.getAlarmSwitch1());
                values.put("time1", userMessage.getAlarmTime1());
                values.put("xingqi1", userMessage.getWeekdays1());
                values.put("alarm_switch2", userMessage.getAlarmSwitch2());
                values.put("time2", userMessage.getAlarmTime2());
                values.put("xingqi2", userMessage.getWeekdays2());
                // SQLiteDatabase.insert returns -1 on failure instead of throwing, which selects
                // the Toast branch below.
                long rowID = database.insert("usermessage", null, values);
                if(rowID!=-1){
                    Log.i("insert", "rowId:"+rowID);
                    // The row id is narrowed to int before being stored as the user id that later
                    // updates match against _id.
                    BleManager.INSTANCE.getUserInfo().setUserId((int) rowID);
                }else {
                    Toast.makeText(context, "save data failed", Toast.LENGTH_SHORT).show();
                }
            }
            // The transaction is marked successful in both branches; after a failed insert there
            // is simply nothing to commit.
            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();
        }
    }

    /**
     * Saves the user's goals; inserts a complete row when no row exists yet.
     */
    public void saveGoals(UserMessage userMessage) {
        // Same count-then-write sequence as saveProfile, all under the same lock.
        synchronized (dbHelper) {
            database = dbHelper.getReadableDatabase();
            database.beginTransaction();
            Cursor cursor = null;
            int count = 0;
            String[] columns = {"_id", "name"};
            cursor = database.query("usermessage", columns, null, null, null, null, null);
            count = cursor.getCount();
            Log.i("count", count + ":" + userMessage.toString());
            cursor.close();
            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();

            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            ContentValues values = new ContentValues();
            // Only the four goal columns make up the update for an existing row.
            values.put("bushu_des", userMessage.getStepGoal());
            values.put("cal_des", userMessage.getCalorieGoal());
            values.put("distance_des", userMessage.getDistanceGoal());
            values.put("time_des", userMessage.getTimeGoal());
            if (count != 0) {
                // Matches on _id the same way as saveProfile, so an unmatched user id leaves the
                // stored goals unchanged.
                long changedRows = database.update("usermessage", values, "_id=?", new String[]{""+ userMessage.getUserId()});
                Log.i("update", " row:" + changedRows);
            } else {
                // Profile, reminder and alarm columns are added only for the first insert, making
                // the new row complete.
                values.put("name", userMessage.getUserName());
                values.put("sex", userMessage.getSex());
                values.put("unit",userMessage.getUnit());
                values.put("height", userMessage.getHeight());
                values.put("weight", userMessage.getWeight());
                values.put("buju", userMessage.getStepLength());
                values.put("jiuzuo_switch", userMessage.getSitAlarmSwitch());
                values.put("space1", userMessage.getSitAlarmSpace());
                values.put("start_time1", userMessage.getSitStartTime());
                values.put("end_time1", userMessage.getSitEndTime());
                values.put("heshui_switch", userMessage.getWaterAlarmSwitch());
                values.put("space2", userMessage.getWaterAlarmSpace());
                values.put("start_time2", userMessage.getWaterStartTime());
                values.put("end_time2", userMessage.getWaterEndTime());
                values.put("alarm_switch1", userMessage.getAlarmSwitch1());
                values.put("time1", userMessage.getAlarmTime1());
                values.put("xingqi1", userMessage.getWeekdays1());
                values.put("alarm_switch2", userMessage.getAlarmSwitch2());
                values.put("time2", userMessage.getAlarmTime2());
                values.put("xingqi2", userMessage.getWeekdays2());
                long rowID = database.insert("usermessage", null, values);
                if(rowID!=-1){
                    Log.i("insert", "rowId" + rowID);
                    // As in saveProfile, the new row id is passed to BleManager's user info.
                    BleManager.INSTANCE.getUserInfo().setUserId((int)rowID);
                }else {
                    Toast.makeText(context, "save data failed", Toast.LENGTH_SHORT).show();
                }
            }
            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();
        }
    }

    /**
     * Saves the reminder and alarm settings; inserts a complete row when no row exists yet.
     */
    public void saveSettings(UserMessage userMessage) {
        // Same count-then-write sequence under the dbHelper lock, used for the reminder and alarm
        // settings.
        synchronized (dbHelper) {
            database = dbHelper.getReadableDatabase();
            database.beginTransaction();
            Cursor cursor = null;
            int count = 0;
            String[] columns = {"_id", "name"};
            cursor = database.query("usermessage", columns, null, null, null, null, null);
            count = cursor.getCount();
            Log.i("count", count + ":" + userMessage.toString());
            cursor.close();
            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();

            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            ContentValues values = new ContentValues();
            // The 14 reminder and alarm columns make up the update; profile and goal columns are
            // left as stored.
            values.put("jiuzuo_switch", userMessage.getSitAlarmSwitch());
            values.put("space1", userMessage.getSitAlarmSpace());
            values.put("start_time1", userMessage.getSitStartTime());
            values.put("end_time1", userMessage.getSitEndTime());
            values.put("heshui_switch", userMessage.getWaterAlarmSwitch());
            values.put("space2", userMessage.getWaterAlarmSpace());
            values.put("start_time2", userMessage.getWaterStartTime());
            values.put("end_time2", userMessage.getWaterEndTime());
            values.put("alarm_switch1", userMessage.getAlarmSwitch1());
            values.put("time1", userMessage.getAlarmTime1());
            values.put("xingqi1", userMessage.getWeekdays1());
            values.put("alarm_switch2", userMessage.getAlarmSwitch2());
            values.put("time2", userMessage.getAlarmTime2());
            values.put("xingqi2", userMessage.getWeekdays2());
            // An update whose user id matches no _id changes zero rows, which is only logged.
            if (count != 0) {
                long changedRows = database.update("usermessage", values, "_id=?", new String[]{""+ userMessage.getUserId()});
                Log.i("update", " row:" + changedRows);
            } else {
                // The profile and goal columns are added only when inserting the first row.
                values.put("name", userMessage.getUserName());
                values.put("sex", userMessage.getSex());
                values.put("unit",userMessage.getUnit());
                values.put("height", userMessage.getHeight());
                values.put("weight", userMessage.getWeight());
                values.put("buju", userMessage.getStepLength());
                values.put("bushu_des", userMessage.getStepGoal());
                values.put("cal_des", userMessage.getCalorieGoal());
                values.put("distance_des", userMessage.getDistanceGoal());
                values.put("time_des", userMessage.getTimeGoal());
                long rowID = database.insert("usermessage", null, values);
                if(rowID!=-1){
                    Log.i("insert", "rowId" + rowID);
                    BleManager.INSTANCE.getUserInfo().setUserId((int)rowID);
                }else {
                    Toast.makeText(context, "save data failed", Toast.LENGTH_SHORT).show();
                }
            }
            // The write is committed and the handle closed in both branches before the lock is
            // released.
            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();
        }
    }
}
