/*
 * Resets all data after the user confirms. A worker thread empties the user, sport and sleep
 * tables and clears the data cached in the application object. It also hands a default UserMessage
 * to the Bluetooth manager and asks a connected device to reset. The normal path and either
 * outcome of the device reset call onResetDone, which posts message 1 to the main-looper handler;
 * the handler closes the spinner and swaps the prompt for the done text. An upload-state callback
 * registered in onResume keeps the uploading flag current, and confirm is refused while that flag
 * is set.
 */
package com.syveria.healthrecoder.view;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothGatt;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syveria.healthrecoder.R;
import com.syveria.healthrecoder.bluetooth.BleManager;
import com.syveria.healthrecoder.bluetooth.UploadState;
import com.syveria.healthrecoder.ble.callback.DataCallback;
import com.syveria.healthrecoder.ble.callback.VersionCallback;
import com.syveria.healthrecoder.calendar.CalendarUtils;
import com.syveria.healthrecoder.db.DatabaseHelper;
import com.syveria.healthrecoder.biz.SleepBiz;
import com.syveria.healthrecoder.biz.SportBiz;
import com.syveria.healthrecoder.entity.DaySleepLog;
import com.syveria.healthrecoder.entity.MonthEntity;
import com.syveria.healthrecoder.entity.RangeSummary;
import com.syveria.healthrecoder.entity.UserMessage;

import java.util.ArrayList;

public class ChongZhiActivity extends BaseActivity {

    private Button backButton;
    private Button confirmButton;

    private TextView connStateView;
    private TextView hintView;
    private TextView tipView;
    private TextView doneView;

    ProgressDialog progressDialog;
    /**
     * Written only by the upload-state callback and read by the confirm button.
     */
    boolean uploading = false;

