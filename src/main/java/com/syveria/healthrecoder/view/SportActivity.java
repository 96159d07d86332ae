/*
 * Shows one day's sport totals (steps, calories, distance and time) as four tabs, with exactly one
 * tab selected and mirrored in a large main value, a goal value and a progress bar. The text of
 * mainLabel is the shared state that marks the selected tab: each step, calorie and distance path
 * sets it to a string resource, while the time tab blanks it. onCreate finds the views, wires the
 * tab clicks and fills the fields from the locally stored record. onResume starts BleManager sport
 * updates and redraws the unit labels and goal, and showRecord repaints everything on the UI
 * thread when a new record is passed in. onPause stops the updates and saves the displayed strings
 * together with the remembered date.
 */
package com.syveria.healthrecoder.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syveria.healthrecoder.R;
import com.syveria.healthrecoder.bluetooth.BleManager;
import com.syveria.healthrecoder.calendar.CalendarUtils;
import com.syveria.healthrecoder.calendar.SportMessageStore;
import com.syveria.healthrecoder.entity.SportMessage;
import com.syveria.healthrecoder.entity.UserMessage;
import com.syveria.healthrecoder.widget.RoundRectProgressBar;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @description：运动数据界面
 **/
public class SportActivity extends BaseActivity {

    public static final String TAG = "SportActivity";
    /**
     * Set by refreshDisplay to today's date and by showRecord to the date part of the incoming
     * record; onPause stores it with the four values.
     */
    private String date = "";
    //用于记录日期,用于保证存储的数据是同一天测量的
    private LinearLayout stepLayout, calLayout, distLayout, timeLayout, bgLayout;
    /**
     * mainValue and mainLabel mirror whichever tab is selected, and later code compares
     * mainLabel's text against the string resources to tell which tab that is.
     */
    private TextView stepsValue, calValue, distanceValue, timeValue, stepsLabel, calLabel, distanceLabel, timeLabel, mainValue, dataValue, speedValue, unitLabel, mainLabel;// 各项数值和标题，当前值，目标值，速度，单位
    private ImageView stepIcon, calIcon, distIcon, timeIcon, stepLine, calLine, distLine, timeLine;
    //图标和下划线的图片文件
    private Button sideButton;//侧边栏按钮
    private RoundRectProgressBar progressBar;// 进度条，顾名思义
    private TextView connStateView;// 连接状态图标，顾名思义

    private void initViews() {
        stepLayout = findViewById(R.id.sport_l_1);
        calLayout = findViewById(R.id.sport_l_2);
        distLayout = findViewById(R.id.sport_l_3);
        timeLayout = findViewById(R.id.sport_l_4);
        bgLayout = findViewById(R.id.sport_linear_bg);
        stepsValue = findViewById(R.id.sport_tv1);
        calValue = findViewById(R.id.sport_tv2);
        distanceValue = findViewById(R.id.sport_tv3);
        timeValue = findViewById(R.id.sport_tv4);
        stepsLabel = findViewById(R.id.tv_bushu);
        distanceLabel = findViewById(R.id.tv_gongli);
        calLabel = findViewById(R.id.tv_kaluli);
        timeLabel = findViewById(R.id.tv_time);
        mainValue = findViewById(R.id.sport_paodao_shiji);
        dataValue = findViewById(R.id.sport_paodao_tv_shuju);
        speedValue = findViewById(R.id.sport_paodao_speed);
        unitLabel = findViewById(R.id.tv_sport_kmMile);
        mainLabel = findViewById(R.id.sport_paodao_tv);
        stepIcon = findViewById(R.id.sport_iv1);
        calIcon = findViewById(R.id.sport_iv2);
        distIcon = findViewById(R.id.sport_iv3);
        timeIcon = findViewById(R.id.sport_iv4);
        stepLine = findViewById(R.id.sport_line1);
        calLine = findViewById(R.id.sport_line2);
        distLine = findViewById(R.id.sport_line3);
        timeLine = findViewById(R.id.sport_line4);
        sideButton = findViewById(R.id.sport_cebian_btn);


        progressBar = findViewById(R.id.progress_bar);
        connStateView = findViewById(R.id.iv_sport_connstate);
        // The steps tab starts out selected, so refreshDisplay can put the step goal into
        // dataValue and step progress into the bar.
        applyStepsMode(true);
    }

