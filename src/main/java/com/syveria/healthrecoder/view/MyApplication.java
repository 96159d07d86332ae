/*
 * Holds process-wide state that screens share: sport and sleep chart lists, labels and indexes,
 * sync and upload flags, a list of open activities and the last resumed activity. onCreate does
 * nothing more in processes other than the main one. In the main process it starts crash
 * reporting, loads stored user info into BleManager on a background thread and registers lifecycle
 * callbacks. These callbacks toggle slide enabling on foreground and background, record the
 * resumed activity and drop destroyed activities from the list. exitApp finishes every listed
 * activity and then ends the process.
 */
package com.syveria.healthrecoder.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.syveria.healthrecoder.bluetooth.BleManager;
import com.syveria.healthrecoder.calendar.Logger;
import com.syveria.healthrecoder.entity.DaySleepLog;
import com.syveria.healthrecoder.entity.MonthEntity;
import com.syveria.healthrecoder.entity.RangeSummary;
import com.syveria.healthrecoder.entity.SportMessage;
import com.syveria.healthrecoder.entity.ZhouEntity;
import com.syveria.healthrecoder.biz.SleepStore;
import com.syveria.healthrecoder.widget.SlideHolder;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 自定义应用类
 */
public class MyApplication extends Application {
	/**
	 * Created when the class loads, so getInstance returns this object; its double-checked branch
	 * builds one only if the field is null.
	 */
	private static volatile MyApplication instance = new MyApplication();
	private SportMessage sportMessage;	//运动信息保存
	private SlideHolder slideHolder;
	private ArrayList<ZhouEntity> zhouEntities;
	private int sleepIndex;
	/**
	 * Starts true and is flipped by the foreground and background callbacks registered in
	 * onCreate.
	 */
	private boolean slideEnabled = true;
	/**
	 * Filled by addActivity and emptied as activities are destroyed; exitApp finishes every entry.
	 */
	private List<Activity> activityStack=new LinkedList<Activity>();
	private ArrayList<ZhouEntity> listedZhouEntities;
	private int sportType = 0;
	private boolean firstLoad = true;	// first visit of the records tab
	private ArrayList<DaySleepLog> dayEntries; 
	/**
	 * The chart lists and labels below are plain storage: screens set them and read them back, and
	 * each stays null until its setter is called.
	 */
	private ArrayList<String> dayLabels,weekLabels,monthLabels;
	private ArrayList<RangeSummary> weekEntries;
	private int zhouIndex = 0;
	private int sleepType = 0;	// sleep tab: 0 day, 1 week, 2 month
	private boolean sleepSearch = false;	// SearchActivity was opened from the sleep tab
	private ArrayList<MonthEntity> monthEntries;
	private boolean isSyncing = false;
	private boolean isUploading = false;
	private int uploadCount = 0;
	Context appContext;
	/**
	 * Set only from onActivityResumed, so it holds the last resumed activity and is null before
	 * any resume.
	 */
	private static Activity currentActivity;//当前活动的页面

	
	public static MyApplication getInstance() {
			if (instance == null) {
				synchronized (MyApplication.class) {
					if (instance == null) {
						instance = new MyApplication();
					}
				}
			}
		return instance;
	}

	@SuppressLint("NewApi")
	public static final boolean isMainProcess(Context context) {
		String packageName = context.getPackageName();
		String processName = null;
		int myPid = android.os.Process.myPid();
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		// The process name comes from the running-process entry whose pid matches this one; with
		// no match it stays null and the result is false.
		List<ActivityManager.RunningAppProcessInfo> runningProcesses = manager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo info : runningProcesses) {
			if (info.pid == myPid) {
				processName = info.processName;
				break;
			}
		}
		Log.e("tag -pid=" + myPid, "packageName:" + packageName
				+ ", processName:" + processName);
		return packageName.equals(processName);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("", "application onCreate");

		/**通过包名判断是否为主程序所在进程 */
		if (!isMainProcess(getApplicationContext())) {     
		    Log.e("","child process appliction-- onCreate" );
		    return;
		}
		
