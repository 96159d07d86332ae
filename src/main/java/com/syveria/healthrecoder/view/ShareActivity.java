/*
 * Shows a share screen with the current day's sport totals (steps, goal percentage, sport time,
 * calories, distance) and a weekly summary, then captures that screen as an image and hands it to
 * ShareHelper. onCreate binds views and listeners and fills the daily fields from BleManager's
 * user info and the application's cached SportMessage. It then starts a background thread that
 * builds the weekly summary through SportBiz and posts it to the main-thread handler. The share
 * button first checks storage permission. Once permission is held, it posts message 100, which
 * draws the scroll view into a bitmap, writes it to a fixed PNG path and calls ShareHelper.share
 * with that path.
 */
package com.syveria.healthrecoder.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syveria.healthrecoder.R;
import com.syveria.healthrecoder.bluetooth.BleManager;
import com.syveria.healthrecoder.ble.util.ByteUtils;
import com.syveria.healthrecoder.biz.SportBiz;
import com.syveria.healthrecoder.calendar.CalendarUtils;
import com.syveria.healthrecoder.calendar.Logger;
import com.syveria.healthrecoder.calendar.PermissionCallback;
import com.syveria.healthrecoder.calendar.PermissionRequest;
import com.syveria.healthrecoder.calendar.PermissionUtils;
import com.syveria.healthrecoder.calendar.ShareHelper;
import com.syveria.healthrecoder.entity.SportMessage;
import com.syveria.healthrecoder.entity.UserMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class ShareActivity extends BaseActivity {


    /**
     * Computed once when the class loads, from the external storage root; saveBitmap writes here
     * and the share step in the handler reads the same directory.
     */
    private static final String picturesDir =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/";

    private TextView tvConStat, tvDate, tvYear, tvWalk, tvTarget, tvSportHour, tvSportMin, tvCal, tvDistance,
            tvWeekDate, tvWeekDistance, tvWeekSteps, tvWeekCal, tvWeekHour, tvWeekMin;
    private Button btnSideMenu, btnShare;
    private ScrollView scrollView;
    private ProgressDialog progressDialog;
    private TextView tvDistanceUnit, tvWeekDistanceUnit;
    /**
     * Read by handler case 100 to decide whether to capture and save before sharing; only the
     * permission-denied callback sets it to false, and each granted path sets it back to true.
     */
    private boolean shareAfterGrant = true;
    private UserMessage userMessage;
    /**
     * The day's summary shown in the upper fields; loadSportDataAsync also passes it to
     * SportBiz.updateMessage when building the weekly figures.
     */
    private SportMessage msg;

    /**
     * Stays null until requestPermission runs on API 23 or later; the two result callbacks below
     * check for null before forwarding.
     */
    PermissionRequest permissionHelper;


    /**
     * Sizes the bitmap to the summed height of the scroll view's children rather than the visible
     * viewport, so content below the fold fits in the image. Each child gets the share background
     * first, so the capture is drawn over that drawable rather than over whatever is behind the
     * view.
     */
    private Bitmap captureScrollView(ScrollView scrollView) {
        Bitmap bitmap = null;
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
            scrollView.getChildAt(i).setBackgroundResource(R.drawable.sharebg);
        }
        // Width comes from the scroll view itself, so this must run after layout; createBitmap
        // rejects a zero width or height.
        bitmap = Bitmap.createBitmap(scrollView.getWidth(), height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);
        return bitmap;
    }

    /**
     * Always writes to the same file name, so each share overwrites the previous image. Returns
     * the absolute path, or null if any step throws.
     */
    private String saveBitmap(Bitmap bitmap) {
        String filePath = null;
        try {
            File fileDir = new File(picturesDir);
            if (!fileDir.exists()) {
                fileDir.mkdir();
            }
            File file = new File(fileDir, "share.png");
            try (FileOutputStream fos = new FileOutputStream(file)) {
                if (fos != null) {
                    // PNG is lossless, so Android ignores the quality argument of 80 for this
                    // format.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
                    fos.flush();
                    fos.close();
                    bitmap.recycle();
                }
            }
            filePath = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * Must run before bindListeners and loadData, which dereference these fields.
     */
    private void bindViews() {
        this.scrollView = (ScrollView) findViewById(R.id.share_relativelayout111);
        this.tvConStat = (TextView) findViewById(R.id.iv_share_connstate);
        this.tvDate = (TextView) findViewById(R.id.share_tv_date);
        this.tvYear = (TextView) findViewById(R.id.share_tv_year);
        tvWalk = (TextView) findViewById(R.id.share_tv_walk);
        tvTarget = (TextView) findViewById(R.id.share_target);
        this.tvSportHour = (TextView) findViewById(R.id.share_tv_sport_hour);
        tvSportMin = (TextView) findViewById(R.id.share_tv_sport_min);
        tvCal = (TextView) findViewById(R.id.share_tv_cal);
        this.tvDistance = (TextView) findViewById(R.id.share_tv_zou);
        tvWeekDate = (TextView) findViewById(R.id.share_tv_zhou);
        tvWeekDistance = (TextView) findViewById(R.id.share_qianmi);
        tvWeekSteps = (TextView) findViewById(R.id.share_bu);
        tvWeekCal = (TextView) findViewById(R.id.share_daka);
        tvWeekHour = (TextView) findViewById(R.id.share_hour);
        tvWeekMin = (TextView) findViewById(R.id.share_min);
        btnSideMenu = (Button) findViewById(R.id.share_cebian_btn);
        btnShare = (Button) findViewById(R.id.share_btn);
        tvDistanceUnit = (TextView) findViewById(R.id.tv_share_qm_yingli);
        tvWeekDistanceUnit = (TextView) findViewById(R.id.tv_share_qianmi1);
    }

    /**
     * The confirm button sends the user to the app's system settings so storage can be granted by
     * hand; the cancel button only closes the dialog.
     */
    private void showPermissionDeniedDialog(final Activity activity) {
        PermissionUtils.showDialog(activity, R.string.remind_info,
                R.string.storage_per_sixup, R.string.exit_confirm, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PermissionRequest.openAppSettings(activity);
                    }
                }, R.string.exit_cancel, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });

    }

    private void bindListeners() {
        this.btnSideMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        this.btnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // activity is not declared in this class, so it resolves to a field inherited from
                // BaseActivity.
                requestStorageAndShare(activity);
            }
        });
    }

    private void initProgressDialog() {
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setMessage(getResources().getString(R.string.remind_loading));
    }

    /**
     * Fills the daily fields. Missing user info or sport data is replaced by defaults and stored
     * back, so the parsing below always has a message to read. Any exception is printed and the
     * remaining fields keep their layout values.
     */
    private void loadData() {
        try {
            userMessage = BleManager.INSTANCE.getUserInfo();
            if (userMessage == null) {
                BleManager.INSTANCE.setUserInfo(new UserMessage());
                userMessage = BleManager.INSTANCE.getUserInfo();
            }

            // Any unit other than exactly "metric", including null, takes the second label.
            if ("metric".equals(userMessage.getUnit())) {
                tvDistanceUnit.setText(R.string.share_qianmi);
                tvWeekDistanceUnit.setText(R.string.share_qianmi);
            } else {
                tvDistanceUnit.setText(R.string.share_zou_yingli);
                tvWeekDistanceUnit.setText(R.string.share_zou_yingli);
            }
            // 初始化分享页面
            msg = MyApplication.getInstance().getSportMessage();
            // The zero defaults use the same shapes the parsing below expects: a numeric step
            // count, decimal strings and an "HH:MM" sport time.
            if (msg == null) {
                SportMessage initMsg = new SportMessage();
                initMsg.setBushu("0");
                initMsg.setCal("0.000");
                initMsg.setDistance("0.000");
                initMsg.setSporttime("00:00");
                initMsg.setDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                MyApplication.getInstance().setSportMessage(initMsg);
                msg = MyApplication.getInstance().getSportMessage();
            }
            if (msg != null) {
                DecimalFormat df = new DecimalFormat("#");
                df.setRoundingMode(RoundingMode.DOWN);

                // The date is expected as yyyy-MM-dd: characters 5 to 10 give MM-dd, shown as
                // MM.dd, and characters 0 to 4 give the year.
                this.tvDate.setText(msg.getDate().substring(5, 10).replace("-", "."));
                this.tvYear.setText(msg.getDate().substring(0, 4));
                this.tvWalk.setText(msg.getBushu());

                double steps = Double.parseDouble(msg.getBushu());
                double target = Double.parseDouble(userMessage.getStepGoal());
                // Rounding mode DOWN truncates the percentage. For example, 4321 steps against a
                // goal of 8000 gives 54.0125, shown as "54%".
                String subTarget = df.format(steps / target * 100) + "%";
                this.tvTarget.setText(subTarget);

                this.tvSportHour.setText(msg.getSporttime().split(":")[0]);
                this.tvSportMin.setText(msg.getSporttime().split(":")[1]);

                String calStr = msg.getCal();
                // Values shorter than 7 characters are shown whole. Longer ones are cut to 6
                // characters, or to 5 when the sixth is a dot, so the label never ends in '.'. For
                // example, "1234.5678" shows "1234.5" and "12345.678" shows "12345".
                if (calStr.length() < 7) {
                    this.tvCal.setText(calStr);
                } else if (calStr.length() >= 7) {
                    calStr = calStr.substring(0, 6);
                    if (calStr.charAt(calStr.length() - 1) != '.') {
                        this.tvCal.setText(msg.getCal().substring(0, 6));
                    } else {
                        this.tvCal.setText(msg.getCal().substring(0, 5));
                    }
                }

                String distanceStr = msg.getDistance();
                if ("metric".equals(userMessage.getUnit())) {
                    // Sets the raw value first; the truncation rule below then overwrites it when
                    // the string is 7 or more characters long.
                    this.tvDistance.setText(distanceStr);
                    if (distanceStr.length() < 7) {
                        this.tvDistance.setText(distanceStr);
                    } else if (distanceStr.length() >= 7) {
                        distanceStr = distanceStr.substring(0, 6);
                        if (distanceStr.charAt(distanceStr.length() - 1) != '.') {
                            this.tvDistance.setText(msg.getDistance().substring(0, 6));
                        } else {
                            this.tvDistance.setText(msg.getDistance().substring(0, 5));
                        }
                    }
                } else {
                    // The stored distance is parsed as a float and converted for display by
                    // CalendarUtils before the same 7-character truncation is applied.
                    distanceStr = CalendarUtils.formatDouble(CalendarUtils.toDisplayFloat(Float.parseFloat(distanceStr)));
                    if (distanceStr.length() < 7) {
                        this.tvDistance.setText(distanceStr);
                    } else if (distanceStr.length() >= 7) {
                        String head = distanceStr.substring(0, 6);
                        if (head.charAt(head.length() - 1) != '.') {
                            this.tvDistance.setText(distanceStr.substring(0, 6));
                        } else {
                            this.tvDistance.setText(distanceStr.substring(0, 5));
                        }
                    }
                }
            }

            // Started last, after the daily fields are set and msg is initialised, because the
            // worker thread reads msg.
            this.loadSportDataAsync();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs SportBiz work off the main thread and delivers results only through handler message 1,
     * because views may only be changed on the main thread. If no device address can be found, the
     * cached application message is sent with the week label attached instead.
     */
    private void loadSportDataAsync() {
        new Thread() {
            @Override
            public void run() {
                try {
                    String systemDate = new SimpleDateFormat(
                            "yyyy-MM-dd").format(new Date());
                    // Splits today's yyyy-MM-dd into year, month and day and asks ByteUtils for
                    // the label of the week that contains it; this label is attached to whichever
                    // message is posted.
                    String week = ByteUtils.getWeekDate(
                            Integer.parseInt(systemDate.split("-")[0]),
                            Integer.parseInt(systemDate.split("-")[1]),
                            Integer.parseInt(systemDate.split("-")[2]));
                    SportBiz sportBiz = SportBiz.getInstance(getApplicationContext());

                    // Uses the connected device's address when it has one, and otherwise falls
                    // back to the latest address SportBiz has stored.
                    String mac = BleManager.INSTANCE.getCurrentDevice().getMAC();
                    if (mac == null || mac.equals("")) {
                        mac = sportBiz.getLatestMac();
                        if (mac == null || mac.equals("")) {
                            SportMessage info = MyApplication.getInstance().getSportMessage();
                            if (info != null) {
                                info.setWeekdate(week);
                                Message hdmsg = Message.obtain(handler);
                                hdmsg.what = 1;
                                hdmsg.obj = info;
                                hdmsg.sendToTarget();
                            }
                            return;
                        }
                    }

                    // A null result posts nothing, so the weekly fields keep their layout values.
                    SportMessage info = sportBiz.updateMessage(mac, week, systemDate, msg);
                    if (info != null) {
                        info.setWeekdate(week);
                        Message hdmsg = Message.obtain(handler);
                        hdmsg.what = 1;
                        hdmsg.obj = info;
                        hdmsg.sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void finishActivity() {
        finish();
    }


    /**
     * 判断是否已授予存储权限-如果未授予则申请权限-再分享
     */
    public void requestStorageAndShare(final Activity activity) {
        try {
            boolean missing = PermissionUtils.isStoragePermissionMissing(activity);
            if (missing) {// 申请权限
                requestPermission(activity, new PermissionCallback() {

                    @Override
                    public void onGranted() {
                        Logger.logError("", "rw onGranted");
                        shareAfterGrant = true;
                        btnShare.setEnabled(false);
                        progressDialog.show();
                        handler.sendEmptyMessageDelayed(100, 200);
                    }

                    @Override
                    public void onRationale(String[] permissions) {
                        Logger.logError("", "rw onShowRationale " + Arrays.toString(permissions));
                        // On a rationale event the storage permission is requested again directly.
                        PermissionUtils.requestStoragePermission(activity);
                    }

                    @Override
                    public void onDenied() {
                        Logger.logError("", "rw onDenied");
                        // Clearing the flag means a later message 100 would share without
                        // capturing a new image.
                        shareAfterGrant = false;
                        showPermissionDeniedDialog(activity);
                    }
                });
            } else {// 已有权限-分享
                shareAfterGrant = true;
                btnShare.setEnabled(false);
                progressDialog.show();
                handler.sendEmptyMessageDelayed(100, 200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From API 23 on, storage access needs a runtime grant, so the request goes through a
     * PermissionRequest stored in permissionHelper with request code 3. Its callback only logs
     * each outcome and passes it on. Below API 23 the grant happens at install time, so onGranted
     * is called at once.
     */
    public void requestPermission(Activity activity, final PermissionCallback callback) {
        if (Build.VERSION.SDK_INT >= 23) {// 6.0+，需要运行时权限控制
            permissionHelper = PermissionRequest.from(activity)
                    .setRequestCode(3)
                    .setPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                    .setCallback(new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            Logger.logError("", "onGranted");
                            callback.onGranted();
                        }

                        @Override
                        public void onRationale(String[] permissions) {
                            Logger.logError("", "onShowRationale");
                            callback.onRationale(permissions);
                        }

                        @Override
                        public void onDenied() {
                            Logger.logError("", "onDenied");
                            callback.onDenied();
                        }
                    })
                    .request();
        } else {// 6.0以下直接返回允许
            callback.onGranted();
        }
    }

    /**
     * Forwards results, for example a return from the app settings screen opened by the denied
     * dialog, so permissionHelper can re-check the grant.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (permissionHelper != null) {
            permissionHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Order matters: views are bound before listeners and data use them. The progress dialog is
     * built last, but it is needed only once the share button is pressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share);
        try {
            MyApplication.getInstance().addActivity(this);
            this.bindViews();
            this.bindListeners();
            this.loadData();
            this.initProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the system's runtime-permission answer to permissionHelper, which turns it into the
     * onGranted, onRationale or onDenied callback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Refreshes the connection indicator on every resume, since the device may have connected or
     * disconnected while another screen was in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // 更新连接状态图标
            CalendarUtils.updateConnectionState(appContext, this.tvConStat);
            CalendarUtils.bindConnectionIcon(appContext, this.tvConStat);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Bound to the main looper, so the worker thread's posts and the delayed share message all run
     * on the UI thread. Message 1 fills the weekly fields, 2 fills the daily fields and 100
     * captures and shares. Exceptions in any case are printed and swallowed.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        SportMessage weekMessage = (SportMessage) msg.obj;
                        tvWeekDate.setText(weekMessage.getWeekdate());
                        tvWeekSteps.setText(weekMessage.getBushu());
                        // Same 7-character truncation as the daily calories: cut to 6 characters,
                        // or 5 when the sixth is a dot.
                        if (weekMessage.getCal().length() < 7) {
                            tvWeekCal.setText(weekMessage.getCal());
                        } else if (weekMessage.getCal().length() >= 7) {
                            String calStr = weekMessage.getCal().substring(0, 6);
                            if (calStr.charAt(calStr.length() - 1) != '.') {
                                tvWeekCal.setText(weekMessage.getCal().substring(0, 6));
                            } else {
                                tvWeekCal.setText(weekMessage.getCal().substring(0, 5));
                            }
                        }
                        // Sport time is split on ':' into hours and minutes; a value without a
                        // colon throws and is caught by the outer handler.
                        tvWeekHour.setText(weekMessage.getSporttime().split(":")[0]);
                        tvWeekMin.setText(weekMessage.getSporttime().split(":")[1]);

                        // A unit that is not set counts as non-metric.
                        if ("metric".equals(BleManager.INSTANCE.getUserInfo().getUnit())) {
                            String dis = weekMessage.getDistance();
                            if (dis.length() < 7) {
                                tvWeekDistance.setText(weekMessage.getDistance());
                            } else if (dis.length() >= 7) {
                                dis = dis.substring(0, 6);
                                if (dis.charAt(dis.length() - 1) != '.') {
                                    tvWeekDistance.setText(weekMessage.getDistance().substring(0, 6));
                                } else {
                                    tvWeekDistance.setText(weekMessage.getDistance().substring(0, 5));
                                }
                            }
                        } else {
                            // As in loadData, the distance is converted by CalendarUtils for the
                            // non-metric unit before truncation.
                            String s = CalendarUtils.formatDouble(CalendarUtils.toDisplayFloat(Float.parseFloat(weekMessage.getDistance())));
                            if (s.length() < 7) {
                                tvWeekDistance.setText(s);
                            } else if (s.length() >= 7) {
                                String head = s.substring(0, 6);
                                if (head.charAt(head.length() - 1) != '.') {
                                    tvWeekDistance.setText(s.substring(0, 6));
                                } else {
                                    tvWeekDistance.setText(s.substring(0, 5));
                                }
                            }
                        }
                        break;
                    // Refreshes the daily fields from the message object with the same
                    // step-percentage and truncation rules as loadData.
                    case 2:
                        DecimalFormat df2 = new DecimalFormat("#");
                        df2.setRoundingMode(RoundingMode.DOWN);
                        SportMessage m = (SportMessage) msg.obj;
                        tvDate.setText(m.getDate().substring(5, 10).replace("-", "."));
                        tvYear.setText(m.getDate().substring(0, 4));
                        tvWalk.setText(m.getBushu());
                        // Uses the userMessage read in loadData for the goal, truncated toward
                        // zero as in the daily view.
                        String subTar = df2.format(Double.parseDouble(m.getBushu())
                                / Double.parseDouble(userMessage.getStepGoal()) * 100) + "%";
                        tvTarget.setText(subTar);
                        tvSportHour.setText(m.getSporttime().split(":")[0]);
                        tvSportMin.setText(m.getSporttime().split(":")[1]);
                        if (m.getCal().length() < 7) {
                            tvCal.setText(m.getCal());
                        } else if (m.getCal().length() >= 7) {
                            String calStr = m.getCal();
                            calStr = calStr.substring(0, 6);
                            if (calStr.charAt(calStr.length() - 1) != '.') {
                                tvCal.setText(m.getCal().substring(0, 6));
                            } else {
                                tvCal.setText(m.getCal().substring(0, 5));
                            }

                        }
                        // This case applies the truncation to the stored distance string directly,
                        // with no unit check.
                        if (m.getDistance().length() < 7) {
                            tvDistance.setText(m.getDistance());
                        } else if (m.getDistance().length() >= 7) {
                            String dis = m.getDistance();
                            dis = dis.substring(0, 6);
                            if (dis.charAt(dis.length() - 1) != '.') {
                                tvDistance.setText(m.getDistance().substring(0, 6));
                            } else {
                                tvDistance.setText(m.getDistance().substring(0, 5));
                            }
                        }
                        break;
                    // Re-enables the share button before capturing, so it is enabled again even if
                    // the capture throws.
                    case 100:
                        try {
                            btnShare.setEnabled(true);
                            if (shareAfterGrant) {
                                Bitmap bmp = captureScrollView(scrollView);
                                saveBitmap(bmp);
                                bmp.recycle();
                            }
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs in finally, so sharing is attempted even when the capture or
                            // save threw. It always points at picturesDir plus share.png, the same
                            // fixed path saveBitmap writes to.
                            ShareHelper.share(getResources().getString(R.string.remind_share),
                                    "SmartFit", "SmartFit", picturesDir + "share.png", ShareActivity.this);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


}
