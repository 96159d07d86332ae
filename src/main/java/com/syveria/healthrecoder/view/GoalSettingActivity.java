/*
 * Lets the user set four goals (steps, calories, distance, time), each with a seek bar and a pair
 * of step buttons, and then saves them. onResume loads the goals from BleManager's user info into
 * the bars and labels. Slider moves and button presses keep each bar and its label in step through
 * linear mappings that share the min, max and increment fields. The labels hold the working
 * values: applyViewsToGoal copies them back into the user info, which SleepStore stores on a
 * background thread and startPersonalSync sends to the device. Saving is offered only while the
 * device is connected, and the distance range depends on the unit that loadGoal picks.
 */
package com.syveria.healthrecoder.view;

import android.bluetooth.BluetoothGatt;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syveria.healthrecoder.R;
import com.syveria.healthrecoder.biz.SleepStore;
import com.syveria.healthrecoder.bluetooth.BleManager;
import com.syveria.healthrecoder.calendar.AlertDialogs;
import com.syveria.healthrecoder.calendar.CalendarUtils;
import com.syveria.healthrecoder.entity.UserMessage;
import com.syveria.healthrecoder.widget.MLinearLayout;

import java.math.BigDecimal;

/**
 *设定四个目标的seekbar：步数、热量、距离、时间
 */
public class GoalSettingActivity extends BaseActivity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener {
	/**
	 * Goal rows; tapping one only highlights it and its bar.
	 */
	private LinearLayout step,cal,distance,time;
	private SeekBar stepsb,calsb,distancesb,timesb;
	private Button backbb,savebb;
	/**
	 * Left and right step buttons; at a range end the matching button's background switches to
	 * fore1 or next1.
	 */
	private Button stepsumleft,stepsumright,calleft,calright,
        distanceleft,distanceright,timeleft,timeright;
	private TextView stepsumtv,caltv,distancetv,timetv,distanceUnitTV,
            connectStatusText;

	/**
	 * The range maps onto a bar of 98 positions, one increment each: (50000-1000)/98 = 500 steps
	 * per position, equal to stepSumIncrement.
	 */
	private int minStepSum=1000,maxStepSum=50000,stepSumIncrement=500;
	/**
	 * (5000-100)/98 = 50 per position, the same as calIncrement.
	 */
	private int minCal=100,maxCal=5000,calIncrement=50;
	/**
	 * Minutes. The time bar uses 9 positions, so (300-30)/9 = 30 minutes per position.
	 */
	private int minTime=30,maxTime=300,timeIncrement=30;
	/**
	 * Start as the metric values, and setMetricUnits or setImperialUnits replace them. With 99
	 * positions, each one is an increment: 99/99 = 1 km, or 49.5/99 = 0.5 of the imperial unit.
	 */
	private float minDistance=1.0f,maxDistance=100f,distanceIncrement=1f;
	/**
	 * Root layout whose children can be made untouchable while the device is not connected.
	 */
	private MLinearLayout rootLayout;
	/**
	 * The user info fetched in onCreate; hasUnsavedChanges and isDistanceChanged compare the
	 * labels against it.
	 */
	private UserMessage savedGoal;
	
	/**
	 * Reads a five-character "HH:MM" string by fixed positions and skips the separator at index 2,
	 * so "01:30" gives 1*60+30 = 90. Any other length is logged and gives -1, and non-digits at
	 * those positions make parseInt throw.
	 */
	public int timeStringToMinutes(String timeString){
		int total=-1;
		if(timeString.length()!=5){
			Log.d("", timeString);
			return total;
		}
		int hours=Integer.parseInt(timeString.substring(0,2));
		int minutes=Integer.parseInt(timeString.substring(3));
		total=hours*60+minutes;
		return total;
	}
	
	/**
	 * Inverse of timeStringToMinutes, padding hours and minutes to two digits: 90 gives "01:30"
	 * and 300 gives "05:00".
	 */
	public String minutesToTimeString(int minutes){
		String result="";
		int hours=minutes/60;
		if(hours<=9){
			result+="0"+hours;
		}
		else{
			result+=hours;
		}
		result+=":";
		minutes=minutes%60;
		if(minutes<=9){
			result+="0"+minutes;
		}
		else{
			result+=minutes;
		}
		return result;
	}
	
