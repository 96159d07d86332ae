/*
 * Main tabbed screen that hosts the sport, recode and sleep tabs and a slide-out side menu, and
 * routes the app's BLE events into storage and the connect screen. onCreate builds the tabs and
 * menu, initializes BleManager, and installs a BleListener. Some of its callbacks refresh the
 * connect screen; others hand device arrays to onSportData and onRecordData. A live sport sample
 * is held in MyApplication. A live sleep record whose totals are zero then triggers
 * saveDailyRecord, which merges that held sample with the stored record for the day. On the
 * CONNECTING_3 state, alarm settings with an all-zero weekday string are switched off once their
 * stamp time is reached, and the user settings are saved on a background thread.
 */
package com.syveria.healthrecoder;

import android.app.Activity;
import android.app.TabActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.Toast;

import com.syveria.healthrecoder.adapter.SideMenuAdapter;
import com.syveria.healthrecoder.bluetooth.BleManager;
import com.syveria.healthrecoder.bluetooth.ConnState;
import com.syveria.healthrecoder.ble.callback.BleListener;
import com.syveria.healthrecoder.ble.util.ByteUtils;
import com.syveria.healthrecoder.calendar.AlertDialogs;
import com.syveria.healthrecoder.biz.SleepBiz;
import com.syveria.healthrecoder.biz.SleepStore;
import com.syveria.healthrecoder.biz.SportBiz;
import com.syveria.healthrecoder.entity.SleepMessage;
import com.syveria.healthrecoder.entity.SportMessage;
import com.syveria.healthrecoder.view.BanBenActivity;
import com.syveria.healthrecoder.view.ChongZhiActivity;
import com.syveria.healthrecoder.view.ConnectSettingActivity;
import com.syveria.healthrecoder.view.GoalSettingActivity;
import com.syveria.healthrecoder.view.MyApplication;
import com.syveria.healthrecoder.view.RecodeActivity;
import com.syveria.healthrecoder.view.RemindSettingActivity;
import com.syveria.healthrecoder.view.ShareActivity;
import com.syveria.healthrecoder.view.SleepActivity;
import com.syveria.healthrecoder.view.SportActivity;
import com.syveria.healthrecoder.view.UserSettingActivity;
import com.syveria.healthrecoder.widget.SlideHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends TabActivity {
    private static final String TAG = "MainActivity";
    /**
     * context and activity both refer to this instance and are captured by the anonymous listeners
     * below.
     */
    private Context context = this;
    private Activity activity = this;
    private TabHost tabHost;
    private ListView menuList;
    private SideMenuAdapter menuAdapter;
    private SlideHolder slideHolder;

    /**
     * Merges the live sport sample held in MyApplication into the stored record for the day of
     * dateTime, keeping whichever has more steps. dateTime is expected as a date and a time
     * separated by a space, with the date in year, month, day order using dots or dashes. Any
     * failure is caught and only printed, including a missing part or a step count that is not a
     * number.
     */
    private void saveDailyRecord(String dateTime) {
        try {
            SportBiz sb = SportBiz.getInstance(MyApplication.getInstance().getAppContext());
            // The current device's MAC is the first key passed to findMessage. When it is null or
            // empty, the last MAC known to SportBiz is used instead. With neither, the method
            // returns without saving.
            String tableNameStr = BleManager.INSTANCE.getCurrentDevice().getMAC();
            if (tableNameStr == null || tableNameStr.equals("")) {
                tableNameStr = sb.getLatestMac();
                if (tableNameStr == null || tableNameStr.equals("")) return;
            }
            // Dots in the date become dashes, so a date written as yyyy.MM.dd is looked up and
            // stored as yyyy-MM-dd.
            if (dateTime.contains(".")) {
                dateTime = dateTime.replaceAll("\\.", "\\-");
            }
            // Forces the last character to 0, which rounds a trailing minute down to a ten-minute
            // mark: a time ending in 10:23 is stored as 10:20, while 10:20 is left as it is.
            if (!dateTime.substring(dateTime.length() - 1).equals("0")) {
                dateTime = dateTime.substring(0, dateTime.length() - 1);
                dateTime += "0";
            }

            // Only the date part before the first space is used to find this device's stored
            // record.
            SportMessage sportMessage = sb.findMessage(tableNameStr, dateTime.split(" ")[0]);
            // No stored record for the day: the held live sample, if there is one, is stamped with
            // dateTime and saved as the day's record. Without a held sample nothing is saved.
            if (sportMessage == null) {
                if (MyApplication.getInstance().getSportMessage() == null) {
                    return;
                }
                MyApplication.getInstance().getSportMessage().setDate(dateTime);
                // Year, month and day parts of the normalized date. Week and weekday are derived
                // from them only when the sample does not already carry them.
                String[] strs = MyApplication.getInstance().getSportMessage().getDate().split(" ")[0].split("-");
                if (MyApplication.getInstance().getSportMessage().getWeek() == null) {
                    MyApplication.getInstance().getSportMessage().setWeek(
                            ByteUtils.getWeekOfMonth(
                                    strs[0], strs[1], strs[2]));
                }
                if (MyApplication.getInstance().getSportMessage().getWeekdate() == null) {
                    MyApplication.getInstance().getSportMessage().setWeekdate(
                            ByteUtils.getWeekDate(
                                    Integer.parseInt(strs[0]),
                                    Integer.parseInt(strs[1]),
                                    Integer.parseInt(strs[2])));
                }
                sb.saveMessage(MyApplication.getInstance().getSportMessage());

                Log.i("10分钟", MyApplication.getInstance().getSportMessage().getDate());
            } else {
                // A stored record exists but no live sample is held, so the stored record is saved
                // again under the normalized time.
                if (MyApplication.getInstance().getSportMessage() == null) {
                    sportMessage.setDate(dateTime);
                    sb.saveMessage(sportMessage);
                    Log.i("10分钟", sportMessage.getDate());
                } else {
                    // Both exist, so the step counts are compared as integers and the live sample
                    // wins on a tie. For example, stored 500 against live 500 saves the live one,
                    // while stored 600 against live 500 saves the stored one again with the new
                    // time.
                    if (Integer.parseInt(sportMessage.getBushu()) <= Integer.parseInt(MyApplication.getInstance().getSportMessage().getBushu())) {
                        MyApplication.getInstance().getSportMessage().setDate(dateTime);
                        String[] strs = MyApplication.getInstance().getSportMessage().getDate().split(" ")[0].split("-");
                        if (MyApplication.getInstance().getSportMessage().getWeek() == null) {
                            MyApplication.getInstance().getSportMessage().setWeek(
                                    ByteUtils.getWeekOfMonth(
                                            strs[0], strs[1], strs[2]));
                        }
                        if (MyApplication.getInstance().getSportMessage().getWeekdate() == null) {
                            MyApplication.getInstance().getSportMessage().setWeekdate(
                                    ByteUtils.getWeekDate(Integer.parseInt(
                                            strs[0]),
                                            Integer.parseInt(strs[1]),
                                            Integer.parseInt(strs[2])));
                        }
                        sb.saveMessage(MyApplication.getInstance().getSportMessage());
                        Log.i("10分钟", MyApplication.getInstance().getSportMessage().getDate());
                    } else {
                        sportMessage.setDate(dateTime);
                        sb.saveMessage(sportMessage);
                        Log.i("10分钟", MyApplication.getInstance().getSportMessage().getDate());
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps side-menu rows to screens by position: 0 user, 1 goal, 2 share, 3 remind, 4 connect, 5
     * BanBenActivity, 6 ChongZhiActivity. Positions outside 0 to 6 do nothing, so this order has
     * to follow the row order of the menu adapter.
     */
    private void setupMenuListener() {
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent;
                    switch (position) {
                        case 0:
                            context.startActivity(new Intent(MainActivity.this.context, UserSettingActivity.class));
                            break;
                        case 1:
                            context.startActivity(new Intent(MainActivity.this.context, GoalSettingActivity.class));
                            break;
                        case 2:
                            intent = new Intent(MainActivity.this.context, ShareActivity.class);
                            MainActivity.this.context.startActivity(intent);
                            break;
                        case 3:
                            context.startActivity(new Intent(MainActivity.this.context, RemindSettingActivity.class));
                            break;
                        case 4:
                            context.startActivity(new Intent(MainActivity.this.context, ConnectSettingActivity.class));
                            break;
                        case 5:
                            intent = new Intent(MainActivity.this.context, BanBenActivity.class);
                            context.startActivity(intent);
                            break;
                        case 6:
                            intent = new Intent(MainActivity.this.context, ChongZhiActivity.class);
                            context.startActivity(intent);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Must run after setContentView, because it looks up the slide holder and menu list in the
     * inflated layout. The three tabs are added in the order sport, recode, sleep, and each hosts
     * its own activity through an intent. An exception is printed and skips the rest of the setup.
     */
    private void setupTabs() {
        try {
            slideHolder = (SlideHolder) findViewById(R.id.slideHolder);
            // The holder is published on MyApplication as well as kept in this field.
            MyApplication.getInstance().setSlideHolder(slideHolder);
            menuList = (ListView) findViewById(R.id.cebian_lv);
            menuAdapter = new SideMenuAdapter(context);
            menuList.setAdapter(menuAdapter);

            tabHost = getTabHost();
            Intent intent1 = new Intent(this,
                    SportActivity.class);
            Intent intent2 = new Intent(this,
                    RecodeActivity.class);
            Intent intent3 = new Intent(this,
                    SleepActivity.class);

            // As the first tab added, the sport tab is the one the TabHost shows first.
            tabHost.addTab(tabHost
                    .newTabSpec("sport")
                    .setIndicator(
                            LayoutInflater.from(this).inflate(
                                    R.layout.tab1, null)).setContent(intent1));
            tabHost.addTab(tabHost
                    .newTabSpec("recode")
                    .setIndicator(
                            LayoutInflater.from(this).inflate(
                                    R.layout.tab2, null)).setContent(intent2));
            tabHost.addTab(tabHost
                    .newTabSpec("sleep")
                    .setIndicator(
                            LayoutInflater.from(this).inflate(
                                    R.layout.tab3, null)).setContent(intent3));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expired alarm switches are cleared first, on the calling thread, so the user info saved by
     * the background thread already has them off. If a stamp cannot be parsed, the exception is
     * caught here and the save thread is never started.
     */
    public void syncSettings() {
        try {
            checkExpiredDates();
            // The save runs on a new thread, off the calling thread.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        new SleepStore(MainActivity.this.context).saveSettings(BleManager.INSTANCE.getUserInfo());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns one sport array from the device into a SportMessage. Expected layout: 0 device id, 1
     * date, 3 month, 4 time, 5 week, 6 weekday, 7 steps, 8 calories, 9 distance, 10 run time;
     * index 2 is not read. A shorter array throws and is caught, so nothing is stored.
     */
    public void onSportData(String[] array, boolean isHistory) {
        try {
            String deviceId = array[0];
            // Date and time are joined with a space, the form that saveDailyRecord later splits
            // on.
            String date = array[1] + " " + array[4];
            String month = array[3];
            String week = array[5];
            String weekDate = array[6];
            String step = array[7];
            String kal = array[8];
            String mile = array[9];
            String runtime = array[10];

            SportMessage sportMessage = new SportMessage();
            // Every message built here gets id 1.
            sportMessage.setId(1);
            sportMessage.setMac(deviceId);
            sportMessage.setBushu(step);
            sportMessage.setCal(kal);
            sportMessage.setDate(date);
            sportMessage.setDistance(mile);
            sportMessage.setSporttime(runtime);
            sportMessage.setWeek(week);
            sportMessage.setWeekdate(weekDate);
            sportMessage.setMonth(month);

            String tempStr = "";
            // Live samples are also held in MyApplication for saveDailyRecord and shown on the
            // sport screen. History samples only go to the database.
            if (isHistory) {
                tempStr += "历史";
            } else {
                tempStr += "实时";
                // With no app context, the live sample is neither held nor shown, but it can still
                // be saved below.
                if (MyApplication.getInstance().getAppContext() != null) {
                    MyApplication.getInstance().setSportMessage(sportMessage);
                    ((SportActivity) MyApplication.getInstance().getAppContext()).showRecord(sportMessage);
                }
            }
            tempStr += "存入数据库";
            // A sample with zero steps, calories and distance is not stored. The test compares
            // exact strings, so it matches only the forms 0, 0.000 and 0.000.
            if (step.equals("0") && kal.equals("0.000") && mile.equals("0.000")) {
                tempStr += "失败：";
            } else {
                tempStr += "成功：";
                SportBiz sportBiz = SportBiz.getInstance(context);
                sportBiz.saveMessage(sportMessage);
            }

            // The log tag is built from the history or live flag and from whether the sample was
            // stored.
            Log.e(tempStr, date + "//" + runtime + "//" + step + "//" + kal + "//" + mile + "//" + week + "//" + deviceId + "//" + weekDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two alarm settings are handled. For each one whose weekday string is exactly seven zeros,
     * the switch is turned off and the stamp cleared once the stamp time is reached. Throws
     * ParseException when a stored stamp is not in yyyy-MM-dd-HH-mm form.
     */
    public void checkExpiredDates() throws ParseException {
        // The value returned by getAlarm1Stamp() is the stamp parsed as a date for the first
        // setting.
        if (!TextUtils.isEmpty(BleManager.INSTANCE.getUserInfo().getWeekdays1()) && "0000000".equals(BleManager.INSTANCE.getUserInfo().getWeekdays1())) {
            if (!TextUtils.isEmpty(BleManager.INSTANCE.getAlarm1Stamp())) {
                // The current time is formatted and parsed back with the same pattern, so both
                // sides are cut to the minute. A stamp equal to the current minute therefore
                // counts as reached.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
                String nowDate = df.format(new Date());
                Date dateMark = df.parse(BleManager.INSTANCE.getAlarm1Stamp());
                Date nowMark = df.parse(nowDate);
                if (!TextUtils.isEmpty(BleManager.INSTANCE.getAlarm1Stamp()) && (dateMark.getTime() <= nowMark.getTime())) {
                    BleManager.INSTANCE.getUserInfo().setAlarmSwitch1("N");
                    // Clearing the stamp makes later calls skip this setting until a new stamp is
                    // set.
                    BleManager.INSTANCE.setAlarm1Stamp("");
                }
            }
        }

        // Same rule for the second setting, whose stamp comes from getAlarm2Stamp().
        if (!TextUtils.isEmpty(BleManager.INSTANCE.getUserInfo().getWeekdays2()) && "0000000".equals(BleManager.INSTANCE.getUserInfo().getWeekdays2())) {
            if (!TextUtils.isEmpty(BleManager.INSTANCE.getAlarm2Stamp())) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
                String nowDate = df.format(new Date());
                Date dateNotice = df.parse(BleManager.INSTANCE.getAlarm2Stamp());
                Date nowNotice = df.parse(nowDate);
                if (!TextUtils.isEmpty(BleManager.INSTANCE.getAlarm2Stamp()) && (dateNotice.getTime() <= nowNotice.getTime())) {
                    BleManager.INSTANCE.getUserInfo().setAlarmSwitch2("N");
                    BleManager.INSTANCE.setAlarm2Stamp("");
                }
            }
        }

    }

    /**
     * Turns one sleep array into a SleepMessage. Indexes 0 to 13 are read in this order: device
     * id, date, year, month, time, week, weekday, sleep total, wake total, two light values, two
     * deep values and wake detail. History records are saved through SleepBiz; live records are
     * not stored here.
     */
    public void onRecordData(String[] array, boolean isHistory) {
        try {
            String deviceId = array[0];
            String date = array[1];
            String year = array[2];
            String month = array[3];
            String time = array[4];
            String week = array[5];
            String weekDate = array[6];
            String sleepTotal = array[7];
            String wakeTotal = array[8];
            String light1 = array[9];
            String light2 = array[10];
            String deep1 = array[11];
            String deep2 = array[12];
            String wakeDetail = array[13];

            SleepMessage sleepMessage = new SleepMessage(1, deviceId, date, year, month,
                    time, week, weekDate, sleepTotal, wakeTotal, light1, light2, deep1, deep2, wakeDetail);

            if (isHistory) {
                SleepBiz.getInstance(MyApplication.getInstance().getAppContext()).saveRecord(sleepMessage);
            } else {
                //实时
                if (Integer.parseInt(sleepTotal) == 0 && Integer.parseInt(light1) == 0 && Integer.parseInt(deep1) == 0) {
                    // A live record whose sleep total, first light and first deep values are all 0
                    // calls saveDailyRecord with its date and time joined by a space. Values that
                    // are not numbers throw and are caught.
                    saveDailyRecord(date + " " + time);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 截获按键事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed on both down and up, so default back handling never finishes
        // this activity. Leaving goes through the dialog's confirm button and
        // MyApplication.exitApp().
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only the first down event opens the dialog, so holding the key does not stack
            // dialogs.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                AlertDialogs.showTextDialog(context, getResources().getString(R.string.exit_text),
                        getResources().getString(R.string.exit_confirm), getResources().getString(R.string.exit_cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MyApplication.getInstance().exitApp();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }
                );
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before setupTabs, which looks up views in it.
        setContentView(R.layout.activity_main);

        Log.i(TAG, "onCreate");
        try {
            MyApplication.getInstance().addActivity(this);
            setupTabs();
            setupMenuListener();

            BleManager.setDebugEnabled(false);
            // The saved configuration is loaded only once BleManager reports on its
            // initialization, whether that succeeded or not.
            BleManager.INSTANCE.init(context, new BleManager.ResultCallback() {
                @Override
                public void onResult(boolean success) {
                    Log.i("", "onInitialized:" + success + " is init:" + BleManager.isInitialized());
                    BleManager.INSTANCE.loadSavedConfig();
                }
            });
            BleManager.INSTANCE.startPeriodicUpload();
            // The receiver registered here is unregistered in onDestroy.
            BleManager.registerReceiver(context);
            // Most callbacks cast the connect screen to ConnectSettingActivity. They assume only that
            // screen registers itself there.
            BleManager.INSTANCE.setBleListener(new BleListener() {
                @Override
                public void onBluetoothState(int state) {
                    // Bluetooth turning on starts a scan unless a device is already connected;
                    // turning off stops scanning.
                    switch (state) {
                        case BluetoothAdapter.STATE_ON:
                            if (BleManager.INSTANCE.isBluetoothEnabled()) {
                                if (!BleManager.INSTANCE.getCurrentDevice().getConnectState()) {
                                    BleManager.INSTANCE.scanControl(true);
                                }
                            }
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            BleManager.INSTANCE.scanControl(false);
                            break;
                    }
                }

                @Override
                public void onDeviceEvent(BluetoothDevice device, int eventType, byte[] bytes, boolean state) {
                    // Only events with state false are acted on, by sending message 100 to the
                    // connect screen's handler.
                    if (!state) {
                        if (BleManager.INSTANCE.getConnectScreen() != null) {
                            ((ConnectSettingActivity) BleManager.INSTANCE.getConnectScreen()).handler.sendEmptyMessage(100);
                        }
                    }
                }

                @Override
                public void onConnState(ConnState state) {
                    Log.i("onConnect", "state=" + (state != null ? state.name() : "null"));
                    // The per-state refreshes come first. CONNECTING_1 and CONNECTING_2 fall into
                    // an empty branch and only get the message sent at the end.
                    if (state == ConnState.DISCONNECT) {
                        if (BleManager.INSTANCE.getConnectScreen() != null) {
                            ((ConnectSettingActivity) BleManager.INSTANCE.getConnectScreen()).adapter.refreshState();
                        }
                    } else if (state == ConnState.CONNECTING) {
                        if (BleManager.INSTANCE.getConnectScreen() != null) {
                            ((ConnectSettingActivity) BleManager.INSTANCE.getConnectScreen()).adapter.showConnecting();
                        }
                    } else if (state == ConnState.CONNECTING_1 || state == ConnState.CONNECTING_2) {
                    } else if (state == ConnState.CONNECTING_3) {
                        // The exact class name is compared, so a subclass of RemindSettingActivity
                        // falls through to this activity's own syncSettings.
                        if (RemindSettingActivity.class.getName().equals(MyApplication.getInstance().getCurrentContext().getClass().getName())) {
                            ((RemindSettingActivity) MyApplication.getInstance().getCurrentContext()).syncSettings();
                        } else {
                            syncSettings();
                        }
                    } else if (state == ConnState.CONNECTED) {
                        if (BleManager.INSTANCE.getConnectScreen() != null) {
                            ((ConnectSettingActivity) BleManager.INSTANCE.getConnectScreen()).adapter.refreshState();
                        }
                    }
                    // Message 100 goes to the connect screen after every state, including null, on
                    // top of the per-state refreshes above.
                    if (BleManager.INSTANCE.getConnectScreen() != null) {
                        ((ConnectSettingActivity) BleManager.INSTANCE.getConnectScreen()).handler.sendEmptyMessage(100);
                    }
                }

                @Override
                public <T> void onListUpdated(ArrayList<T> list) {
                    if (BleManager.INSTANCE.getConnectScreen() != null) {
                        ((ConnectSettingActivity) BleManager.INSTANCE.getConnectScreen()).handler.sendEmptyMessage(100);
                    }
                }

                @Override
                public void onRecord(String[] array, boolean isHistory) {
                    // Device arrays are passed on unchanged to the handlers above.
                    onRecordData(array, isHistory);
                }

                @Override
                public void onSport(String[] array, boolean isHistory) {
                    onSportData(array, isHistory);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Pairs with registerReceiver in onCreate.
        BleManager.unregisterReceiver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If Bluetooth is off, the user is told and enabling is requested.
        if (!BleManager.INSTANCE.isBluetoothEnabled()) {
            Toast.makeText(context, getResources().getString(R.string.turnonble), Toast.LENGTH_LONG).show();
            BleManager.INSTANCE.enableBluetooth();
        }
        // Checked again after the enable request. If Bluetooth is not on yet, scanning is left to
        // the STATE_ON branch of the listener.
        if (BleManager.INSTANCE.isBluetoothEnabled()) {
            if (!BleManager.INSTANCE.getCurrentDevice().getConnectState()) {
                BleManager.INSTANCE.scanControl(true);
            }
        }
    }
}