    private void initDialog() {
        // Built in onCreate after initViews; the confirm listener calls show on it, so onCreate
        // must have completed.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog cannot be dismissed by the user; only message 1 in the handler or a failed
        // wipe closes it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(getResources().getString(R.string.reset_remind));
        progressDialog.setMessage(getResources().getString(R.string.reset_resetting));
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.chongzhi_back);
        confirmButton = (Button) findViewById(R.id.chongzhi_btn_yes);
        connStateView = (TextView) findViewById(R.id.iv_chongzhi_connstate);
        hintView = (TextView) findViewById(R.id.textView2);
        tipView = (TextView) findViewById(R.id.textView4);
        doneView = (TextView) findViewById(R.id.textView3);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While an upload is running, the click is only logged and nothing is wiped.
                if (!uploading) {
                    progressDialog.show();
                    resetData();
                } else {
                    Log.i("", "is uploading,can't reset.");
                }
            }
        });
    }

    /**
     * Registered in onResume and cleared in onPause, so this screen's callback is the one set
     * whenever it is in front.
     * Every branch also updates uploading, which gates the reset.
     */
    private void registerStateListener() {
        BleManager.INSTANCE.setUploadStateCallback(new VersionCallback() {
            @Override
            public void onStateChanged(UploadState state) {
                if (state == UploadState.STATE_CONNECTED) {
                    // A pulse left over from an upload is stopped before the linked icon is shown.
                    if (connStateView.getAnimation() != null) {
                        connStateView.clearAnimation();
                    }
                    connStateView.setVisibility(View.VISIBLE);
                    connStateView.setBackgroundResource(R.drawable.link_new);
                    uploading = false;
                } else if (state == UploadState.STATE_CONNECTED_UPLOAD) {
                    try {
                        connStateView.setVisibility(View.VISIBLE);
                        connStateView.setBackgroundResource(R.drawable.use01_new);
                        CalendarUtils.startPulseAnimation(appContext, connStateView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    uploading = true;
                } else if (state == UploadState.STATE_DISCONNECT) {
                    if (connStateView.getAnimation() != null) {
                        connStateView.clearAnimation();
                    }
                    connStateView.setVisibility(View.VISIBLE);
                    connStateView.setBackgroundResource(R.drawable.off_new);
                    uploading = false;
                }
            }
        });
    }

    private void resetData() {
        new Thread() {
            @Override
            public void run() {
                // Declared outside the try so the catch block can close it after a failure.
                SQLiteDatabase database = null;
                try {
                    // The three DELETE statements remove every row but keep the tables themselves.
                    database = new DatabaseHelper(ChongZhiActivity.this)
                            .getWritableDatabase();
                    database.execSQL("DELETE  FROM usermessage");
                    database.execSQL("DELETE  FROM sportmessage");
                    database.execSQL("DELETE  FROM sleepmessage");
                    database.close();
                    // Flags both singletons' data as changed, since their tables were just
                    // emptied.
                    SleepBiz.getInstance(getApplicationContext()).setDataChanged(true);
                    SportBiz.getInstance(getApplicationContext()).setDataChanged(true);

                    MyApplication.getInstance().setUploading(true);
                    // A new UserMessage gives the manager every default profile and reminder
                    // setting.
                    BleManager.INSTANCE.setUserInfo(new UserMessage());
                    MyApplication.getInstance().setSportMessage(null);
                    MyApplication.getInstance().setZhouEntities(null);
                    MyApplication.getInstance().setListedZhouEntities(null);
                    MyApplication.getInstance().setSleepIndex(0);
                    MyApplication.getInstance().setZhouIndex(0);
                    if (!uploading && BleManager.INSTANCE.isAutoUpload()) {
                        BleManager.INSTANCE.setAutoUpload(true);
                    }
                    // These six collections are replaced with empty lists, while the sport message
                    // and both zhou lists above are set to null.
                    MyApplication.getInstance().setDayLabels(new ArrayList<String>());
                    MyApplication.getInstance().setDayEntries(new ArrayList<DaySleepLog>());
                    MyApplication.getInstance().setMonthLabels(new ArrayList<String>());
                    MyApplication.getInstance().setWeekEntries(new ArrayList<RangeSummary>());
                    MyApplication.getInstance().setWeekLabels(new ArrayList<String>());
                    MyApplication.getInstance().setMonthEntries(new ArrayList<MonthEntity>());
                    MyApplication.getInstance().setSyncing(false);

                    // The device reset is sent only when a GATT handle exists and the device
                    // reports connected; otherwise the screen moves straight to its done state.
                    BluetoothGatt gatt = BleManager.INSTANCE.getCurrentDevice().getGatt();
                    if (gatt != null && BleManager.INSTANCE.getCurrentDevice().getConnectState()) {
                        // Success and failure end the same way, so the done text appears even when
                        // the device reset fails.
                        BleManager.INSTANCE.startReset(gatt, new DataCallback<Boolean>() {
                            @Override
                            public void onFailure() {
                                onResetDone();
                            }

                            @Override
                            public void onSuccess(Object... results) {
                                onResetDone();
                            }
                        });
                    } else {
                        onResetDone();
                    }
                } catch (SQLException e) {
                    // Only SQLException is caught here; the spinner closes but the done text is
                    // not shown, so the prompt and confirm button stay visible.
                    e.printStackTrace();
                    if (database != null) database.close();
                    progressDialog.dismiss();
                }
            }
        }.start();
    }

    /**
     * Callable from the worker thread or the Bluetooth callback, because it only posts message 1
     * to the main-looper handler.
     */
    public void onResetDone() {
        handler.sendEmptyMessage(1);
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        // The dialog may already be closed, so dismiss is called only while it is
                        // showing.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Hides the prompt, tip and confirm button so the reset cannot be started
                        // again from this screen.
                        hintView.setVisibility(View.INVISIBLE);
                        tipView.setVisibility(View.INVISIBLE);
                        confirmButton.setVisibility(View.INVISIBLE);
                        doneView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.chongzhi);
            MyApplication.getInstance().addActivity(this);
            initViews();
            initDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Shows the current link state before the listener begins reporting changes.
            CalendarUtils.updateConnectionState(this, connStateView);
            registerStateListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Registered again in onResume; the callback holds this screen's views.
        BleManager.INSTANCE.setUploadStateCallback(null);
    }
}