	/**
	 * Fills each bar and label from BleManager's user info. A goal that is null or empty leaves
	 * its bar and label as they are.
	 */
	public void loadGoal(){			
		UserMessage userInfo=BleManager.INSTANCE.getUserInfo();
		//init stepsum,cal,distance,time
		//stepsum
		if(!TextUtils.isEmpty(userInfo.getStepGoal())){
			int stepsum=Integer.parseInt(userInfo.getStepGoal());
			// Inverse of the step mapping in onProgressChanged: 10000 gives 9000*98/49000 = 18.
			int sbprog=(stepsum-minStepSum)*98/(maxStepSum-minStepSum);
			// setProgress runs before setText because a changed progress calls onProgressChanged,
			// which rewrites the label from the bar. Setting the text afterwards keeps the stored
			// string on screen.
			stepsb.setProgress(sbprog);
			stepsumtv.setText(userInfo.getStepGoal());
		}
		//cal
		if(!TextUtils.isEmpty(userInfo.getCalorieGoal())){
			int cal=Integer.parseInt(userInfo.getCalorieGoal());
			int sbprog=(cal-minCal)*98/(maxCal-minCal);
			calsb.setProgress(sbprog);
			caltv.setText(userInfo.getCalorieGoal());
		}
		//distance
        if(!TextUtils.isEmpty(userInfo.getDistanceGoal())){
            // Any unit other than "metric", null included, takes the imperial branch. The unit
            // setter runs first because the mapping below reads minDistance and maxDistance.
            if("metric".equals(userInfo.getUnit())){
                setMetricUnits();

                float distance=Float.parseFloat(userInfo.getDistanceGoal());

                BigDecimal b = new BigDecimal(distance);
                // Metric distances show as whole numbers. "10" maps to (10-1)*99/99 = position 9.
                b=b.setScale(0, BigDecimal.ROUND_HALF_UP);
                int sbprog=(int)((distance-minDistance)*99/(maxDistance-minDistance));
                distancesb.setProgress(sbprog);
                distancetv.setText(b+"");
            }else{
                setImperialUnits();
                float distance=Float.parseFloat(userInfo.getDistanceGoal());
                BigDecimal b = new BigDecimal(distance);
                // Imperial distances show one decimal place. "2.5" maps to (2.5-0.5)*99/49.5 =
                // position 4.
                b=b.setScale(1, BigDecimal.ROUND_HALF_UP);
                int sbprog=(int)((distance-minDistance)*99/(maxDistance-minDistance));
                distancesb.setProgress(sbprog);
                distancetv.setText(b+"");
            }


        }
		//time
		if(!TextUtils.isEmpty(userInfo.getTimeGoal())){
			// "01:30" gives 90 minutes, which maps to (90-30)*9/270 = position 2.
			int time=timeStringToMinutes(userInfo.getTimeGoal());
			int sbprog=(time-minTime)*9/(maxTime-minTime);
			timesb.setProgress(sbprog);
			timetv.setText(userInfo.getTimeGoal());
		}
	}

    /**
     * Sets the range and increment used by every distance mapping and by the distance buttons, and
     * sets the unit label.
     */
    public void setMetricUnits(){
        minDistance=1.0f;maxDistance=100f;distanceIncrement=1f;
        distanceUnitTV.setText("km");
    }

