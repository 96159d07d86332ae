/*
 * Defines the SQLite schema of the local store: one user-settings table and two per-device log
 * tables for step and sleep data. DatabaseManager opens its connections through the shared
 * instance from getInstance. Apart from _id, every column is text, so numbers and times are stored
 * and compared as strings.
 */
package com.syveria.healthrecoder.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private final static String DATABASE_NAME="jibuqi";  
	 private final static int DATABASE_VERSION=1;
	 //单例模式
	 private static DatabaseHelper instance;
	public DatabaseHelper(Context context) {
		super(context,DATABASE_NAME , null,DATABASE_VERSION);
		}
	/**
	 * Creates the shared helper on the first call, under the class lock; any context passed on a
	 * later call is ignored.
	 */
	public synchronized static DatabaseHelper getInstance (Context context){
		if (instance==null){
			instance=new DatabaseHelper(context);
		}
		return instance;
	}
	/**
	 * Runs only when the database file is first created. A SQLException is printed and swallowed,
	 * so any table not yet created stays missing.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try{ 
			db.execSQL("create table if not exists usermessage("+
					" _id integer primary key autoincrement,"+
					"name text "+
					",sex text"+
					",unit text"+
					",height text"+
					",weight text"+
					",buju text"+
					",bushu_des text"+
					",cal_des text"+
					",distance_des text"+
					",time_des text"+
					",jiuzuo_switch text"+
					",space1 text"+
					",start_time1 text"+
					",end_time1 text"+
					",heshui_switch text"+
					",space2 text"+
					",start_time2 text"+
					",end_time2 text"+
					",alarm_switch1 text "+
					",time1 text"+
					",xingqi1 text"+
					",alarm_switch2 text"+
					",time2 text"+
					",xingqi2 text"+
					")");
			// Here _id is a plain integer with no key or uniqueness, so rows may share an _id.
			db.execSQL("create table if not exists sportmessage("+
					"_id integer "+
					",mac text"+
					",date text"+
					",hour text" +
					",datehour text"+
					",week text" +
					",bushu text"+
					",cal text"+
					",distance text"+
					",time text"+
					",weekdate text"+
					",month text"+
					",year text"+
					")");
			db.execSQL("create table if not exists sleepmessage("+
					"_id integer "+
					",mac text"+
					",date text"+
					",year text" +
					",month text"+
					",time text"+
					",week text"+
					",weekfromto text"+
					",wakeup_sum text"+
					",wakeup text"+
					",light_sum text"+
					",light_sleep text"+
					",deep_sum text"+
					",deep_sleep text"+
					",count text"+
					")");
					}catch(SQLException e){
			e.printStackTrace();
		}
	}

	/**
	 * Empty, so raising DATABASE_VERSION changes no table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	
}
