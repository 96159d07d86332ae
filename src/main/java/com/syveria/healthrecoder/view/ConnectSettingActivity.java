/*
 * Lists Bluetooth devices and controls automatic upload to the connected watch. onCreate inflates
 * the layout, registers the screen with MyApplication, binds views and then listeners, in that
 * order because the listeners use the bound fields. onResume shows the connection icon and
 * registers an upload-state callback that keeps the icon and upload switch in step with
 * BleManager. It then syncs the switch with the stored flag, asks for Bluetooth if it is off, and
 * may add the current device or start a scan. onPause clears the callback and onDestroy clears the
 * connect-screen link.
 */
package com.syveria.healthrecoder.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syveria.healthrecoder.R;
import com.syveria.healthrecoder.adapter.DeviceListAdapter;
import com.syveria.healthrecoder.bluetooth.BleManager;
import com.syveria.healthrecoder.bluetooth.UploadState;
import com.syveria.healthrecoder.ble.callback.VersionCallback;
import com.syveria.healthrecoder.calendar.CalendarUtils;
import com.syveria.healthrecoder.entity.MyLeDevice;
import com.syveria.healthrecoder.widget.MySwitch;

import java.util.ArrayList;

/**
 * 连接设置activity
 */
public class ConnectSettingActivity extends BaseActivity {
	public static String TAG = "ConnectSettingActivity";
	private Button backButton;
	private ListView deviceList;
	private MySwitch uploadSwitch;

	public DeviceListAdapter adapter;
	private MySwitch testSwitch;
	private TextView connStateView;
	/**
	 * Bound to the main looper so adapter updates run on the UI thread; message 100 is sent from
	 * onResume after the current device is added to the manager's list.
	 */
	public Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 100:
				ArrayList<MyLeDevice> devices = BleManager.getDevices();
				MyLeDevice currentDevice = BleManager.INSTANCE.getCurrentDevice();
				// A connected current device is shown alone when the manager's list is null or
				// empty; a non-empty list is shown as it is, even if it lacks that device.
				if(currentDevice!=null && currentDevice.getConnectState()) {
					if(devices==null){
						devices = new ArrayList<MyLeDevice>();
						devices.add(currentDevice);
					}else if(devices.size()==0){
						devices.add(currentDevice);
					}
				}
				// adapter is created in initListeners during onCreate, so this relies on onCreate
				// having finished without an exception.
				adapter.setDevices(devices);
				adapter.refresh();
				break;
			}
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect_setting);
		try {
			// Any exception during setup is only printed, which can leave later fields null;
			// onResume's own try block then catches the resulting failures.
			MyApplication.getInstance().addActivity(this);
			initViews();
			initListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		uploadSwitch.setOnSwitchListener(new MySwitch.OnSwitchListener() {
			@Override
			public void onSwitchChanged(boolean on) {
				boolean watchConnected = false;
				try {
					// An exception here, including one from reading the current device, is caught
					// below and printed.
					watchConnected = BleManager.INSTANCE.getCurrentDevice().getConnectState();
					if(!watchConnected){
						// With the watch disconnected only the flag is stored: no space query runs
						// and the switch stays enabled.
						BleManager.INSTANCE.setAutoUpload(on);
						return;
					}

					if(on) {
						// The switch stays disabled until the upload-state callback sees
						// STATE_CONNECTED or STATE_DISCONNECT and enables it again.
						uploadSwitch.setEnabled(false);
					}
					BleManager.INSTANCE.setAutoUpload(on);
					if(on){
						BleManager.INSTANCE.startSpaceQuery(null);
					}else{
						if(!BleManager.INSTANCE.busy) return;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Cleared again in onDestroy.
		BleManager.INSTANCE.setConnectScreen(this);
		adapter = new DeviceListAdapter(this, BleManager.getDevices());
		deviceList.setAdapter(adapter);
		// The test switch is hidden and disabled on every creation.
		testSwitch.setVisibility(View.GONE);
		testSwitch.setEnabled(false);
	}

	/**
	 * 监听连接状态变化，更新状态图标和上传开关
	 */
	private void registerBleListener() {
		// Set on every resume, cleared on pause. The icon and switch react only to the three states
		// handled below.
		BleManager.INSTANCE.setUploadStateCallback(new VersionCallback() {			
			@Override
			public void onStateChanged(final UploadState state) {
					// Connected: stop any pulse left from an upload, show the link icon, then fall
					// through to enable the switch.
					if (UploadState.STATE_CONNECTED == state) {
						if (connStateView.getAnimation() != null) {
							connStateView.clearAnimation();
						}
						connStateView.setVisibility(View.VISIBLE);
						connStateView.setBackgroundResource(R.drawable.link_new);
					} else if (UploadState.STATE_CONNECTED_UPLOAD == state) {
						try {
							connStateView.setVisibility(View.VISIBLE);
							connStateView
									.setBackgroundResource(R.drawable.use01_new);
							CalendarUtils.startPulseAnimation(appContext,
							connStateView);
						} catch (Exception e) {
							e.printStackTrace();
						}
						uploadSwitch.setEnabled(false);
						// Returning here skips the final setEnabled(true), so the switch stays
						// locked while an upload runs.
						return;
					} else if (UploadState.STATE_DISCONNECT == state) {
						if (connStateView.getAnimation() != null) {
							connStateView.clearAnimation();
						}
						connStateView.setVisibility(View.VISIBLE);
						connStateView.setBackgroundResource(R.drawable.off_new);
					} else {
						// Any other state leaves both the icon and the switch as they were.
						return;
					}
					uploadSwitch.setEnabled(true);
			}
		});

	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		backButton = (Button) findViewById(R.id.btn_connect_back);
		uploadSwitch = (MySwitch) findViewById(R.id.msh_upload);
		deviceList = (ListView) findViewById(R.id.lv_device);
		connStateView = (TextView)findViewById(R.id.iv_connect_connstate);
		testSwitch = (MySwitch)findViewById(R.id.msh_test);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BleManager.INSTANCE.setConnectScreen(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Registered again in onResume; the callback holds this screen's views.
		BleManager.INSTANCE.setUploadStateCallback(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Sets the icon from the current state before the callback is registered, so the
			// screen is correct even before the next state change.
			CalendarUtils.updateConnectionState(appContext,connStateView);
			registerBleListener();
			uploadSwitch.updateState(BleManager.INSTANCE.isAutoUpload());
			if(!BleManager.INSTANCE.isBluetoothEnabled()){
				Toast.makeText(ConnectSettingActivity.this,
						getResources().getString(R.string.turnonble), Toast.LENGTH_LONG)
						.show();
				BleManager.INSTANCE.enableBluetooth();
			}

			// Checked again after the enable request, so the device and scan steps run only if
			// Bluetooth already reports enabled.
			if(BleManager.INSTANCE.isBluetoothEnabled()) {
				// -1 means the current device is not in the manager's list; it is added and the
				// list redrawn through message 100.
				if (-1 == BleManager.INSTANCE.indexOfDevice(BleManager.INSTANCE.getCurrentDevice().getDevice())) {
					BleManager.INSTANCE.addDevice(BleManager.INSTANCE.getCurrentDevice());
					handler.sendEmptyMessage(100);
				}

				// A scan starts only when the current device is not connected and the adapter's
				// dialog is absent or not showing.
				if (!BleManager.INSTANCE.getCurrentDevice().getConnectState() && ((adapter.getDialog() == null) || (adapter.getDialog() != null && !adapter.getDialog()
						.isShowing()))) {
					BleManager.INSTANCE.scanControl(true);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
