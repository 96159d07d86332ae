/*
 * Profile editing screen for name, sex, unit system, height, weight and step length, backed by the
 * UserMessage that BleManager.INSTANCE returns from getUserInfo. onCreate binds the views and then
 * registers this activity as their listener. onResume keeps that user info as a baseline and fills
 * the controls from it. Seek bars, arrow buttons and the paired checkboxes then keep the value
 * labels, bar positions and the shared min/max fields in step. On leaving while connected with
 * changes, readInputs writes the controls back into the user info, a background thread stores it
 * through SleepStore, and a metric sync starts on the current GATT connection.
 */
package com.syveria.healthrecoder.view;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syveria.healthrecoder.MainActivity;
import com.syveria.healthrecoder.R;
import com.syveria.healthrecoder.biz.SleepStore;
import com.syveria.healthrecoder.bluetooth.BleManager;
import com.syveria.healthrecoder.calendar.AlertDialogs;
import com.syveria.healthrecoder.calendar.CalendarUtils;
import com.syveria.healthrecoder.entity.UserMessage;
import com.syveria.healthrecoder.widget.MLinearLayout;

/**
 * The activity is its own click, focus, check and seek bar listener, so each callback branches on
 * the id of the view that fired it.
 */
public class UserSettingActivity extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener,CompoundButton.OnCheckedChangeListener,SeekBar.OnSeekBarChangeListener{
    private Button btnBack,btnSave;
    private EditText etName;
    private CheckBox cbMale,cbFemale,cbMetric,cbInch;
    private LinearLayout llUser,llHeight,llWeight,llStep;
    private SeekBar sbHeight,sbWeight,sbStep;
    private Button btnHeightLeft,btnHeightRight,btnWeightLeft,btnWeightRight,btnStepLeft,btnStepRight;
    private TextView tvHeightText,tvWeightText,tvStepText,tvHeightUnit,tvWeightUnit,tvStepUnit,tvConnState;
    /**
     * Bounds start in metric units and are overwritten by applyInchUnits and applyMetricUnits.
     * Every progress formula divides by max minus min, so each pair must stay unequal, and min
     * must be below max for progress to rise with the value.
     */
    private int heightMax=250,heightMin=100,stepMax=200,stepMin=10,weightMax=200,weightMin=10;
    
	/**
	 * Baseline set in onResume; hasChanges compares the controls against it, and readInputs reads
	 * the previous unit and distance goal from it.
	 */
	private UserMessage userMessage;
	/**
	 * Root layout whose children are clickable only while a device is connected; touches on it are
	 * reported to the listener set in bindViews.
	 */
	private MLinearLayout rootLayout;
	
	/**
	 * Needs bindViews to have run first, since every field used here is assigned there; onCreate
	 * keeps that order.
	 */
	private void setupListeners(){
		btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        etName.setOnFocusChangeListener(this);
        cbMale.setOnCheckedChangeListener(this);
        cbFemale.setOnCheckedChangeListener(this);
        cbMetric.setOnCheckedChangeListener(this);
        cbInch.setOnCheckedChangeListener(this);
        llUser.setOnClickListener(this);
        llHeight.setOnClickListener(this);
        llWeight.setOnClickListener(this);
        llStep.setOnClickListener(this);
        sbHeight.setOnSeekBarChangeListener(this);
        sbWeight.setOnSeekBarChangeListener(this);
        sbStep.setOnSeekBarChangeListener(this);
        btnHeightLeft.setOnClickListener(this);
        btnHeightRight.setOnClickListener(this);
        btnWeightLeft.setOnClickListener(this);
        btnWeightRight.setOnClickListener(this);
        btnStepLeft.setOnClickListener(this);
        btnStepRight.setOnClickListener(this);
	}
	
