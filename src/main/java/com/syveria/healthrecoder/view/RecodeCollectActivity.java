/*
 * Shows a summary area chart of up to four series handed over by the launching Intent, and lets
 * the user hide or show each series by tapping its row. onCreate binds the views and attaches the
 * row listeners. onResume reads the series list, point count and message list from the extras
 * "COLLECT", "COUNT" and "DRAWLIST", styles the chart, resets every known series to visible and
 * gives the list to the chart. Each row listener flips its shown flag, swaps its icon between two
 * drawables, and sets the display state of series whose title matches, then redraws.
 */
package com.syveria.healthrecoder.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syveria.healthrecoder.R;
import com.syveria.healthrecoder.bluetooth.BleManager;
import com.syveria.healthrecoder.calendar.CalendarUtils;
import com.syveria.healthrecoder.entity.SportMessage;
import com.syveria.healthrecoder.widget.charts.DateValueEntity;
import com.syveria.healthrecoder.widget.charts.GridChart;
import com.syveria.healthrecoder.widget.charts.LineEntity;
import com.syveria.healthrecoder.widget.charts.SlipAreaChart;

import java.util.ArrayList;

public class RecodeCollectActivity extends BaseActivity {
	private TextView connStateText;
	private Button backButton;
	private RelativeLayout bushuLayout;
	private RelativeLayout kmLayout;
	private RelativeLayout calLayout;
	private RelativeLayout timeLayout;
	private SlipAreaChart chart;
	/**
	 * Filled from the Intent in onResume. The listeners change the display state of its entries in
	 * place and pass this same list back to the chart.
	 */
	private ArrayList<LineEntity<DateValueEntity>> lineEntities;
	/**
	 * Point count from the "COUNT" extra, defaulting to 0. The chart is filled only when it is
	 * above 1, and it then shows count+1 points.
	 */
	private int count;
	
	
	private TextView titleText;
	private ImageView bushuIcon,kmIcon,calIcon,timeIcon;
	/**
	 * Each flag records whether its series is currently drawn and picks which branch the next tap
	 * takes. onResume sets them back to true only when data is present.
	 */
	private boolean bushuShown = true,kmShown = true,calShown=true,timeShown=true;	
	
