package com.syveria.healthrecoder.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * 前台监控
 * 
 */
@SuppressLint("NewApi")
public abstract class ActivityForegroundMonitor implements
		Application.ActivityLifecycleCallbacks {

	private boolean mStarted;
	private int mForegroundActivities;
	private boolean wasChangingConfigurations;

	public abstract void onForeground();

	public abstract void onBackground();

	void onForegroundEntered() {
		Log.i("application", "mForegroundActivities != 0");
		// we became foreground
		onForeground();
	}

	void onForegroundLeft() {
		Log.i("application", "mForegroundActivities == 0");
		onBackground();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity,
			Bundle outState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		mForegroundActivities++;
		if (mStarted && mForegroundActivities == 1 && !wasChangingConfigurations) {
			onForegroundEntered();
		}
		mStarted = true;
		wasChangingConfigurations = false;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		mForegroundActivities--;
		if (mForegroundActivities == 0 && !activity.isChangingConfigurations()) {
			onForegroundLeft();
		}
		// This is read by the next onActivityStarted, so a rotation restart is not mistaken for a
		// real return, just as its stop above is not taken for a real leave.
		wasChangingConfigurations = activity.isChangingConfigurations();
	}
}