	/**
	 * Looks up every control by id, then sets the root layout's clickable state from the current
	 * connection and installs its touch callback.
	 */
	private void bindViews(){
		btnBack=(Button)findViewById(R.id.btn_user_back);
        btnSave=(Button)findViewById(R.id.btn_user_save);
        etName=(EditText)findViewById(R.id.et_user_name);
        cbMale=(CheckBox)findViewById(R.id.cb_user_sex_male);
        cbFemale=(CheckBox)findViewById(R.id.cb_user_sex_female);
        cbMetric=(CheckBox)findViewById(R.id.cb_unit_metric);
        cbInch=(CheckBox)findViewById(R.id.cb_unit_inch);
        llUser=(LinearLayout)findViewById(R.id.ll_name_sex_unit);
        llHeight=(LinearLayout)findViewById(R.id.ll_height);
        llWeight=(LinearLayout)findViewById(R.id.ll_weight);
        llStep=(LinearLayout)findViewById(R.id.ll_step);
        sbHeight=(SeekBar)findViewById(R.id.sb_height);
        sbWeight=(SeekBar)findViewById(R.id.sb_weight);
        sbStep=(SeekBar)findViewById(R.id.sb_step);
        btnHeightLeft=(Button)findViewById(R.id.btn_height_left);
        btnHeightRight=(Button)findViewById(R.id.btn_height_right);
        btnWeightLeft=(Button)findViewById(R.id.btn_weight_left);
        btnWeightRight=(Button)findViewById(R.id.btn_weight_right);
        btnStepLeft=(Button)findViewById(R.id.btn_step_left);
        btnStepRight=(Button)findViewById(R.id.btn_step_right);
        
    	tvHeightText=(TextView)findViewById(R.id.tv_height_text);
        tvWeightText=(TextView)findViewById(R.id.tv_weight_text);
        tvStepText=(TextView)findViewById(R.id.tv_step_text);
        tvHeightUnit=(TextView)findViewById(R.id.tv_height_unit);
        tvWeightUnit=(TextView)findViewById(R.id.tv_weight_unit);
        tvStepUnit=(TextView)findViewById(R.id.tv_step_unit);
        
        tvConnState = (TextView)findViewById(R.id.iv_user_connstate);
        
        rootLayout = (MLinearLayout)findViewById(R.id.ll_user_root);
        // Uses the connection state at bind time only; later state changes reach the layout
        // through the CalendarUtils calls in onResume.
        rootLayout.setChildViewClickable(BleManager.INSTANCE.getCurrentDevice().getConnectState());
        //设置LinearLayout子控件触摸回调函数
        rootLayout.setOnChildViewTouchListener(new MLinearLayout.OnChildViewTouchListener() {
			
			@Override
			public void onChildTouch(boolean childViewClickable) {
				// 未连接设备时提示先连接
				if(!childViewClickable){
					// Both dialog buttons do nothing here: the positive listener has an empty body
					// and the negative one is null.
					AlertDialogs.showTextDialog(appContext, getResources().getString(R.string.connect_first_before_sync), "OK", "NO", new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							
						}
					}, null);
				}
			}
		});
	}
	
	/**
	 * Copies the stored user info into the controls. Empty fields leave the layout's current
	 * values, and a sex or unit that matches neither known string leaves the checkboxes as they
	 * are.
	 */
	public void populateUi() {
		UserMessage user = BleManager.INSTANCE.getUserInfo();
		
		
		Log.i("user fresh", user.toString());
		
		if(!TextUtils.isEmpty(user.getUserName())) {
			etName.setText(user.getUserName());
		}
		
		if("male".equals(user.getSex())) {
			cbMale.setChecked(true);
			cbMale.setTextColor(getResources().getColor(R.color.user_text));
			cbFemale.setChecked(false);
			cbFemale.setTextColor(getResources().getColor(R.color.bluewhite));
		}else if("female".equals(user.getSex())) {
			cbFemale.setChecked(true);
			cbFemale.setTextColor(getResources().getColor(R.color.user_text));
			cbMale.setChecked(false);
			cbMale.setTextColor(getResources().getColor(R.color.bluewhite));
		}
		
		// Listeners are already registered, so any setChecked that changes state also runs
		// onCheckedChanged, which may convert the shown values already. The units are applied
		// here only while the shown unit is still the other one.
		if("metric".equals(user.getUnit())) {
			cbMetric.setChecked(true);
			cbMetric.setTextColor(getResources().getColor(R.color.user_text));
			cbInch.setChecked(false);
			cbInch.setTextColor(getResources().getColor(R.color.bluewhite));
			if(!"cm".equals(tvHeightUnit.getText().toString())) {
				applyMetricUnits();
			}
		}else if("inch".equals(user.getUnit())) {
			cbInch.setChecked(true);
			cbInch.setTextColor(getResources().getColor(R.color.user_text));
			cbMetric.setChecked(false);
			cbMetric.setTextColor(getResources().getColor(R.color.bluewhite));
			if(!getResources().getString(R.string.inch_unit).equals(tvHeightUnit.getText().toString())) {
				applyInchUnits();
			}
		}
		// Progress is the value's position in the range on a 0 to 100 scale, in integer math. For
		// example, height 175 with bounds 100 and 250 gives (75 * 100) / 150 = 50.
		if(!TextUtils.isEmpty(user.getHeight())) {
			int value = Integer.parseInt(user.getHeight());
			sbHeight.setProgress(((value  - heightMin) * 100 )/(heightMax - heightMin));
			// setProgress triggers onProgressChanged, which rewrites the label from the rounded
			// progress. Setting the text afterwards restores the exact value: 171 gives progress
			// 47, which maps back to 170, and this line puts 171 back.
			tvHeightText.setText(user.getHeight());
		}
		if(!TextUtils.isEmpty(user.getWeight())) {
			int value = Integer.parseInt(user.getWeight());
			sbWeight.setProgress(((value - weightMin) * 100)/(weightMax - weightMin));
			tvWeightText.setText(user.getWeight());
		}
		if(!TextUtils.isEmpty(user.getStepLength())) {
			int value = Integer.parseInt(user.getStepLength());
			sbStep.setProgress(((value  - stepMin) * 100)/(stepMax - stepMin));
			tvStepText.setText(user.getStepLength());
		}
	}
	
	/**
	 * Returns true when any control differs from the userMessage baseline. Only exact string
	 * equality counts, so a label of "70" against a stored "70.0" is a change.
	 */
	public boolean hasChanges(){
		// Sex is taken as female whenever male is unchecked, and the unit as inch whenever metric
		// is unchecked. The checkbox listeners keep one box of each pair checked, which makes this
		// read correct.
		String sex="";
		if(cbMale.isChecked()){
			sex="male";
		}else {
			sex="female";
		}
		String unit="";
		if(cbMetric.isChecked()){
			unit="metric";
		}else {
			unit="inch";
		}
		// Compares labels as shown in the current unit. After switching units, the converted
		// numbers usually differ from the baseline, so a unit switch alone reports a change.
		if(!userMessage.getUserName().equals(etName.getText().toString().trim()) ||
				!userMessage.getSex().equals(sex) ||
				!unit.equals(userMessage.getUnit()) ||
				!userMessage.getHeight().equals(tvHeightText.getText().toString().trim()) ||
				!userMessage.getWeight().equals(tvWeightText.getText().toString().trim()) ||
				!userMessage.getStepLength().equals(tvStepText.getText().toString().trim())){
			return true;
		}
		return false;
	}
	
	/**
	 * Asks whether to save before leaving. The first listener saves, syncs and closes. The second
	 * closes without writing anything back.
	 */
	public void confirmSave(){
		AlertDialogs.showConfirmDialog(appContext, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// While the manager reports busy, only a waiting toast is shown and the method
				// returns before saving or closing.
				if(!BleManager.INSTANCE.busy){
					Toast.makeText(appContext, appContext.getResources().getString(R.string.saving), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(appContext, appContext.getResources().getString(R.string.waiting), Toast.LENGTH_SHORT).show();
					return;
				}
				// Must run before the thread starts, because the thread saves whatever getUserInfo
				// holds at that moment.
				readInputs();
				// Storage runs off the main thread. Any exception is only printed, so the screen
				// still closes and the sync still starts even if the store fails.
				new Thread() {
					public void run() {
	                    try {
	                    	Log.i("save", BleManager.INSTANCE.getUserInfo().toString());
	                    	new SleepStore(appContext).saveProfile(BleManager.INSTANCE.getUserInfo());
	                    } catch (Exception ex) {
	                        ex.printStackTrace();
	                    }
	                }
	            }.start();
				// Syncing is skipped when the current device has no GATT connection; the values
				// are still stored.
				BluetoothGatt gatt = BleManager.INSTANCE.getCurrentDevice().getGatt();
				if(gatt !=null){
					BleManager.INSTANCE.startMetricSync(gatt);
				}
				// Closes without waiting for the storage thread or the sync to finish.
				finish();
			}
			
		}, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_setting);
		
		try {
			// Registers this screen with the application object before any views are touched.
			MyApplication.getInstance().addActivity(this);
			
			// Any exception from binding or listener setup is printed and swallowed, leaving the
			// activity open with whatever was bound so far.
			bindViews();
            setupListeners();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		try {
			// Both calls get the connection label and root layout so the link state can be shown
			// and the layout's clickable state kept up to date.
			CalendarUtils.updateLinkState(appContext, tvConnState, rootLayout);
			CalendarUtils.bindConnectionListener(appContext, tvConnState, rootLayout);
			
			// userMessage is taken before populateUi, so it is set even when that throws. It is
			// the baseline that hasChanges compares the controls against.
			userMessage = BleManager.INSTANCE.getUserInfo();
			populateUi();
			
			// Saving is offered only while a device is connected; disconnected, the save button is
			// removed from the layout.
			if(BleManager.INSTANCE.getCurrentDevice().getConnectState()){
	    		btnSave.setVisibility(View.VISIBLE);
    		}else{
    			btnSave.setVisibility(View.GONE); 
    		}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
        case R.id.btn_user_back:
            // Connected with no changes, or disconnected, the screen just finishes. Connected with
            // changes, the confirmation dialog decides.
            if(BleManager.INSTANCE.getCurrentDevice().getConnectState()){
                if(!hasChanges()){
                    finish();
                } else {
                	confirmSave();
                }
                return;
            }
            finish();
            break;
        case R.id.btn_user_save:
        	// When disconnected, this falls through to finish without writing anything.
        	if(BleManager.INSTANCE.getCurrentDevice().getConnectState()){
                if(!hasChanges()){
                    finish();
                    return;
                } else {
            		// Same steps as the confirm listener in confirmSave: busy check, readInputs,
            		// background store, sync only when a GATT exists. Unlike that path, the final
            		// finish comes after the switch block.
            		if(!BleManager.INSTANCE.busy){
        				Toast.makeText(appContext, appContext.getResources().getString(R.string.saving), Toast.LENGTH_SHORT).show();
        			} else {
        				Toast.makeText(appContext, appContext.getResources().getString(R.string.waiting), Toast.LENGTH_SHORT).show();
        				return;
        			}
        			readInputs();
        			new Thread() {
        				public void run() {
        	                try {
        	                	Log.i("save", BleManager.INSTANCE.getUserInfo().toString());
        	                	new SleepStore(appContext).saveProfile(BleManager.INSTANCE.getUserInfo());
        	                    } catch (Exception ex) {
        	                        ex.printStackTrace();
        	                    }
        	                }
        	            }.start();
        			BluetoothGatt gatt = BleManager.INSTANCE.getCurrentDevice().getGatt();
        			if(gatt !=null){
        				BleManager.INSTANCE.startMetricSync(gatt);
        			}
                }
            }
            finish();
            break;
        case R.id.ll_name_sex_unit:
            resetHighlight();
            break;
        case R.id.ll_height:
            highlightHeight();
            break;
        case R.id.ll_weight:
            highlightWeight();
            break;
        case R.id.ll_step:
            highlightStep();
            break;
        case R.id.btn_height_left:
            // Left arrow lowers height by one unless it is already at heightMin. At the bound the
            // value stays and the button shows the fore1 image. For example, 171 becomes 170.
            int valueHLeft = Integer.parseInt(tvHeightText.getText().toString().trim());
            if(valueHLeft <= heightMin){
                btnHeightLeft.setBackground(getResources().getDrawable(R.drawable.fore1));
            } else {
                valueHLeft--;
                btnHeightLeft.setBackground(getResources().getDrawable(R.drawable.fore_selector));
            }
            // Progress comes first and the text second, so the exact value replaces the rounded
            // one that onProgressChanged writes. With 170, progress is 46 and maps back to 169,
            // then this overwrite shows 170.
            sbHeight.setProgress((valueHLeft - heightMin)*100/(heightMax - heightMin));
            tvHeightText.setText(""+valueHLeft);
            highlightHeight();
            break;
        case R.id.btn_height_right:
            int valueHRight = Integer.parseInt(tvHeightText.getText().toString().trim());
            if(valueHRight >= heightMax){
                btnHeightRight.setBackground(getResources().getDrawable(R.drawable.next1));
            } else {
                valueHRight++;
                btnHeightRight.setBackground(getResources().getDrawable(R.drawable.next_selector));
            }
            sbHeight.setProgress((valueHRight - heightMin)*100/(heightMax - heightMin));
            tvHeightText.setText(""+valueHRight);
            highlightHeight();
            break;
        case R.id.btn_weight_left:
            int valueWLeft = Integer.parseInt(tvWeightText.getText().toString().trim());
            if(valueWLeft <= weightMin){
                btnWeightLeft.setBackground(getResources().getDrawable(R.drawable.fore1));
            } else {
                valueWLeft--;
                btnWeightLeft.setBackground(getResources().getDrawable(R.drawable.fore_selector));
            }
            sbWeight.setProgress((valueWLeft - weightMin)*100/(weightMax - weightMin));
            tvWeightText.setText(""+valueWLeft);
            highlightWeight();
            break;
        case R.id.btn_weight_right:
            int valueWRight = Integer.parseInt(tvWeightText.getText().toString().trim());
            if(valueWRight >= weightMax){
                btnWeightRight.setBackground(getResources().getDrawable(R.drawable.next1));
            } else {
                valueWRight++;
                btnWeightRight.setBackground(getResources().getDrawable(R.drawable.next_selector));
            }
            sbWeight.setProgress((valueWRight - weightMin)*100/(weightMax - weightMin));
            tvWeightText.setText(""+valueWRight);
            highlightWeight();
            break;
        case R.id.btn_step_left:
            int valueSLeft = Integer.parseInt(tvStepText.getText().toString().trim());
            if(valueSLeft <= stepMin){
                btnStepLeft.setBackground(getResources().getDrawable(R.drawable.fore1));
            } else {
                valueSLeft--;
                btnStepLeft.setBackground(getResources().getDrawable(R.drawable.fore_selector));
            }
            sbStep.setProgress((valueSLeft - stepMin)*100/(stepMax - stepMin));
            tvStepText.setText(""+valueSLeft);
            highlightStep();
            break;
        case R.id.btn_step_right:
            int valueSRight = Integer.parseInt(tvStepText.getText().toString().trim());
            if(valueSRight >= stepMax){
                btnStepRight.setBackground(getResources().getDrawable(R.drawable.next1));
            } else {
                valueSRight++;
                btnStepRight.setBackground(getResources().getDrawable(R.drawable.next_selector));
            }
            sbStep.setProgress((valueSRight - stepMin)*100/(stepMax - stepMin));
            tvStepText.setText(""+valueSRight);
            highlightStep();
            break;
		}
	}
	
	/**
	 * Writes the controls into the user info from getUserInfo. Height, weight and step length are
	 * stored as the label text in whichever unit is showing.
	 */
	private void readInputs() {
        BleManager.INSTANCE.getUserInfo().setUserName(etName.getText().toString().trim());
        // If neither sex box is checked, the stored sex is left unchanged.
        if(cbMale.isChecked()){
            BleManager.INSTANCE.getUserInfo().setSex("male");
        } else if(cbFemale.isChecked()){
            BleManager.INSTANCE.getUserInfo().setSex("female");
        }
        Log.i("setUserMsg", userMessage.getDistanceGoal());
        Log.i("setUserMsg", "pre unit:"+userMessage.getUnit());
        if(cbMetric.isChecked()){
            // The distance goal is converted only when the chosen unit differs from the baseline
            // unit. Keeping the same unit leaves the goal untouched.
            if(!"metric".equals(userMessage.getUnit())){
            	BleManager.INSTANCE.getUserInfo().setUnit("metric");
                // Maps a half-step goal onto a whole-number scale: (goal - 0.5) * 99 / 49.5,
                // truncated, then + 1. For example, 25.0 gives 24.5 * 2 = 49, plus 1 = 50; 0.5
                // gives 1. The goal string must parse as a float.
                int temp = (int)((Float.parseFloat(userMessage.getDistanceGoal()) - 0.5f) * 99.0f / 49.5f) * 99 / 99 + 1;
                BleManager.INSTANCE.getUserInfo().setDistanceGoal(""+temp);
            }
        }else if(cbInch.isChecked()){
            if(!"inch".equals(userMessage.getUnit())){
            	BleManager.INSTANCE.getUserInfo().setUnit("inch");
                // Inverse mapping: (goal - 1), truncated, * 49.5 / 99 + 0.5. For example, 50 gives
                // 49 * 0.5 + 0.5 = 25.0, and 1 gives 0.5. The result is stored as a float string
                // such as "25.0".
                float temp = (int)((Float.parseFloat(userMessage.getDistanceGoal()) - 1.0f) * 99.0f / 99.0f) * 49.5f / 99.0f + 0.5f;
                BleManager.INSTANCE.getUserInfo().setDistanceGoal(""+temp);
            }
        }
        Log.i("", BleManager.INSTANCE.getUserInfo().getDistanceGoal());
        BleManager.INSTANCE.getUserInfo().setHeight(tvHeightText.getText().toString().trim());
        BleManager.INSTANCE.getUserInfo().setWeight(tvWeightText.getText().toString().trim());
        BleManager.INSTANCE.getUserInfo().setStepLength(tvStepText.getText().toString().trim());
    }

    /**
     * Switches bounds, labels and displayed values to inch units. The displayed values are
     * converted from what the fields hold, so this expects them in metric units. Seek bar
     * positions are not recalculated here. Weight uses toDisplayWeight for both bounds and value, so the
     * progress formula sees matching numbers.
     */
    private void applyInchUnits() {
        heightMin = CalendarUtils.toDisplayInt(100);
        heightMax = CalendarUtils.toDisplayInt(250);
        weightMin = CalendarUtils.toDisplayWeight(10);
        weightMax = CalendarUtils.toDisplayWeight(200);
        stepMin = CalendarUtils.toDisplayInt(10);
        stepMax = CalendarUtils.toDisplayInt(200);
        tvHeightUnit.setText(getResources().getString(R.string.inch_unit));
        tvWeightUnit.setText(getResources().getString(R.string.lb_unit));
        tvStepUnit.setText(getResources().getString(R.string.inch_unit));
        tvHeightText.setText(""+CalendarUtils.toDisplayInt(Integer.parseInt(tvHeightText.getText().toString().trim())));
        tvWeightText.setText(""+CalendarUtils.toDisplayWeight(Integer.parseInt(tvWeightText.getText().toString().trim())));
        tvStepText.setText(""+CalendarUtils.toDisplayInt(Integer.parseInt(tvStepText.getText().toString().trim())));
    }
    
    /**
     * Restores the fixed metric bounds and labels, then converts the shown values back with the
     * storage conversions, so it expects them in inch units. As in applyInchUnits, seek bar
     * positions are not recalculated here.
     */
    private void applyMetricUnits(){
        heightMin = 100;
        heightMax = 250;
        weightMin = 10;
        weightMax = 200;
        stepMin = 10;
        stepMax = 200;
        
        tvHeightUnit.setText("cm");
        tvWeightUnit.setText("kg");
        tvStepUnit.setText("cm");
        
        // Each label must hold an integer string, or parseInt throws.
        tvHeightText.setText(""+CalendarUtils.toStorageInt(Integer.parseInt(tvHeightText.getText().toString().trim())));
        tvWeightText.setText(""+CalendarUtils.toStorageWeight(Integer.parseInt(tvWeightText.getText().toString().trim())));
        tvStepText.setText(""+CalendarUtils.toStorageInt(Integer.parseInt(tvStepText.getText().toString().trim())));
    }
	
	/**
	 * Hides the soft keyboard using the name field's window token.
	 */
	private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etName.getWindowToken(),0);
    }

    /**
     * Gives all three value rows the resting look: background a, seekbar_style1 with dot0, and
     * low_light text. It also hides the keyboard.
     */
    private void resetHighlight() {
        hideKeyboard();
        llHeight.setBackground(getResources().getDrawable(R.drawable.a));
        llWeight.setBackground(getResources().getDrawable(R.drawable.a));
        llStep.setBackground(getResources().getDrawable(R.drawable.a));
        sbHeight.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style1));
        sbHeight.setThumb(getResources().getDrawable(R.drawable.dot0));
        sbWeight.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style1));
        sbWeight.setThumb(getResources().getDrawable(R.drawable.dot0));
        sbStep.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style1));
        sbStep.setThumb(getResources().getDrawable(R.drawable.dot0));
        tvHeightText.setTextColor(getResources().getColor(R.color.low_light));
        tvWeightText.setTextColor(getResources().getColor(R.color.low_light));
        tvStepText.setTextColor(getResources().getColor(R.color.low_light));
    }
    
    /**
     * Marks height as the active row with background b, seekbar_style2, dot1 and high_light text;
     * the weight and step rows get the resting look. It also hides the keyboard.
     */
    private void highlightHeight() {
        hideKeyboard();
        llHeight.setBackground(getResources().getDrawable(R.drawable.b));
        llWeight.setBackground(getResources().getDrawable(R.drawable.a));
        llStep.setBackground(getResources().getDrawable(R.drawable.a));
        sbHeight.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style2));
        sbHeight.setThumb(getResources().getDrawable(R.drawable.dot1));
        sbWeight.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style1));
        sbWeight.setThumb(getResources().getDrawable(R.drawable.dot0));
        sbStep.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style1));
        sbStep.setThumb(getResources().getDrawable(R.drawable.dot0));
        tvHeightText.setTextColor(getResources().getColor(R.color.high_light));
        tvWeightText.setTextColor(getResources().getColor(R.color.low_light));
        tvStepText.setTextColor(getResources().getColor(R.color.low_light));
    }
    
    /**
     * Marks weight as the active row the same way; height and step get the resting look. Unlike
     * highlightHeight, it does not hide the keyboard.
     */
    private void highlightWeight() {
        llHeight.setBackground(getResources().getDrawable(R.drawable.a));
        llWeight.setBackground(getResources().getDrawable(R.drawable.b));
        llStep.setBackground(getResources().getDrawable(R.drawable.a));
        sbHeight.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style1));
        sbHeight.setThumb(getResources().getDrawable(R.drawable.dot0));
        sbWeight.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style2));
        sbWeight.setThumb(getResources().getDrawable(R.drawable.dot1));
        sbStep.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style1));
        sbStep.setThumb(getResources().getDrawable(R.drawable.dot0));
        tvHeightText.setTextColor(getResources().getColor(R.color.low_light));
        tvWeightText.setTextColor(getResources().getColor(R.color.high_light));
        tvStepText.setTextColor(getResources().getColor(R.color.low_light));
    }
    
    /**
     * Marks step length as the active row the same way; height and weight get the resting look. It
     * does not hide the keyboard.
     */
    private void highlightStep() {
        llHeight.setBackground(getResources().getDrawable(R.drawable.a));
        llWeight.setBackground(getResources().getDrawable(R.drawable.a));
        llStep.setBackground(getResources().getDrawable(R.drawable.b));
        sbHeight.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style1));
        sbHeight.setThumb(getResources().getDrawable(R.drawable.dot0));
        sbWeight.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style1));
        sbWeight.setThumb(getResources().getDrawable(R.drawable.dot0));
        sbStep.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_style2));
        sbStep.setThumb(getResources().getDrawable(R.drawable.dot1));
        tvHeightText.setTextColor(getResources().getColor(R.color.low_light));
        tvWeightText.setTextColor(getResources().getColor(R.color.low_light));
        tvStepText.setTextColor(getResources().getColor(R.color.high_light));
    }
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Runs when the name field gains or loses focus, clearing any row highlight.
		resetHighlight();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    // Each pair behaves like a radio group. Checking one box unchecks its partner, and
	    // unchecking the checked box checks its partner, so exactly one box of each pair stays
	    // checked. Each setChecked call that changes state re-enters this method for the other
	    // box.
	    if(buttonView.getId() == R.id.cb_user_sex_male){
            if(isChecked){
            	cbMale.setTextColor(getResources().getColor(R.color.user_text));
                if(cbFemale.isChecked()){
                	cbFemale.setChecked(false);
                    cbFemale.setTextColor(getResources().getColor(R.color.bluewhite));
                }
                resetHighlight();
            } else {
            	// Unchecking male, for example by tapping it again, flips the selection to female
            	// through cbFemale.setChecked(true).
            	cbMale.setTextColor(getResources().getColor(R.color.bluewhite));
            	cbFemale.setChecked(true);
                cbFemale.setTextColor(getResources().getColor(R.color.user_text));
            }
        } else if(buttonView.getId() == R.id.cb_user_sex_female){
            if(isChecked){
            	cbFemale.setTextColor(getResources().getColor(R.color.user_text));
                if(cbMale.isChecked()){
                	cbMale.setChecked(false);
                    cbMale.setTextColor(getResources().getColor(R.color.bluewhite));
                }
                resetHighlight();
            } else {
            	cbFemale.setTextColor(getResources().getColor(R.color.bluewhite));
            	cbMale.setChecked(true);
                cbMale.setTextColor(getResources().getColor(R.color.user_text));
            }
        } else if(buttonView.getId() == R.id.cb_unit_metric){
            if(isChecked){
            	cbMetric.setTextColor(getResources().getColor(R.color.user_text));
                if(cbInch.isChecked()){
                	cbInch.setChecked(false);
                    cbInch.setTextColor(getResources().getColor(R.color.bluewhite));
                }
                resetHighlight();
                // Every change to metric, whether from a metric tap or an inch uncheck, reaches
                // this call once. Tapping metric unchecks inch, whose branch re-checks metric with
                // no state change, and then this line converts.
                applyMetricUnits();
            } else {
            	cbMetric.setTextColor(getResources().getColor(R.color.bluewhite));
            	cbInch.setChecked(true);
                cbInch.setTextColor(getResources().getColor(R.color.user_text));
                // Every change to inch also passes through here. Tapping inch while metric is
                // checked calls cbMetric.setChecked(false), which lands in this branch, and
                // cbInch.setChecked(true) is then a no-op. That is why the inch branch below does
                // no conversion.
                applyInchUnits();
            }
        } else if(buttonView.getId() == R.id.cb_unit_inch){
            // No unit conversion here; it happens in the metric branch when metric is unchecked as
            // a side effect, which avoids converting twice.
            if(isChecked){
            	cbInch.setTextColor(getResources().getColor(R.color.user_text));
                if(cbMetric.isChecked()){
                	cbMetric.setChecked(false);
                    cbMetric.setTextColor(getResources().getColor(R.color.bluewhite));
                }
                resetHighlight();
            } else {
            	cbInch.setTextColor(getResources().getColor(R.color.bluewhite));
            	cbMetric.setChecked(true);
                cbMetric.setTextColor(getResources().getColor(R.color.user_text));
            }
        }
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch(seekBar.getId()){
        case R.id.sb_height:
            // Maps progress back into the range, truncating. For example, progress 50 with bounds
            // 100 and 250 gives 75 + 100 = 175. Programmatic setProgress calls also land here, so
            // callers that need the exact value set the text again afterwards.
            int value = (int)((progress*(heightMax - heightMin))/100f) + heightMin;
            tvHeightText.setText(""+value);
            // At either bound the matching arrow shows its end image (fore1 or next1); otherwise
            // it shows its selector drawable.
            if(value == heightMin){
                btnHeightLeft.setBackground(getResources().getDrawable(R.drawable.fore1));
            } else {
                btnHeightLeft.setBackground(getResources().getDrawable(R.drawable.fore_selector));
            }
            if(value == heightMax){
                btnHeightRight.setBackground(getResources().getDrawable(R.drawable.next1));
            } else {
                btnHeightRight.setBackground(getResources().getDrawable(R.drawable.next_selector));
            }
            break;
        case R.id.sb_weight:
            // Weight uses the same mapping; with metric bounds 10 and 200, progress 50 gives 95 +
            // 10 = 105.
            int valueW = (int)((progress*(weightMax - weightMin))/100f) + weightMin;
            tvWeightText.setText(""+valueW);
            if(valueW == weightMin){
                btnWeightLeft.setBackground(getResources().getDrawable(R.drawable.fore1));
            } else {
                btnWeightLeft.setBackground(getResources().getDrawable(R.drawable.fore_selector));
            }
            if(valueW == weightMax){
                btnWeightRight.setBackground(getResources().getDrawable(R.drawable.next1));
            } else {
                btnWeightRight.setBackground(getResources().getDrawable(R.drawable.next_selector));
            }
            break;
        case R.id.sb_step:
            int valueS = (int)((progress*(stepMax - stepMin))/100f) + stepMin;
            tvStepText.setText(""+valueS);
            if(valueS == stepMin){
                btnStepLeft.setBackground(getResources().getDrawable(R.drawable.fore1));
            } else {
                btnStepLeft.setBackground(getResources().getDrawable(R.drawable.fore_selector));
            }
            if(valueS == stepMax){
                btnStepRight.setBackground(getResources().getDrawable(R.drawable.next1));
            } else {
                btnStepRight.setBackground(getResources().getDrawable(R.drawable.next_selector));
            }
            break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Dragging a bar highlights its row, matching what a tap on that row does in onClick.
		if(seekBar.getId() == R.id.sb_height){
            highlightHeight();
        } else if(seekBar.getId() == R.id.sb_weight){
            highlightWeight();
        } else if(seekBar.getId() == R.id.sb_step){
            highlightStep();
        }
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(seekBar.getId() == R.id.sb_height){
        
        } else if(seekBar.getId() == R.id.sb_weight){
        
        } else if(seekBar.getId() == R.id.sb_step){
        
        }
	}
	
	/**
	 * Returns true for back, so back never closes this screen by itself; every other key gets the
	 * default handling. With no changes, or when disconnected, back opens MainActivity instead.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if(keyCode == KeyEvent.KEYCODE_BACK){
	        // This path never calls finish itself. Only the buttons in the confirmSave dialog
	        // close the screen, while the other branches start MainActivity.
	        if(BleManager.INSTANCE.getCurrentDevice().getConnectState()){
	            if(!hasChanges()){
	                startActivity(new Intent(appContext, MainActivity.class));
	            } else {
	                confirmSave();
	            }
	        } else {
	            startActivity(new Intent(appContext, MainActivity.class));
	        }
	    }
	    return keyCode == KeyEvent.KEYCODE_BACK;
    }
	
}