    /**
     * Styles the steps tab as selected or unselected. Only the active branch touches the shared
     * views (mainLabel, mainValue, bgLayout, sideButton, progressBar). The inactive branch
     * restyles only the tab's own views, so the order of the four apply calls in a click handler
     * does not matter.
     */
    private void applyStepsMode(boolean active) {
        if (active) {
            stepLayout.setBackgroundResource(R.drawable.bb_xiugai);
            stepsValue.setTextColor(Color.parseColor("#474747"));
            stepsLabel.setTextColor(Color.parseColor("#474747"));
            mainLabel.setText(R.string.sport_bushu);
            // Copies whatever steps text is shown into the main display; the click handler then
            // parses that same text for the progress bar.
            mainValue.setText(stepsValue.getText());
            stepIcon.setBackgroundResource(R.drawable.step1);
            stepLine.setBackgroundResource(R.drawable.mbb1);
            bgLayout.setBackgroundColor(Color.parseColor("#0190DC"));
            sideButton.setBackgroundResource(R.drawable.sport_cebian_selector);
            progressBar.setColor(Color.parseColor("#0190DC"));
        } else {
            stepLayout.setBackgroundResource(R.drawable.b0_xiugai);
            stepsValue.setTextColor(Color.parseColor("#B1B0B0"));
            stepsLabel.setTextColor(Color.parseColor("#B1B0B0"));
            stepIcon.setBackgroundResource(R.drawable.step0);
            stepLine.setBackgroundResource(R.drawable.mbb0);
        }
    }