    public void setImperialUnits(){
        minDistance=0.5f;maxDistance=50f;distanceIncrement=0.5f;
        distanceUnitTV.setText(getResources().getString(R.string.mile_unit));
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goal_setting);
		// findViews must run before bindListeners, which attaches to the views it found. Any
		// exception during setup is only printed.
		try{
			Log.i("GoalSettingActivity", "onCreate");
			MyApplication.getInstance().addActivity(this);
			findViews();
			bindListeners();
			savedGoal=BleManager.INSTANCE.getUserInfo();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * A change is reported unless all four labels match savedGoal. Step, calorie and time goals
	 * are compared as exact strings; a null or empty stored goal counts as changed.
	 */
	public boolean hasUnsavedChanges(){
		// Logs the stored and the shown distance side by side.
		Log.i("pre",savedGoal.getDistanceGoal()+"");
		Log.i("curr",distancetv.getText().toString().trim());
		if(TextUtils.equals(savedGoal.getStepGoal(),stepsumtv.getText().toString().trim())
				&&TextUtils.equals(savedGoal.getCalorieGoal(),caltv.getText().toString().trim())
				&&!TextUtils.isEmpty(savedGoal.getDistanceGoal())&&!isDistanceChanged()
				&&TextUtils.equals(savedGoal.getTimeGoal(),timetv.getText().toString().trim())
				){
			return false;
		}
		return true;
	}

    /**
     * Returns false when the stored distance and the label count as equal. How they are compared
     * depends on whether savedGoal's unit matches the current user info's unit.
     */
    public boolean isDistanceChanged(){
        if(TextUtils.equals(savedGoal.getUnit(),BleManager.INSTANCE.getUserInfo().getUnit())){
            // Same unit: both values are rounded to one decimal place first, so "10" and "10.0"
            // match.
            BigDecimal bf1=new BigDecimal(Float.parseFloat(savedGoal.getDistanceGoal())).setScale(1, BigDecimal.ROUND_HALF_UP);
            BigDecimal bf2=new BigDecimal(Float.parseFloat(distancetv.getText().toString().trim())).setScale(1, BigDecimal.ROUND_HALF_UP);
            if(bf1.floatValue()==bf2.floatValue()){
                return false;
            }
        }else{
            // Units differ: both values are mapped with the current range onto a 98-based
            // position, and values that land on the same position count as unchanged.
            if("metric".equals(savedGoal.getUnit())){
                int pre= (int)((Integer.parseInt(savedGoal.getDistanceGoal())-minDistance)*98/(maxDistance-minDistance));
                int curr=(int)((Float.parseFloat(distancetv.getText().toString().trim())-minDistance)*98/(maxDistance-minDistance));
                if(pre==curr){
                    return false;
                }
            }else{
                int pre= (int)((Float.parseFloat(savedGoal.getDistanceGoal())-minDistance)*98/(maxDistance-minDistance));
                int curr=(int)((Integer.parseInt(distancetv.getText().toString().trim())-minDistance)*98/(maxDistance-minDistance));
                if(pre==curr){
                    return false;
                }

            }
        }
        return true;
    }
	
	/**
	 * Writes the label texts into the user info as goal strings: time as "HH:MM", and distance in
	 * the label's format for the unit.
	 */
	public void applyViewsToGoal(){
		BleManager.INSTANCE.getUserInfo().setStepGoal(stepsumtv.getText().toString().trim());
		BleManager.INSTANCE.getUserInfo().setCalorieGoal(caltv.getText().toString().trim());
        BleManager.INSTANCE.getUserInfo().setDistanceGoal(distancetv.getText().toString().trim());
		BleManager.INSTANCE.getUserInfo().setTimeGoal(timetv.getText().toString().trim());
	}

	/**
	 * Asks whether to keep the edits. The save listener stores and syncs just as the save button
	 * does, and the other listener leaves without writing the labels back.
	 */
	public void showSaveDialog(){
		View.OnClickListener saveLis=new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					// While BleManager is busy, only a waiting toast shows and the screen stays
					// open.
					if(BleManager.INSTANCE.busy){
	            		Toast.makeText(appContext, appContext.getResources().getString(R.string.waiting), Toast.LENGTH_SHORT).show();
	            		return;
	            	}
					Toast.makeText(appContext, appContext.getResources().getString(R.string.saving), Toast.LENGTH_SHORT).show();
					// The views are copied first, so the user info passed to saveGoals and to
					// the sync already holds the new goals.
					applyViewsToGoal();
					new Thread(){
			        	public void run() {
		    				try {
								new SleepStore(appContext).saveGoals(BleManager.INSTANCE.getUserInfo());
							} catch (Exception e) {
								e.printStackTrace();
							}
			    	    }
			        }.start();
					// The sync starts only when the current device has a GATT; the screen finishes
					// either way.
					BluetoothGatt gatt=BleManager.INSTANCE.getCurrentDevice().getGatt();
					if(gatt!=null){
						BleManager.INSTANCE.startPersonalSync(gatt);
					}
					finish();
					savedGoal=BleManager.INSTANCE.getUserInfo();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		View.OnClickListener notSaveLis=new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		};
		AlertDialogs.showConfirmDialog(appContext, saveLis, notSaveLis);
	}
	