		// 初始bugly信息
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID",
				false);
		// The load runs concurrently, so BleManager may not have user info yet when the first
		// screen opens.
		startBackgroundInit();
		ActivityForegroundMonitor activityForegroundMonitor = new ActivityForegroundMonitor() {
			@Override
			public void onForeground() {
				MyApplication.this.setSlideEnabled(true);
			}

			@Override
			public void onBackground() {
				MyApplication.this.setSlideEnabled(false);
			}

			@Override
			public void onActivityCreated(Activity activity,Bundle bundle) {
				Logger.logError("", "onCreate-->" + activity.getLocalClassName());
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				Logger.logError("", "onDestroy-->" + activity.getLocalClassName());
				// Removal goes through getInstance(), the same object that ConnectSettingActivity
				// and GuJianActivity add themselves to.
				getInstance().activityStack.remove(activity);
			}

			@Override
			public void onActivityResumed(Activity activity) {
				Logger.logError("", "onResume-->" + activity.getLocalClassName());
				// getCurrentContext returns the activity recorded here.
				setCurrentActivity(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
				Logger.logError("", "onStart-->" + activity.getLocalClassName());
			}
			
		};
		registerActivityLifecycleCallbacks(activityForegroundMonitor);
		
	}

	private static void setCurrentActivity(Activity baseActivity) {
		currentActivity = baseActivity;
	}

	/**
	 * 开始后台初始化
	 *
	 */
	private void startBackgroundInit() {
		// A failure while reading the store is printed and setUserInfo is then not called; the
		// call otherwise runs on this thread.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					SleepStore cache = new SleepStore(getApplicationContext());
					BleManager.INSTANCE.setUserInfo(cache.loadRecord());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	
	public void setSportType(int type){
		this.sportType = type;
	}
	
	public void addActivity(Activity activity){
		// contains stops an activity from being listed twice when it calls addActivity again.
		if(!activityStack.contains(activity)){
			activityStack.add(activity);
		}
	}
	
	//运动信息保存
	public void setSportMessage(SportMessage sportMessage){
		this.sportMessage = sportMessage;
	}
	
	//侧滑界面
	public void setSlideHolder(SlideHolder slideHolder){
		this.slideHolder = slideHolder;
	}
	
	//周实体
	public void setZhouEntities(ArrayList<ZhouEntity> zhouEntities){
		this.zhouEntities = zhouEntities;
	}
	
	//设置侧滑是否可用
	public void setSlideEnabled(boolean flag){
		slideEnabled = flag;
	}
	
	public SlideHolder getSlideHolder(){
		return slideHolder;
	}
	public void setSleepIndex(int index){
		sleepIndex = index;
	}
	/**
	 * Until this is called, getAppContext returns null.
	 */
	public void setAppContext(Context context){
		this.appContext = context;
	}

	public void setListedZhouEntities(ArrayList<ZhouEntity> listedZhouEntities) {
		this.listedZhouEntities = listedZhouEntities;
	}

	public void setSyncing(boolean flag){
		isSyncing = flag;
	}
	
	/**
	 * Returns the last resumed activity as a Context, or null before the first resume.
	 */
	public Context getCurrentContext(){
		return currentActivity;
	}
	
	public void setZhouIndex(int index){
		zhouIndex = index;
	}
	
	public void setDayLabels(ArrayList<String> dayLabels){
		this.dayLabels = dayLabels;
	}
	
	public void setUploading(boolean isUploading){
		this.isUploading = isUploading;
	}
	
	/**
	 * 结束所有Activity
	 */
	public void exitApp() {
		try {
			for (Activity activity : activityStack) {
				if (activity != null) {
					activity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs in finally, so the process exits even if finishing an activity throws.
			System.exit(0);
		}
	}

	public void setUploadCount(int count){
		uploadCount = count;
	}
	
	public void setDayEntries(ArrayList<DaySleepLog> dayEntries){
		this.dayEntries = dayEntries;
	}
	
	public SportMessage getSportMessage(){
		return sportMessage;
	}
	
	public void setMonthLabels(ArrayList<String> monthLabels){
		this.monthLabels = monthLabels;
	}
	
	public int getSportType(){
		return sportType;
	}

	/**
	 * True until a caller sets it false.
	 */
	public boolean isFirstLoad(){
		return firstLoad;
	}

	public void setFirstLoad(boolean firstLoad){
		this.firstLoad = firstLoad;
	}
	
	public void setWeekEntries(ArrayList<RangeSummary> weekEntries){
		this.weekEntries = weekEntries;
	}

	public ArrayList<ZhouEntity> getZhouEntities(){
		return zhouEntities;
	}
	
	public void setWeekLabels(ArrayList<String> weekLabels){
		this.weekLabels = weekLabels;
	}
	
	public ArrayList<ZhouEntity> getListedZhouEntities(){
		return listedZhouEntities;
	}
	
	public void setMonthEntries(ArrayList<MonthEntity> monthEntries){
		this.monthEntries = monthEntries;
	}
	
	public int getSleepIndex(){
		return sleepIndex;
	}
	
	public int getZhouIndex(){
		return zhouIndex;
	}
	
	public ArrayList<String> getDayLabels(){
		return dayLabels;
	}
	
	public ArrayList<DaySleepLog> getDayEntries(){
		return dayEntries;
	}
	
	public ArrayList<String> getMonthLabels(){
		return monthLabels;
	}
	
	public ArrayList<RangeSummary> getWeekEntries(){
		return weekEntries;
	}
	
	public ArrayList<String> getWeekLabels(){
		return weekLabels;
	}
	
	public ArrayList<MonthEntity> getMonthEntries(){
		return monthEntries;
	}

	public boolean isSyncingState(){
		return isSyncing;
	}
	
	public Context getAppContext(){
		return appContext;
	}
	
	public boolean isUploadingState(){
		return isUploading;
	}
	
	public int getUploadCount(){
		return uploadCount;
	}

	public void setSleepType(int type){
		sleepType = type;
	}

	public int getSleepType(){
		return sleepType;
	}

	public void setSleepSearch(boolean flag){
		sleepSearch = flag;
	}

	public boolean isSleepSearch(){
		return sleepSearch;
	}
}