    /**
     * Each tab's click selects that tab and clears the other three, reads the matching goal from
     * BleManager's user info and sets dataValue and the progress bar. Every handler catches its
     * own exceptions, so a goal or value that fails to parse leaves the new styling in place but
     * the progress bar unchanged.
     */
    private void setListeners() {
        try {
            stepLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //设置页面的数据显示
                    try {
                        applyStepsMode(true);
                        applyCaloriesMode(false);
                        applyDistanceMode(false);
                        applyTimeMode(false);

                        // The step goal is parsed with Integer.parseInt below, so a goal with a
                        // decimal part throws here and the bar keeps its old range.
                        String goal = BleManager.INSTANCE.getUserInfo().getStepGoal();
                        dataValue.setText(goal);
                        // mainValue now holds the steps text copied by applyStepsMode(true), so
                        // current progress is the displayed step count.
                        progressBar.setCurrentProgress(Integer.parseInt(mainValue.getText().toString()));
                        progressBar.setMaxProgress(Integer.parseInt(goal));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            calLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //设置页面的数据显示
                    try {
                        applyStepsMode(false);
                        applyCaloriesMode(true);
                        applyDistanceMode(false);
                        applyTimeMode(false);
                        // Calorie values are fractional, so both current and goal are parsed as
                        // doubles.
                        String goal_cal = BleManager.INSTANCE.getUserInfo().getCalorieGoal();
                        dataValue.setText(goal_cal);

                        progressBar.setCurrentProgress(Double.parseDouble(mainValue.getText().toString()));
                        progressBar.setMaxProgress(Double.parseDouble(goal_cal));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            distLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //设置页面的数据显示
                    try {
                        applyStepsMode(false);
                        applyCaloriesMode(false);
                        applyDistanceMode(true);
                        applyTimeMode(false);
                        String goal_distance = BleManager.INSTANCE.getUserInfo().getDistanceGoal();
                        // The unit decides the label resource and how the goal is shown. Metric
                        // truncates it to a whole number, e.g. "5.7" becomes "5", while other
                        // units show the float, "5.7". Either way the progress bar uses the
                        // unrounded goal.
                        if ("metric".equals(BleManager.INSTANCE.getUserInfo().getUnit())) {
                            dataValue.setText(((int) Float.parseFloat(goal_distance) + ""));
                            // applyDistanceMode does not set mainLabel, so the unit-specific label
                            // set here is what later marks the distance tab as selected.
                            mainLabel.setText(R.string.sport_gongli);
                            distanceLabel.setText(R.string.sport_gongli);

                            progressBar.setCurrentProgress(Double.parseDouble(mainValue.getText().toString()));
                            progressBar.setMaxProgress(Double.parseDouble(goal_distance));
                        } else {
                            dataValue.setText((Float.parseFloat(goal_distance) + ""));
                            mainLabel.setText(R.string.Sport_yingli);
                            distanceLabel.setText(R.string.Sport_yingli);

                            progressBar.setCurrentProgress(Double.parseDouble(mainValue.getText().toString()));
                            progressBar.setMaxProgress(Double.parseDouble(goal_distance));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            timeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //设置页面的数据显示
                    try {
                        applyStepsMode(false);
                        applyCaloriesMode(false);
                        applyDistanceMode(false);
                        applyTimeMode(true);
                        String goal_time = BleManager.INSTANCE.getUserInfo().getTimeGoal();
                        dataValue.setText(goal_time);
                        // Both the shown time and the goal are read as two colon-separated numbers
                        // and turned into a single count, first times 60 plus second. For example
                        // "01:30" gives 90 and a goal of "02:00" gives 120, so the bar shows 90 of
                        // 120. A value without a colon throws and is caught below.
                        String[] runtime = mainValue.getText().toString().split(":");
                        double runtime_shiji = Integer.parseInt(runtime[0]) * 60 + Integer.parseInt(runtime[1]);
                        String[] goaltime = goal_time.split(":");
                        double runtime_goal = Integer.parseInt(goaltime[0]) * 60 + Integer.parseInt(goaltime[1]);

                        progressBar.setCurrentProgress(runtime_shiji);
                        progressBar.setMaxProgress(runtime_goal);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            sideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //打开或关闭侧边栏
                    MyApplication.getInstance().getSlideHolder().toggle();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as applyStepsMode for the calorie tab. The active branch sets mainLabel to
     * sport_daka, which showRecord and updateUnitLabels use to recognise this tab.
     */
    private void applyCaloriesMode(boolean active) {
        if (active) {
            calLayout.setBackgroundResource(R.drawable.br_xiugai);
            calValue.setTextColor(Color.parseColor("#474747"));
            calLabel.setTextColor(Color.parseColor("#474747"));
            mainLabel.setText(R.string.sport_daka);
            mainValue.setText(calValue.getText());
            calIcon.setBackgroundResource(R.drawable.cal1);
            calLine.setBackgroundResource(R.drawable.mbr1);
            bgLayout.setBackgroundColor(Color.parseColor("#D03233"));
            sideButton.setBackgroundResource(R.drawable.sport_cebian_selector3);
            progressBar.setColor(Color.parseColor("#D03233"));
        } else {

            calLayout.setBackgroundResource(R.drawable.b0_xiugai);
            calValue.setTextColor(Color.parseColor("#B1B0B0"));
            calLabel.setTextColor(Color.parseColor("#B1B0B0"));
            calIcon.setBackgroundResource(R.drawable.cal0);
            calLine.setBackgroundResource(R.drawable.mbr0);
        }
    }

    /**
     * May return null when nothing is stored; refreshDisplay checks for that.
     */
    private SportMessage loadTodayRecord() {
        return SportMessageStore.getLocalSportMessage(appContext);
    }

    /**
     * Same pattern as the other apply methods, except that mainLabel is left untouched. The
     * distance click handler and updateUnitLabels choose the label by unit.
     */
    private void applyDistanceMode(boolean active) {
        if (active) {
            distLayout.setBackgroundResource(R.drawable.bg_xiugai);
            distanceValue.setTextColor(Color.parseColor("#474747"));
            distanceLabel.setTextColor(Color.parseColor("#474747"));
            mainValue.setText(distanceValue.getText());
            distIcon.setBackgroundResource(R.drawable.walked1);
            distLine.setBackgroundResource(R.drawable.mbg1);
            bgLayout.setBackgroundColor(Color.parseColor("#70C536"));
            sideButton.setBackgroundResource(R.drawable.sport_cebian_selector2);
            progressBar.setColor(Color.parseColor("#6FC535"));
        } else {
            distLayout.setBackgroundResource(R.drawable.b0_xiugai);
            distanceValue.setTextColor(Color.parseColor("#B1B0B0"));
            distanceLabel.setTextColor(Color.parseColor("#B1B0B0"));
            distIcon.setBackgroundResource(R.drawable.walked0);
            distLine.setBackgroundResource(R.drawable.mbg0);
        }
    }

    /**
     * Loads the stored record into the four tab values, publishes it to MyApplication and computes
     * speed. This runs after initViews has selected the steps tab, so it shows the step goal and
     * step progress. Any exception here propagates to onCreate's catch and skips the rest of this
     * method.
     */
    private void refreshDisplay() {
        // Captures today's date so that the values saved in onPause are tagged with the day they
        // were loaded on.
        date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String goal = BleManager.INSTANCE.getUserInfo().getStepGoal();
        dataValue.setText(goal);
        SportMessage message = loadTodayRecord();
        if (message != null) {
            stepsValue.setText(message.getBushu());
            // 超过6位时截断，截断后末位为小数点则只保留5位
            if (message.getCal().length() < 7) {
                calValue.setText(message.getCal());
            } else if (message.getCal().length() >= 7) {
                String cal_k = message.getCal().substring(0, 6);
                if (String.valueOf(cal_k.charAt(cal_k.length() - 1)).equals(".")) {
                    calValue.setText(message.getCal().substring(0, 5));
                } else {
                    calValue.setText(message.getCal().substring(0, 6));
                }
            }
            if (message.getDistance().length() < 7) {
                distanceValue.setText(message.getDistance());
            } else if (message.getDistance().length() >= 7) {
                String str_dis = message.getDistance().substring(0, 6);
                if (String.valueOf(str_dis.charAt(str_dis.length() - 1)).equals(".")) {
                    distanceValue.setText(message.getDistance().substring(0, 5));
                } else {
                    distanceValue.setText(message.getDistance().substring(0, 6));
                }
            }

            timeValue.setText(message.getSporttime());
            // Refreshes the main display, since the steps tab is the selected one at this point.
            mainValue.setText(stepsValue.getText());
            // The record handed to MyApplication is stamped with today's date and the MAC of
            // BleManager's current device.
            message.setDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            // For non-metric users the distance is passed through CalendarUtils.toStorageFloat
            // before publishing. The distance text on screen was already set from the unconverted
            // string above.
            if (!"metric".equals(BleManager.INSTANCE.getUserInfo().getUnit())) {
                message.setDistance(String.valueOf(CalendarUtils.toStorageFloat(Float.parseFloat(message.getDistance()))));
            }
            message.setMac(BleManager.INSTANCE.getCurrentDevice().getMAC());
            MyApplication.getInstance().setSportMessage(message);
        }
        // When no record was loaded, stepsValue still holds the layout's initial text, and that
        // text must parse as an integer for the progress and speed steps to run.
        progressBar.setCurrentProgress(Integer.parseInt(stepsValue.getText().toString()));
        progressBar.setMaxProgress(Integer.parseInt(BleManager.INSTANCE.getUserInfo().getStepGoal()));
        // Speed is distance divided by hours, where hours = first field + second field / 60. For
        // example "01:30" gives 1.5 hours, and "3.000" distance gives 2, cast to long so any
        // fraction is dropped. Zero time shows 0 instead of dividing.
        String[] smaller_time = timeValue.getText().toString().split(":");
        double hours_d = Double.parseDouble(smaller_time[0]) + Double.parseDouble(smaller_time[1]) / 60;
        if (hours_d > 0) {
            long speedValue_d = (long) (Double.parseDouble(distanceValue.getText().toString()) / hours_d);
            speedValue.setText(speedValue_d + "");
        } else {
            speedValue.setText(0 + "");
        }
    }

    /**
     * initViews must run first because the listeners and refreshDisplay use the fields it fills.
     * One catch covers all three calls, so a failure skips whatever follows it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sport);
        try {
            MyApplication.getInstance().addActivity(this);
            MyApplication.getInstance().setAppContext(this);
            initViews();
            setListeners();
            refreshDisplay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selecting the time tab blanks mainLabel, and the empty label is how onResume,
     * updateUnitLabels and showRecord detect that time is the selected tab.
     */
    private void applyTimeMode(boolean active) {
        if (active) {
            timeLayout.setBackgroundResource(R.drawable.by_xiugai);
            timeValue.setTextColor(Color.parseColor("#474747"));
            timeLabel.setTextColor(Color.parseColor("#474747"));
            mainLabel.setText("");
            mainValue.setText(timeValue.getText());
            timeIcon.setBackgroundResource(R.drawable.clock1);
            timeLine.setBackgroundResource(R.drawable.mby1);
            bgLayout.setBackgroundColor(Color.parseColor("#F0BA00"));
            sideButton.setBackgroundResource(R.drawable.sport_cebian_selector4);
            progressBar.setColor(Color.parseColor("#EFBA00"));
        } else {
            timeLayout.setBackgroundResource(R.drawable.b0_xiugai);
            timeValue.setTextColor(Color.parseColor("#B1B0B0"));
            timeLabel.setTextColor(Color.parseColor("#B1B0B0"));
            timeIcon.setBackgroundResource(R.drawable.clock0);
            timeLine.setBackgroundResource(R.drawable.mby0);
        }
    }

    /**
     * Pairs with onResume: sport updates stop and the displayed strings, already truncated and
     * unit-converted for display, are saved with the date field.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            BleManager.INSTANCE.stopSportUpdate();
            SportMessageStore.saveLocalSportMessage(
                    this,
                    stepsValue.getText().toString(),
                    calValue.getText().toString(),
                    distanceValue.getText().toString(),
                    timeValue.getText().toString(),
                    date);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every return to the screen: it refreshes the connection icon, restarts sport updates
     * and, if MyApplication holds no record, resets the displays to zeros before redrawing units
     * and goals.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            CalendarUtils.updateConnectionState(appContext, connStateView);
            CalendarUtils.bindConnectionIcon(appContext, connStateView);
            BleManager.INSTANCE.startSportUpdate();
            // A null record means no data for the session, so every tab value is zeroed. An empty
            // mainLabel (time tab selected) gets a time-shaped "00:00" instead of "0". Speed and
            // the bar are reset only in the non-time branch.
            if (MyApplication.getInstance().getSportMessage() == null) {
                stepsValue.setText("0");
                calValue.setText("0.000");
                distanceValue.setText("0.000");
                timeValue.setText("00:00");
                if (mainLabel.getText().equals("")) {
                    mainValue.setText("00:00");
                } else {
                    mainValue.setText("0");
                    speedValue.setText("0");
                    progressBar.setCurrentProgress(0.0);
                    // A maximum of 100 with current progress 0 keeps the bar's range non-zero
                    // while there is no goal-related data.
                    progressBar.setMaxProgress(100.0);
                }
            }
            updateUnitLabels();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绘制界面的目标值和单位
     */
    private void updateUnitLabels() {
        // Redraws the unit label and the selected tab's goal from the current user info. It is
        // called from onResume, so a unit change made elsewhere shows up on return.
        UserMessage user = BleManager.INSTANCE.getUserInfo();
        String unit = user.getUnit();
        String stepGoal = user.getStepGoal();
        String calGoal = user.getCalorieGoal();
        String distanceGoal = user.getDistanceGoal();
        String timeGoal = user.getTimeGoal();
        if ("metric".equals(unit)) {
            unitLabel.setText("km/h");
            distanceLabel.setText(getResources().getString(R.string.sport_gongli));
        } else {
            unitLabel.setText("mile/h");
            distanceLabel.setText(getResources().getString(R.string.Sport_yingli));
        }

        // The selected tab is found by comparing mainLabel's text with each resource string in
        // turn, with the empty string meaning the time tab.
        if (mainLabel.getText().equals(getResources().getString(R.string.sport_bushu))) {
            dataValue.setText(stepGoal);
        } else if (mainLabel.getText().equals(getResources().getString(R.string.sport_daka))) {
            dataValue.setText(calGoal);
        } else if (mainLabel.getText().equals(getResources().getString(R.string.sport_gongli))) {
            // If the distance tab was selected under the metric label but the unit is no longer
            // metric, both labels switch to Sport_yingli and the goal is shown as a float. The
            // next branch handles the opposite switch.
            if (!"metric".equals(unit)) {

                mainLabel.setText(getResources().getString(R.string.Sport_yingli));
                distanceLabel.setText(getResources().getString(R.string.Sport_yingli));

                dataValue.setText((Float.parseFloat(distanceGoal) + ""));
            } else {
                mainLabel.setText(getResources().getString(R.string.sport_gongli));
                distanceLabel.setText(getResources().getString(R.string.sport_gongli));
                dataValue.setText(((int) Float.parseFloat(distanceGoal) + ""));
            }
        } else if (mainLabel.getText().equals(getResources().getString(R.string.Sport_yingli))) {
            if (!"metric".equals(unit)) {
                dataValue.setText((Float.parseFloat(distanceGoal) + ""));
                mainLabel.setText(getResources().getString(R.string.Sport_yingli));
                distanceLabel.setText(getResources().getString(R.string.Sport_yingli));
            } else {
                mainLabel.setText(getResources().getString(R.string.sport_gongli));
                distanceLabel.setText(getResources().getString(R.string.sport_gongli));
                dataValue.setText(((int) Float.parseFloat(distanceGoal) + ""));
            }
        } else if (mainLabel.getText().equals("")) {
            dataValue.setText(timeGoal);
        }
    }

    /**
     * Can be called from any thread: a null message is ignored, and the rest is posted to the UI
     * thread. It fills all four tab values, applies the user's unit to distance, recomputes speed,
     * then updates the main display and progress bar for whichever tab mainLabel marks as
     * selected.
     */
    public void showRecord(SportMessage message) {
        if (message == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Keeps only the text before the first space of the record's date, so a date with
                // a time part is stored as just its date.
                date = message.getDate().split(" ")[0];
                stepsValue.setText(message.getBushu());
                if (message.getCal().length() < 7) {
                    calValue.setText(message.getCal());
                } else if (message.getCal().length() >= 7) {
                    String str = message.getCal().substring(0, 6);
                    if (String.valueOf(str.charAt(str.length() - 1)).equals(".")) {
                        calValue.setText(message.getCal().substring(0, 5));
                    } else {
                        calValue.setText(message.getCal().substring(0, 6));
                    }
                }
                if (message.getDistance().length() < 7) {
                    distanceValue.setText(message.getDistance());
                } else if (message.getDistance().length() >= 7) {
                    String str_dis = message.getDistance().substring(0, 6);
                    if (String.valueOf(str_dis.charAt(str_dis.length() - 1)).equals(".")) {
                        distanceValue.setText(message.getDistance().substring(0, 5));
                    } else {
                        distanceValue.setText(message.getDistance().substring(0, 6));
                    }
                }
                timeValue.setText(message.getSporttime());

                UserMessage user = BleManager.INSTANCE.getUserInfo();
                String unit = user.getUnit();
                String calGoal = user.getCalorieGoal();
                String distanceGoal = user.getDistanceGoal();
                String stepGoal = user.getStepGoal();
                String timeGoal = user.getTimeGoal();

                // Distance is set again here according to the unit. Metric repeats the truncation
                // above. Other units convert the stored value with CalendarUtils.toDisplayFloat,
                // format it with formatDouble, then apply the same six-character cut.
                if ("metric".equals(unit)) {
                    distanceLabel.setText(getResources().getString(R.string.sport_gongli));
                    if (message.getDistance().length() < 7) {
                        distanceValue.setText(message.getDistance());
                    } else if (message.getDistance().length() >= 7) {
                        String str_dis = message.getDistance().substring(0, 6);
                        if (String.valueOf(str_dis.charAt(str_dis.length() - 1)).equals(".")) {
                            distanceValue.setText(message.getDistance().substring(0, 5));
                        } else {
                            distanceValue.setText(message.getDistance().substring(0, 6));
                        }
                    }
                } else {
                    distanceLabel.setText(getResources().getString(R.string.Sport_yingli));
                    String str_dis = CalendarUtils.formatDouble(CalendarUtils.toDisplayFloat(Float.parseFloat(message.getDistance())));
                    if (str_dis.length() < 7) {
                        distanceValue.setText(str_dis);
                    } else if (str_dis.length() >= 7) {
                        String str_dis_one = str_dis.substring(0, 6);
                        if (String.valueOf(str_dis_one.charAt(str_dis_one.length() - 1)).equals(".")) {
                            distanceValue.setText(str_dis.substring(0, 5));
                        } else {
                            distanceValue.setText(str_dis.substring(0, 6));
                        }
                    }
                }
                // Same speed rule as refreshDisplay, using the distance just shown, so non-metric
                // speed is computed from the converted distance.
                String[] smaller_time = timeValue.getText().toString().split(":");
                double hours_d = Double.parseDouble(smaller_time[0]) + Double.parseDouble(smaller_time[1]) / 60;
                long speedValue_d;
                if (hours_d != 0) {
                    if (hours_d > 0) {
                        speedValue_d = (long) (Double.parseDouble(distanceValue.getText().toString()) / hours_d);
                        speedValue.setText(speedValue_d + "");
                    } else {
                        speedValue.setText(0 + "");
                    }
                } else {
                    speedValue.setText(0 + "");
                }


                // Only the selected tab's main value and bar are updated; the other tabs change
                // just their small value views above.
                if (mainLabel.getText().equals(getResources().getString(R.string.sport_bushu))) {
                    mainValue.setText(message.getBushu());
                    progressBar.setCurrentProgress(Integer.parseInt(message.getBushu()));
                    progressBar.setMaxProgress(Integer.parseInt(stepGoal));
                } else if (mainLabel.getText().equals(getResources().getString(R.string.sport_daka))) {

                    if (message.getCal().length() < 7) {
                        mainValue.setText(message.getCal());
                    } else if (message.getCal().length() >= 7) {
                        String str = message.getCal().substring(0, 6);
                        if (String.valueOf(str.charAt(str.length() - 1)).equals(".")) {
                            mainValue.setText(message.getCal().substring(0, 5));
                        } else {
                            mainValue.setText(message.getCal().substring(0, 6));
                        }
                    }
                    // The bar uses the full calorie string from the record, not the truncated text
                    // shown in mainValue.
                    progressBar.setCurrentProgress(Double.parseDouble(message.getCal()));
                    progressBar.setMaxProgress(Double.parseDouble(calGoal));

                } else if (mainLabel.getText().equals(getResources().getString(R.string.sport_gongli))) {
                    mainValue.setText(distanceValue.getText());
                    // Metric progress uses the record's raw distance, while the Sport_yingli
                    // branch below uses the converted text now in mainValue.
                    progressBar.setCurrentProgress(Double.parseDouble(message.getDistance()));
                    progressBar.setMaxProgress(Double.parseDouble(distanceGoal));
                } else if (mainLabel.getText().equals(getResources().getString(R.string.Sport_yingli))) {
                    mainValue.setText(distanceValue.getText());

                    progressBar.setCurrentProgress(Double.parseDouble(mainValue.getText().toString()));
                    progressBar.setMaxProgress(Double.parseDouble(distanceGoal));
                } else if (mainLabel.getText().equals("")) {
                    // The time parse has its own catch, so a malformed time string leaves the main
                    // display and bar partly updated without throwing out of the Runnable.
                    try {
                        mainValue.setText(message.getSporttime());
                        String[] runtime = message.getSporttime().split(":");
                        // Same conversion as the time click handler: "00:45" gives 45, compared
                        // against the goal converted the same way.
                        double runtime_shiji = Integer.parseInt(runtime[0]) * 60 + Integer.parseInt(runtime[1]);
                        String[] goaltime = timeGoal.split(":");
                        double runtime_goal = Integer.parseInt(goaltime[0]) * 60 + Integer.parseInt(goaltime[1]);
                        progressBar.setCurrentProgress(runtime_shiji);
                        progressBar.setMaxProgress(runtime_goal);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


    }
}