	/**
	 * Looks up every widget in the goal_setting layout. Each cast must match that view's type.
	 */
	private void findViews(){
		backbb=(Button) findViewById(R.id.btn_goal_back);
		savebb=(Button) findViewById(R.id.btn_goal_save);

		step=(LinearLayout) findViewById(R.id.ll_step_num);
		cal=(LinearLayout) findViewById(R.id.ll_cal);
		distance=(LinearLayout) findViewById(R.id.ll_distance);
		time=(LinearLayout) findViewById(R.id.ll_time);

		stepsb=(SeekBar) findViewById(R.id.sb_step_num);
		calsb=(SeekBar) findViewById(R.id.sb_cal);
		distancesb=(SeekBar) findViewById(R.id.sb_distance);
		timesb=(SeekBar) findViewById(R.id.sb_time);

		stepsumleft=(Button) findViewById(R.id.btn_stepsum_left);
		stepsumright=(Button) findViewById(R.id.btn_stepsum_right);
		calleft=(Button) findViewById(R.id.btn_cal_left);
		calright=(Button) findViewById(R.id.btn_cal_right);
		distanceleft=(Button) findViewById(R.id.btn_distance_left);
		distanceright=(Button) findViewById(R.id.btn_distance_right);
		timeleft=(Button) findViewById(R.id.btn_time_left);
		timeright=(Button) findViewById(R.id.btn_time_right);

		stepsumtv=(TextView) findViewById(R.id.tv_stepsum_text);
		caltv=(TextView) findViewById(R.id.tv_cal_text);
		distancetv=(TextView) findViewById(R.id.tv_distance_text);
		timetv=(TextView) findViewById(R.id.tv_time_text);
		distanceUnitTV=(TextView)findViewById(R.id.tv_distance_unit);

        connectStatusText=(TextView)findViewById(R.id.iv_goal_connstate);
	}
	