	private ArrayList<SportMessage> sportMessages;
	/**
	 * Must run after bindViews; with a null view the setOnClickListener call throws, and onCreate
	 * catches it.
	 */
	private void setClickListeners()
	{
		
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}
		});
		
		bushuLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// The toggle alternates. The first tap sets the flag false, shows sumcorssb0 and
				// hides series titled BUSHU; a second tap restores sumcrossb1 and shows them
				// again.
				if(bushuShown)
				{
					bushuShown = false;
					bushuIcon.setBackgroundResource(R.drawable.sumcorssb0);
					// With no list loaded yet, only the flag and icon change; the chart is left
					// untouched.
					if(lineEntities != null && lineEntities.size() > 0)
					{
						// There is no try here, so a series with a null title throws from equals
						// inside the click handler.
						for (LineEntity lineEntity : lineEntities)
						{
							String title = lineEntity.getTitle();
							if(title.equals("BUSHU"))
							{
								lineEntity.setDisplay(false);
								// ArrayList.set does not change the list's structure, so replacing
								// an element while the for-each loop runs does not throw; adding
								// or removing would.
								lineEntities.set(lineEntities.indexOf(lineEntity), lineEntity);
								// The chart gets the whole list and is redrawn once for each
								// matching series.
								chart.setLinesData(lineEntities);
								chart.invalidate();
							}
						}
					}
				}
				else
				{
					bushuShown = true;
					bushuIcon.setBackgroundResource(R.drawable.sumcrossb1);
					if(lineEntities != null && lineEntities.size() > 0)
					{
						for (LineEntity lineEntity : lineEntities)
						{
							String title = lineEntity.getTitle();
							if(title.equals("BUSHU"))
							{
								lineEntity.setDisplay(true);
								lineEntities.set(lineEntities.indexOf(lineEntity), lineEntity);
								chart.setLinesData(lineEntities);
								chart.invalidate();
							}
						}
					}
				}
			}
		});
		// Same toggle as the row above, for series titled KM, with the sumcrossg0 and sumcrossg1
		// icons.
		kmLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(kmShown)
				{
					kmShown = false;
					kmIcon.setBackgroundResource(R.drawable.sumcrossg0);
					if(lineEntities != null && lineEntities.size() > 0)
					{
						for (LineEntity lineEntity : lineEntities)
						{
							String title = lineEntity.getTitle();
							if(title.equals("KM"))
							{
								lineEntity.setDisplay(false);
								lineEntities.set(lineEntities.indexOf(lineEntity), lineEntity);
								chart.setLinesData(lineEntities);
								chart.invalidate();
							}
						}
					}
				}
				else
				{
					kmShown = true;
					kmIcon.setBackgroundResource(R.drawable.sumcrossg1);
					if(lineEntities != null && lineEntities.size() > 0)
					{
						for (LineEntity lineEntity : lineEntities)
						{
							String title = lineEntity.getTitle();
							if(title.equals("KM"))
							{
								lineEntity.setDisplay(true);
								lineEntities.set(lineEntities.indexOf(lineEntity), lineEntity);
								chart.setLinesData(lineEntities);
								chart.invalidate();
							}
						}
					}
				}
			}
		});
		// Same toggle for series titled CAL, with the sumcrossr0 and sumcrossr1 icons.
		calLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(calShown)
				{
					calShown = false;
					calIcon.setBackgroundResource(R.drawable.sumcrossr0);
					if(lineEntities != null && lineEntities.size() > 0)
					{
						for (LineEntity lineEntity : lineEntities)
						{
							String title = lineEntity.getTitle();
							if(title.equals("CAL"))
							{
								lineEntity.setDisplay(false);
								lineEntities.set(lineEntities.indexOf(lineEntity), lineEntity);
								chart.setLinesData(lineEntities);
								chart.invalidate();
							}
						}
					}
				}
				else
				{
					calShown = true;
					calIcon.setBackgroundResource(R.drawable.sumcrossr1);
					if(lineEntities != null && lineEntities.size() > 0)
					{
						for (LineEntity lineEntity : lineEntities)
						{
							String title = lineEntity.getTitle();
							if(title.equals("CAL"))
							{
								lineEntity.setDisplay(true);
								lineEntities.set(lineEntities.indexOf(lineEntity), lineEntity);
								chart.setLinesData(lineEntities);
								chart.invalidate();
							}
						}
					}
				}
			}
		});
		// Same toggle for series titled TIME, with the sumcrossy0 and sumcrossy1 icons.
		timeLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(timeShown)
				{
					timeShown = false;
					timeIcon.setBackgroundResource(R.drawable.sumcrossy0);
					if(lineEntities != null && lineEntities.size() > 0)
					{
						for (LineEntity lineEntity : lineEntities)
						{
							String title = lineEntity.getTitle();
							if(title.equals("TIME"))
							{
								lineEntity.setDisplay(false);
								lineEntities.set(lineEntities.indexOf(lineEntity), lineEntity);
								chart.setLinesData(lineEntities);
								chart.invalidate();
							}
						}
					}
				}
				else
				{
					timeShown = true;
					timeIcon.setBackgroundResource(R.drawable.sumcrossy1);
					if(lineEntities != null && lineEntities.size() > 0)
					{
						for (LineEntity lineEntity : lineEntities)
						{
							String title = lineEntity.getTitle();
							if(title.equals("TIME"))
							{
								lineEntity.setDisplay(true);
								lineEntities.set(lineEntities.indexOf(lineEntity), lineEntity);
								chart.setLinesData(lineEntities);
								chart.invalidate();
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Needs setContentView to have run first. An id that is not in the layout yields null here and
	 * fails later when that field is used.
	 */
	private void bindViews(){
		backButton=(Button) findViewById(R.id.recode_huizong_btn_back);
		bushuLayout =(RelativeLayout) findViewById(R.id.recode_huizong_bushu_relativelayout);
		kmLayout = (RelativeLayout) findViewById(R.id.recode_huizong_km_relativelayout);
		calLayout = (RelativeLayout) findViewById(R.id.recode_huizong_cal_relativelayout);
		timeLayout = (RelativeLayout) findViewById(R.id.recode_huizong_time_relativelayout);
		bushuIcon = (ImageView) findViewById(R.id.recode_huizong_bushu_iv);
		kmIcon = (ImageView) findViewById(R.id.recode_huizong_km_iv);
		calIcon = (ImageView) findViewById(R.id.recode_huizong_cal_iv);
		timeIcon = (ImageView) findViewById(R.id.recode_huizong_time_iv);
		chart = (SlipAreaChart) findViewById(R.id.recode_huizong_slipareachart);
		connStateText = (TextView) findViewById(R.id.iv_recode_huizong_connstate);
		titleText = (TextView) findViewById(R.id.tv_recode_huizong_qmyl);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recode_huizong);
		// Registers this activity with the application singleton.
		MyApplication.getInstance().addActivity(this);
		// If binding throws, the exception is only printed; the fields after the failing one stay
		// null and no listeners are attached.
		try {
			bindViews();
			setClickListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on every resume, so when data is present any series the user hid is shown again here.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		try {
			// A null user info throws here. That skips all chart setup below, leaving the chart
			// unconfigured for this resume. A unit that is not set counts as non-metric.
			if("metric".equals(BleManager.INSTANCE.getUserInfo().getUnit()))
			{
				titleText.setText(R.string.history_licheng);
			}
			else
			{
				titleText.setText(R.string.share_zou_yingli);
			}
			CalendarUtils.updateConnectionState(appContext, connStateText);
			CalendarUtils.bindConnectionIcon(appContext, connStateText);
			// getSerializableExtra returns null when the extra is absent, which sends control to
			// the empty-chart branch below; the casts are unchecked.
			lineEntities = (ArrayList<LineEntity<DateValueEntity>>) getIntent().getSerializableExtra("COLLECT");
			count=getIntent().getIntExtra("COUNT", 0);
			// Passed to the chart unchanged, and only when the chart is filled.
			sportMessages = (ArrayList<SportMessage>) getIntent().getSerializableExtra("DRAWLIST");
			
			
			
			chart.setAxisXColor(Color.LTGRAY);
			chart.setAxisYColor(Color.LTGRAY);
			chart.setBorderColor(Color.LTGRAY);
			chart.setLongitudeFontSize(14);
			chart.setLongitudeFontColor(Color.WHITE);
			chart.setLatitudeColor(Color.WHITE);
			chart.setLatitudeFontColor(Color.WHITE);
			chart.setLongitudeColor(Color.WHITE);
			// Fixes the vertical range at 0 to 1 for every series.
			chart.setMaxValue(1);
			chart.setMinValue(0.0);
			chart.setDisplayBorder(false);
			chart.setDisplayLongitudeTitle(true);
			// The Y title area has zero width and latitude titles are off, while a 30-unit X title
			// strip is reserved with longitude titles on, so only the X axis gets labels.
			chart.setDisplayLatitudeTitle(false);
			chart.setDisplayLatitude(false);
			chart.setDisplayLongitude(false);
			chart.setDataQuadrantPaddingTop(0);
			chart.setDataQuadrantPaddingBottom(0);
			chart.setDataQuadrantPaddingLeft(0);
			chart.setDataQuadrantPaddingRight(0);
			chart.setAxisYTitleQuadrantWidth(0);
			chart.setAxisXTitleQuadrantHeight(30);
			
			
			// axis position codes of the chart
			chart.setAxisXPosition(GridChart.AXIS_X_POSITION_BOTTOM);
			chart.setAxisYPosition(GridChart.AXIS_Y_POSITION_RIGHT);
			
			// A count of 0 or 1 takes the empty branch even when series exist.
			if(lineEntities!=null&&lineEntities.size()>0&&count>1)
			{
				// Every known series is forced visible and its icon and flag set to shown. Titles
				// outside the four are left as received.
				for (LineEntity lineEntity : lineEntities) {
					String  title=lineEntity.getTitle();
					if(title.equals("BUSHU"))
					{
						bushuIcon.setBackgroundResource(R.drawable.sumcrossb1);
						bushuShown = true;
						lineEntity.setDisplay(true);
						lineEntities.set(lineEntities.indexOf(lineEntity), lineEntity);
					}
					if(title.equals("KM"))
					{
						kmIcon.setBackgroundResource(R.drawable.sumcrossg1);
						kmShown = true;
						lineEntity.setDisplay(true);
						lineEntities.set(lineEntities.indexOf(lineEntity), lineEntity);
					}
					if(title.equals("CAL"))
					{
						calIcon.setBackgroundResource(R.drawable.sumcrossr1);
						calShown = true;
						lineEntity.setDisplay(true);
						lineEntities.set(lineEntities.indexOf(lineEntity), lineEntity);
					}
					if(title.equals("TIME"))
					{
						timeIcon.setBackgroundResource(R.drawable.sumcrossy1);
						timeShown = true;
						lineEntity.setDisplay(true);
						lineEntities.set(lineEntities.indexOf(lineEntity), lineEntity);
					}
				}
				// Example: with a count of 7, drawing starts at index 0 and covers 8 points. The
				// chart's minimum display number is set to 10.
				chart.setDisplayFrom(0);
				chart.setDisplayNumber(count+1);
				chart.setMinDisplayNumber(10);
				chart.setHuizong(true);
				// The chart receives the list even when it is null.
				chart.setSportMessages(sportMessages);
				chart.setZoomBaseLine(0);
				chart.setLinesData(lineEntities);
			}
			else
			{
				// Every icon switches to its hidden drawable and the lines are cleared. The shown
				// flags are not changed here, so the next tap on a row takes its hide branch.
				bushuIcon.setBackgroundResource(R.drawable.sumcorssb0);
				kmIcon.setBackgroundResource(R.drawable.sumcrossg0);
				calIcon.setBackgroundResource(R.drawable.sumcrossr0);
				timeIcon.setBackgroundResource(R.drawable.sumcrossy0);
				chart.setLinesData(null);
			}
			// Runs in both branches, so the chart always redraws after a successful resume.
			chart.invalidate();
			
		} catch (Exception e) {
			// A failure partway leaves the chart with whatever settings were applied before the
			// throw.
			e.printStackTrace();
		}
	}
}
