/*
 * Edits four reminder settings for a connected device: a jiuzuo group and a heshui group, each
 * with an interval and a daily start–end window, plus two alarms with an hour, a minute and seven
 * weekday toggles. onResume fills the fields from BleManager.INSTANCE.getUserInfo() through
 * loadSettings and keeps that object as the baseline hasChanges compares against. While the user
 * edits, TextWatchers flag out-of-range values, and the highlight methods normalize every field
 * and recolor the section in use. Saving runs collectSettings, which writes the screen back into
 * the user info, then persists it on a background thread through SleepStore and sends four
 * commands through BleManager. Weekday state lives in dayChecked1 and dayChecked2, indexed Sunday
 * to Saturday, but the stored string runs Sunday, Saturday, Friday and on down to Monday.
 */
package com.syveria.healthrecoder.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syveria.healthrecoder.MainActivity;
import com.syveria.healthrecoder.R;
import com.syveria.healthrecoder.bluetooth.BleManager;
import com.syveria.healthrecoder.bluetooth.CommandFactory;
import com.syveria.healthrecoder.ble.util.ByteUtils;
import com.syveria.healthrecoder.calendar.AlertDialogs;
import com.syveria.healthrecoder.calendar.CalendarUtils;
import com.syveria.healthrecoder.biz.SleepStore;
import com.syveria.healthrecoder.entity.UserMessage;
import com.syveria.healthrecoder.widget.MLinearLayout;
import com.syveria.healthrecoder.widget.MySwitch;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as its own click and focus listener. onClick and onFocusChange dispatch on view ids, so any
 * new view wired with setOnClickListener(this) needs a case there; otherwise it falls into the
 * default branch, which ignores ids not found in dayIds1 or dayIds2.
 */
public class RemindSettingActivity extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener{
	
	private Button backButton;
	private Button saveButton;
	/**
	 * Section containers. Their background switches between drawable a and drawable b to show
	 * which of the four sections is selected, and tapping one selects it through onClick.
	 */
	private LinearLayout jiuzuoLayout;
	private LinearLayout heshuiLayout;
	private LinearLayout alarm1Layout;
	private LinearLayout alarm2Layout;
	
	/**
	 * Switches for the four sections. getSwitchState feeds the Y/N values in collectSettings and
	 * hasChanges, and toggling any of them runs the matching highlight method.
	 */
	private MySwitch jiuzuoSwitch;
	private MySwitch heshuiSwitch;
	private MySwitch alarm1Switch;
	private MySwitch alarm2Switch;
	
	/**
	 * Fields of the jiuzuo group: an interval in minutes (30 to 240) and a start–end window kept
	 * as separate hour and minute text, combined as hour*60+minute wherever they are compared.
	 */
	private EditText intervalEdit1;
	private EditText startHourEdit1;
	private EditText startMinuteEdit1;
	private EditText endHourEdit1;
	private EditText endMinuteEdit1;
	
	/**
	 * The same five fields for the heshui group; they follow the same rules and feed command 18
	 * instead of 17.
	 */
	private EditText intervalEdit2;
	private EditText startHourEdit2;
	private EditText startMinuteEdit2;
	private EditText endHourEdit2;
	private EditText endMinuteEdit2;
	
	/**
	 * Alarm 1 hour and minute. Their watchers only range-check them; formatHour and formatMinute
	 * supply 08 and 30 when they are empty or too large.
	 */
	private EditText alarmHourEdit1;
	private EditText alarmMinuteEdit1;
	
	private EditText alarmHourEdit2;
	private EditText alarmMinuteEdit2;
	
	/**
	 * View ids of the alarm 1 weekday buttons, index 0 Sunday to 6 Saturday. onClick matches a
	 * clicked id against this array to find which dayChecked1 slot to toggle.
	 */
	private int[] dayIds1 = new int[]{R.id.btn_sun1, R.id.btn_mon1, R.id.btn_tues1, R.id.btn_wedn1,
            R.id.btn_thur1, R.id.btn_fri1, R.id.btn_sat1};
	
	private int[] dayIds2 = new int[]{R.id.btn_sun2, R.id.btn_mon2, R.id.btn_tues2, R.id.btn_wedn2,
            R.id.btn_thur2, R.id.btn_fri2, R.id.btn_sat2};

    private Button sunBtn1, monBtn1, tuesBtn1, wednBtn1, thurBtn1, friBtn1, satBtn1;

    private Button sunBtn2, monBtn2, tuesBtn2, wednBtn2, thurBtn2, friBtn2, satBtn2;

    /**
     * Slots are filled by bindViews in the same Sunday-to-Saturday order as dayIds1. Before that
     * each slot holds null, so nothing may use these arrays until bindViews has run.
     */
    private Button[] dayButtons1 = new Button[]{sunBtn1, monBtn1, tuesBtn1, wednBtn1, thurBtn1, friBtn1, satBtn1};
    
    private Button[] dayButtons2 = new Button[]{sunBtn2, monBtn2, tuesBtn2, wednBtn2, thurBtn2, friBtn2, satBtn2};
	
	/**
	 * Checked state per weekday, in the same index order as dayIds1. This array, not the look of
	 * the buttons, is what collectSettings and hasChanges turn into the stored weekday string.
	 */
	private boolean[] dayChecked1 = new boolean[]{false, false, false, false, false, false, false};
	
	private boolean[] dayChecked2 = new boolean[]{false, false, false, false, false, false, false};
	
	private TextView connStateView;
	
	private MLinearLayout rootLayout;
	