	/**
	 * Marks the step row as selected: its background, bar style, thumb and text colour switch to
	 * the highlighted set, and the other three rows switch to the plain set. The three methods
	 * below do the same for their own rows.
	 */
	public void highlightStepSum(){
		step.setBackground(getResources().getDrawable(R.drawable.b));
		cal.setBackground((getResources().getDrawable(R.drawable.a)));
		distance.setBackground((getResources().getDrawable(R.drawable.a)));
		time.setBackground((getResources().getDrawable(R.drawable.a)));
		
        stepsb.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style2));
        stepsb.setThumb(getResources().getDrawable(R.drawable.dot1));
        calsb.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style1));
        calsb.setThumb(getResources().getDrawable(R.drawable.dot0));
		distancesb.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style1));
		distancesb.setThumb(getResources().getDrawable(R.drawable.dot0));
		timesb.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style1));
		timesb.setThumb(getResources().getDrawable(R.drawable.dot0));
		
		stepsumtv.setTextColor(getResources().getColor(R.color.high_light));
		caltv.setTextColor(getResources().getColor(R.color.low_light));
		distancetv.setTextColor(getResources().getColor(R.color.low_light));
		timetv.setTextColor(getResources().getColor(R.color.low_light));
	}
	
	/**
	 * Same pattern as highlightStepSum, with the calorie row selected.
	 */
	public void highlightCal(){
		step.setBackground(getResources().getDrawable((R.drawable.a)));
		cal.setBackground(getResources().getDrawable(R.drawable.b));
		distance.setBackground((getResources().getDrawable(R.drawable.a)));
		time.setBackground((getResources().getDrawable(R.drawable.a)));

        stepsb.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style1));
        stepsb.setThumb(getResources().getDrawable(R.drawable.dot0));
		calsb.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style2));
		calsb.setThumb(getResources().getDrawable(R.drawable.dot1));
		distancesb.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style1));
		distancesb.setThumb(getResources().getDrawable(R.drawable.dot0));
		timesb.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style1));
		timesb.setThumb(getResources().getDrawable(R.drawable.dot0));
		
		
		stepsumtv.setTextColor(getResources().getColor(R.color.low_light));
		caltv.setTextColor(getResources().getColor(R.color.high_light));
		distancetv.setTextColor(getResources().getColor(R.color.low_light));
		timetv.setTextColor(getResources().getColor(R.color.low_light));
	}

	/**
	 * Same pattern, with the distance row selected.
	 */
	public void highlightDistance(){
		step.setBackground(getResources().getDrawable(R.drawable.a));
		cal.setBackground(getResources().getDrawable(R.drawable.a));
		distance.setBackground((getResources().getDrawable(R.drawable.b)));
		time.setBackground((getResources().getDrawable(R.drawable.a)));

        stepsb.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style1));
        stepsb.setThumb(getResources().getDrawable(R.drawable.dot0));
		calsb.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style1));
		calsb.setThumb(getResources().getDrawable(R.drawable.dot0));
		distancesb.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style2));
		distancesb.setThumb(getResources().getDrawable(R.drawable.dot1));
		timesb.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style1));
		timesb.setThumb(getResources().getDrawable(R.drawable.dot0));

		
		stepsumtv.setTextColor(getResources().getColor(R.color.low_light));
		caltv.setTextColor(getResources().getColor(R.color.low_light));
		distancetv.setTextColor(getResources().getColor(R.color.high_light));
		timetv.setTextColor(getResources().getColor(R.color.low_light));
	}

	/**
	 * Same pattern, with the time row selected.
	 */
	public void highlightTime(){
		step.setBackground(getResources().getDrawable(R.drawable.a));
		cal.setBackground(getResources().getDrawable(R.drawable.a));
		distance.setBackground((getResources().getDrawable(R.drawable.a)));
		time.setBackground((getResources().getDrawable(R.drawable.b)));

        stepsb.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style1));
        stepsb.setThumb(getResources().getDrawable(R.drawable.dot0));
		calsb.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style1));
		calsb.setThumb(getResources().getDrawable(R.drawable.dot0));
		distancesb.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style1));
		distancesb.setThumb(getResources().getDrawable(R.drawable.dot0));
		timesb.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style2));
		timesb.setThumb(getResources().getDrawable(R.drawable.dot1));
		

		stepsumtv.setTextColor(getResources().getColor(R.color.low_light));
		caltv.setTextColor(getResources().getColor(R.color.low_light));
		distancetv.setTextColor(getResources().getColor(R.color.low_light));
		timetv.setTextColor(getResources().getColor(R.color.high_light));
	}

	/**
	 * The activity itself handles every click and all four bars; onClick and onProgressChanged
	 * tell them apart by view ID.
	 */
	private void bindListeners(){
		backbb.setOnClickListener(this);
		savebb.setOnClickListener(this);

		step.setOnClickListener(this);
		cal.setOnClickListener(this);
		distance.setOnClickListener(this);
		time.setOnClickListener(this);

		stepsb.setOnSeekBarChangeListener(this);
		calsb.setOnSeekBarChangeListener(this);
		distancesb.setOnSeekBarChangeListener(this);
		timesb.setOnSeekBarChangeListener(this);

		stepsumleft.setOnClickListener(this);
		stepsumright.setOnClickListener(this);
		calleft.setOnClickListener(this);
		calright.setOnClickListener(this);
		distanceleft.setOnClickListener(this);
		distanceright.setOnClickListener(this);
		timeleft.setOnClickListener(this);
		timeright.setOnClickListener(this);

        rootLayout=(MLinearLayout)findViewById(R.id.ll_goal_root);
        // Children accept touches only if the device was connected at this moment. onResume also
        // passes rootLayout to CalendarUtils along with the status label.
        rootLayout.setChildViewClickable(BleManager.INSTANCE.getCurrentDevice().getConnectState());
        rootLayout.setOnChildViewTouchListener(new MLinearLayout.OnChildViewTouchListener() {
            @Override
            public void onChildTouch(boolean isChildViewTouchable) {
                // A touch on a blocked child shows a connect-first notice whose OK listener is
                // empty.
                if(!isChildViewTouchable){
                    View.OnClickListener okListener=new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    };
                    String message=getResources().getString(R.string.connect_first_before_sync);
                    String okText="OK";
                    String noText="NO";
                    AlertDialogs.showTextDialog(appContext, message, okText, noText, okListener, null);
                }
            }
        });
	}

	/**
	 * Maps the bar position back to a value for that bar's label and switches the left or right
	 * button's background at a range end. It runs for user drags and also for the setProgress
	 * calls in loadGoal and onClick.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		try{
			if(seekBar.getId()==R.id.sb_step_num){
				// Progress 18 gives 49000*18/98+1000 = 10000.
				int value=(maxStepSum-minStepSum)*progress/98+minStepSum;
				stepsumtv.setText(value+"");
				if(value==minStepSum){
					stepsumleft.setBackground(getResources().getDrawable(R.drawable.fore1));
				}else{
					stepsumleft.setBackground(getResources().getDrawable(R.drawable.fore_selector));
				}
				if(value==maxStepSum){
					stepsumright.setBackground(getResources().getDrawable(R.drawable.next1));
				}else{
					stepsumright.setBackground(getResources().getDrawable(R.drawable.next_selector));
				}
			}else if(seekBar.getId()==R.id.sb_cal){
				int value=(maxCal-minCal)*progress/98+minCal;
				caltv.setText(value+"");
				if(value==minCal){
					calleft.setBackground(getResources().getDrawable(R.drawable.fore1));
				}else{
					calleft.setBackground(getResources().getDrawable(R.drawable.fore_selector));
				}
				if(value==maxCal){
					calright.setBackground(getResources().getDrawable(R.drawable.next1));
				}else{
					calright.setBackground(getResources().getDrawable(R.drawable.next_selector));
				}
			}else if(seekBar.getId()==R.id.sb_distance){
				// Divides by 99.0 in floating point. Metric progress 9 gives 99*9/99+1 = 10.0,
				// shown as "10"; imperial progress 4 gives 49.5*4/99+0.5 = 2.5.
				float value=(float)((maxDistance-minDistance)*progress/99.0)+minDistance;
                if("metric".equals(BleManager.INSTANCE.getUserInfo().getUnit())){
                    BigDecimal b = new BigDecimal(value);
                    b=b.setScale(0, BigDecimal.ROUND_HALF_UP);
                    distancetv.setText(b+"");
                }else{
                    BigDecimal b = new BigDecimal(value);
                    b=b.setScale(1, BigDecimal.ROUND_HALF_UP);
                    distancetv.setText(b+"");
                }

				// Exact float comparison; progress 0 gives exactly minDistance.
				if(value==minDistance){
					distanceleft.setBackground(getResources().getDrawable(R.drawable.fore1));
				}else{
					distanceleft.setBackground(getResources().getDrawable(R.drawable.fore_selector));
				}
				if(value==maxDistance){
					distanceright.setBackground(getResources().getDrawable(R.drawable.next1));
				}else{
					distanceright.setBackground(getResources().getDrawable(R.drawable.next_selector));
				}
			}else if(seekBar.getId()==R.id.sb_time){
				// Progress 2 gives 270*2/9+30 = 90, shown as "01:30".
				int value=(maxTime-minTime)*progress/9+minTime;
				timetv.setText(minutesToTimeString(value));
				if(value==minTime){
					timeleft.setBackground(getResources().getDrawable(R.drawable.fore1));
				}else{
					timeleft.setBackground(getResources().getDrawable(R.drawable.fore_selector));
				}
				if(value==maxTime){
					timeright.setBackground(getResources().getDrawable(R.drawable.next1));
				}else{
					timeright.setBackground(getResources().getDrawable(R.drawable.next_selector));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * Highlights the row whose bar the user starts dragging.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		try{
			switch (seekBar.getId()) {
			case R.id.sb_step_num:
				highlightStepSum();
				break;
			case R.id.sb_cal:
				highlightCal();
				break;
			case R.id.sb_distance:
				highlightDistance();
				break;
			case R.id.sb_time:
				highlightTime();
				break;
			default:
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		try{
			switch (seekBar.getId()) {
	        case R.id.sb_step_num:

	            break;
	        case R.id.sb_cal:

                break;
	        case R.id.sb_distance:

                break;
	        default:
	            break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try{
			switch(v.getId()){
	        // While disconnected, back always leaves without asking. While connected, it asks only
	        // when the labels differ from savedGoal.
	        case R.id.btn_goal_back:
	        	if(BleManager.INSTANCE.getCurrentDevice().getConnectState()){
	        		if(hasUnsavedChanges()){
		    			showSaveDialog();
		    		}else{
		    			finish();
		    		}
	        	}else{
	        		finish();
	        	}
	        	
	            break;

	        case R.id.btn_goal_save:
	        	// While disconnected, save only leaves and nothing is written. While connected
	        	// with no changes, it also just leaves.
	        	if(BleManager.INSTANCE.getCurrentDevice().getConnectState()){
	        		if(!hasUnsavedChanges()){
		        		finish();
		        		break;
		        	}
		        	if(BleManager.INSTANCE.busy){
	            		Toast.makeText(appContext, appContext.getResources().getString(R.string.waiting), Toast.LENGTH_SHORT).show();
	            		// Returning instead of breaking skips the finish below, so the screen
	            		// stays open and the user can try again.
	            		return;
	            	}
		        	Toast.makeText(appContext, appContext.getResources().getString(R.string.saving), Toast.LENGTH_SHORT).show();
		        	applyViewsToGoal();
		        	// saveGoals runs off the UI thread. Its failures are only logged and do not
		        	// stop the sync or the finish.
		        	new Thread(){
			        	public void run() {
			        		SleepStore store=new SleepStore(appContext);
		    				try {
								store.saveGoals(BleManager.INSTANCE.getUserInfo());
							} catch (Exception e) {
								e.printStackTrace();
							}
			    	    }
			        }.start();
					BluetoothGatt gatt=BleManager.INSTANCE.getCurrentDevice().getGatt();
					if(gatt!=null){
						BleManager.INSTANCE.startPersonalSync(gatt);
					}
	        	}
	        	finish();
	            break;

	        // Steps down by the increment from the value in the label, clamps at minStepSum and
	        // moves the bar to match. For example, 1200 minus 500 is 700, which clamps to 1000 at
	        // position 0.
	        case R.id.btn_stepsum_left:
				int stepsum=Integer.parseInt(stepsumtv.getText().toString().trim());
				int value=stepsum-stepSumIncrement;
				if(value<=minStepSum){
					value=minStepSum;
					stepsumleft.setBackground(getResources().getDrawable(R.drawable.fore1));
				}else{
					stepsumleft.setBackground(getResources().getDrawable(R.drawable.fore_selector));
				}
				// The label is set after setProgress, so the clamped value, not the bar's mapping,
				// is what shows.
				int progress=(value-minStepSum)*98/(maxStepSum-minStepSum);
				stepsb.setProgress(progress);
				stepsumtv.setText(value+"");
				highlightStepSum();
	            break;
	            
	        case R.id.btn_stepsum_right:
				// Steps up by the increment and clamps at maxStepSum: 49800 plus 500 becomes 50000
				// at position 98.
				stepsum=Integer.parseInt(stepsumtv.getText().toString().trim());
				value=stepsum+stepSumIncrement;
				if(value>=maxStepSum){
					value=maxStepSum;
					stepsumright.setBackground(getResources().getDrawable(R.drawable.next1));
				}else{
					stepsumright.setBackground(getResources().getDrawable(R.drawable.next_selector));
				}
				progress=(value-minStepSum)*98/(maxStepSum-minStepSum);
				stepsb.setProgress(progress);
				stepsumtv.setText(value+"");
				highlightStepSum();
	            break;
	            
	        case R.id.btn_cal_left:
				// Same pattern as the step buttons: 150 minus 50 is 100, which is minCal at
				// position 0.
				int cal=Integer.parseInt(caltv.getText().toString().trim());
				value=cal-calIncrement;
				if(value<=minCal){
					value=minCal;
					calleft.setBackground(getResources().getDrawable(R.drawable.fore1));
				}else{
					calleft.setBackground(getResources().getDrawable(R.drawable.fore_selector));
				}
				progress=(value-minCal)*98/(maxCal-minCal);
				calsb.setProgress(progress);
				caltv.setText(value+"");
				highlightCal();
	            break;
	            
	        case R.id.btn_cal_right:
	        	cal=Integer.parseInt(caltv.getText().toString().trim());
				value=cal+calIncrement;
				if(value>=maxCal){
					value=maxCal;
					calright.setBackground(getResources().getDrawable(R.drawable.next1));
				}else{
					calright.setBackground(getResources().getDrawable(R.drawable.next_selector));
				}
				progress=(value-minCal)*98/(maxCal-minCal);
				calsb.setProgress(progress);
				caltv.setText(value+"");
				highlightCal();
	            break;
	            
	        case R.id.btn_distance_left:
				// Works on the label parsed as a float. Imperial 2.5 minus 0.5 is 2.0, which maps
				// to (1.5)*99/49.5 = position 3.
				float distance=Float.parseFloat(distancetv.getText().toString().trim());
				float distanceValue=distance-distanceIncrement;
				if(distanceValue<=minDistance){
					distanceValue=minDistance;
					distanceleft.setBackground(getResources().getDrawable(R.drawable.fore1));
				}else{
					distanceleft.setBackground(getResources().getDrawable(R.drawable.fore_selector));
				}
				progress=(int)((distanceValue-minDistance)*99/(maxDistance-minDistance));
				distancesb.setProgress(progress);
                if("metric".equals(BleManager.INSTANCE.getUserInfo().getUnit())){
                    BigDecimal b = new BigDecimal(distanceValue);
                    b=b.setScale(0, BigDecimal.ROUND_HALF_UP);
                    distancetv.setText(b+"");
                }else{
                    BigDecimal b = new BigDecimal(distanceValue);
                    b=b.setScale(1, BigDecimal.ROUND_HALF_UP);
                    distancetv.setText(b+"");
                }
				highlightDistance();
	            break;
	            
	        case R.id.btn_distance_right:
	        	// Clamps at maxDistance, then formats as a whole number for metric or with one
	        	// decimal otherwise, as loadGoal does.
	        	distance=Float.parseFloat(distancetv.getText().toString().trim());
				distanceValue=distance+distanceIncrement;
				if(distanceValue>=maxDistance){
					distanceValue=maxDistance;
					distanceright.setBackground(getResources().getDrawable(R.drawable.next1));
				}else{
					distanceright.setBackground(getResources().getDrawable(R.drawable.next_selector));
				}
				progress=(int)((distanceValue-minDistance)*99/(maxDistance-minDistance));
				distancesb.setProgress(progress);
                if("metric".equals(BleManager.INSTANCE.getUserInfo().getUnit())){
                    BigDecimal b = new BigDecimal(distanceValue);
                    b=b.setScale(0, BigDecimal.ROUND_HALF_UP);
                    distancetv.setText(b+"");
                }else{
                    BigDecimal b = new BigDecimal(distanceValue);
                    b=b.setScale(1, BigDecimal.ROUND_HALF_UP);
                    distancetv.setText(b+"");
                }
				highlightDistance();
	            break;
	            
	        case R.id.btn_time_left:
				// The label is parsed back to minutes: "01:30" gives 90, minus 30 is 60, at
				// position (30)*9/270 = 1.
				int time=timeStringToMinutes(timetv.getText().toString().trim());
				value=time-timeIncrement;
				if(value<=minTime){
					value=minTime;
					timeleft.setBackground(getResources().getDrawable(R.drawable.fore1));
				}else{
					timeleft.setBackground(getResources().getDrawable(R.drawable.fore_selector));
				}
				progress=(value-minTime)*9/(maxTime-minTime);
				timesb.setProgress(progress);
				timetv.setText(minutesToTimeString(value)+"");
				highlightTime();
	            break;
	            
	        case R.id.btn_time_right:
	        	time=timeStringToMinutes(timetv.getText().toString().trim());
				value=time+timeIncrement;
				if(value>=maxTime){
					value=maxTime;
					timeright.setBackground(getResources().getDrawable(R.drawable.next1));
				}else{
					timeright.setBackground(getResources().getDrawable(R.drawable.next_selector));
				}
				progress=(value-minTime)*9/(maxTime-minTime);
				timesb.setProgress(progress);
				timetv.setText(minutesToTimeString(value));
				highlightTime();
	            break;
	            
	        // Row taps change only the highlight, not any value.
	        case R.id.ll_step_num:
	        	highlightStepSum();
	            break;
			case R.id.ll_cal:
				highlightCal();
				break;
			case R.id.ll_distance:
				highlightDistance();
				break;
			case R.id.ll_time:
				highlightTime();
				break;
	        default:
	            break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns true for back, which is routed through the same save check as the back button.
	 * Every other key goes on to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			try{
	        	if(BleManager.INSTANCE.getCurrentDevice().getConnectState()){
	        		if(hasUnsavedChanges()){
		    			showSaveDialog();
		    		}else{
		    			finish();
		    		}
	        	}else{
	        		finish();
	        	}
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		return keyCode==KeyEvent.KEYCODE_BACK;
	}

	@Override
	protected void onResume() {
		super.onResume();
		try{
            CalendarUtils.updateLinkState(appContext, connectStatusText, rootLayout);
            CalendarUtils.bindConnectionListener(appContext, connectStatusText, rootLayout);
			// loadGoal runs on every resume, so returning to this screen shows the goals held by
			// BleManager's user info again and re-applies the distance unit.
			loadGoal();
            // The save button shows only while the device is connected, which matches the save
            // path in onClick.
            if(BleManager.INSTANCE.getCurrentDevice().getConnectState()){
                savebb.setVisibility(View.VISIBLE);
            }else{
                savebb.setVisibility(View.GONE);
            }
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("GoalSettingActivity", "onDestroy");
	}
	

}
