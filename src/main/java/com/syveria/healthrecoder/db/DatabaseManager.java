/*
 * Shares one writable connection to the helper's database among callers by reference counting.
 * Each getDatabase call must be matched by exactly one closeDatabase call: the first open creates
 * the connection and the last close releases it.
 */
package com.syveria.healthrecoder.db;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.syveria.healthrecoder.bluetooth.BleManager;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {
    private static DatabaseManager instance;
    private static DatabaseHelper helper;
    private SQLiteDatabase database;
    private AtomicInteger openCount=new AtomicInteger();

    private DatabaseManager(){
        helper=DatabaseHelper.getInstance(BleManager.getContext());
    }

    public synchronized static DatabaseManager getInstance(){
        if (instance==null){
            synchronized (DatabaseManager.class){
                if (instance==null){
                    instance=new DatabaseManager();
                }
            }
        }

        return instance;
    }

    //引用计数：第一次获取时打开数据库
    @SuppressLint("NewApi")
    public synchronized SQLiteDatabase getDatabase(){
        // Only the call that moves the count from zero to one opens the connection, and later
        // callers get the same object. Write-ahead logging is turned on from API 11 up.
        if (openCount.incrementAndGet()==1){
            database=helper.getWritableDatabase();
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
                database.enableWriteAheadLogging();
            }
        }
        return database;
    }

    //引用计数归零时关闭数据库
    public synchronized void closeDatabase(){
        if (openCount.decrementAndGet()==0){
            database.close();
            database=null;
        }
    }
}