	/**
	 * Loop bound for every weekday loop, and the base of the dayCount-i mapping between the
	 * Sunday-to-Saturday arrays and the stored string order.
	 */
	private int dayCount=7;
	
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	
	/**
	 * Baseline for hasChanges, taken from getUserInfo() in onResume right after loadSettings.
	 * Comparing against it decides whether back asks to send and whether save sends anything.
	 */
	private UserMessage userSettings;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_setting);
		// bindViews must run before bindListeners because the listeners attach to the views it
		// finds. Any exception is printed and swallowed, so a failure leaves the screen showing
		// but only partly wired.
		try {
			
	    	MyApplication.getInstance().addActivity(this);
			bindViews();
			bindListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Attaches click, focus and text listeners, sets initial clickability from the connection
	 * state and registers every weekday button. It depends on bindViews having filled every field
	 * and both dayButtons arrays.
	 */
	private void bindListeners() {
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		
		heshuiLayout.setOnClickListener(this);
		jiuzuoLayout.setOnClickListener(this);
		alarm1Layout.setOnClickListener(this);
		alarm2Layout.setOnClickListener(this);
		
		// Every window field gets the focus listener, so focusing any of them selects its section
		// through onFocusChange.
		intervalEdit1.setOnFocusChangeListener(this);
		startHourEdit1.setOnFocusChangeListener(this);
		startMinuteEdit1.setOnFocusChangeListener(this);
		endHourEdit1.setOnFocusChangeListener(this);
		endMinuteEdit1.setOnFocusChangeListener(this);
		
		intervalEdit2.setOnFocusChangeListener(this);
		startHourEdit2.setOnFocusChangeListener(this);
		startMinuteEdit2.setOnFocusChangeListener(this);
		endHourEdit2.setOnFocusChangeListener(this);
		endMinuteEdit2.setOnFocusChangeListener(this);
		
		// Only marks the field with an error hint when the text is empty or outside 30 to 240,
		// e.g. 25 or 300; the text itself is never changed here, and normalizeInputs replaces it
		// later. A valid value such as 90 triggers nothing.
		intervalEdit1.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(! TextUtils.isEmpty(""+s) && Integer.parseInt(""+s)>=30 && Integer.parseInt(""+s)<=240){
					
				}else{
					intervalEdit1.setError(Html.fromHtml("<font color=#000000>30 ~ 240 min</font>"));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// Fills each empty partner with the defaults 00 or 18 before comparing, so the window can
		// be checked as soon as one part is typed. Each setText fires that partner's own watcher,
		// so one keystroke can cascade through the group. Example: start hour 19 with the end at
		// 18:00 gives 1140 >= 1080, so this field gets the remind_startend hint. Any exception,
		// such as from non-digit text, is printed and ignored.
		startHourEdit1.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					if(! TextUtils.isEmpty(""+s) && Integer.parseInt(""+s)<=23){
				    	if(TextUtils.isEmpty(startMinuteEdit1.getText().toString().trim())){
				    		startMinuteEdit1.setText("00");
				    	}
				    	
				    	if(TextUtils.isEmpty(endHourEdit1.getText().toString().trim())){
				    		endHourEdit1.setText("18");
				    	}
				    	
				    	if(TextUtils.isEmpty(endMinuteEdit1.getText().toString().trim())){
				    		endMinuteEdit1.setText("00");
				    	}
				    	
				    	int startSum = Integer.parseInt(""+s.toString().trim())*60+Integer.parseInt(startMinuteEdit1.getText().toString().trim());
				    	
				    	int endSum = Integer.parseInt(endHourEdit1.getText().toString().trim())*60+Integer.parseInt(endMinuteEdit1.getText().toString().trim());
				    	
				    	if(startSum>=endSum){
				    		startHourEdit1.setError(Html.fromHtml("<font color=#000000>"+getResources().getString(R.string.remind_startend)+"</font>"));
				    	}
				    }else{
				    	startHourEdit1.setError(Html.fromHtml("<font color=#000000>0 ~ 23 h</font>"));
				    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// The same check from the start-minute side; here an empty start hour defaults to 08.
		// Example: 08:45 against an end of 08:30 gives 525 >= 510 and flags this field.
		startMinuteEdit1.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					if(! TextUtils.isEmpty(""+s) && Integer.parseInt(""+s)<=59){
				    	if(TextUtils.isEmpty(startHourEdit1.getText().toString().trim())){
				    		startHourEdit1.setText("08");
				    	}
				    	
				    	if(TextUtils.isEmpty(endHourEdit1.getText().toString().trim())){
				    		endHourEdit1.setText("18");
				    	}
				    	
				    	if(TextUtils.isEmpty(endMinuteEdit1.getText().toString().trim())){
				    		endMinuteEdit1.setText("00");
				    	}
				    	
				    	int startSum = Integer.parseInt(startHourEdit1.getText().toString().trim())*60+Integer.parseInt(s.toString().trim());
				    	int endSum = Integer.parseInt(endHourEdit1.getText().toString().trim())*60+Integer.parseInt(endMinuteEdit1.getText().toString().trim());
				    	
				    	if(startSum>=endSum){
				    		startMinuteEdit1.setError(Html.fromHtml("<font color=#000000>"+getResources().getString(R.string.remind_startend)+"</font>"));
				    	}
				    }else{
				    	startMinuteEdit1.setError(Html.fromHtml("<font color=#000000>0 ~ 59 min</font>"));
				    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// Mirror of the start checks for the end side, flagging this field with remind_endstart
		// when the start is not strictly earlier. Equal times are flagged too: 08:00 to 08:00
		// gives 480 >= 480.
		endHourEdit1.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					if(! TextUtils.isEmpty(""+s) && Integer.parseInt(""+s)<=23){
				    	if(TextUtils.isEmpty(startHourEdit1.getText().toString().trim())){
				    		startHourEdit1.setText("08");
				    	}
				    	
				    	if(TextUtils.isEmpty(startMinuteEdit1.getText().toString().trim())){
				    		startMinuteEdit1.setText("00");
				    	}
				    	
				    	if(TextUtils.isEmpty(endMinuteEdit1.getText().toString().trim())){
				    		endMinuteEdit1.setText("00");
				    	}
				    	
				    	int startSum = Integer.parseInt(startHourEdit1.getText().toString().trim())*60+Integer.parseInt(startMinuteEdit1.getText().toString().toString().trim());
				    	int endSum = Integer.parseInt(s.toString().trim())*60+Integer.parseInt(endMinuteEdit1.getText().toString().trim());
				    	
				    	if(startSum>=endSum){
				    		endHourEdit1.setError(Html.fromHtml("<font color=#000000>"+getResources().getString(R.string.remind_endstart)+"</font>"));
				    	}
				    }else{
				    	endHourEdit1.setError(Html.fromHtml("<font color=#000000>0 ~ 23 h</font>"));
				    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// The same end-side check keyed on the minute; e.g. start 17:50 and end 17:45 gives 1070
		// >= 1065, which flags this field.
		endMinuteEdit1.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					if(! TextUtils.isEmpty(""+s) && Integer.parseInt(""+s)<=59){
				    	if(TextUtils.isEmpty(startHourEdit1.getText().toString().trim())){
				    		startHourEdit1.setText("08");
				    	}
				    	
				    	if(TextUtils.isEmpty(startMinuteEdit1.getText().toString().trim())){
				    		startMinuteEdit1.setText("00");
				    	}
				    	
				    	if(TextUtils.isEmpty(endHourEdit1.getText().toString().trim())){
				    		endHourEdit1.setText("18");
				    	}
				    	
				    	int startSum = Integer.parseInt(startHourEdit1.getText().toString().trim())*60+Integer.parseInt(startMinuteEdit1.getText().toString().toString().trim());
				    	int endSum = Integer.parseInt(endHourEdit1.getText().toString().trim())*60+Integer.parseInt(s.toString().trim());
				    	
				    	if(startSum>=endSum){
				    		endMinuteEdit1.setError(Html.fromHtml("<font color=#000000>"+getResources().getString(R.string.remind_endstart)+"</font>"));
				    	}
				    }else{
				    	endMinuteEdit1.setError(Html.fromHtml("<font color=#000000>0 ~ 59 min</font>"));
				    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// heshui interval watcher, with the same 30 to 240 rule as the jiuzuo one.
		intervalEdit2.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(! TextUtils.isEmpty(""+s) && Integer.parseInt(""+s)>=30 && Integer.parseInt(""+s)<=240){
					
				}else{
					intervalEdit2.setError(Html.fromHtml("<font color=#000000>30 ~ 240 min</font>"));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// The four heshui window watchers repeat the jiuzuo logic on the second set of fields,
		// including the 08, 00 and 18 defaults and the cascade through their own watchers.
		startHourEdit2.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					if(! TextUtils.isEmpty(""+s) && Integer.parseInt(""+s)<=23){
				    	if(TextUtils.isEmpty(startMinuteEdit2.getText().toString().trim())){
				    		startMinuteEdit2.setText("00");
				    	}
				    	
				    	if(TextUtils.isEmpty(endMinuteEdit2.getText().toString().trim())){
				    		endMinuteEdit2.setText("00");
				    	}
				    	
				    	if(TextUtils.isEmpty(endHourEdit2.getText().toString().trim())){
				    		endHourEdit2.setText("18");
				    	}
				    	
				    	int startSum = Integer.parseInt(s.toString().trim())*60+Integer.parseInt(startMinuteEdit2.getText().toString().trim());
				    	
				    	int endSum = Integer.parseInt(endHourEdit2.getText().toString().trim())*60+Integer.parseInt(endMinuteEdit2.getText().toString().trim());
				    	
				    	if(startSum>=endSum){
				    		startHourEdit2.setError(Html.fromHtml("<font color=#000000>"+getResources().getString(R.string.remind_startend)+"</font>"));
				    	}
				    }else{
				    	startHourEdit2.setError(Html.fromHtml("<font color=#000000>0 ~ 23 h</font>"));
				    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		startMinuteEdit2.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					if(! TextUtils.isEmpty(""+s) && Integer.parseInt(""+s)<=59){
				    	if(TextUtils.isEmpty(startHourEdit2.getText().toString().trim())){
				    		startHourEdit2.setText("08");
				    	}
				    	
				    	if(TextUtils.isEmpty(endHourEdit2.getText().toString().trim())){
				    		endHourEdit2.setText("18");
				    	}
				    	
				    	if(TextUtils.isEmpty(endMinuteEdit2.getText().toString().trim())){
				    		endMinuteEdit2.setText("00");
				    	}
				    	
				    	int startSum = Integer.parseInt(startHourEdit2.getText().toString().trim())*60+Integer.parseInt(s.toString().trim());
				    	int endSum = Integer.parseInt(endHourEdit2.getText().toString().trim())*60+Integer.parseInt(endMinuteEdit2.getText().toString().trim());
				    	
				    	if(startSum>=endSum){
				    		startMinuteEdit2.setError(Html.fromHtml("<font color=#000000>"+getResources().getString(R.string.remind_startend)+"</font>"));
				    	}
				    }else{
				    	startMinuteEdit2.setError(Html.fromHtml("<font color=#000000>0 ~ 59 min</font>"));
				    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		endHourEdit2.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					if(! TextUtils.isEmpty(""+s) && Integer.parseInt(""+s)<=23){
				    	if(TextUtils.isEmpty(startHourEdit2.getText().toString().trim())){
				    		startHourEdit2.setText("08");
				    	}
				    	
				    	if(TextUtils.isEmpty(startMinuteEdit2.getText().toString().trim())){
				    		startMinuteEdit2.setText("00");
				    	}
				    	
				    	if(TextUtils.isEmpty(endMinuteEdit2.getText().toString().trim())){
				    		endMinuteEdit2.setText("00");
				    	}
				    	
				    	int startSum = Integer.parseInt(startHourEdit2.getText().toString().trim())*60+Integer.parseInt(startMinuteEdit2.getText().toString().toString().trim());
				    	int endSum = Integer.parseInt(s.toString().trim())*60+Integer.parseInt(endMinuteEdit2.getText().toString().trim());
				    	
				    	if(startSum>=endSum){
				    		endHourEdit2.setError(Html.fromHtml("<font color=#000000>"+getResources().getString(R.string.remind_endstart)+"</font>"));
				    	}
				    }else{
				    	endHourEdit2.setError(Html.fromHtml("<font color=#000000>0 ~ 23 h</font>"));
				    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		endMinuteEdit2.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					if(! TextUtils.isEmpty(""+s) && Integer.parseInt(""+s)<=59){
				    	if(TextUtils.isEmpty(startHourEdit2.getText().toString().trim())){
				    		startHourEdit2.setText("08");
				    	}
				    	
				    	if(TextUtils.isEmpty(startMinuteEdit2.getText().toString().trim())){
				    		startMinuteEdit2.setText("00");
				    	}
				    	
				    	if(TextUtils.isEmpty(endHourEdit2.getText().toString().trim())){
				    		endHourEdit2.setText("18");
				    	}
				    	
				    	int startSum = Integer.parseInt(startHourEdit2.getText().toString().trim())*60+Integer.parseInt(startMinuteEdit2.getText().toString().toString().trim());
				    	int endSum = Integer.parseInt(endHourEdit2.getText().toString().trim())*60+Integer.parseInt(s.toString().trim());
				    	
				    	if(startSum>=endSum){
				    		endMinuteEdit2.setError(Html.fromHtml("<font color=#000000>"+getResources().getString(R.string.remind_endstart)+"</font>"));
				    	}
				    }else{
				    	endMinuteEdit2.setError(Html.fromHtml("<font color=#000000>0 ~ 59 min</font>"));
				    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// Alarm fields are only range-checked; no defaults are filled and there is no start–end
		// relation, so 0 to 23 is the whole rule for the hour.
		alarmHourEdit1.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(! TextUtils.isEmpty(""+s) && Integer.parseInt(""+s)<=23){
					
				}else{
					alarmHourEdit1.setError(Html.fromHtml("<font color=#000000>0 ~ 23 h</font>"));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// The minute allows 0 to 59; an empty field also gets the hint.
		alarmMinuteEdit1.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(! TextUtils.isEmpty(""+s) && Integer.parseInt(""+s)<=59){
					
				}else{
					alarmMinuteEdit1.setError(Html.fromHtml("<font color=#000000>0 ~ 59 min </font>"));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// Alarm 2 fields follow the same two rules as alarm 1's.
		alarmHourEdit2.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(! TextUtils.isEmpty(""+s) && Integer.parseInt(""+s)<=23){
					
				}else{
					alarmHourEdit2.setError(Html.fromHtml("<font color=#000000>0 ~ 23 h </font>"));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		alarmMinuteEdit2.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(! TextUtils.isEmpty(""+s) && Integer.parseInt(""+s)<=59){
					
				}else{
					alarmMinuteEdit2.setError(Html.fromHtml("<font color=#000000>0 ~ 59 min </font>"));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// Toggling a switch moves the highlight to its section, which also runs normalizeInputs.
		// The new state is read later through getSwitchState, not from isChecked.
		jiuzuoSwitch.setOnSwitchListener(new MySwitch.OnSwitchListener() {
			
			@Override
			public void onSwitchChanged(boolean isChecked) {
				try {
					highlightJiuzuo();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		heshuiSwitch.setOnSwitchListener(new MySwitch.OnSwitchListener() {
			
			@Override
			public void onSwitchChanged(boolean isChecked) {
				try {
					highlightHeshui();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		alarm1Switch.setOnSwitchListener(new MySwitch.OnSwitchListener() {
			
			@Override
			public void onSwitchChanged(boolean isChecked) {
				try {
					highlightAlarm1();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		alarm2Switch.setOnSwitchListener(new MySwitch.OnSwitchListener() {
			
			@Override
			public void onSwitchChanged(boolean isChecked) {
				try {
					highlightAlarm2();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// Initial clickability follows the current device's connection state. The touch listener
		// below shows the connect-first dialog whenever it is told the children are not clickable.
		rootLayout = (MLinearLayout) findViewById(R.id.ll_remind_root);
		
		if(!BleManager.INSTANCE.getCurrentDevice().getConnectState()){
			rootLayout.setChildViewClickable(false);
		}else{
			rootLayout.setChildViewClickable(true);
		}
		
		rootLayout.setOnChildViewTouchListener(new MLinearLayout.OnChildViewTouchListener() {
			
			@Override
			public void onChildTouch(boolean clickable) {
				if(!clickable){
					// The OK listener is empty, so the dialog only tells the user to connect
					// first; nothing is retried.
					AlertDialogs.showTextDialog(appContext,
							getResources().getString(R.string.connect_first_before_sync),
							"OK", "NO", new View.OnClickListener() {

								@Override
								public void onClick(View v) {

								}
							}, null);
				}
			}
		});
		
		// The alarm fields get the focus listener as well, so focusing them selects alarm 1 or
		// alarm 2.
		alarmHourEdit1.setOnFocusChangeListener(this);
		alarmMinuteEdit1.setOnFocusChangeListener(this);
		
		alarmHourEdit2.setOnFocusChangeListener(this);
		alarmMinuteEdit2.setOnFocusChangeListener(this);
		
		// Each weekday button of both alarms routes to onClick, whose default branch looks its id
		// up in dayIds1 and dayIds2.
		for(int i=0; i<dayCount; i++){
            dayButtons1[i].setOnClickListener(this);
            dayButtons2[i].setOnClickListener(this);
        }
	}

	/**
	 * Looks up every view by id and fills both dayButtons arrays in Sunday-to-Saturday order. It
	 * also opens the usermessage_sharedP preferences in private mode (mode 0) and keeps an editor
	 * for them.
	 */
	private void bindViews() {
		backButton = (Button) findViewById(R.id.btn_remind_back);
		
		saveButton = (Button) findViewById(R.id.btn_remind_save);
		
		jiuzuoLayout = (LinearLayout) findViewById(R.id.ll_jiuzuo);
		heshuiLayout = (LinearLayout) findViewById(R.id.ll_heshui);
		alarm1Layout = (LinearLayout) findViewById(R.id.ll_alarm1);
		alarm2Layout = (LinearLayout) findViewById(R.id.ll_alarm2);
		
		jiuzuoSwitch = (MySwitch) findViewById(R.id.msh_jiuzuo);
		heshuiSwitch = (MySwitch) findViewById(R.id.msh_heshui);
		alarm1Switch = (MySwitch) findViewById(R.id.msh_alarm1);
		alarm2Switch = (MySwitch) findViewById(R.id.msh_alarm2);
		
		intervalEdit1 = (EditText) findViewById(R.id.et_space1);
		startHourEdit1 = (EditText) findViewById(R.id.et_start_hour1);
		startMinuteEdit1 = (EditText) findViewById(R.id.et_start_minute1);
		endHourEdit1 = (EditText) findViewById(R.id.et_end_hour1);
		endMinuteEdit1 = (EditText) findViewById(R.id.et_end_minute1);
		
		intervalEdit2 = (EditText) findViewById(R.id.et_space2);
		startHourEdit2 = (EditText) findViewById(R.id.et_start_hour2);
		startMinuteEdit2 = (EditText) findViewById(R.id.et_start_minute2);
		endHourEdit2 = (EditText) findViewById(R.id.et_end_hour2);
		endMinuteEdit2 = (EditText) findViewById(R.id.et_end_minute2);
		
		alarmHourEdit1 = (EditText) findViewById(R.id.et_alarm_hour1);
		alarmMinuteEdit1 = (EditText) findViewById(R.id.et_alarm_minute1);
		
		alarmHourEdit2 = (EditText) findViewById(R.id.et_alarm_hour2);
		alarmMinuteEdit2 = (EditText) findViewById(R.id.et_alarm_minute2);
		
		// Slots are assigned in the same order as dayIds1, so dayButtons1[i] and dayIds1[i] always
		// name the same button.
		dayButtons1[0] = (Button) findViewById(R.id.btn_sun1);
		dayButtons1[1] = (Button) findViewById(R.id.btn_mon1);
		dayButtons1[2] = (Button) findViewById(R.id.btn_tues1);
		dayButtons1[3] = (Button) findViewById(R.id.btn_wedn1);
		dayButtons1[4] = (Button) findViewById(R.id.btn_thur1);
		dayButtons1[5] = (Button) findViewById(R.id.btn_fri1);
		dayButtons1[6] = (Button) findViewById(R.id.btn_sat1);
		
		dayButtons2[0] = (Button) findViewById(R.id.btn_sun2);
		dayButtons2[1] = (Button) findViewById(R.id.btn_mon2);
		dayButtons2[2] = (Button) findViewById(R.id.btn_tues2);
		dayButtons2[3] = (Button) findViewById(R.id.btn_wedn2);
		dayButtons2[4] = (Button) findViewById(R.id.btn_thur2);
		dayButtons2[5] = (Button) findViewById(R.id.btn_fri2);
		dayButtons2[6] = (Button) findViewById(R.id.btn_sat2);
		
		connStateView = (TextView) findViewById(R.id.iv_remind_connstate);
		
		prefs = this.getSharedPreferences("usermessage_sharedP", 0);
		prefsEditor = prefs.edit();
	}
	
	/**
	 * Pads a valid hour to two digits and falls back to 08 when the text is empty or 24 or more.
	 * Examples: 7 gives 07, 07 gives 07, 15 stays 15 and 30 gives 08. Non-digit text makes
	 * parseInt throw.
	 */
	public String formatHour(String hourString){
		if(TextUtils.isEmpty(hourString) || Integer.parseInt(hourString) >=24){
			return "08";
		}else{
			if(Integer.parseInt(hourString)<10){
				return "0"+Integer.parseInt(hourString)+"";
			}else{
				return hourString;
			}
		}
	}
	
	/**
	 * The same for minutes, with fallback 30: 5 gives 05, 45 stays 45, 75 gives 30 and empty gives
	 * 30.
	 */
	public String formatMinute(String minuteString){
		if(TextUtils.isEmpty(minuteString) || Integer.parseInt(minuteString) >=60){
			return "30";
		}else{
			if(Integer.parseInt(minuteString)<10){
				return "0"+Integer.parseInt(minuteString)+"";
			}else{
				return minuteString;
			}
		}
	}

	/**
	 * Copies getUserInfo() onto the screen: Y/N switch strings, HH:mm times split into two fields,
	 * and seven-character weekday strings into dayChecked and the look of the buttons. A field
	 * whose stored value is empty keeps the text it already had. Every setText fires its
	 * TextWatcher, so loading can fill defaults and show error hints. It throws ParseException
	 * from the one-shot alarm checks, which onResume catches.
	 */
	public void loadSettings() throws ParseException {
		// Colors are reset first so no section looks selected after a reload; resetColors leaves
		// the weekday buttons to the loops below.
		resetColors();
		UserMessage msgEntity = BleManager.INSTANCE.getUserInfo();
		
		// Values other than Y or N leave the switch as it was.
		if(!TextUtils.isEmpty(msgEntity.getSitAlarmSwitch())){
		  if("Y".equals(msgEntity.getSitAlarmSwitch())){
			  jiuzuoSwitch.updateState(true);
		  }else if("N".equals(msgEntity.getSitAlarmSwitch())){
			  jiuzuoSwitch.updateState(false);
		  }
		}
		
		if(!TextUtils.isEmpty(msgEntity.getSitAlarmSpace())){
		  intervalEdit1.setText(msgEntity.getSitAlarmSpace());
		}
		
		if(!TextUtils.isEmpty(msgEntity.getSitEndTime())){
		  // Times are stored as HH:mm. Characters 0 and 1 give the hour and everything from index
		  // 3 on gives the minute, e.g. 18:30 gives 18 and 30. A string shorter than three
		  // characters makes substring throw.
		  endHourEdit1.setText(msgEntity.getSitEndTime().substring(0, 2));	
		  endMinuteEdit1.setText(msgEntity.getSitEndTime().substring(3));
		}
		
		if(!TextUtils.isEmpty(msgEntity.getSitStartTime())){
		  startHourEdit1.setText(msgEntity.getSitStartTime().substring(0, 2));
		  startMinuteEdit1.setText(msgEntity.getSitStartTime().substring(3));
		}
		
		if(!TextUtils.isEmpty(msgEntity.getWaterAlarmSwitch())){
		   if("Y".equals(msgEntity.getWaterAlarmSwitch())){
			   heshuiSwitch.updateState(true);
		   }else if("N".equals(msgEntity.getWaterAlarmSwitch())){
			   heshuiSwitch.updateState(false);
		   }
		}
		
		if(!TextUtils.isEmpty(msgEntity.getWaterAlarmSpace())){
            intervalEdit2.setText(msgEntity.getWaterAlarmSpace());
		}
		
		if(!TextUtils.isEmpty(msgEntity.getWaterEndTime())){
			endHourEdit2.setText(msgEntity.getWaterEndTime().substring(0, 2));
			endMinuteEdit2.setText(msgEntity.getWaterEndTime().substring(3));
		}
		
		if(!TextUtils.isEmpty(msgEntity.getWaterStartTime())){
			startHourEdit2.setText(msgEntity.getWaterStartTime().substring(0, 2));
			startMinuteEdit2.setText(msgEntity.getWaterStartTime().substring(3));
		}
		
		if(!TextUtils.isEmpty(msgEntity.getAlarmSwitch1())){
		   if("Y".equals(msgEntity.getAlarmSwitch1())){
			   alarm1Switch.updateState(true);
		   }else if("N".equals(msgEntity.getAlarmSwitch1())){
			   alarm1Switch.updateState(false);
		   }
		
			if(!TextUtils.isEmpty(msgEntity.getWeekdays1())){
                if(!TextUtils.isEmpty(BleManager.INSTANCE.getAlarm1Stamp())){
				   // "0000000" means no day is selected. Only then is the value from getAlarm1Stamp
				   // read, parsed with the same "yyyy-MM-dd-HH-mm" pattern collectSettings writes
				   // for alarm 1. If that moment is now or already past, the switch is shown off
				   // and the stored switch set to "N".
				   if("0000000".equals(msgEntity.getWeekdays1())){
					  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
					  // Formatting now and parsing it back drops the seconds, so both sides are
					  // whole minutes and an alarm set for the current minute already counts as
					  // passed.
					  String dateTimeText = sdf.format(new Date());
					  Date alarmTime = sdf.parse(BleManager.INSTANCE.getAlarm1Stamp());
					  Date now = sdf.parse(dateTimeText);
					  if(!TextUtils.isEmpty(BleManager.INSTANCE.getAlarm1Stamp()) && alarmTime.getTime()<=now.getTime()){
						 alarm1Switch.updateState(false);
						 BleManager.INSTANCE.getUserInfo().setAlarmSwitch1("N");
					  }
				   }
                }
			}
		}
		
		if(!TextUtils.isEmpty(msgEntity.getAlarmTime1())){
		   alarmHourEdit1.setText(msgEntity.getAlarmTime1().substring(0, 2));
		   alarmMinuteEdit1.setText(msgEntity.getAlarmTime1().substring(3));
		}
		
		if(!TextUtils.isEmpty(msgEntity.getWeekdays1())){
	       // The string runs Sunday, Saturday, Friday and on down to Monday, so position 0 maps to
	       // dayChecked1[0] and position i from 1 to 6 maps to dayChecked1[7-i]. Example: 1000001
	       // checks index 0 (Sunday) and, from position 6, index 1 (Monday). Characters other than
	       // 0 or 1 are skipped, and non-digits make parseInt throw.
	       for(int i=0;i<dayCount;i++){
	    	  Character ca = msgEntity.getWeekdays1().charAt(i);
			  if(Integer.parseInt(""+ca)==1){
				// Sunday and Saturday sit at the ends of the button row and use left- and
				// right-shaped drawables, while the middle days only get a flat color. Position 1
				// is written as dayCount-1, which is the same slot as dayCount-i for i=1.
				if(i==0){
					dayChecked1[i] = true;
					dayButtons1[i].setBackground(getResources().getDrawable(R.drawable.btn_style_l_1));
					dayButtons1[i].setTextColor(getResources().getColor(R.color.white));
				}else if(i==1){
					dayChecked1[dayCount-1] = true;
					dayButtons1[dayCount-1].setBackground(getResources().getDrawable(R.drawable.btn_style_r_1));
					dayButtons1[dayCount-1].setTextColor(getResources().getColor(R.color.white));
				}else{
					dayChecked1[dayCount-i] = true;
					dayButtons1[dayCount-i].setBackgroundColor(getResources().getColor(R.color.low_light));
					dayButtons1[dayCount-i].setTextColor(getResources().getColor(R.color.white));
				}
			   }else if(Integer.parseInt(""+ca)==0){
				if(i==0){
				    dayChecked1[i] = false;
				    dayButtons1[i].setBackground(getResources().getDrawable(R.drawable.btn_style_l));
				    dayButtons1[i].setTextColor(getResources().getColor(R.color.bluewhite));
			    }else if(i==1){
			    	dayChecked1[dayCount-1] = false;
			    	dayButtons1[dayCount-1].setBackground(getResources().getDrawable(R.drawable.btn_style_r));
			    	dayButtons1[dayCount-1].setTextColor(getResources().getColor(R.color.bluewhite));
			    }else{
				    dayChecked1[dayCount-i] = false;
			    	dayButtons1[dayCount-i].setBackgroundColor(getResources().getColor(R.color.frame_grey));
			    	dayButtons1[dayCount-i].setTextColor(getResources().getColor(R.color.bluewhite));
				  }
			  }
	         }
		}
		
		// Alarm 2 follows the same rules, with getAlarm2Stamp holding its one-shot time.
		if(!TextUtils.isEmpty(msgEntity.getAlarmSwitch2())){
			if("Y".equals(msgEntity.getAlarmSwitch2())){
				alarm2Switch.updateState(true);
			}else if("N".equals(msgEntity.getAlarmSwitch2())){
				alarm2Switch.updateState(false);
			}
		
			if(!TextUtils.isEmpty(msgEntity.getWeekdays2())){
		      if(!TextUtils.isEmpty(BleManager.INSTANCE.getAlarm2Stamp())){	
			   if("0000000".equals(msgEntity.getWeekdays2())){
				  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
				  String dateTimeText = sdf.format(new Date());
				  Date alarmTime = sdf.parse(BleManager.INSTANCE.getAlarm2Stamp());
				  Date now = sdf.parse(dateTimeText);
				  if(!TextUtils.isEmpty(BleManager.INSTANCE.getAlarm2Stamp()) && alarmTime.getTime()<=now.getTime()){
					 alarm2Switch.updateState(false);
					 BleManager.INSTANCE.getUserInfo().setAlarmSwitch2("N");
				  }
			   }
		      }
			}
		}
		
		if(!TextUtils.isEmpty(msgEntity.getAlarmTime2())){
			alarmHourEdit2.setText(msgEntity.getAlarmTime2().substring(0, 2));
			alarmMinuteEdit2.setText(msgEntity.getAlarmTime2().substring(3));
		}
		
		// An empty alarm 2 weekday string returns early; it is the last step, so nothing after it
		// is skipped.
		if(TextUtils.isEmpty(msgEntity.getWeekdays2())){
		   return;
		}else{
		  for(int i=0;i<dayCount;i++){
			 Character ca = msgEntity.getWeekdays2().charAt(i);
			 if(Integer.parseInt(""+ca)==1){
				if(i==0){
				   dayChecked2[i] = true;
				   dayButtons2[i].setBackground(getResources().getDrawable(R.drawable.btn_style_l_1));
				   dayButtons2[i].setTextColor(getResources().getColor(R.color.white));
			    }else if(i==1){
				   dayChecked2[dayCount-1] = true;
				   dayButtons2[dayCount-1].setBackground(getResources().getDrawable(R.drawable.btn_style_r_1));
				   dayButtons2[dayCount-1].setTextColor(getResources().getColor(R.color.white));
			     }else{
				   dayChecked2[dayCount-i] = true;
				   dayButtons2[dayCount-i].setBackgroundColor(getResources().getColor(R.color.low_light));
				   dayButtons2[dayCount-i].setTextColor(getResources().getColor(R.color.white));
			     }
			  }else if(Integer.parseInt(""+ca)==0){
				if(i==0){
			       dayChecked2[i] = false;
				   dayButtons2[i].setBackground(getResources().getDrawable(R.drawable.btn_style_l));
				   dayButtons2[i].setTextColor(getResources().getColor(R.color.bluewhite));
				}else if(i==1){
				   dayChecked2[dayCount-1] = false;
			       dayButtons2[dayCount-1].setBackground(getResources().getDrawable(R.drawable.btn_style_r));
			       dayButtons2[dayCount-1].setTextColor(getResources().getColor(R.color.bluewhite));
			     }else{
				   dayChecked2[dayCount-i] = false;
			       dayButtons2[dayCount-i].setBackgroundColor(getResources().getColor(R.color.frame_grey));
			       dayButtons2[dayCount-i].setTextColor(getResources().getColor(R.color.bluewhite));
				 }
			   }
		      }
		}
	}

	// 检查设置是否修改过
	public boolean hasChanges() {
		// Rebuilds the weekday strings from dayChecked in the stored order (position 0 is Sunday,
		// position i is index 7-i), e.g. Sunday and Monday checked give 1000001, the same text
		// collectSettings would store.
		String ws1="";
		for(int i=0;i<dayCount;i++){
			if(i==0){
				if(!dayChecked1[0]){
					ws1 += "0";
				}else{
					ws1 += "1";
				}
			}else{
			    if(!dayChecked1[dayCount-i]){
				   ws1 += "0";
			    }else{
				   ws1 += "1";
			    }
		     }
		}
		
		String ws2 ="";
		for(int i=0;i<dayCount;i++){
			if(i==0){
				if(!dayChecked2[0]){
					ws2 += "0";
				}else{
					ws2 += "1";
				}
			}else{
			    if(!dayChecked2[dayCount-i]){
				   ws2 += "0";
			    }else{
				   ws2 += "1";
			    }
		     }
		}
		
		// Each screen value goes through the same ByteUtils normalization collectSettings uses
		// before being compared as text with userSettings, so the comparison sees what would be
		// saved rather than the raw field text.
		Log.i("", "preUsermsg:"+userSettings.toString());
		
		// 比较
		if (!userSettings.getSitAlarmSwitch().equals(jiuzuoSwitch.getSwitchState() ? "Y" : "N")
				|| !userSettings.getSitAlarmSpace().equals(ByteUtils.normalizeSpace(intervalEdit1.getText().toString().trim()))
				|| !userSettings.getSitStartTime().equals(
						ByteUtils.normalizeHour(startHourEdit1.getText().toString().trim()) + ":"
								+ ByteUtils.normalizeMinute(startMinuteEdit1.getText().toString().trim()))
				|| !userSettings.getSitEndTime().equals(
						ByteUtils.normalizeHour(endHourEdit1.getText().toString().trim()) + ":"
								+ ByteUtils.normalizeMinute(endMinuteEdit1.getText().toString().trim()))
				|| !userSettings.getWaterAlarmSwitch().equals(heshuiSwitch.getSwitchState() ? "Y" : "N")
				|| !userSettings.getWaterAlarmSpace().equals(ByteUtils.normalizeSpace(intervalEdit2.getText().toString().trim()))
				|| !userSettings.getWaterStartTime().equals(
						ByteUtils.normalizeHour(startHourEdit2.getText().toString().trim()) + ":"
								+ ByteUtils.normalizeMinute(startMinuteEdit2.getText().toString().trim()))
				|| !userSettings.getWaterEndTime().equals(
						ByteUtils.normalizeHour(endHourEdit2.getText().toString().trim()) + ":"
								+ ByteUtils.normalizeMinute(endMinuteEdit2.getText().toString().trim()))
				|| !userSettings.getAlarmSwitch1().equals(alarm1Switch.getSwitchState() ? "Y" : "N")
				|| !userSettings.getAlarmTime1().equals(
						ByteUtils.normalizeHour(alarmHourEdit1.getText().toString().trim()) + ":"
								+ ByteUtils.normalizeMinute(alarmMinuteEdit1.getText().toString().trim()))
				|| !userSettings.getWeekdays1().equals(ws1)
				|| !userSettings.getAlarmSwitch2().equals(alarm2Switch.getSwitchState() ? "Y" : "N")
				|| !userSettings.getAlarmTime2().equals(
						ByteUtils.normalizeHour(alarmHourEdit2.getText().toString().trim()) + ":"
								+ ByteUtils.normalizeMinute(alarmMinuteEdit2.getText().toString().trim()))
				|| !userSettings.getWeekdays2().equals(ws2)) {
			// True as soon as any one of the fourteen compared values differs.
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Requires both windows to start strictly before they end, using the normalized hour and
	 * minute. Example: jiuzuo 08:00 to 18:00 (480 < 1080) with heshui 22:00 to 06:00 (1320 against
	 * 360) returns false, so windows that cross midnight are refused, as are equal start and end.
	 */
	public boolean isTimeRangeValid(){
		int startMinutes1=Integer.parseInt(ByteUtils.normalizeHour(startHourEdit1.getText().toString().trim()))*60+Integer.parseInt(
				ByteUtils.normalizeMinute(startMinuteEdit1.getText().toString().trim()));
		int endMinutes1=Integer.parseInt(ByteUtils.normalizeHour(endHourEdit1.getText().toString().trim()))*60+Integer.parseInt(
				ByteUtils.normalizeMinute(endMinuteEdit1.getText().toString().trim()));
		
		int startMinutes2=Integer.parseInt(ByteUtils.normalizeHour(startHourEdit2.getText().toString().trim()))*60+Integer.parseInt(
				ByteUtils.normalizeMinute(startMinuteEdit2.getText().toString().trim()));
		int endMinutes2=Integer.parseInt(ByteUtils.normalizeHour(endHourEdit2.getText().toString().trim()))*60+Integer.parseInt(
				ByteUtils.normalizeMinute(endMinuteEdit2.getText().toString().trim()));
		
		if(startMinutes1<endMinutes1 && startMinutes2<endMinutes2){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * For each alarm whose weekday string is "0000000" and that has a stored one-shot time, turns
	 * the alarm off and clears that time once it is now or past. Then it persists getUserInfo().
	 */
	public void syncSettings(){
		// Only the one-shot case is handled: a weekday string of 0000000 together with a stored
		// stamp. Clearing the stamp afterwards keeps later calls from turning the alarm off again.
		try {
			if(!ByteUtils.isEmpty(BleManager.INSTANCE.getUserInfo().getWeekdays1())){
		      if("0000000".equals(BleManager.INSTANCE.getUserInfo().getWeekdays1()) && !ByteUtils.isEmpty(BleManager.INSTANCE.getAlarm1Stamp())){
			     SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
			     String dateTimeText = sdf.format(new Date());
			     Date alarmTime = sdf.parse(BleManager.INSTANCE.getAlarm1Stamp());
			     Date now = sdf.parse(dateTimeText);
			     if(!ByteUtils.isEmpty(BleManager.INSTANCE.getAlarm1Stamp()) && alarmTime.getTime()<=now.getTime()){
				    BleManager.INSTANCE.getUserInfo().setAlarmSwitch1("N");
				    alarm1Switch.updateState(false);
				    BleManager.INSTANCE.setAlarm1Stamp("");
			     }
		      }
		    }
			
			// Alarm 2 gets the same one-shot check against its own stamp.
			if(!ByteUtils.isEmpty(BleManager.INSTANCE.getUserInfo().getWeekdays2())){
		     if("0000000".equals(BleManager.INSTANCE.getUserInfo().getWeekdays2()) && !ByteUtils.isEmpty(BleManager.INSTANCE.getAlarm2Stamp())){
			   SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
			   String dateTimeText = sdf.format(new Date());
			   Date alarmTime = sdf.parse(BleManager.INSTANCE.getAlarm2Stamp());
			   Date now = sdf.parse(dateTimeText);
			   if(!ByteUtils.isEmpty(BleManager.INSTANCE.getAlarm2Stamp()) && alarmTime.getTime()<=now.getTime()){
				  BleManager.INSTANCE.getUserInfo().setAlarmSwitch2("N");
				  alarm2Switch.updateState(false);
				  BleManager.INSTANCE.setAlarm2Stamp("");
			   }
		     }
		    }
			
			 // Persists on a plain background thread that reads getUserInfo() when it runs.
			 // Failures are only printed, so the caller never learns whether the save succeeded.
			 new Thread(){
		    	  public void run() {
		    		  try {
		    			  SleepStore store = new SleepStore(RemindSettingActivity.this);
		    			  store.saveSettings(BleManager.INSTANCE.getUserInfo());
		    		  } catch (Exception e) {
		    			  e.printStackTrace();
		    		  }
		    	  };
		      }.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the screen into the user info, saves it in the background and queues four device
	 * commands: 17 and 18 carry five bytes each for the jiuzuo and heshui groups, and 19 and 20
	 * carry three bytes each for the alarms. Callers check isTimeRangeValid and
	 * BleManager.INSTANCE.busy before calling it.
	 */
	public void sendSettings(){
		Toast.makeText(this, getResources().getString(R.string.saving), Toast.LENGTH_SHORT).show();
		
		// 收集设置
		collectSettings();
		
		// collectSettings has already run, so this thread saves the values just taken from the
		// screen, and the Y/N checks below see the switches as they are now.
		new Thread(){
	    	  public void run() {
	    		  try {
	    			  SleepStore store = new SleepStore(RemindSettingActivity.this);
	    			  store.saveSettings(BleManager.INSTANCE.getUserInfo());
	    		  } catch (Exception e) {
	    			  e.printStackTrace();
	    		  }
	    	  };
	      }.start();
		
		ArrayList commands = new ArrayList<>();
		
		byte[] data = new byte[5];
		
		// A switch that is off sends all five bytes as zero, whatever the fields hold. Otherwise
		// the bytes are interval, start hour, start minute, end hour and end minute. The cast
		// keeps the low eight bits, so an interval of 240 goes out as 0xF0 (-16 as a Java byte).
		if("N".equals(BleManager.INSTANCE.getUserInfo().getSitAlarmSwitch())){
			data = new byte[]{0,0,0,0,0};
		}else{
			data[0] = (byte) Integer.parseInt(ByteUtils.normalizeSpace(intervalEdit1.getText().toString().trim()));
			data[1] = (byte) Integer.parseInt(ByteUtils.normalizeHour(startHourEdit1.getText().toString().trim()));
			data[2] = (byte) Integer.parseInt(ByteUtils.normalizeMinute(startMinuteEdit1.getText().toString().trim()));
			data[3] = (byte) Integer.parseInt(ByteUtils.normalizeHour(endHourEdit1.getText().toString().trim()));
			data[4] = (byte) Integer.parseInt(ByteUtils.normalizeMinute(endMinuteEdit1.getText().toString().trim()));
		}
		
		commands.add(CommandFactory.buildCommand(17, data));
		
		if("N".equals(BleManager.INSTANCE.getUserInfo().getWaterAlarmSwitch())){
			data = new byte[]{0,0,0,0,0};
		}else{
			// A new array is made so the data already passed to buildCommand for command 17 is not
			// overwritten.
			data = new byte[5];
			data[0] = (byte) Integer.parseInt(ByteUtils.normalizeSpace(intervalEdit2.getText().toString().trim()));
			data[1] = (byte) Integer.parseInt(ByteUtils.normalizeHour(startHourEdit2.getText().toString().trim()));
			data[2] = (byte) Integer.parseInt(ByteUtils.normalizeMinute(startMinuteEdit2.getText().toString().trim()));
			data[3] = (byte) Integer.parseInt(ByteUtils.normalizeHour(endHourEdit2.getText().toString().trim()));
			data[4] = (byte) Integer.parseInt(ByteUtils.normalizeMinute(endMinuteEdit2.getText().toString().trim()));
		}
		
		commands.add(CommandFactory.buildCommand(18, data));
		
		UserMessage msgEntity = BleManager.INSTANCE.getUserInfo();
		//设置闹钟
		data = new byte[3];
		// Alarm bytes are hour, minute and a flag byte. The flag text is the switch bit followed
		// by the seven-character weekday string, e.g. switched on with 1000001 gives 11000001, and
		// the result is masked to eight bits. Alarms are sent even when switched off, with the off
		// state carried in that leading bit.
		data[0] = (byte) Integer.parseInt(ByteUtils.normalizeHour(alarmHourEdit1.getText().toString().trim()));
		data[1] = (byte) Integer.parseInt(ByteUtils.normalizeMinute(alarmMinuteEdit1.getText().toString().trim()));
		// 0  N / 1  Y
		data[2] = (byte) (ByteUtils.binaryToInt((alarm1Switch.getSwitchState()?"1":"0")+msgEntity.getWeekdays1())&0xFF);
		// Masking with 0xFF before toBinaryString keeps a negative byte from widening to 32 digits
		// in the log.
		Log.i("alarm 1", Integer.toBinaryString(data[2]&0xFF));
		commands.add(CommandFactory.buildAlarmCommand(19, data));
		
		data = new byte[3];
		data[0] = (byte) Integer.parseInt(ByteUtils.normalizeHour(alarmHourEdit2.getText().toString().trim()));
		data[1] = (byte) Integer.parseInt(ByteUtils.normalizeMinute(alarmMinuteEdit2.getText().toString().trim()));
		data[2] = (byte) (ByteUtils.binaryToInt((alarm2Switch.getSwitchState()?"1":"0")+msgEntity.getWeekdays2())&0xFF);
		Log.i("alarm 2", Integer.toBinaryString(data[2]&0xFF));
		commands.add(CommandFactory.buildAlarmCommand(20, data));
		
		// All four commands go out in one call, in the order 17, 18, 19, 20.
		BleManager.INSTANCE.sendCommands(commands, true);
	}
	
	// 收集设置
	public void collectSettings(){
		
		// normalizeInputs runs first so every field holds text the ByteUtils helpers and the stamp
		// arithmetic below can parse. The method then overwrites getUserInfo() field by field: Y/N
		// switches, normalized intervals, HH:mm times and the weekday strings built from
		// dayChecked.
		normalizeInputs();
		
		// 收集久坐设置信息
		BleManager.INSTANCE.getUserInfo().setSitAlarmSwitch(jiuzuoSwitch.getSwitchState()?"Y":"N");
		BleManager.INSTANCE.getUserInfo().setSitAlarmSpace(ByteUtils.normalizeSpace(intervalEdit1.getText().toString().trim()));
		BleManager.INSTANCE.getUserInfo().setSitStartTime(ByteUtils.normalizeHour(startHourEdit1.getText().toString().trim())+":"+
		ByteUtils.normalizeMinute(startMinuteEdit1.getText().toString().trim()));
		BleManager.INSTANCE.getUserInfo().setSitEndTime(ByteUtils.normalizeHour(endHourEdit1.getText().toString().trim())+":"+
		ByteUtils.normalizeMinute(endMinuteEdit1.getText().toString().trim()));
		
		//收集喝水设置信息
		BleManager.INSTANCE.getUserInfo().setWaterAlarmSwitch(heshuiSwitch.getSwitchState()?"Y":"N");
		BleManager.INSTANCE.getUserInfo().setWaterAlarmSpace(ByteUtils.normalizeSpace(intervalEdit2.getText().toString().trim()));
		BleManager.INSTANCE.getUserInfo().setWaterStartTime(ByteUtils.normalizeHour(startHourEdit2.getText().toString().trim())+":"+
		ByteUtils.normalizeMinute(startMinuteEdit2.getText().toString().trim()));
		BleManager.INSTANCE.getUserInfo().setWaterEndTime(ByteUtils.normalizeHour(endHourEdit2.getText().toString().trim())+":"+
		ByteUtils.normalizeMinute(endMinuteEdit2.getText().toString().trim()));
		//顺序: 周日、周六、周五……周一
		String ws1="";
		// Position 0 takes dayChecked1[0] and position i takes dayChecked1[7-i], e.g. only
		// Saturday checked gives 0100000.
		for(int i=0;i<dayCount;i++){
			if(i==0){
				if(!dayChecked1[0]){
				   ws1 += "0";
				}else{
				   ws1 += "1";
				}
			}else{
			   if(!dayChecked1[dayCount-i]){
				  ws1 += "0";
			   }else{
				  ws1 += "1";
			   }
		     }
		}
		
		// A weekday string of 0000000 marks a one-shot alarm; only then is a stamp set or cleared,
		// so a repeating alarm leaves any earlier stamp untouched.
		BleManager.INSTANCE.getUserInfo().setWeekdays1(ws1);
		if(alarm1Switch.getSwitchState()){
			BleManager.INSTANCE.getUserInfo().setAlarmSwitch1("Y");
			
			// 存储下次闹钟时间
			if("0000000".equals(ws1)){
				// The stamp is the next occurrence in yyyy-MM-dd-HH-mm form. The alarm time is
				// built as HH-mm so it lines up with cursor.substring(11), the HH-mm part of now.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
		    	String cursor = sdf.format(new Date());
		    	String y = cursor.substring(0,4);
				String mm = cursor.substring(5,7);
				String d = cursor.substring(8,10);
				String hh_mm = ByteUtils.normalizeHour(alarmHourEdit1.getText().toString().trim())+"-"+
				ByteUtils.normalizeMinute(alarmMinuteEdit1.getText().toString().trim());
				
				int min1 = CalendarUtils.timeStringToMinutes(hh_mm);
				int min2 = CalendarUtils.timeStringToMinutes(cursor.substring(11));
				// If the alarm time is not later than now, it is due tomorrow: the day goes up by
				// one, rolling into the next month and, after month 12, into the next year.
				// Example: on the last day of month 12 at 22-00 with an alarm of 07-30, d becomes
				// 01, mm becomes 01 and y goes up by one. An alarm equal to now also rolls
				// forward.
				if(min1 <=min2){
					if(Integer.parseInt(d)+1<=ByteUtils.getDaysInMonth(cursor)){
						d = (Integer.parseInt(d)+1)<10 ? "0"+(Integer.parseInt(d)+1)+"" : (Integer.parseInt(d)+1)+"";
					}else{
						d = "01";
						if(Integer.parseInt(mm)+1<=12){
							mm = (Integer.parseInt(mm)+1)<10 ? "0"+(Integer.parseInt(mm)+1)+"" : (Integer.parseInt(mm)+1)+"";
						}else{
							mm = "01";
							y = (Integer.parseInt(y)+1)<10 ? "0"+(Integer.parseInt(y)+1)+"" : (Integer.parseInt(y)+1)+"";
						}
					}
				}
				
				// loadSettings and syncSettings later parse this stamp with the same pattern to
				// decide whether the one-shot alarm has passed.
				BleManager.INSTANCE.setAlarm1Stamp(y+"-"+mm+"-"+d+"-"+hh_mm);
			}
			
		}else{
			BleManager.INSTANCE.getUserInfo().setAlarmSwitch1("N");
			// 清空下次闹钟时间
			if("0000000".equals(ws1)){
				// Switching a one-shot alarm off drops its stamp, so the passed-time checks have
				// nothing to act on.
				BleManager.INSTANCE.setAlarm1Stamp("");
			}
		}
		// The alarm time is stored as HH:mm with a colon, unlike the HH-mm used inside the stamp.
		BleManager.INSTANCE.getUserInfo().setAlarmTime1(ByteUtils.normalizeHour(alarmHourEdit1.getText().toString().trim())+":"+
		ByteUtils.normalizeMinute(alarmMinuteEdit1.getText().toString().trim()));
		
		// Alarm 2's weekday string is built the same way from dayChecked2.
		String ws2="";
		for(int i=0;i<dayCount;i++){
			if(i==0){
				if(!dayChecked2[0]){
				   ws2 += "0";
				}else{
				   ws2 += "1";
				}
			}else{
			   if(!dayChecked2[dayCount-i]){
				  ws2 += "0";
			   }else{
				  ws2 += "1";
			   }
		      }
		}
		
		// Alarm 2 keeps its one-shot time through setAlarm2Stamp, under the same rules as alarm 1.
		BleManager.INSTANCE.getUserInfo().setWeekdays2(ws2);
		if(alarm2Switch.getSwitchState()){
			BleManager.INSTANCE.getUserInfo().setAlarmSwitch2("Y");
			
			// 存储下次闹钟时间
			if("0000000".equals(ws2)){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
		    	String cursor = sdf.format(new Date());
		    	String y = cursor.substring(0,4);
				String mm = cursor.substring(5,7);
				String d = cursor.substring(8,10);
				String hh_mm = ByteUtils.normalizeHour(alarmHourEdit2.getText().toString().trim())+"-"+
				ByteUtils.normalizeMinute(alarmMinuteEdit2.getText().toString().trim());
				
				int min1 = CalendarUtils.timeStringToMinutes(hh_mm);
				int min2 = CalendarUtils.timeStringToMinutes(cursor.substring(11));
				if(min1 <=min2){
					if(Integer.parseInt(d)+1<=ByteUtils.getDaysInMonth(cursor)){
						d = (Integer.parseInt(d)+1)<10 ? "0"+(Integer.parseInt(d)+1)+"" : (Integer.parseInt(d)+1)+"";
					}else{
						d = "01";
						if(Integer.parseInt(mm)+1<=12){
							mm = (Integer.parseInt(mm)+1)<10 ? "0"+(Integer.parseInt(mm)+1)+"" : (Integer.parseInt(mm)+1)+"";
						}else{
							mm = "01";
							y = (Integer.parseInt(y)+1)<10 ? "0"+(Integer.parseInt(y)+1)+"" : (Integer.parseInt(y)+1)+"";
						}
					}
				}
				
				BleManager.INSTANCE.setAlarm2Stamp(y+"-"+mm+"-"+d+"-"+hh_mm);
			}
			
		}else{
			BleManager.INSTANCE.getUserInfo().setAlarmSwitch2("N");
            // 清空下次闹钟时间
			if("0000000".equals(ws2)){
				BleManager.INSTANCE.setAlarm2Stamp("");
			}
		}
		BleManager.INSTANCE.getUserInfo().setAlarmTime2(ByteUtils.normalizeHour(alarmHourEdit2.getText().toString().trim())+":"+
		ByteUtils.normalizeMinute(alarmMinuteEdit2.getText().toString().trim()));
	}
	
	/**
	 * Asks the input method to hide for every edit field's window, so the keyboard closes
	 * whichever field held focus; onClick calls it before selecting a section from its container.
	 */
	public void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(intervalEdit1.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(startHourEdit1.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(startMinuteEdit1.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(endHourEdit1.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(endMinuteEdit1.getWindowToken(), 0);
        
        imm.hideSoftInputFromWindow(intervalEdit2.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(startHourEdit2.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(startMinuteEdit2.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(endHourEdit2.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(endMinuteEdit2.getWindowToken(), 0);
        
        imm.hideSoftInputFromWindow(alarmHourEdit1.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(alarmMinuteEdit1.getWindowToken(), 0);
        
        imm.hideSoftInputFromWindow(alarmHourEdit2.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(alarmMinuteEdit2.getWindowToken(), 0);
	}
	
	/**
	 * Rewrites fields that are empty or out of range so later parsing works: intervals outside 30
	 * to 240 go through normalizeSpace, empty start and end hours become 08 and 18, hours of 24 or
	 * more and empty or large minutes go through normalizeHour and normalizeMinute, and alarm
	 * fields use formatHour and formatMinute. In-range text is left as typed, so 7 stays 7 here.
	 * Each setText fires that field's TextWatcher.
	 */
	public void normalizeInputs(){
        if(TextUtils.isEmpty(intervalEdit1.getText().toString().trim()) || Integer.parseInt(intervalEdit1.getText().toString().trim())>240 || Integer.parseInt(intervalEdit1.getText().toString().trim())<30){
        	intervalEdit1.setText(ByteUtils.normalizeSpace(intervalEdit1.getText().toString().trim()));
        }
        	
        if(TextUtils.isEmpty(startHourEdit1.getText().toString().trim())){
            startHourEdit1.setText("08");
        }else if(Integer.parseInt(startHourEdit1.getText().toString().trim())>=24){
        	startHourEdit1.setText(ByteUtils.normalizeHour(startHourEdit1.getText().toString().trim()));
        }
        	if(TextUtils.isEmpty(startMinuteEdit1.getText().toString().trim()) ||  Integer.parseInt(startMinuteEdit1.getText().toString().trim())>=60){
            startMinuteEdit1.setText(ByteUtils.normalizeMinute(startMinuteEdit1.getText().toString().trim()));
        }
        	
        if(TextUtils.isEmpty(endHourEdit1.getText().toString().trim())){
            endHourEdit1.setText("18");
        }else if(Integer.parseInt(endHourEdit1.getText().toString().trim())>=24){
        	endHourEdit1.setText(ByteUtils.normalizeHour(endHourEdit1.getText().toString().trim()));
        }
        	if(TextUtils.isEmpty(endMinuteEdit1.getText().toString().trim()) || Integer.parseInt(endMinuteEdit1.getText().toString().trim())>=60){
            endMinuteEdit1.setText(ByteUtils.normalizeMinute(endMinuteEdit1.getText().toString().trim()));
        }
        
        
        if(TextUtils.isEmpty(intervalEdit2.getText().toString().trim()) || Integer.parseInt(intervalEdit2.getText().toString().trim())>240 || Integer.parseInt(intervalEdit2.getText().toString().trim())<30){
        	intervalEdit2.setText(ByteUtils.normalizeSpace(intervalEdit2.getText().toString().trim()));
        }
        	
        if(TextUtils.isEmpty(startHourEdit2.getText().toString().trim())){
            startHourEdit2.setText("08");
        }else if(Integer.parseInt(startHourEdit2.getText().toString().trim())>=24){
        	startHourEdit2.setText(ByteUtils.normalizeHour(startHourEdit2.getText().toString().trim()));
        }
        
        	if(TextUtils.isEmpty(startMinuteEdit2.getText().toString().trim()) || Integer.parseInt(startMinuteEdit2.getText().toString().trim())>=60){
            startMinuteEdit2.setText(ByteUtils.normalizeMinute(startMinuteEdit2.getText().toString().trim()));
        }
        	
        if(TextUtils.isEmpty(endHourEdit2.getText().toString().trim())){
            endHourEdit2.setText("18");
        }else if(Integer.parseInt(endHourEdit2.getText().toString().trim())>=24){
        	endHourEdit2.setText(ByteUtils.normalizeHour(endHourEdit2.getText().toString().trim()));
        }
        	if(TextUtils.isEmpty(endMinuteEdit2.getText().toString().trim()) || Integer.parseInt(endMinuteEdit2.getText().toString().trim())>=60){
            endMinuteEdit2.setText(ByteUtils.normalizeMinute(endMinuteEdit2.getText().toString().trim()));
        }
        	
        // fixEqualTimes parses every window field, so it runs only after they have been filled;
        // its exceptions are printed and the alarm fields below are still normalized.
        try {
        	fixEqualTimes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        // An empty or 24-and-above alarm hour becomes 08 and an empty or 60-and-above minute
        // becomes 30 through formatHour and formatMinute.
        if(TextUtils.isEmpty(alarmHourEdit1.getText().toString().trim()) || Integer.parseInt(alarmHourEdit1.getText().toString().trim())>=24){
        	alarmHourEdit1.setText(formatHour(alarmHourEdit1.getText().toString().trim()));
        }
        
        if(TextUtils.isEmpty(alarmMinuteEdit1.getText().toString().trim()) || Integer.parseInt(alarmMinuteEdit1.getText().toString().trim())>=60){
        	alarmMinuteEdit1.setText(formatMinute(alarmMinuteEdit1.getText().toString().trim()));
        }
        
        if(TextUtils.isEmpty(alarmHourEdit2.getText().toString().trim()) || Integer.parseInt(alarmHourEdit2.getText().toString().trim())>=24){
        	alarmHourEdit2.setText(formatHour(alarmHourEdit2.getText().toString().trim()));
        }
        
        if(TextUtils.isEmpty(alarmMinuteEdit2.getText().toString().trim()) || Integer.parseInt(alarmMinuteEdit2.getText().toString().trim())>=60){
        	alarmMinuteEdit2.setText(formatMinute(alarmMinuteEdit2.getText().toString().trim()));
        }
	}
	
	/**
	 * Shows no section as selected: every container gets drawable a and every edit field low_light
	 * text. Weekday buttons are not touched.
	 */
	public void resetColors(){
		jiuzuoLayout.setBackground(getResources().getDrawable(R.drawable.a));
		heshuiLayout.setBackground(getResources().getDrawable(R.drawable.a));
		alarm1Layout.setBackground(getResources().getDrawable(R.drawable.a));
		alarm2Layout.setBackground(getResources().getDrawable(R.drawable.a));
		
		intervalEdit1.setTextColor(getResources().getColor(R.color.low_light));
		startHourEdit1.setTextColor(getResources().getColor(R.color.low_light));
		startMinuteEdit1.setTextColor(getResources().getColor(R.color.low_light));
		endHourEdit1.setTextColor(getResources().getColor(R.color.low_light));
		endMinuteEdit1.setTextColor(getResources().getColor(R.color.low_light));
		
		intervalEdit2.setTextColor(getResources().getColor(R.color.low_light));
		startHourEdit2.setTextColor(getResources().getColor(R.color.low_light));
		startMinuteEdit2.setTextColor(getResources().getColor(R.color.low_light));
		endHourEdit2.setTextColor(getResources().getColor(R.color.low_light));
		endMinuteEdit2.setTextColor(getResources().getColor(R.color.low_light));
		
		alarmHourEdit1.setTextColor(getResources().getColor(R.color.low_light));
		alarmMinuteEdit1.setTextColor(getResources().getColor(R.color.low_light));
		
		alarmHourEdit2.setTextColor(getResources().getColor(R.color.low_light));
		alarmMinuteEdit2.setTextColor(getResources().getColor(R.color.low_light));
	}
	
	/**
	 * Resets a window whose start equals its end to 08:00 to 18:00, e.g. 09:00 to 09:00 gives 540
	 * == 540. A start later than the end is left for isTimeRangeValid to refuse. Empty or
	 * non-digit fields make parseInt throw, which is why normalizeInputs calls it only after
	 * filling them.
	 */
	public void fixEqualTimes(){
		int s1 = Integer.parseInt(startHourEdit1.getText().toString().trim())*60+Integer.parseInt(startMinuteEdit1.getText().toString().trim());
		int e1 = Integer.parseInt(endHourEdit1.getText().toString().trim())*60+Integer.parseInt(endMinuteEdit1.getText().toString().trim());
		
		if(s1==e1){
			startHourEdit1.setText("08");
			startMinuteEdit1.setText("00");
			endHourEdit1.setText("18");
			endMinuteEdit1.setText("00");
		}
		
		int s2 = Integer.parseInt(startHourEdit2.getText().toString().trim())*60+Integer.parseInt(startMinuteEdit2.getText().toString().trim());
		int e2 = Integer.parseInt(endHourEdit2.getText().toString().trim())*60+Integer.parseInt(endMinuteEdit2.getText().toString().trim());
		
		if(s2==e2){
			startHourEdit2.setText("08");
			startMinuteEdit2.setText("00");
			endHourEdit2.setText("18");
			endMinuteEdit2.setText("00");
		}
	}
	
	/**
	 * Normalizes all fields, then marks the jiuzuo section with drawable b and high_light text
	 * while every other section gets a and low_light. Checked weekday buttons of both alarms are
	 * redrawn in their dimmed _1 or low_light look; unchecked ones keep the look they already
	 * have.
	 */
	public void highlightJiuzuo(){
		
        normalizeInputs();
		
		jiuzuoLayout.setBackground(getResources().getDrawable(R.drawable.b));
		heshuiLayout.setBackground(getResources().getDrawable(R.drawable.a));
		alarm1Layout.setBackground(getResources().getDrawable(R.drawable.a));
		alarm2Layout.setBackground(getResources().getDrawable(R.drawable.a));
		
		intervalEdit1.setTextColor(getResources().getColor(R.color.high_light));
		startHourEdit1.setTextColor(getResources().getColor(R.color.high_light));
		startMinuteEdit1.setTextColor(getResources().getColor(R.color.high_light));
		endHourEdit1.setTextColor(getResources().getColor(R.color.high_light));
		endMinuteEdit1.setTextColor(getResources().getColor(R.color.high_light));
		
		intervalEdit2.setTextColor(getResources().getColor(R.color.low_light));
		startHourEdit2.setTextColor(getResources().getColor(R.color.low_light));
		startMinuteEdit2.setTextColor(getResources().getColor(R.color.low_light));
		endHourEdit2.setTextColor(getResources().getColor(R.color.low_light));
		endMinuteEdit2.setTextColor(getResources().getColor(R.color.low_light));
		
		alarmHourEdit1.setTextColor(getResources().getColor(R.color.low_light));
		alarmMinuteEdit1.setTextColor(getResources().getColor(R.color.low_light));
		
		// Index 0 and dayCount-1 are the row ends, Sunday and Saturday, and take the left- and
		// right-shaped drawables; the others get a flat color.
		for(int i=0; i<dayCount; i++){
			if(i==0){
				if(dayChecked1[i]){
                    dayButtons1[i].setBackground(getResources().getDrawable(R.drawable.btn_style_l_1));
                }
			}else if(i==dayCount-1){
				if(dayChecked1[i]){
                    dayButtons1[i].setBackground(getResources().getDrawable(R.drawable.btn_style_r_1));
                }
			}else{
                if(dayChecked1[i]){
                    dayButtons1[i].setBackgroundColor(getResources().getColor(R.color.low_light));
                }
      	    }
		}
		
		alarmHourEdit2.setTextColor(getResources().getColor(R.color.low_light));
		alarmMinuteEdit2.setTextColor(getResources().getColor(R.color.low_light));
		
		for(int i=0; i<dayCount; i++){
			if(i==0){
				if(dayChecked2[i]){
                    dayButtons2[i].setBackground(getResources().getDrawable(R.drawable.btn_style_l_1));
                }
			}else if(i==dayCount-1){
				if(dayChecked2[i]){
                    dayButtons2[i].setBackground(getResources().getDrawable(R.drawable.btn_style_r_1));
                }
			}else{
                if(dayChecked2[i]){
                    dayButtons2[i].setBackgroundColor(getResources().getColor(R.color.low_light));
                }
      	    }
		}
	}
	
	/**
	 * The same as highlightJiuzuo, with the heshui section marked instead.
	 */
	public void highlightHeshui(){
		
		normalizeInputs();
		
		jiuzuoLayout.setBackground(getResources().getDrawable(R.drawable.a));
		heshuiLayout.setBackground(getResources().getDrawable(R.drawable.b));
		alarm1Layout.setBackground(getResources().getDrawable(R.drawable.a));
		alarm2Layout.setBackground(getResources().getDrawable(R.drawable.a));
		
		intervalEdit1.setTextColor(getResources().getColor(R.color.low_light));
		startHourEdit1.setTextColor(getResources().getColor(R.color.low_light));
		startMinuteEdit1.setTextColor(getResources().getColor(R.color.low_light));
		endHourEdit1.setTextColor(getResources().getColor(R.color.low_light));
		endMinuteEdit1.setTextColor(getResources().getColor(R.color.low_light));
		
		intervalEdit2.setTextColor(getResources().getColor(R.color.high_light));
		startHourEdit2.setTextColor(getResources().getColor(R.color.high_light));
		startMinuteEdit2.setTextColor(getResources().getColor(R.color.high_light));
		endHourEdit2.setTextColor(getResources().getColor(R.color.high_light));
		endMinuteEdit2.setTextColor(getResources().getColor(R.color.high_light));
		
		alarmHourEdit1.setTextColor(getResources().getColor(R.color.low_light));
		alarmMinuteEdit1.setTextColor(getResources().getColor(R.color.low_light));
		
		for(int i=0; i<dayCount; i++){
			if(i==0){
				if(dayChecked1[i]){
                    dayButtons1[i].setBackground(getResources().getDrawable(R.drawable.btn_style_l_1));
                }
			}else if(i==dayCount-1){
				if(dayChecked1[i]){
                    dayButtons1[i].setBackground(getResources().getDrawable(R.drawable.btn_style_r_1));
                }
			}else{
                if(dayChecked1[i]){
                    dayButtons1[i].setBackgroundColor(getResources().getColor(R.color.low_light));
                }
      	    }
		}
		
		alarmHourEdit2.setTextColor(getResources().getColor(R.color.low_light));
		alarmMinuteEdit2.setTextColor(getResources().getColor(R.color.low_light));
		
		for(int i=0; i<dayCount; i++){
			if(i==0){
				if(dayChecked2[i]){
                    dayButtons2[i].setBackground(getResources().getDrawable(R.drawable.btn_style_l_1));
                }
			}else if(i==dayCount-1){
				if(dayChecked2[i]){
                    dayButtons2[i].setBackground(getResources().getDrawable(R.drawable.btn_style_r_1));
                }
			}else{
                if(dayChecked2[i]){
                    dayButtons2[i].setBackgroundColor(getResources().getColor(R.color.low_light));
                }
      	    }
		}
	}
	
	/**
	 * Marks alarm 1 and draws its checked weekdays with the bright _2 drawables and high_light
	 * color, while alarm 2's checked days stay dimmed. onClick calls it after every alarm 1
	 * weekday toggle, so this is what keeps a newly checked day looking active.
	 */
	public void highlightAlarm1(){
		
        normalizeInputs();
		
		jiuzuoLayout.setBackground(getResources().getDrawable(R.drawable.a));
        heshuiLayout.setBackground(getResources().getDrawable(R.drawable.a));
		alarm1Layout.setBackground(getResources().getDrawable(R.drawable.b));
		alarm2Layout.setBackground(getResources().getDrawable(R.drawable.a));
		
		intervalEdit1.setTextColor(getResources().getColor(R.color.low_light));
		startHourEdit1.setTextColor(getResources().getColor(R.color.low_light));
		startMinuteEdit1.setTextColor(getResources().getColor(R.color.low_light));
		endHourEdit1.setTextColor(getResources().getColor(R.color.low_light));
		endMinuteEdit1.setTextColor(getResources().getColor(R.color.low_light));
		
		intervalEdit2.setTextColor(getResources().getColor(R.color.low_light));
		startHourEdit2.setTextColor(getResources().getColor(R.color.low_light));
		startMinuteEdit2.setTextColor(getResources().getColor(R.color.low_light));
		endHourEdit2.setTextColor(getResources().getColor(R.color.low_light));
		endMinuteEdit2.setTextColor(getResources().getColor(R.color.low_light));
		
		alarmHourEdit1.setTextColor(getResources().getColor(R.color.high_light));
		alarmMinuteEdit1.setTextColor(getResources().getColor(R.color.high_light));
		
		for(int i=0; i<dayCount; i++){
			if(i==0){
				if(dayChecked1[i]){
                    dayButtons1[i].setBackground(getResources().getDrawable(R.drawable.btn_style_l_2));
                }
			}else if(i==dayCount-1){
				if(dayChecked1[i]){
                    dayButtons1[i].setBackground(getResources().getDrawable(R.drawable.btn_style_r_2));
                }
			}else{
                if(dayChecked1[i]){
                    dayButtons1[i].setBackgroundColor(getResources().getColor(R.color.high_light));
                }
      	    }
		}
		
		alarmHourEdit2.setTextColor(getResources().getColor(R.color.low_light));
		alarmMinuteEdit2.setTextColor(getResources().getColor(R.color.low_light));
		
		for(int i=0; i<dayCount; i++){
			if(i==0){
				if(dayChecked2[i]){
                    dayButtons2[i].setBackground(getResources().getDrawable(R.drawable.btn_style_l_1));
                }
			}else if(i==dayCount-1){
				if(dayChecked2[i]){
                    dayButtons2[i].setBackground(getResources().getDrawable(R.drawable.btn_style_r_1));
                }
			}else{
                if(dayChecked2[i]){
                    dayButtons2[i].setBackgroundColor(getResources().getColor(R.color.low_light));
                }
      	    }
		}
		
	}
	
	/**
	 * Mirror of highlightAlarm1 for alarm 2: dayButtons2 are brightened and dayButtons1 dimmed.
	 */
	public void highlightAlarm2(){
		
        normalizeInputs();
        
		jiuzuoLayout.setBackground(getResources().getDrawable(R.drawable.a));
        heshuiLayout.setBackground(getResources().getDrawable(R.drawable.a));
		alarm1Layout.setBackground(getResources().getDrawable(R.drawable.a));
		alarm2Layout.setBackground(getResources().getDrawable(R.drawable.b));
		
		intervalEdit1.setTextColor(getResources().getColor(R.color.low_light));
		startHourEdit1.setTextColor(getResources().getColor(R.color.low_light));
		startMinuteEdit1.setTextColor(getResources().getColor(R.color.low_light));
		endHourEdit1.setTextColor(getResources().getColor(R.color.low_light));
		endMinuteEdit1.setTextColor(getResources().getColor(R.color.low_light));
		
		intervalEdit2.setTextColor(getResources().getColor(R.color.low_light));
		startHourEdit2.setTextColor(getResources().getColor(R.color.low_light));
		startMinuteEdit2.setTextColor(getResources().getColor(R.color.low_light));
		endHourEdit2.setTextColor(getResources().getColor(R.color.low_light));
		endMinuteEdit2.setTextColor(getResources().getColor(R.color.low_light));
		
		alarmHourEdit1.setTextColor(getResources().getColor(R.color.low_light));
		alarmMinuteEdit1.setTextColor(getResources().getColor(R.color.low_light));
		
		alarmHourEdit2.setTextColor(getResources().getColor(R.color.high_light));
		alarmMinuteEdit2.setTextColor(getResources().getColor(R.color.high_light));
		
		for(int i=0; i<dayCount; i++){
			if(i==0){
				if(dayChecked1[i]){
                    dayButtons1[i].setBackground(getResources().getDrawable(R.drawable.btn_style_l_1));
                }
			}else if(i==dayCount-1){
				if(dayChecked1[i]){
                    dayButtons1[i].setBackground(getResources().getDrawable(R.drawable.btn_style_r_1));
                }
			}else{
                if(dayChecked1[i]){
                    dayButtons1[i].setBackgroundColor(getResources().getColor(R.color.low_light));
                }
      	    }
		}
		
		for(int i=0; i<dayCount; i++){
			if(i==0){
				if(dayChecked2[i]){
                    dayButtons2[i].setBackground(getResources().getDrawable(R.drawable.btn_style_l_2));
                }
			}else if(i==dayCount-1){
				if(dayChecked2[i]){
                    dayButtons2[i].setBackground(getResources().getDrawable(R.drawable.btn_style_r_2));
                }
			}else{
                if(dayChecked2[i]){
                    dayButtons2[i].setBackgroundColor(getResources().getColor(R.color.high_light));
                }
      	    }
		}
		
	}
	
	/**
	 * Asks whether to send the changes before leaving. Yes re-checks the windows and
	 * BleManager.INSTANCE.busy, sends and opens MainActivity, and either check failing shows a
	 * toast and stays here. No finishes this activity without sending.
	 */
	public void confirmExit(){
		
		View.OnClickListener okListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					if(!isTimeRangeValid()){
						Toast.makeText(RemindSettingActivity.this, getResources().getString(R.string.remindtime), Toast.LENGTH_SHORT).show();
						return;
					}
					// busy is read straight from BleManager; while it is set the send is refused
					// rather than queued.
					if(BleManager.INSTANCE.busy){
						Toast.makeText(RemindSettingActivity.this, getResources().getString(R.string.waiting), Toast.LENGTH_SHORT).show();
						return;
					}
					sendSettings();
					startActivity(new Intent(appContext, MainActivity.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		View.OnClickListener noListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RemindSettingActivity.this.finish();
			}
		};
		
		AlertDialogs.showConfirmDialog(appContext, okListener, noListener);
	}

	/**
	 * Back and save both end by opening MainActivity and differ in what comes first. Back asks
	 * through confirmExit only when connected with changes. Save sends directly when connected
	 * with changes, and stays on this screen only when the windows are invalid or
	 * BleManager.INSTANCE.busy is set.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btn_remind_back:
				if(BleManager.INSTANCE.getCurrentDevice().getConnectState()){
					if(hasChanges()){
						confirmExit();
					}else{
						startActivity(new Intent(appContext, MainActivity.class));
					}
				}else{
					startActivity(new Intent(appContext, MainActivity.class));
					
				}
				break;
				
			case R.id.btn_remind_save:
				if(BleManager.INSTANCE.getCurrentDevice().getConnectState()){
					if(hasChanges()){
						if(!isTimeRangeValid()){
							Toast.makeText(RemindSettingActivity.this, getResources().getString(R.string.remindtime), Toast.LENGTH_SHORT).show();
							return;
						}
						if(BleManager.INSTANCE.busy){
							Toast.makeText(RemindSettingActivity.this, getResources().getString(R.string.waiting), Toast.LENGTH_SHORT).show();
							return;
						}
						sendSettings();
					}
				}
				// Reached whenever save did not return early, including when disconnected or with
				// nothing changed, so save leaves the screen unless a check failed.
				startActivity(new Intent(appContext, MainActivity.class));
				
				break;
				
			// Tapping a section container closes the keyboard and selects that section, which also
			// normalizes every field.
			case R.id.ll_jiuzuo:
				hideKeyboard();
				highlightJiuzuo();
				break;
				
			case R.id.ll_heshui:
				hideKeyboard();
				highlightHeshui();
				break;
				
			case R.id.ll_alarm1:
				hideKeyboard();
				highlightAlarm1();
				break;
			case R.id.ll_alarm2:
				hideKeyboard();
				highlightAlarm2();
				break;
				

			default:
				// The clicked id is looked up in dayIds1, its dayChecked1 slot is flipped and the
				// button redrawn by position: checking uses the bright _2 look, unchecking the
				// plain drawable or frame_grey. highlightAlarm1 then selects alarm 1, so toggling
				// a day also moves the highlight there.
				for(int i=0; i<dayCount; i++){
		            if(v.getId() == dayIds1[i]){
		                if(dayChecked1[i]){
		                    dayChecked1[i] = false;
		                    if(i==0){
		                        dayButtons1[i].setBackground(getResources().getDrawable(R.drawable.btn_style_l));
		                    }else if(i==dayCount-1){
		                        dayButtons1[i].setBackground(getResources().getDrawable(R.drawable.btn_style_r));
		                    }else{
		                        dayButtons1[i].setBackgroundColor(getResources().getColor(R.color.frame_grey));
		                    }
		                    dayButtons1[i].setTextColor(getResources().getColor(R.color.bluewhite));
		                }else{
		                    dayChecked1[i]= true;
		                    if(i == 0){
		                        dayButtons1[0].setBackground(getResources().getDrawable(R.drawable.btn_style_l_2));
		                    }else if(i==dayCount-1){
		                        dayButtons1[dayCount-1].setBackground(getResources().getDrawable(R.drawable.btn_style_r_2));
		                    }else{
		                        dayButtons1[i].setBackgroundColor(getResources().getColor(R.color.high_light));
		                    }
		                    dayButtons1[i].setTextColor(getResources().getColor(R.color.white));
		                }
		                highlightAlarm1();
		            }
		        }
				
				 // The same toggle for alarm 2's buttons. An id found in neither array falls
				 // through both loops with no effect.
				 for(int i=0; i<dayCount; i++){
			            if(v.getId() == dayIds2[i]){
			                if(dayChecked2[i]){
			                    dayChecked2[i] = false;
			                    if(i==0){
			                        dayButtons2[i].setBackground(getResources().getDrawable(R.drawable.btn_style_l));
			                    }else if(i==dayCount-1){
			                        dayButtons2[i].setBackground(getResources().getDrawable(R.drawable.btn_style_r));
			                    }else{
			                        dayButtons2[i].setBackgroundColor(getResources().getColor(R.color.frame_grey));
			                    }
			                    dayButtons2[i].setTextColor(getResources().getColor(R.color.bluewhite));
			                }else{
			                    dayChecked2[i]= true;
			                    if(i == 0){
			                        dayButtons2[i].setBackground(getResources().getDrawable(R.drawable.btn_style_l_2));
			                    }else if(i==dayCount-1){
			                        dayButtons2[i].setBackground(getResources().getDrawable(R.drawable.btn_style_r_2));
			                    }else{
			                        dayButtons2[i].setBackgroundColor(getResources().getColor(R.color.high_light));
			                    }
			                    dayButtons2[i].setTextColor(getResources().getColor(R.color.white));
			                }
			                highlightAlarm2();
			            }
			        }
				
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * hasFocus is not checked, so both gaining and losing focus select the field's section and run
	 * normalizeInputs; moving focus alone can therefore fill empty fields with their defaults.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		try {
			if (v.getId() == R.id.et_space1 || v.getId() == R.id.et_start_hour1 || v.getId() == R.id.et_start_minute1
					|| v.getId() == R.id.et_end_hour1 || v.getId() == R.id.et_end_minute1) {
				highlightJiuzuo();
			} else if (v.getId() == R.id.et_space2 || v.getId() == R.id.et_start_hour2
					|| v.getId() == R.id.et_start_minute2 || v.getId() == R.id.et_end_hour2
					|| v.getId() == R.id.et_end_minute2) {
				highlightHeshui();
			} else if (v.getId() == R.id.et_alarm_hour1 || v.getId() == R.id.et_alarm_minute1) {
				highlightAlarm1();
			} else if (v.getId() == R.id.et_alarm_hour2 || v.getId() == R.id.et_alarm_minute2) {
				highlightAlarm2();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true for back, so back never finishes the activity by itself. Every other key goes
	 * on to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back follows the same path as the back button in onClick: confirm only when connected
		// with changes, otherwise open MainActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (BleManager.INSTANCE.getCurrentDevice().getConnectState()) {
					if (hasChanges()) {
						confirmExit();
					} else {
						startActivity(new Intent(appContext, MainActivity.class));
					}
				} else {
					startActivity(new Intent(appContext, MainActivity.class));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
	
	/**
	 * Runs each time the screen returns: refreshes the connection view and its listener, reloads
	 * all fields from getUserInfo() and takes a new hasChanges baseline. Because it reloads, edits
	 * that were never sent are replaced by the stored values wherever those are not empty. The
	 * save button shows only while connected.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			CalendarUtils.updateLinkState(appContext, connStateView, rootLayout);
			
			CalendarUtils.bindConnectionListener(appContext, connStateView, rootLayout);
			
			loadSettings();
			// The baseline is taken after loadSettings, which may already have set an expired
			// one-shot alarm's switch to N in the user info.
			userSettings = BleManager.INSTANCE.getUserInfo();
			
			if (BleManager.INSTANCE.getCurrentDevice().getConnectState()) {
				saveButton.setVisibility(View.VISIBLE);
			} else {
				saveButton.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
