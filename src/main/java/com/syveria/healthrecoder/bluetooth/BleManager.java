package com.syveria.healthrecoder.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.syveria.healthrecoder.ble.callback.BleListener;
import com.syveria.healthrecoder.ble.callback.DataCallback;
import com.syveria.healthrecoder.ble.callback.VersionCallback;
import com.syveria.healthrecoder.ble.util.ByteUtils;
import com.syveria.healthrecoder.ble.util.ConfigStore;
import com.syveria.healthrecoder.entity.MyLeDevice;
import com.syveria.healthrecoder.entity.UserMessage;
import com.syveria.healthrecoder.calendar.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Singleton reached through getInstance or INSTANCE; many fields are static, so they are shared no
 * matter how the instance is reached.
 */
public class BleManager {
	public static final String TAG = "";
	/**
	 * Same object that getInstance returns, used where code reads settings such as isHandMode
	 * through INSTANCE.
	 */
	public static final BleManager INSTANCE = BleManager.getInstance();
	private static volatile boolean debugEnabled;
	/**
	 * Service that holds both the write characteristic used by writeData and the notify
	 * characteristic enabled after discovery.
	 */
	public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	public static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	/**
	 * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
	 * to it makes the device send notifications that arrive in onCharacteristicChanged.
	 */
	public static final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static Context appContext;
	private Context connectScreen;
	private static BluetoothManager bluetoothManager;
	/**
	 * Shared by the scan callback, the scan timer, the GATT callbacks and the handler; only the
	 * scan-timer pruning and addScanResult synchronize on it.
	 */
	private static ArrayList<MyLeDevice> deviceList = new ArrayList<MyLeDevice>();
	/**
	 * Devices reported during the current 20-second scan window; the next scan tick uses it to
	 * decide which unconnected entries of deviceList to drop, then empties it.
	 */
	private static ArrayList<BluetoothDevice> scannedDevices = new ArrayList<BluetoothDevice>();//当前扫描获取到的设备列表
	private DeviceConfig config = new DeviceConfig();
	/**
	 * Only assigned here; updateDevice copies fields into it and loadSavedConfig sets its MAC, so
	 * references held elsewhere stay current.
	 */
	private static volatile MyLeDevice currentDevice = new MyLeDevice();
	private BluetoothGatt gatt;
	/**
	 * Flash addresses for history upload, filled by reply 10; record replies advance flashStart by
	 * 32 and wrap it from 40960 back to 4096, and historyTotal holds the record count from the
	 * same reply.
	 */
	private int historyTotal, flashStart, flashEnd;
	/**
	 * Set by setCommands; indexes 0 to 3 are read by the sedentary, drink, alarm 1 and alarm 2
	 * steps, so it needs four entries before startSedentarySync.
	 */
	private ArrayList<byte[]> commandList;
	/**
	 * busy stops the startSportUpdate polling while a sync or upload chain runs; ignoreNext makes
	 * the next bind or confirm reply end its step without starting the following one.
	 */
	public boolean busy = false, ignoreNext = false;
	private Timer scanTimer;
	private volatile UserMessage userInfo;
	private BleListener bleListener;
	private VersionCallback uploadStateCallback;
	private static BluetoothAdapter bluetoothAdapter;
	/**
	 * Set while the pairing or reset settings chain runs; the time-sync reply builds the reminder
	 * commands only when it is set.
	 */
	public volatile boolean binding = false;
	private static BluetoothAdapter.LeScanCallback leScanCallback;
	/**
	 * pairing is set by the confirm reply and cleared when alarm 2 is acknowledged; flashWrap
	 * marks that the end address lies below the start, so reading must pass 40960 before it can
	 * stop.
	 */
	private boolean pairing = false, dataNonZero = false, flashWrap = false;
	/**
	 * lastAddress holds the masked address of the last handled record so that a repeated
	 * notification for it is dropped; uploadCount counts handled records.
	 */
	private int lastAddress = 0, uploadCount = 0;
	public DataCallback<?> requestCallback;
	public boolean resetting = false;
	/**
	 * scanning tells whether the periodic scan timer is scheduled and is what scanControl checks;
	 * scanActive is set on each scan tick and cleared on stop.
	 */
	private boolean scanning = false, scanActive = false;
	/**
	 * Background reconnect attempts; handleDisconnect schedules another one only while this is
	 * below 1.
	 */
	private int reconnectCount = 0;
	public boolean reconnecting = false, connecting = false;
	private boolean firstConnect = false;
	/**
	 * Consecutive connect failures; handleConnectFailure restarts the adapter at 5, and a
	 * successful notification setup resets the count.
	 */
	private int failCount = 0;
	private Timer connectTimer = null;
	/**
	 * Names the command whose reply is awaited; reply handlers ignore packets when it does not
	 * match, and the 107 timeout chooses its recovery from it.
	 */
	public CmdStat cmdState = null;
	/**
	 * The single retry timer shared by all command steps; each step cancels the previous one
	 * through cancelTimer before scheduling its own.
	 */
	public volatile Timer timer = null;
	/**
	 * Accepted writes of pendingPayload since the last cancelTimer; the handler compares it with
	 * 3, 5 or 15, and record replies use it to ignore early answers.
	 */
	public volatile int retryCount = 0;
	/**
	 * Bytes the handler rewrites on each 100, 102 or 103 message until the reply comes or the
	 * limit is reached.
	 */
	public volatile byte[] pendingPayload = null;
	/**
	 * Time of the last finished or abandoned upload per device address; the space-query reply
	 * checks it for a 60-second window.
	 */
	private static HashMap<String, Date> lastUploadTimes = new HashMap<String, Date>();
	private static Boolean initialized = false;

	private BleManager() {
	}

	/**
	 * Caches the system BluetoothManager and adapter and checks for the BLE feature, returning
	 * false at the first missing piece; appContext must already be set, which init does first.
	 */
	private static boolean isBluetoothSupported() {
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				return false;
			}
		}

		// The adapter is fetched again on each call, even when the manager was cached.
		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			return false;
		}

		if (!getContext().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			return false;
		}
		return true;
	}

	//等待传输完成之后或者中断之后
	private void resetConnection() {
		// Used when the link drops: it stops command retries, forgets the pending command, cancels
		// the connect timeout and clears connecting so that connect accepts a new attempt.
		cancelTimer();
		this.cmdState = null;
		this.cancelReconnectTimer();
		this.connecting = false;
	}
	public static BleManager getInstance() {
		return SingletonHolder.INSTANCE;
	}
	/**
	 * Unsigned decimal, padded only below 10: byte 7 gives "07" and byte -1 gives "255".
	 */
	public static String toTwoDigits(byte c) {
		int b =c&0xFF;
		return (b < 10 ? "0" : "") + b;
	}

	/**
	 * The state is stored before the callback runs, so getUploadState already returns it inside
	 * the callback.
	 */
	private void notifyUploadState(UploadState state) {
		Logger.logError("", "onUploadState:" + (state != null ? state.name() : ""));

		this.uploadState = state;
		if (this.getUploadStateCallback() != null)
			this.getUploadStateCallback().onStateChanged(uploadState);
	}

	/**
	 * Deletes only the direct entries of the directory; File.delete does not remove a non-empty
	 * subdirectory.
	 */
	private static void deleteFiles(File dir) {
		if (dir != null && dir.exists() && dir.isDirectory()) {
			for (File item : dir.listFiles()) {
				item.delete();
			}
		}
	}

	/**
	 * Writes to the fff2 characteristic of the current gatt field. Any exception, such as a
	 * missing gatt or service, is caught and yields false, and the handler counts only writes that
	 * return true.
	 */
	private boolean writeData(byte[] data) {
		boolean wroteOk = false;
		try {
			BluetoothGatt gatt = this.gatt;
			BluetoothGattCharacteristic c = gatt.getService(SERVICE_UUID)
					.getCharacteristic(WRITE_UUID);
			// Write without response: true only means the write was queued, and the device answers
			// through a notification.
			c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			c.setValue(data);
			wroteOk = gatt.writeCharacteristic(c);
			Logger.logError("write","write():" + wroteOk + " "
					        + ByteUtils.toHexString(data)+ "\n"
					        + (this.cmdState != null ? this.cmdState.name(): "cmdStat=null"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return wroteOk;
	}

	/**
	 * Turns on local notification and sets the descriptor value, then a Timer writes the
	 * descriptor: writes at 1, 2 and 3 s, counted by the task itself. After that it posts 107 each
	 * second until the handler cancels it. A successful onDescriptorWrite while cmdState is
	 * CMD_NOTI stops it and starts binding.
	 */
	protected void enableNotification(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
			final boolean enabled) {
		if (gatt == null) {
			Logger.logInfo(BleManager.TAG, "mBluetoothGatt==null");
			return;
		}
		if (gatt.setCharacteristicNotification(characteristic, true)) {
			Logger.logInfo(BleManager.TAG, "The notification status was changed.");
		} else {
			Logger.logInfo(BleManager.TAG, "Failed to set the notification status.");
		}
		
		final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(DESCRIPTOR_UUID);
		if (descriptor == null) {
			Logger.logInfo(BleManager.TAG, "Unable to get config descriptor.");
			return;
		}
		if (!descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
				: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
			Logger.logInfo(BleManager.TAG, "Could not locally store value.");
		}

		// Set before the timer so onDescriptorWrite recognizes this write and a 107 timeout takes
		// the disconnect branch.
		this.cmdState = CmdStat.CMD_NOTI;
		this.cancelTimer();
		this.timer = new Timer();
		this.timer.schedule(new TimerTask() {

			@Override
			public void run() {
				try {
					if (retryCount++ < 3) {
						if (gatt.writeDescriptor(descriptor)) {
							Logger.logInfo(BleManager.TAG, "Initiated a write to descriptor.");
						} else {
							Logger.logInfo(BleManager.TAG, "Unable to initiate write.");
						}// enable notification on the remote device
					} else {
						handler.sendEmptyMessage(107);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1000, 1000);
	}
	/**
	 * Sends command 0x1f through handler case 100: writes at 0, 1 and 2 s, then 107 on the 3 s
	 * tick calls onFailure. Reply 31 passes the packet to handleVersion, which calls onSuccess.
	 */
	public void fetchVersion(BluetoothGatt gatt,DataCallback<Object> listener) {
		
		this.cmdState = CmdStat.CMD_FETCH_VERSION_CODE;
		this.cancelTimer();
		
		this.pendingPayload = CommandFactory.buildCommand(0x1f, new byte[0]);
		this.setRequestCallback(listener);
		// Timer 运行在后台
		this.timer = new Timer();
		this.timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(100);  
			}
		}, 0, 1000);
	}
	public static ArrayList<MyLeDevice> getDevices() {
		return deviceList;
	}
	/**
	 * Listens for adapter on and off changes with the shared static receiver; an exception from
	 * registering is only printed.
	 */
	public static void registerReceiver(Context context) {
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			context.registerReceiver(bleReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void unregisterReceiver(Context context) {
		try {
			context.unregisterReceiver(bleReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads two-digit fields from bytes 3 to 8 and a version byte at 9; a version byte of 0xC8
	 * gives "200".
	 */
	private void handleVersion(byte[] data) {
		String yearS = "20" + toTwoDigits(data[3]);
		String monthS = toTwoDigits(data[4]);
		String dayS = toTwoDigits(data[5]);
		String hourS = toTwoDigits(data[6]);
		String minuteS = toTwoDigits(data[7]);
		String secondS = toTwoDigits(data[8]);
		// Only year, month and day go into the reported text, with a trailing space; the hour,
		// minute and second strings are built but not used.
		String timeS = yearS + "-" + monthS + "-" + dayS + " ";
		String versionS = Integer.toString(data[9] & 0xFF);
		Logger.logInfo("", "versionCallback:" + timeS + versionS);
		if (this.getRequestCallback() != null)
			this.getRequestCallback().onSuccess(timeS, versionS);
	}

	public static void clearCache(Context context) {
		deleteFiles(context.getCacheDir());
	}
	
	public static void setDebugEnabled(boolean requestDebugging) {
		debugEnabled = requestDebugging;
	}


	/**
	 * Starts or stops the periodic BLE scan (restarted every 20 seconds).
	 */
	private void scanLeDevice(boolean enable) {
		// Enabling acts only while the adapter is on. It schedules a task that first runs after
		// 500 ms and then every 20 s; each run prunes the list, notifies the listener and restarts
		// the LE scan.
		try {
			if (enable) {
				if (isBluetoothEnabled()){
					Logger.logError("", "--start scanLeDevice--");
					scanning = true;
					// The timer object is reused if present; scanControl keeps a second schedule
					// from being added while scanning is true.
					if (scanTimer == null) {
						scanTimer = new Timer();
					}
					scanActive = true;
					scanTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							try {
								scanActive = true;
								//清空列表
								if (!reconnecting) {
									// While reconnecting, the list is left as is so the device
									// being reconnected keeps its entry.
									if (scannedDevices.size()!=0) {
										try {
											synchronized (deviceList) {
												// Keeps connected entries and those seen in the last
												// window: with A connected, B seen and C unseen,
												// only C is removed.
												deviceList.removeIf(device -> !device.getConnectState()&&!scannedDevices.contains(device.getDevice()));
											}
										} catch (Exception e) {
											e.printStackTrace();
										}	
									}else {
										// When nothing was seen in the last window, every entry is
										// removed, connected ones included.
										deviceList.clear();
									}
									scannedDevices.clear();//清空
								}
								if (getBleListener() != null) {
									getBleListener().onListUpdated(deviceList);
								}
								// Stopping first lets startLeScan begin a new scan for the new
								// window.
								bluetoothAdapter.stopLeScan(leScanCallback);
								if (bluetoothAdapter != null && scanActive) {
									bluetoothAdapter.startLeScan(leScanCallback);
									if (!scanActive) {
										bluetoothAdapter.stopLeScan(leScanCallback);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 500, 20000);	
				}
			} else {
				Logger.logError("stopScanLe", "--stop scanLeDevice--");
				// Stopping when no scan was started returns early, leaving the timer and
				// scanActive untouched.
				if (!scanning)
				{	Logger.logError("stopScanLe", "--not scan yet--");
					return;
				}

				scanning = false;

				if (scanTimer != null) {
					scanTimer.cancel();
					scanTimer = null;
				}

				if (bluetoothAdapter != null) {
					bluetoothAdapter.stopLeScan(leScanCallback);
					scanActive = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reconnects to the saved device after one second, or closes the gatt and rescans.
	 */
	private void scheduleReconnect(final BluetoothGatt gatt) {

		// Runs one second later on a Timer thread. When no MAC is saved, auto reconnect is off,
		// the adapter is off, or the upper-cased saved MAC differs from the gatt address, it drops
		// the entry and rescans. Otherwise it closes the old gatt and reconnects to the same
		// device.
		cancelTimer();
		this.timer = new Timer();
		this.timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					BluetoothDevice device = gatt.getDevice();
					if (TextUtils.isEmpty(getCurrentDevice().getMAC())
							|| !isAutoReconnect() || !INSTANCE.isBluetoothEnabled()
							|| !getCurrentDevice().getMAC().toUpperCase()
									.equals(device.getAddress())) {
						cancelTimer();
						deviceList.remove(new MyLeDevice(gatt.getDevice()));
						sendConnState(130, ConnState.DISCONNECT);
						onConnectClosed(gatt);
					} else {
						// Once this is 1, a disconnect during the reconnect does not schedule
						// another attempt.
						reconnectCount++;
						Logger.logError("启动后台自动重连！！",
								"-----" + gatt.getDevice().getAddress() + " reConnectNum++=" + reconnectCount);
						closeGatt(gatt);
						cancelTimer();
						// Only posts CONNECTING; the handler opens the new gatt on the main
						// thread.
						connectDevice(device);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1000);
	}
	/**
	 * Synchronized on the class, while init is synchronized on the instance, so the two do not
	 * share a lock.
	 */
	public static synchronized boolean isInitialized()
	{
		return initialized;
	}

	/**
	 * @return a Context to be used for system calls.
	 */
	public static Context getContext()
	{
		return appContext;
	}

	/**
	 * Closes the gatt and counts the failure. Below 5 it restarts scanning. At 5 it clears the app
	 * cache and resets the reconnect and failure counters. It then turns the adapter off and on
	 * with a 1 s sleep on the calling thread and does not start a scan itself.
	 */
	private void handleConnectFailure(BluetoothGatt gatt) {

		closeGatt(gatt);
		failCount++;
		if (this.failCount >= 5) {
			Logger.logError("error", "连续5次以上一连就断 " + getContext().getPackageName());
			clearCache(getContext());
			System.gc();
			this.reconnecting = false;
			this.reconnectCount = 0;
			this.failCount = 0;
			// An exception from disable or enable is printed, and the counters stay reset.
			try {
				bluetoothAdapter.disable();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				bluetoothAdapter.enable();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			scanControl(true);
		}

	}

	/**
	 * Closes the gatt and restarts scanning.
	 */
	private void onConnectClosed(BluetoothGatt gatt) {
		// Clearing reconnecting sends the next disconnect down the normal path of
		// handleDisconnect.
		closeGatt(gatt);
		this.reconnecting = false;
		this.reconnectCount = 0;
		scanControl(true);
	}

	// Flash status check
	private void startFlashStatusCheck(BluetoothGatt gatt) {

		// Command 0x20 sent every 2 s, up to 15 writes. Reply 32 with status 1 starts reading
		// records; any other status leaves this timer resending.
		this.cmdState = CmdStat.CMD_UPLOAD_FLASH_STATUS_CODE;
		this.cancelTimer();
		this.pendingPayload = CommandFactory.buildCommand(0x20, new byte[0]);
		this.timer = new Timer();
		this.timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(103);
			}
		}, 0, 2000);
	}

	/**
	 * Command 0x0e, up to 5 writes 1 s apart; reply 14 records the upload time and moves to slow
	 * connect, and a timeout falls back to the give-up command.
	 */
	private void startUploadComplete(BluetoothGatt gatt) {

		this.cmdState = CmdStat.CMD_UPLOAD_COMPLETE_CODE;
		this.cancelTimer();
		this.pendingPayload = CommandFactory.buildCommand(0x0e, new byte[0]);
		this.timer = new Timer();
		this.timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(102);
			}
		}, 0, 1000);
	}

	/**
	 * Asks for the record at flashStart, up to 15 writes 2 s apart. Reply 12 or 13 carries the
	 * record and 0xff skips the address. A timeout sends the completion command.
	 */
	private void sendHistoryQuery(BluetoothGatt gatt) {
		this.cmdState = CmdStat.CMD_UPLOAD_QUERY_DATAS_CODE;
		this.cancelTimer();
		byte[] mlAddress = ByteUtils.intToBytes(this.flashStart);
		Logger.logInfo("", "" + Integer.toHexString(mlAddress[0] & 0xff) + ""
				+ Integer.toHexString(mlAddress[1] & 0xff));
		this.pendingPayload = CommandFactory.buildCommand(12, mlAddress);
		this.timer = new Timer();
		this.timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(103);
			}
		}, 0, 2000);
	}

	/**
	 * Command 0x1d, up to 5 writes 1 s apart; reply 29 ends the chain by clearing busy and binding
	 * and reporting the connected upload state.
	 */
	private void startSlowConnect(BluetoothGatt gatt) {

		this.cmdState = CmdStat.CMD_UPLOAD_SLOW_CONNECT_CODE;
		this.cancelTimer();
		this.pendingPayload = CommandFactory.buildCommand(0x1d, new byte[0]);
		this.timer = new Timer();
		this.timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(102);
			}
		}, 0, 1000);
	}

	//history  upload
	private void startHistoryUpload(BluetoothGatt gatt) {
		// Command 0x0a, up to 5 writes 2 s apart; reply 10 returns the end address, record count
		// and start address.
		this.cmdState = CmdStat.CMD_UPLOAD_QUERY_HISTORY_CODE;
		this.cancelTimer();
		this.pendingPayload = CommandFactory.buildCommand(0x0a, new byte[0]);
		this.timer = new Timer();
		this.timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(102);
			}
		}, 0, 2000);
	}

	// 100/102/103: resend the pending command (up to 3/5/15 times), 107: command timed out
	public Handler handler = new Handler(Looper.getMainLooper()) {

		// Runs on the main looper, so the writes it triggers happen on the main thread, while the
		// Timers only post messages.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// obj carries the ConnState. After its own handling of CONNECTING, DISCONNECT and
			// CONNECTED, the handler passes every state to the listener.
			case 130:
				ConnState state = (ConnState) msg.obj;
				if (state == ConnState.CONNECTING) {					 
					if (getCurrentDevice().getDevice()!= null) {
						scanControl(false);
						// autoConnect false asks for a direct connection; the returned gatt
						// becomes the field that writeData and disconnectDelayed use.
						gatt = getCurrentDevice().getDevice().connectGatt(
								BleManager.getContext(), false, gattCallback);
					}
				} else if (state == ConnState.DISCONNECT) {
					handler.sendEmptyMessage(152);
					if (resetting) {
						onResetFailed();
					}
				}
				//已连接
				else if (state == ConnState.CONNECTED) {
					handler.sendEmptyMessage(150);
				}
				if (getBleListener() != null) {
					getBleListener().onConnState(state);
				}
				break;
			// Limit 3. With a 1 s period the writes happen at 0, 1 and 2 s and 107 comes on the 3
			// s tick. A failed write leaves retryCount unchanged, so the next tick tries again
			// without using up an attempt.
			case 100:
				if (retryCount < 3) {
					if (writeData(pendingPayload)) {
						retryCount++;
					}
				} else {
					handler.sendEmptyMessage(107);
				}
				break;
			// Same as 100 with a limit of 5 writes.
			case 102:
				if (retryCount < 5) {
					if (writeData(pendingPayload)) {
						retryCount++;
					}
				} else {
					handler.sendEmptyMessage(107);
				}
				break;
			// Same with a limit of 15 writes, used by the flash-status and record queries.
			case 103:
				if (retryCount < 15) {
					if (writeData(pendingPayload)) {
						retryCount++;
					}
				} else {
					handler.sendEmptyMessage(107);
				}
				break;
			// cancelTimer stops resending and zeroes retryCount. cmdState still names the
			// timed-out command, so the branches below can read it.
			case 107:
				cancelTimer();
				busy = false;
				// A timeout during notification setup, bind or MAC fetch hands off to
				// disconnectDelayed.
				if (cmdState == CmdStat.CMD_NOTI || cmdState == CmdStat.CMD_BIND_CODE
						|| cmdState == CmdStat.CMD_FETCH_MAC_CODE) {
					disconnectDelayed();
				} else if (cmdState != CmdStat.CMD_SYNC_METRIC_OR_IMPERIAL_CODE
						&& cmdState != CmdStat.CMD_SYNC_PERSONAL_MSG_CODE
						&& cmdState != CmdStat.CMD_SYNC_TIME_CODE
						&& cmdState != CmdStat.CMD_SYNC_SEDENTARY_CODE
						&& cmdState != CmdStat.CMD_SYNC_DRINK_WATER_CODE
						&& cmdState != CmdStat.CMD_SYNC_ALARM1_CODE
						&& cmdState != CmdStat.CMD_SYNC_ALARM2_CODE) {
					// These upload steps only report whether the device is still connected.
					if (cmdState == CmdStat.CMD_UPLOAD_QUERY_SPACE_CODE
							|| cmdState == CmdStat.CMD_UPLOAD_QUICK_CONNECT_CODE
							|| cmdState == CmdStat.CMD_UPLOAD_FLASH_STATUS_CODE
							|| cmdState == CmdStat.CMD_UPLOAD_QUERY_HISTORY_CODE
							|| cmdState == CmdStat.CMD_UPLOAD_GIVEUP_CODE
							|| cmdState == CmdStat.CMD_UPLOAD_SLOW_CONNECT_CODE) {
						if (getCurrentDevice().getConnectState()) {
							uploadState = UploadState.STATE_CONNECTED;
						} else {
							uploadState = UploadState.STATE_DISCONNECT;
						}

						if (getUploadStateCallback() != null)
							getUploadStateCallback().onStateChanged(uploadState);
					} else if (cmdState == CmdStat.CMD_UPLOAD_COMPLETE_CODE) {
						// A completion that gets no reply is followed by the give-up command,
						// whose own timeout lands in the branch above.
						startGiveUpUpload(gatt);
					} else if (cmdState == CmdStat.CMD_UPLOAD_QUERY_DATAS_CODE) {
						// A record-query timeout stops reading, sends the completion command and
						// reports the connection state at once.
						startUploadComplete(gatt);
						if (getCurrentDevice().getConnectState()) {
							uploadState = UploadState.STATE_CONNECTED;
						} else {
							uploadState = UploadState.STATE_DISCONNECT;
						}

						if (getUploadStateCallback() != null)
							getUploadStateCallback().onStateChanged(uploadState);
					} else if (cmdState == CmdStat.CMD_RESET_CODE) {
						handler.sendEmptyMessage(133);
					} else if (cmdState == CmdStat.CMD_FETCH_VERSION_CODE) {
						if (getRequestCallback() != null)
							getRequestCallback().onFailure();
					}
				} else if (pairing) {
					// Reached only when the timed-out command is a settings step; during pairing
					// the link is dropped.
					disconnectDelayed();
				} else if (resetting) {
					handler.sendEmptyMessage(133);
				}
				break;
			//重置完成
			case 132:
				resetting = false;
				Logger.logError("RESET_FINISH", "\\"+ resetting);
				if (getRequestCallback() != null)
					getRequestCallback().onSuccess(true);
				break;
			//重置失败
			case 133:
				onResetFailed();
				break;
			
			// Cases 150 to 152 only set and broadcast uploadState.
			case 150:
				notifyUploadState(UploadState.STATE_CONNECTED);
				break;
			case 151:
				notifyUploadState(UploadState.STATE_CONNECTED_UPLOAD);
				break;
			case 152:
				notifyUploadState(UploadState.STATE_DISCONNECT);
				break;
			}
		}

		// Also called for DISCONNECT while resetting, so a reset that loses the link reports
		// onFailure.
		private void onResetFailed() {
			resetting = false;
			Logger.logError("RESET_FAILED", "\\"+ resetting);
			if (getRequestCallback() != null)
				getRequestCallback().onFailure();
		}
	};

	BleListener getBleListener() {
		return bleListener;
	}

	public VersionCallback getUploadStateCallback() {
		return uploadStateCallback;
	}

	public UploadState getUploadState() {
		return uploadState;
	}

	public DataCallback<?> getRequestCallback() {
		return requestCallback;
	}

	/**
	 * The value becomes the 3-byte key in the bind command that startBind builds.
	 */
	public void setRandom(int random) {
		config.random = random;
		Logger.logInfo("", "random=" + config.random + "--" + getRandom());
	}

	/**
	 * Posts instead of calling, so state handling, connectGatt included, runs on the main thread
	 * in posting order.
	 */
	protected void sendConnState(int key, Object conn) {

		Message msg = Message.obtain();
		msg.what = key;
		msg.obj = conn;
		handler.sendMessage(msg);
	}

	/**
	 * Starts connecting to a scanned device when it is the saved, disconnected one.
	 */
	public void tryAutoReconnect(BluetoothDevice device) {
		// Called from the scan callback after addScanResult, so the device already has an entry
		// and indexOfDevice finds it.
		String deviceAddress = device.getAddress();
		if (getCurrentDevice().getMAC().equals(deviceAddress)
				&& !getCurrentDevice().getConnectState() && isAutoReconnect() &&isBluetoothEnabled()) {
			// Passes only when the address equals the saved MAC, the saved device is not
			// connected, auto reconnect is on and the adapter is on.
			deviceList.get(indexOfDevice(device)).setMAC(deviceAddress);
			Logger.logError("", "isReConnecting:" + reconnecting + " isHand:" + INSTANCE.isHandMode());
			// A running background reconnect or hand mode keeps a scan result from starting a new
			// connection.
			if (!reconnecting) {
				if (!isHandMode()) {
					connect(deviceList.get(indexOfDevice(device)));
				}
			}
		}
	}

	/**
	 * Later calls only report true. Sets the static context, checks BLE support and creates the
	 * shared scan callback once. It does not start scanning; scanControl(true) does.
	 */
	public synchronized void init(Context context, ResultCallback callback) {
		if (initialized) {
			if (callback != null) {
				callback.onResult(true);
			}
			return;
		}
		appContext = context;
		if (!isBluetoothSupported()) {
			if (callback != null) {
				callback.onResult(false);
			}
			return;
		}
		// The callback is static, so it is created once and shared.
		if (leScanCallback == null) {
			//scan callback
			leScanCallback = new BluetoothAdapter.LeScanCallback() {
				@Override
				public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
					if (device.getName() != null && "".equals(device.getName())) {
						// True when the device was already listed and only its rssi and scan
						// record were refreshed.
						boolean updated = addScanResult(device, rssi, scanRecord);
						// Recording the device for this window protects its entry from the next
						// prune.
						if (!scannedDevices.contains(device)) {
							scannedDevices.add(device);
						}
						tryAutoReconnect(device);
						if (getBleListener() != null) {
							getBleListener().onDeviceEvent(device, rssi, scanRecord, updated);
						}
					}
				}
			};
		}
		// Set only after support was confirmed, so a failed check lets a later call try again.
		initialized = true;
		if (callback != null) {
			callback.onResult(true);
		}
	}

	/**
	 * Command 0x1c, up to 5 writes 1 s apart. disconnectAfter is kept in quickConnect for reply
	 * 28, which disconnects when it is true and starts the history upload otherwise.
	 */
	public void startQuickUpload(BluetoothGatt gatt, boolean disconnectAfter) {
		this.cmdState = CmdStat.CMD_UPLOAD_QUICK_CONNECT_CODE;
		this.cancelTimer();
		this.pendingPayload = CommandFactory.buildCommand(0x1c, new byte[0]);
		this.quickConnect = disconnectAfter;
		this.timer = new Timer();
		this.timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(102);
			}
		}, 0, 1000);
	}

	/**
	 * Callbacks run on a Binder thread and change the same fields as the handler and the Timer
	 * tasks without locking; each method catches and logs its own exceptions.
	 */
	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		/**
		 * status:是操作的状态是否成功， newState： 连接的状态。连接，断开，正在连接，正在断开
		 */
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			try {
				Logger.logWarning(BleManager.TAG, "onConnectionStateChange:status="+status);
				// Only STATE_CONNECTED with a success status counts; scanning stops and the
				// connect timeout is cancelled before service discovery starts the setup chain.
				if (BluetoothProfile.STATE_CONNECTED == newState && status == BluetoothGatt.GATT_SUCCESS) {
					//连接成功
					Logger.logInfo("onConnStateChange", gatt.getDevice().getName()+"--"
							+ gatt.getDevice().getAddress() + " connected");
					//成功就停止扫描
					scanControl(false);
					//取消连接定时器
					cancelReconnectTimer();
					//发送消息通知
					sendConnState(130, ConnState.CONNECTING_1);
					Logger.logInfo("onConnStateChange", "connect successfully,and then discoverServices:"+ gatt.discoverServices()); //discoverServices
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
					if (newState == BluetoothProfile.STATE_DISCONNECTED) {
						Logger.logInfo("onConnStateChange", gatt.getDevice().getName()+"--"
								+ gatt.getDevice().getAddress() + " disconnected");
					} else {
						Logger.logInfo("onConnStateChange", gatt.getDevice().getName()+"--"
								+ gatt.getDevice().getAddress() + " status:" + status);
					}
					// Retries stop before onDisconnected decides between reconnecting and
					// rescanning.
					resetConnection();
					onDisconnected(gatt.getDevice(), gatt);
				}
			} catch (Exception e) {
				Logger.logError(TAG, ""+e);
			}		
		}

		/**
		 * BluetoothGatt.discoverServices() returns immediately, but the onServicesDiscovered() 
		 * callback will be invoked when services have been discovered on the remote device, in other words, 
		 * you can't get BluetoothGattService objects until onServicesDiscovered() is called. To get a list of Services, 
		 * call BluetoothGatt.getServices().
		 */
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			try {
				// A failed discovery disconnects, which returns through onConnectionStateChange to
				// the disconnect path.
				if (BluetoothGatt.GATT_SUCCESS == status) {
					Logger.logInfo(BleManager.TAG, "查找服务成功");
					BluetoothGattService mGattService =  gatt.getService(SERVICE_UUID);
					BluetoothGattCharacteristic mGattCharacteristic = mGattService.getCharacteristic(NOTIFY_UUID);
					enableNotification(gatt, mGattCharacteristic, true);
				} else {
					Logger.logInfo(BleManager.TAG, gatt.getDevice().getAddress()
							+ ""+ status);
					disconnectGatt(gatt);
				}
			} catch (Exception e) {
				Logger.logError(TAG, ""+e);
			}	
		}

		// Only logs; no read is issued in this class.
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			try {
				String logInfo = status == BluetoothGatt.GATT_SUCCESS ? "read charcteristic 成功" : "read charcteristic 失败";
            	Logger.logInfo(BleManager.TAG, logInfo);							
			} catch (Exception e) {
				Logger.logError(TAG, ""+e);
			}
		}
		//BluetoothGatt.GATT_SUCCESS  = 0;
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			try {
				String logInfo = (status == BluetoothGatt.GATT_SUCCESS) ? "" : "" + status;
				Logger.logInfo(BleManager.TAG, logInfo);
			} catch (Exception e) {
				Logger.logError(TAG, ""+e);
			}			
		}
		// Continues only on a successful write while cmdState is CMD_NOTI. It clears the retry,
		// reconnect and failure counters and starts binding, with the random key when auto
		// reconnect is on and otherwise with the empty unbind payload. A failed write disconnects.
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			try {
				String logInfo;
				if (status == BluetoothGatt.GATT_SUCCESS) {
					logInfo = "通知使能成功";
					Logger.logInfo(BleManager.TAG, logInfo);
					// A duplicate callback arriving after setup has moved on is ignored.
					if (cmdState != CmdStat.CMD_NOTI)
						return;
					cancelTimer();
					cmdState = null;
					reconnectCount = 0;
					reconnecting = false;
					failCount = 0;
					// first connect
					firstConnect = true;
					// With firstConnect set, a disconnect before the connection is completed
					// restarts the scan without counting a failure.
					Logger.logInfo("", "" + getRandom());
					if (isAutoReconnect()) {
						startBind(gatt, true);
					} else {
						startBind(gatt, false);
					}
				} else {
					disconnectGatt(gatt);
				}
			} catch (Exception e) {
				Logger.logError(TAG, ""+e);
			}
		}

		/**
		 * Handles the replies and data notified by the device.
		 */
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// data[2] selects the reply, and each block below checks its own code. A block that
			// returns on a state mismatch also skips the switch at the end. Index and parse
			// exceptions are logged by the outer catch.
			try {
				byte[] data = characteristic.getValue();
				Logger.logError(BleManager.TAG, "\n" + ByteUtils.toHexString(data));

				if (data.length < 2) {
					Logger.logInfo("data", "data back is too short:error");
					return;
				}

				// 0x01 recv ,confrim bond
				if (data[2] == 1) {
					Logger.logInfo("", "");
					// Reply 1 answers the bind command.
					if (cmdState != CmdStat.CMD_BIND_CODE)
						return;
					cancelTimer();//停止重发定时器
					cmdState = null;//重置
					// handle timeout disconnect command
					if (ignoreNext) {
						// Consumes the reply once, leaving cmdState null and no timer, so the
						// exchange stops here.
						ignoreNext = false;
						return;
					}
					// 回复蓝牙针，确认连接
					cmdState = CmdStat.CMD_CONFIRM_CONNECT_CODE;
					// The confirmation is written straight from this Timer thread: first after 1
					// s, then each second, up to 11 writes, with a disconnect on the 12th tick.
					// Reply 2 stops it by changing cmdState.
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							if (cmdState != null) {
								if (cmdState == CmdStat.CMD_CONFIRM_CONNECT_CODE) {
									if (retryCount++ < 11) {
										writeData(CommandFactory.buildCommand(0x02, new byte[0]));
										return;
									} else {
										cancelTimer();
										disconnectDelayed();
										return;
									}
								}
							}
							cancelTimer();
						}
					}, 1000, 1000);
				}
				// 0x00 disconnect confirm
				if (data[2] == 0) {
					// Reply 0 acts only when every byte of the packet is zero, and then abandons
					// the upload.
					Logger.logInfo("", "");
					dataNonZero = false;
					for (int i = 0; i < data.length; i++) {
						if (data[i] != 0) {
							dataNonZero = true;
							break;
						}
					}
					if (!dataNonZero) {
						startGiveUpUpload(gatt);
					}
				}
				//蓝牙接受到发送指令之后的返回指令,配对 ,2:按下蓝牙针
				if (data[2] == 2) {
					// Reply 2 confirms the connection and is accepted only after the confirm
					// command.
					Logger.logInfo("", "");
					if (cmdState != CmdStat.CMD_CONFIRM_CONNECT_CODE)
						return;
					cancelTimer();
					cmdState = null;
					// handle timeout disconnect command
					if (ignoreNext) {
						ignoreNext = false;
						return;
					}
					// Marks this connection as a pairing, so the alarm 2 reply will mark the
					// device connected and save its MAC.
					pairing = true;
					// app与蓝牙针建立连接
					String mac = "";
					// Looks up a MAC already stored on the list entry; a device not yet listed is
					// added without one.
					try {
						int index = indexOfDevice(gatt.getDevice());
						if (index != -1) {
							mac = deviceList.get(index).getMAC();
						} else {
							MyLeDevice device = new MyLeDevice(gatt.getDevice());
							deviceList.add(device);
						}
						sendConnState(130, ConnState.CONNECTING_2);
						Logger.logInfo("confirm", "mac=" + mac);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// With no stored MAC the MAC query runs first (every 4 s, 3 writes), and reply
					// 23 then starts the unit step that a known MAC starts directly.
					if (TextUtils.isEmpty(mac)) {
						cancelTimer();
						cmdState = CmdStat.CMD_FETCH_MAC_CODE;
						pendingPayload = CommandFactory.buildMacQuery();
						timer = new Timer();
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								handler.sendEmptyMessage(100);
							}
						}, 0, 4000);
					} else {
						startMetricSync(gatt);
					}
					// binding stays set until the time-sync reply passes the reminder commands to
					// sendCommands with false.
					binding = true;
				}

				// 0x0a flash addr
				if (data[2] == 10) {
					// Bytes 3-4 hold the end address, 5-6 the record count and 7-8 the start
					// address; the first byte of each address has its low five bits cleared.
					Logger.logInfo("flash","后返回flash地址、数据总量、读数据起点成功，并开始改变连接间隔");
					if (cmdState != CmdStat.CMD_UPLOAD_QUERY_HISTORY_CODE)
						return;
					cmdState = null;
					cancelTimer();
					try {
						byte[] tsByte = new byte[] { (byte) (data[3] & 0xE0),data[4] };
						byte[] addressByte = new byte[] { (byte) (data[7] & 0xE0),data[8] };
						byte[] countByte = new byte[] { data[5], data[6] };
						// Below 1024 records the device's start address is used; from 1024 up,
						// reading starts at the 4096 block after the end.
						int count = ByteUtils.bytesToInt(countByte);
						// flash count
						if (count >= 1024) {
							// End 0x3460 gives 0x3000 + 0x1000 = 0x4000. End 0x9F00 gives 0xA000,
							// which is out of range and becomes 4096.
							int startAddress = ByteUtils.bytesToInt(tsByte) & 0xf000;
							startAddress += 4096;
							if (startAddress >= 4096 && startAddress < 40959) {
								// normal
							} else {
								startAddress = 4096;
							}
							flashStart = startAddress;
							Logger.logInfo("flash",""+startAddress+"--"+Integer.toHexString(ByteUtils.intToBytes(startAddress)[0]& 0xff)+"  "
											+ Integer.toHexString(ByteUtils.intToBytes(startAddress)[1]& 0xff));
						} else {
							flashStart = ByteUtils.bytesToInt(addressByte);
						}
						// flashEnd keeps the masked end even when the start was derived from it.
						flashEnd = ByteUtils.bytesToInt(tsByte);
						// 每次history上传之前，都要清零一次
						lastAddress = 0;
						// lastAddress, just above, and this counter are zeroed before each upload,
						// so duplicate detection cannot match a record from the previous run.
						uploadCount = 0;

						historyTotal = ByteUtils.bytesToInt(countByte);
						Logger.logInfo("flash", "sum : 0x "
								+ ByteUtils.toHexString(new byte[] {data[6], data[5] }));

						Logger.logInfo("flash",
								"end : 0x "
										+ ByteUtils.toHexString(new byte[] {
												data[4], data[3] })
										+ ""
										+ Integer.toHexString(
												ByteUtils.bytesToInt(tsByte))
												.toUpperCase());
						Logger.logInfo("flash",
								"start:0x "
										+ ByteUtils.toHexString(new byte[] {
												data[8], data[7] })
										+ ""
										+ Integer.toHexString(
												ByteUtils.bytesToInt(addressByte))
												.toUpperCase());

					} catch (Exception e) {
						e.printStackTrace();
					}

					startFlashStatusCheck(gatt);
				}

				// 0x0b quick connect setup
				if (data[2] == 11) {
					// Reply 11 answers the space query; bytes 3-4 hold a count.
					Logger.logInfo(
							"",
							"改变连接间隔成功----->"
									+ ByteUtils.bytesToInt(new byte[] { data[3],
											data[4] }));
					if (cmdState != CmdStat.CMD_UPLOAD_QUERY_SPACE_CODE)
						return;
					byte[] countBytes = new byte[] { data[3], data[4] };
					cmdState = null;
					cancelTimer();
					Date now = new Date();
					Date prev = null;
					if (gatt != null && gatt.getDevice() != null) {
						prev = lastUploadTimes.get(gatt.getDevice().getAddress());
					}
					// Within 60 s of this address's last upload, quick connect is sent without a
					// disconnect, and its reply starts the history upload. Otherwise a count below
					// 150 starts the history upload directly, and 150 or more sends quick connect
					// and then disconnects.
					if (prev != null
							&& now.getTime() / 1000 - prev.getTime() / 1000 < 60) {
						startQuickUpload(gatt, false);
					} else {
						if (ByteUtils.bytesToInt(countBytes) < 150) {
							startHistoryUpload(gatt);
						} else {
							startQuickUpload(gatt, true);
						}
					}
					// Reports the uploading state whichever branch was taken.
					handler.sendEmptyMessage(151);
				}

				// 0x20 status
				if (data[2] == 32) {
					Logger.logInfo("", "Flash状态成功，状态： 0x0"
									+ Integer.toHexString(data[3] & 0xff)
									+ ",1:成功打开Flash;非1：没打开，等待Flash打开");
					// A status other than 1 returns before the state check, so the 0x20 query
					// keeps resending, up to 15 writes.
					if ((data[3] & 0xff) != 1) {

						Logger.logInfo("", "======Flash状态非1: Flash没打开，等待Flash打开====");
						return;
					}
					if (cmdState != CmdStat.CMD_UPLOAD_FLASH_STATUS_CODE)
						return;
					cmdState = null;
					cancelTimer();
					Logger.logInfo("", "***************start upload****************");
					// Both addresses are raised to at least 4096 before they are compared.
					if (flashStart < 4096) {
						flashStart = 4096;
					}
					if (flashEnd < 4096) {
						flashEnd = 4096;
					}
					// Start 0x9000 and end 0x2000 set the wrap flag: reading goes up to 40960,
					// wraps to 4096 and continues to 0x2000.
					if (flashEnd < flashStart) {
						flashWrap = true;
					}

					// Nothing to read when start equals end or the count is zero, so the
					// completion command is sent at once.
					if (flashStart == flashEnd || historyTotal == 0) {
						Logger.logInfo("", "历史上传--传输完成");
						startUploadComplete(gatt);
					} else {
						sendHistoryQuery(gatt);
					}
				}

				// 0xff
				if ((data[2] &0xff)== 255) {

					Logger.logInfo(TAG, "");
					// Reply 0xff skips the current address. It is ignored until the query has been
					// written at least twice, so an early answer is dropped and the 2 s resend
					// brings a new one.
					if (retryCount < 2)
						return;
					cmdState = null;
					cancelTimer();
					uploadCount++;
					lastAddress = flashStart;
					flashStart += 32;
					// Start 40928, end 4160, wrap set: +32 gives 40960, which wraps to 4096, and
					// 4160 >= 4096 clears the wrap. 4096 < 4160 sends the next query, and two more
					// steps reach 4160 and complete.
					if (flashStart >= 40960) {
						flashStart = 4096;
					}
					if (flashEnd >= flashStart) {
						flashWrap = false;
					}
					if (flashStart >= flashEnd && !flashWrap) {
						Logger.logInfo("", "历史上传--传输完成");
						startUploadComplete(gatt);
					} else {
						sendHistoryQuery(gatt);
					}
				}
				// 数据
				// 0x0c sport
				if (data[2] == 12) {
					// Reply 12 is a stored sport record; bytes 17-18 hold its address and byte 19
					// its checksum.
					Logger.logInfo(
							"",
							""
									+ ByteUtils.toHexString(new byte[] { data[18],
											data[17] })
									+ "="
									+ ByteUtils.bytesToInt(new byte[] { data[17],
											data[18] }) + "");
					// A masked address equal to the last handled one is a repeat; it is dropped
					// without touching the timer.
					if (lastAddress == ByteUtils
							.bytesToInt(new byte[] { (byte) (data[17] & 0xE0),
									data[18] })) {
						Logger.logInfo(TAG, "repeat");
						return;
					}

					// Bytes 0 to 18 are checked against byte 19. A mismatch before the second
					// write of this query is dropped so the query is resent. From the second write
					// on, the record is not stored but the address still advances.
					boolean checksumError = false;
					byte[] check = new byte[19];
					for (int i = 0; i < check.length; i++) {
						check[i] = data[i];
					}
					if (data[19] != ByteUtils.checksum(check)) {
						Logger.logInfo("", "");
						if (retryCount < 2)
							return;
						checksumError = true;
					}

					cmdState = null;
					cancelTimer();
					uploadCount++;
					// Moves to the next 32-byte slot, wrapping at 40960 to 4096.
					flashStart += 32;
					if(flashStart >= 40960) {
						// 40960=0xA000
						flashStart = 4096;   //4096 = 0x1000
					}
					//上一个数据包的地址
					lastAddress = ByteUtils.bytesToInt(new byte[] {
							(byte) (data[17] & 0xE0), data[18] });
					// store
					if (!checksumError) {
						// With isHistory true, the record goes to onSport.
						Logger.logInfo(TAG, "保存到数据库");
						parseSportData(data, true);
					}

					// Same end test as the 0xff case.
					if (flashEnd >= flashStart) {
						flashWrap = false;
					}
					if (flashStart >= flashEnd && !flashWrap) {
						Logger.logInfo("", "历史上传--传输完成");
						startUploadComplete(gatt);
					} else {
						sendHistoryQuery(gatt);
					}
				}
				// 0x0d sleep
				if (data[2] == 13) {
					// Reply 13 is a stored sleep record, handled like reply 12 but stored through
					// parseSleepData.
					Logger.logInfo(
							"",
							""
									+ ByteUtils.toHexString(new byte[] { data[18],
											data[17] })
									+ "="
									+ ByteUtils.bytesToInt(new byte[] { data[17],
											data[18] }) + "");

					if (lastAddress == ByteUtils
							.bytesToInt(new byte[] { (byte) (data[17] & 0xE0),
									data[18] })) {
						Logger.logInfo("", "repeat");
						return;
					}

					boolean checksumError = false;

					byte[] check = new byte[19];
					for (int i = 0; i < check.length; i++) {
						check[i] = data[i];
					}
					if (data[19] != ByteUtils.checksum(check)) {
						Logger.logInfo("", "");
						if (retryCount < 2)
							return;
						checksumError = true;
					}

					cmdState = null;
					cancelTimer();
					uploadCount++;
					flashStart += 32;
					// This wrap test uses equality, so it fires only when flashStart is exactly
					// 40960.
					if(flashStart==40960) {
						flashStart = 4096;
					}
					lastAddress = ByteUtils.bytesToInt(new byte[] {
							(byte) (data[17] & 0xE0), data[18] });
					// store
					if (!checksumError) {
						parseSleepData(data, true);
					}

					if (flashEnd >= flashStart) {
						flashWrap = false;
					}
					if (flashStart >= flashEnd && !flashWrap) {
						Logger.logInfo("", "历史上传--传输完成");
						startUploadComplete(gatt);
					} else {
						sendHistoryQuery(gatt);
					}
				}

				// 0x0e
				if (data[2] == 14) {
					// Reply 14 acknowledges completion; the recorded time makes a reconnect within
					// 60 s take the quick path.
					Logger.logInfo("",  "传输完成确认回复-成功");
					if (cmdState != CmdStat.CMD_UPLOAD_COMPLETE_CODE)
						return;
					cmdState = null;
					cancelTimer();
					// 上传完成
					lastUploadTimes.put(gatt.getDevice().getAddress(),
							new Date());
					startSlowConnect(gatt);
				}

				// 0x0f
				if (data[2] == 15) {
					// Reply 15 acknowledges the give-up command; unlike 14, it is accepted in any
					// command state.
					Logger.logInfo("","计步器放弃历史上传回复成功");
					cmdState = null;
					cancelTimer();
					// 上传完成
					lastUploadTimes.put(gatt.getDevice().getAddress(),
							new Date());
					startSlowConnect(gatt);
				}

				//0x1c quick
				if (data[2] == 28) {
					// Reply 28 acknowledges quick connect; busy stays set through the history
					// upload that may follow.
					Logger.logInfo("","下位机回复快连接指令成功");
					if (cmdState != CmdStat.CMD_UPLOAD_QUICK_CONNECT_CODE)
						return;
					cancelTimer();
					cmdState = null;
					busy = true;
					if (quickConnect) {
						disconnectGatt(gatt);
					} else {
						// start upload
						startHistoryUpload(gatt);
					}
				}

				// 0x1d slow
				if (data[2] == 29) {
					// Reply 29 acknowledges slow connect and ends the upload or settings chain.
					Logger.logInfo("","下位机回复慢连接指令成功");
					if (cmdState != CmdStat.CMD_UPLOAD_SLOW_CONNECT_CODE)
						return;
					busy = false;
					cmdState = null;
					cancelTimer();
					binding = false;
					handler.sendEmptyMessage(150);
				}

				// 0x03 主动断开连接
				if (data[2] == 3) {
					// Reply 3 means the device asked to disconnect. Hand mode is saved as true,
					// which stops scan results from auto-connecting and routes a following
					// disconnect to handleManualDisconnect.
					Logger.logInfo("","下位机主动断开");
					cancelTimer();
					cmdState = null;
					setHandMode(true);
					handler.sendEmptyMessage(131);

				}

				// 0x04 同步个人信息
				if (data[2] == 4) {
					// Reply 4 accepts the personal info, so time sync follows.
					Logger.logInfo("","同步个人资料成功");
					if (cmdState != CmdStat.CMD_SYNC_PERSONAL_MSG_CODE)
						return;
					cancelTimer();
					cmdState = null;
					startTimeSync(gatt);
				}

				// 0x05 同步时间
				if (data[2] == 5) {
					// Reply 5 accepts the time. Only while binding does it go on to build and send
					// the reminder and alarm commands; otherwise the chain ends here.
					Logger.logInfo("","同步时间成功");
					if (cmdState != CmdStat.CMD_SYNC_TIME_CODE)
						return;
					busy = false;
					cancelTimer();
					cmdState = null;
					if (binding) {
						Logger.logInfo("","RESET_FLAG=" + resetting);
						// A reset does not report the third connecting stage.
						if (!resetting) {
							sendConnState(130,ConnState.CONNECTING_3);
						}
						UserMessage custom = getUserInfo();
						ArrayList<byte[]> cmds = new ArrayList<byte[]>();
						// Sedentary reminder, command 0x11: five zero bytes or interval, start
						// hour, start minute, end hour and end minute, depending on the switch
						// field. For a time of 08:30, substring(0, 2) and substring(3) give 08 and
						// 30 before normalizing.
						cmds.add("".equals(getUserInfo().getSitAlarmSwitch()) ?
								CommandFactory.buildReminderCommand(
										0x11, new byte[] { 0, 0, 0, 0, 0 })
								: CommandFactory.buildReminderCommand(
										0x11,
										new byte[] {
												(byte) Integer
														.parseInt(ByteUtils
																.normalizeSpace(custom
																		.getSitAlarmSpace())),
												(byte) Integer
														.parseInt(ByteUtils
																.normalizeHour(custom
																		.getSitStartTime()
																		.substring(
																				0,
																				2))),
												(byte) Integer
														.parseInt(ByteUtils
																.normalizeMinute(custom
																		.getSitStartTime()
																		.substring(
																				3))),
												(byte) Integer
														.parseInt(ByteUtils
																.normalizeHour(custom
																		.getSitEndTime()
																		.substring(
																				0,
																				2))),
												(byte) Integer
														.parseInt(ByteUtils
																.normalizeMinute(custom
																		.getSitEndTime()
																		.substring(
																				3))) }));
						// Drink reminder, command 0x12, built the same way from the water fields.
						cmds.add("".equals(getUserInfo().getWaterAlarmSwitch()) ?
								CommandFactory.buildReminderCommand(
										0x12, new byte[] { 0, 0, 0, 0, 0 })
								: CommandFactory.buildReminderCommand(
										0x12,
										new byte[] {
												(byte) Integer
														.parseInt(ByteUtils
																.normalizeSpace(custom
																		.getWaterAlarmSpace())),
												(byte) Integer
														.parseInt(ByteUtils
																.normalizeHour(custom
																		.getWaterStartTime()
																		.substring(
																				0,
																				2))),
												(byte) Integer
														.parseInt(ByteUtils
																.normalizeMinute(custom
																		.getWaterStartTime()
																		.substring(
																				3))),
												(byte) Integer
														.parseInt(ByteUtils
																.normalizeHour(custom
																		.getWaterEndTime()
																		.substring(
																				0,
																				2))),
												(byte) Integer
														.parseInt(ByteUtils
																.normalizeMinute(custom
																		.getWaterEndTime()
																		.substring(
																				3))) }));
						// A one-character prefix chosen by the switch field goes before the
						// weekday string; binaryToInt converts the result, which is cut to 8 bits.
						int alarm1Flags = ByteUtils.binaryToInt(custom.getAlarmSwitch1()
								.equals("") ? ("1" + custom.getWeekdays1())
								: ("0" + custom.getWeekdays1()));
						alarm1Flags = alarm1Flags & 0xFF;
						Logger.logInfo("alarm 1",Integer
								.toBinaryString(alarm1Flags & 0xFF));
						// Alarm 1, command 0x13: hour, minute and the flag byte.
						cmds.add(CommandFactory
								.buildAlarmCommand(
										0x13,
										new byte[] {
												(byte) Integer
														.parseInt(ByteUtils
																.normalizeHour(custom
																		.getAlarmTime1()
																		.substring(
																				0,
																				2))),
												(byte) Integer
														.parseInt(ByteUtils
																.normalizeMinute(custom
																		.getAlarmTime1()
																		.substring(
																				3))),
												(byte) alarm1Flags }));
						// Alarm 2 uses the second set of fields and command 0x14.
						int alarm2Flags = ByteUtils.binaryToInt(custom.getAlarmSwitch2()
								.equals("") ? ("1" + custom.getWeekdays2())
								: ("0" + custom.getWeekdays2()));
						alarm2Flags = alarm2Flags & 0xFF;
						Logger.logInfo("alarm 2", Integer
								.toBinaryString(alarm2Flags & 0xFF));
						cmds.add(CommandFactory
								.buildAlarmCommand(
										0x14,
										new byte[] {
												(byte) Integer
														.parseInt(ByteUtils
																.normalizeHour(custom
																		.getAlarmTime2()
																		.substring(
																				0,
																				2))),
												(byte) Integer
														.parseInt(ByteUtils
																.normalizeMinute(custom
																		.getAlarmTime2()
																		.substring(
																				3))),
												(byte) alarm2Flags }));

						Logger.logInfo("","----------------------------------------------------------");
						// false clears binding; list order 0 to 3 matches the sedentary, drink,
						// alarm 1 and alarm 2 steps that read it.
						sendCommands(cmds, false);
					}
				}

				// 0x10 公英制设定
				if (data[2] == 16) {
					// Reply 16 accepts the unit setting; personal info follows.
					Logger.logInfo("","公英制设定成功");
					if (cmdState != CmdStat.CMD_SYNC_METRIC_OR_IMPERIAL_CODE)
						return;
					cmdState = null;
					cancelTimer();
					startPersonalSync(gatt);
				}

				// 0x17 读取MAC回复
				if (data[2] == 23) {
					// Reply 23 answers the MAC query.
					Logger.logInfo("","");
					if (cmdState != CmdStat.CMD_FETCH_MAC_CODE)
						return;

					try {
						cancelTimer();
						cmdState = null;
						String mac = "";

						// The gatt's own address is preferred; bytes 3 to 8 are decoded only when
						// it is empty.
						if (gatt.getDevice() != null) {
							mac = gatt.getDevice().getAddress();
						}
						if (TextUtils.isEmpty(mac)) {
							mac = ByteUtils.bytesToMac(new byte[] { data[3],
									data[4], data[5], data[6], data[7], data[8] },
									true);
						}
						int index = indexOfDevice(gatt.getDevice());
						if (index != -1) {
							MyLeDevice device = deviceList.get(index);
							Logger.logInfo("", "is exist?" + true + ",set mac");
							// update
							device.setMAC(mac);
							// updateDevice copies the entry into currentDevice, so the saved
							// device now carries this MAC.
							updateDevice(device);
							deviceList.set(index, device);
						} else {
							Logger.logInfo("", "is exist?" + false);
							MyLeDevice device = new MyLeDevice(gatt.getDevice());
							device.setMAC(mac);
							updateDevice(device);
							deviceList.add(device);
						}
						Logger.logInfo("", "mac:" + mac + ":::"
								+ INSTANCE.getCurrentDevice().getMAC());
						// MAC known, so the settings chain starts with the unit step.
						startMetricSync(gatt);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// 0x11 久坐提醒回复
				if (data[2] == 17) {
					// Replies 17, 18 and 19 each move the reminder chain on one step: drink, alarm
					// 1, alarm 2.
					Logger.logInfo("","久坐提醒时间设置成功");
					if (cmdState != CmdStat.CMD_SYNC_SEDENTARY_CODE)
						return;
					cmdState = null;
					cancelTimer();
					startDrinkSync(gatt);
				}

				// 0x12 喝水提醒回复
				if (data[2] == 18) {
					Logger.logInfo("","喝水提醒时间设置成功");
					if (cmdState != CmdStat.CMD_SYNC_DRINK_WATER_CODE)
						return;
					cmdState = null;
					cancelTimer();
					startAlarm1Sync(gatt);
				}

				// 0x13 闹钟一回复
				if (data[2] == 19) {
					Logger.logInfo("","闹钟一设置成功");
					if (cmdState != CmdStat.CMD_SYNC_ALARM1_CODE)
						return;
					cmdState = null;
					cancelTimer();
					startAlarm2Sync(gatt);
				}

				// 0x14 闹钟回复
				if (data[2] == 20) {
					// Reply 20 accepts alarm 2, the last settings step.
					Logger.logInfo("", "闹钟二设置成功");
					if (cmdState != CmdStat.CMD_SYNC_ALARM2_CODE)
						return;
					busy = false;
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
					Logger.logInfo(TAG,""+ sdf.format(new Date()));
					cmdState = null;
					cancelTimer();
					// During pairing the device is marked connected with its gatt, copied into
					// currentDevice and its MAC saved to config; hand mode is cleared.
					if (pairing) {
						pairing = false;
						try {
							firstConnect = false;
							setHandMode(false);
							int index = indexOfDevice(gatt.getDevice());

							MyLeDevice device;
							if (index == -1) {
								device = new MyLeDevice(gatt.getDevice());
								device.setConnectState(true);
								device.setMAC(device.getDevice().getAddress());
								device.setGatt(gatt);
								deviceList.add(device);
								index = indexOfDevice(gatt.getDevice());
							} else {
								device = deviceList.get(index);
								device.setConnectState(true);
								device.setMAC(device.getDevice().getAddress());
								device.setGatt(gatt);
							}
							updateDevice(device);
							deviceList.set(index, device);
							Logger.logInfo(TAG, "" + getCurrentDevice().toString());
							saveConfig();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (resetting) {
						// A reset ends here, with handler 132 reporting success and no connected
						// state or upload.
						handler.sendEmptyMessage(132);
						return;
					} else if (binding) {
						// Reached when binding is still set, as after an outside sendCommands call
						// with true; it clears the flag and stops.
						binding = false;
						return;
					}

					// With auto upload on, the space query starts the history chain; otherwise
					// slow connect ends the session setup.
					sendConnState(130, ConnState.CONNECTED);
					if (isAutoUpload()) {
						startSpaceQuery(gatt);
					} else {
						if (!binding)
							startSlowConnect(gatt);
					}
				}

				// 按下同步按钮历史上传
				switch (data[2]&0xff) {
				// Replies 6 and 7 are live records answering the polling commands and are reported
				// with isHistory false.
				case 6:
					Logger.logInfo("","");
					parseSportData(data, false);
					break;
				case 7:
					Logger.logError("","");
					parseSleepData(data, false);
					break;
				// Replies 8 and 9 only clear busy.
				case 8:
					Logger.logInfo("","");
					busy = false;
					break;
				case 9:
					Logger.logInfo("","");
					busy = false;
					break;
				// Reply 27 accepts the reset. The settings chain restarts from the unit step with
				// binding set, and handler 132 reports success when alarm 2 is acknowledged.
				case 27:						//0x1b 重置回复
					Logger.logInfo(TAG,"下位机重置--完成");
					if (cmdState != CmdStat.CMD_RESET_CODE)
						return;
					cmdState = null;
					cancelTimer();
					startMetricSync(gatt);
					binding = true;
					break;			
				// Reply 31 carries the version for the callback set by fetchVersion.
				case 31:					//   0x1f
					Logger.logInfo(TAG,"读取版本信息成功 "
							             +(cmdState != null ? cmdState.name() : "cmdStat=null"));
					if (cmdState != CmdStat.CMD_FETCH_VERSION_CODE)
						return;
					cmdState = null;
					cancelTimer();
					handleVersion(data);
					break;			
				case 33:
					String log = "" + Integer.toHexString(data[3] & 0xff);
					Logger.logInfo("",log);
					break;			
				default:
                    break;					
				}				
			} catch (Exception e) {
				Logger.logError(TAG, "" + e);
			}
		}
	};

	/**
	 * Hand mode selects handleManualDisconnect; otherwise handleDisconnect may start a background
	 * reconnect.
	 */
	protected void onDisconnected(BluetoothDevice bluetoothDevice,
			BluetoothGatt gatt) {
		if (!isHandMode()) {
			handleDisconnect(bluetoothDevice, gatt);
		} else {
			handleManualDisconnect(gatt);
		}
	}

	/**
	 * handle disconnect in hand mode
	 */
	protected void handleManualDisconnect(BluetoothGatt gatt) {

		// Makes sure the device has a list entry so that its state can be updated below.
		int index = indexOfDevice(gatt.getDevice());
		MyLeDevice device;
		if (index != -1) {
			device = deviceList.get(index);
		} else {
			device = new MyLeDevice(gatt.getDevice());
			deviceList.add(device);
			index = indexOfDevice(gatt.getDevice());
		}

		// A device that was connected keeps its entry, marked disconnected, and scanning restarts
		// without a reconnect.
		if (getCurrentDevice() != null && getCurrentDevice().getConnectState()) {

			Logger.logError("","手动断开设备，不移除设备，刷新状态，重新扫描...");
			if (device != null) {
				device.setConnectState(false);
				device.setGatt(gatt);
			}
			updateDevice(device);
			deviceList.set(index, device);
			sendConnState(130, ConnState.DISCONNECT);
			onConnectClosed(gatt);
		} else {
			// A connection that never completed loses its entry.
			deviceList.remove(new MyLeDevice(gatt.getDevice()));
			sendConnState(130, ConnState.DISCONNECT);
			// If the failed device is not the saved one, the saved config is reloaded and scanning
			// restarts; a failure on the saved device counts toward the adapter restart.
			if (device != null
					&& device.getDevice() != null
					&& getCurrentDevice() != null
					&& getCurrentDevice().getDevice() != null
					&& !device.getDevice()
							.getAddress()
							.equals(getCurrentDevice().getDevice().getAddress()
									.toUpperCase())) {

				Logger.logError("","");

				loadSavedConfig();
				onConnectClosed(gatt);
			} else {
				Logger.logError("","之前的设备手动断开，再次连接设备时，出现一连就断开，移除该设备，重新扫描...");
				handleConnectFailure(gatt);
			}
		}
	}

	/**
	 * handle disconnect
	 *
	 * @param device
	 * @param gatt
	 */
	protected void handleDisconnect(BluetoothDevice device, BluetoothGatt gatt) {
		// reconnect in background or options paired

		if (reconnecting) {
			// During a background reconnect one more attempt is scheduled only while
			// reconnectCount is 0; after that the gatt is just closed at the end.
			Logger.logError("","是否正在后台重连:true，reConnectNum=" + reconnectCount);

			sendConnState(130, ConnState.DISCONNECT);
			if (reconnectCount < 1) {
				Logger.logError("", "后台重连，每重连一次，reConnectNum=" + reconnectCount);
				scheduleReconnect(gatt);
				return;
			} else {
				Logger.logError("", "-----" + gatt.getDevice().getAddress());
			}
		} else {
			Logger.logError("", "是否正在后台重连:false");
			// 更新设备列表中设备状态
			if (getCurrentDevice() == null || !getCurrentDevice().getConnectState()) {

				// The device never reached the connected state, so it is removed, closed and the
				// saved config reloaded.
				Logger.logError("","连接不成功:非连接成功后意外断开的其他情况 移除设备，刷新列表，重新扫描...");
				deviceList.remove(new MyLeDevice(gatt.getDevice()));
				closeGatt(gatt);
				sendConnState(130, ConnState.DISCONNECT);

				Logger.logError("","重新读取之前设备的绑定信息...");
				loadSavedConfig();
				// Once notification setup has succeeded, a failure is not counted; otherwise
				// handleConnectFailure may restart the adapter.
				if (firstConnect) {
					failCount = 0;
					scanControl(true);
				} else {
					handleConnectFailure(gatt);
				}
				return;
			} else {

				Logger.logError("","(之前已经连接上的)意外断开，准备启动自动重连与否:true");
				if (isAutoReconnect() && INSTANCE.isBluetoothEnabled()) {
					Logger.logError("","(之前已经连接上的)意外断开，准备启动自动重连与否:true "
									+ "蓝牙可用");
					// Starts a background reconnect: the entry is kept but marked disconnected,
					// and scheduleReconnect tries once after 1 s.
					reconnecting = true;
					reconnectCount = 0;
					int index = indexOfDevice(gatt.getDevice());
					MyLeDevice device1;

					if (index != -1) {
						device1 = deviceList.get(index);
					} else {
						device1 = new MyLeDevice(gatt.getDevice());
						deviceList.add(device1);
						index = indexOfDevice(gatt.getDevice());
					}
					if (device1 != null) {
						device1.setConnectState(false);
						device1.setGatt(gatt);
					}
					updateDevice(device1);
					deviceList.set(index, device1);
					sendConnState(130, ConnState.DISCONNECT);
					scheduleReconnect(gatt);
					return;
				} else {

					// Without auto reconnect or with the adapter off, the entry is updated, then
					// removed, and the gatt is closed below.
					Logger.logError("","(之前已经连接上的)意外断开，准备启动自动重连与否:true ,但蓝牙不可用,刷新状态，移除设备，重新扫描...");
					int index = indexOfDevice(gatt.getDevice());
					MyLeDevice device1;
					if (index != -1) {
						device1 = deviceList.get(index);
					} else {
						device1 = new MyLeDevice(gatt.getDevice());
						deviceList.add(device1);
					}
					if (device1 != null) {
						device1.setConnectState(false);
						device1.setGatt(gatt);
					}
					updateDevice(device1);
					deviceList.remove(new MyLeDevice(gatt.getDevice()));
					sendConnState(130, ConnState.DISCONNECT);
				}

			}
		}
		// Reached after the reconnect limit and in the no-reconnect case.
		closeGatt(gatt);
	}

	/**
	 * First of the four reminder steps. Each resends its commandList entry every 2 s for three
	 * writes, and its reply starts the next step.
	 */
	public void startSedentarySync(BluetoothGatt gatt) {
		this.cmdState = CmdStat.CMD_SYNC_SEDENTARY_CODE;
		this.cancelTimer();
		this.pendingPayload = commandList.get(0);
		this.timer = new Timer();
		this.timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(100);
			}
		}, 0, 2000);
	}

	/**
	 * Clears the flash counters, sets resetting and sends command 0x1b every 2 s for three writes.
	 * Reply 27 restarts the settings chain; the callback hears the outcome through handler 132 or
	 * 133.
	 */
	public void startReset(BluetoothGatt gatt, DataCallback<Boolean> callback) {
		historyTotal = 0;
		flashStart = 0;
		flashEnd = 0;
		uploadCount = 0;

		this.setRequestCallback(callback);
		this.resetting = true;
		this.cmdState = CmdStat.CMD_RESET_CODE;
		this.cancelTimer();
		this.pendingPayload = CommandFactory.buildCommand(0x1b, new byte[0]);
		this.timer = new Timer();
		this.timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(100);
			}
		}, 0, 2000);
	}

	/**
	 * With bind true it sends the bind command with the 3-byte random key, which reply 1 answers;
	 * with false it sends an empty unbind payload. Both use handler 100: three writes 1 s apart.
	 */
	public void startBind(BluetoothGatt gatt, boolean bind) {
		this.cancelTimer();
		byte[] bindKey;
		if (bind) {
			this.cmdState = CmdStat.CMD_BIND_CODE;
			bindKey = CommandFactory.buildBindCommand(ByteUtils
					.intToBytes3(getRandom()));
		} else {
			this.cmdState = CmdStat.CMD_UNBIND_CODE;
			bindKey = new byte[] {};
		}
		this.pendingPayload = bindKey;
		this.timer = new Timer();
		this.timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(100);
			}
		}, 0, 1000);
	}

	/**
	 * Stored in config and also saved through ConfigStore.
	 */
	public void setAlarm2Stamp(String stamp) {
		config.alarm2Stamp = stamp;
		saveAlarmStamp(stamp, false);
	}

	/**
	 * The flag is kept in config and also saved through ConfigStore.
	 */
	public void setHandMode(boolean value) {
		config.handMode = value;
		saveHandMode(config.handMode);
	}

	/**
	 * Bytes 3-4, 6-7 and 9-10 are little-endian start values and bytes 5, 8 and 11 the matching
	 * durations; 0x2C and 0x01 give 300. Only NumberFormatException is caught here.
	 */
	protected void parseSleepData(byte[] data, boolean isHistory) {
		try {
			Logger.logInfo(TAG, "sleepCallback:isHistory=" + isHistory);
			String mac = INSTANCE.getCurrentDevice().getMAC();
			String startTime = String.valueOf(((data[4] & 0xFF) << 8)
					+ (data[3] & 0xFF));
			String duration = String.valueOf(data[5] & 0xFF);
			String lightStart = String.valueOf(((data[7] & 0xFF) << 8)
					+ (data[6] & 0xFF));
			String lightTime = String.valueOf(data[8] & 0xFF);
			String deepStart = String.valueOf(((data[10] & 0xFF) << 8)
					+ (data[9] & 0xFF));
			String deepTime = String.valueOf(data[11] & 0xFF);

			// check sum check decrease
			int sum = (data[5] & 0xFF) + (data[8] & 0xFF) + (data[11] & 0xFF);
			// Totals from 1 to 9 are raised to 10 on the first non-zero duration: 3, 0 and 4 sum
			// to 7, so the first becomes 6.
			if (sum > 0 && sum < 10) {
				int dif = 10 - sum;
				Logger.logError("", sum + "===xiuzheng===" + dif);
				if ((data[5] & 0xFF) != 0) {
					duration = String.valueOf((data[5] & 0xFF) + dif);
				} else if ((data[8] & 0xFF) != 0) {
					lightTime = String.valueOf((data[8] & 0xFF) + dif);
				} else if ((data[11] & 0xFF) != 0) {
					deepTime = String.valueOf((data[11] & 0xFF) + dif);
				}
			}
			String year = "20" + toTwoDigits(data[12]);
			String month = toTwoDigits(data[13]);
			String day = toTwoDigits(data[14]);
			String hour = toTwoDigits(data[15]);
			String minute = toTwoDigits(data[16]);
			String date = year + "." + month + "." + day;
			String time = hour + ":" + minute;

			// A record whose time is 00:00 is dropped.
			if ("00".equals(hour) && "00".equals(minute)) {
				return;
			}
			String week = ByteUtils.getWeekOfMonth(year, month, day);
			String weekDate = ByteUtils.getWeekDate(Integer.parseInt(year),
					Integer.parseInt(month), Integer.parseInt(day));
			String value;
			// The last array element comes from byte 0 for history records and byte 17 for live
			// ones, and is 0 for any other type.
			if (data[2] == 13) {
				value = String.valueOf(data[0] & 0xFF);
			} else {
				if (data[2] == 7) {
					value = String.valueOf(data[17] & 0xFF);
				} else {
					value = "0";
				}
			}
			String[] cache = new String[] { mac, date, year, month, time, week,
					weekDate, startTime, duration, lightStart, lightTime,
					deepStart, deepTime, value };

			if (this.getBleListener() != null)
				this.getBleListener().onRecord(cache, isHistory);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refuses while a background reconnect or another connect runs. connecting is cleared by
	 * resetConnection on disconnect or by the 15-second timeout. It also returns true after an
	 * exception.
	 */
	public boolean connect(final MyLeDevice device) {
		try {
			Logger.logError("connect", "isReConnecting:" + reconnecting
					+ " isConnecting:" + connecting + " isHand:" + isHandMode());
			if (reconnecting) {
				return false;
			}
			if (connecting) {
				return false;
			}
			connecting = true;
			startConnectTimeout();
			connectDevice(device.getDevice());
			return true;
		} catch (Exception e) {
			Logger.logError("", e.toString());
			return true;
		}
	}

	/**
	 * Linear search by address. Entries or arguments without a device or address never match, and
	 * the result is -1 when nothing matches.
	 */
	public int indexOfDevice(BluetoothDevice device) {
		for (int i = 0; i < deviceList.size(); i++) {
			MyLeDevice dd = deviceList.get(i);
			if (dd.getDevice() == null) {
				continue;
			}
			if (TextUtils.isEmpty(dd.getDevice().getAddress())) {
				continue;
			}

			if (device == null) {
				continue;
			}

			if (TextUtils.isEmpty(device.getAddress())) {
				continue;
			}

			if (dd.getDevice().getAddress()
					.equals(device.getAddress())) {
				return i;
			}
		}
		return -1;
	}

	public MyLeDevice getCurrentDevice() {
		return currentDevice;
	}

	/**
	 * Fourth reminder step, using index 3.
	 */
	public void startAlarm2Sync(BluetoothGatt gatt) {
		this.cmdState = CmdStat.CMD_SYNC_ALARM2_CODE;
		this.cancelTimer();
		this.pendingPayload = commandList.get(3);
		this.timer = new Timer();
		this.timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(100);
			}
		}, 0, 2000);
	}
	
	
	/**
	 * Only persists the value; setHandMode sets the in-memory flag.
	 */
	public void saveHandMode(boolean handMode) {
		// 手动连接
		ConfigStore.saveHandMode(getContext(), handMode);
	}

	/**
	 * Adds without a duplicate check; refuses a null entry or one without a BluetoothDevice.
	 */
	public boolean addDevice(MyLeDevice newDevice) {
		if (newDevice == null || newDevice.getDevice() == null) {
			return false;
		}
		deviceList.add(newDevice);
		return true;
	}

	/**
	 * Third reminder step, using index 2.
	 */
	public void startAlarm1Sync(BluetoothGatt gatt) {

		this.cmdState = CmdStat.CMD_SYNC_ALARM1_CODE;
		this.cancelTimer();
		this.pendingPayload = commandList.get(2);
		this.timer = new Timer();
		this.timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(100);
			}
		}, 0, 2000);
	}

	public void saveAutoUpload(boolean autoUpload) {
		ConfigStore.saveAutoUpload(getContext(), autoUpload);
	}

	public boolean isAutoUpload() {

		return config.autoUpload;
	}

	/**
	 * Second reminder step, using index 1.
	 */
	public void startDrinkSync(BluetoothGatt gatt) {
		this.cmdState = CmdStat.CMD_SYNC_DRINK_WATER_CODE;
		this.cancelTimer();
		this.pendingPayload = commandList.get(1);
		this.timer = new Timer();
		this.timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(100);
			}
		}, 0, 2000);

	}

	public boolean isAutoReconnect() {

		return config.autoReconnect;
	}

	/**
	 * Persists the whole config, not only this flag.
	 */
	public void setAutoReconnect(boolean autoReconnect) {
		config.autoReconnect = autoReconnect;
		ConfigStore.saveConfig(getContext(), config);
	}

	/**
	 * First settings step. busy blocks sport polling until the chain ends, and the unit command is
	 * sent every 1.5 s for three writes.
	 */
	public void startMetricSync(BluetoothGatt gatt) {
		busy = true;
		this.cancelTimer();
		this.cmdState = CmdStat.CMD_SYNC_METRIC_OR_IMPERIAL_CODE;
		this.pendingPayload = CommandFactory
				.buildUnitCommand(getUserInfo().getUnit());
		this.timer = new Timer();
		this.timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(100);
			}
		}, 0, 1500);
	}

	/**
	 * Forwards only real changes: a start while scanning or a stop while not scanning is ignored.
	 */
	public void scanControl(boolean value) {
		if (scanning) {
			if (value) {
				return;
			}
		} else {
			if (!value) {
				return;
			}
		}
		scanLeDevice(value);
	}

	public boolean isHandMode() {
		return config.handMode;
	}

	public int getRandom() {

		return config.random;
	}

	/**
	 * The payload is the current time bytes plus one trailing byte, 1 for a 12-hour clock and 0
	 * for 24-hour. It is sent every 4 s for three writes.
	 */
	public void startTimeSync(BluetoothGatt gatt) {
		this.cmdState = CmdStat.CMD_SYNC_TIME_CODE;
		this.cancelTimer();
		byte[] oldTime = ByteUtils.currentTimeBytes();
		byte[] newTime = new byte[oldTime.length + 1];
		for (int i = 0; i < newTime.length; i++) {
			if (i == newTime.length - 1) {
				if (getTimeFormat() == 12) {
					newTime[i] = 1;
				} else {
					newTime[i] = 0;
				}
			} else {
				newTime[i] = (byte) (oldTime[i] & 0xFF);
			}
		}
		this.pendingPayload = CommandFactory.buildTimeCommand(newTime);
		this.timer = new Timer();
		this.timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(100);
			}
		}, 0, 4000);

	}

	public String getAlarm1Stamp() {
		return config.alarm1Stamp;
	}

	/**
	 * Builds a nine-byte payload: sex (1 for female, 0 otherwise), a fixed 18, two weight bytes,
	 * step length and height cut to 8 bits, and three step-goal bytes. Non-numeric fields throw
	 * before the timer starts. Sent every 4 s for three writes.
	 */
	public void startPersonalSync(BluetoothGatt gatt) {
		busy = true;
		this.cmdState = CmdStat.CMD_SYNC_PERSONAL_MSG_CODE;
		this.cancelTimer();
		UserMessage custom = this.getUserInfo();
		byte[] weightBytes = ByteUtils.intToBytes(Integer.parseInt(custom
				.getWeight()));
		byte[] stepamtBytes = ByteUtils.intToBytes3(Integer.parseInt(custom
				.getStepGoal()));
		int sex = 0;
		if ("male".equals(custom.getSex()))
			sex = 0;
		else if ("female".equals(custom.getSex()))
			sex = 1;

		this.pendingPayload = CommandFactory.buildPersonalCommand(new byte[] {
				(byte) sex,
				(byte) 18,
				weightBytes[0],
				weightBytes[1],
				(byte) (Integer.parseInt(custom.getStepLength()) & 0xFF),
				(byte) (Integer.parseInt(custom.getHeight()) & 0xFF),
				stepamtBytes[0], stepamtBytes[1], stepamtBytes[2] });
		this.timer = new Timer();
		this.timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(100);
			}
		}, 0, 4000);
	}

	public String getAlarm2Stamp() {
		return config.alarm2Stamp;
	}

	/**
	 * Command 0x0f, five writes 1 s apart; reply 15 records the time and moves to slow connect.
	 */
	public void startGiveUpUpload(BluetoothGatt gatt) {
		this.cmdState = CmdStat.CMD_UPLOAD_GIVEUP_CODE;
		this.cancelTimer();
		this.pendingPayload = CommandFactory.buildCommand(0x0f, new byte[0]);
		this.timer = new Timer();
		this.timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(102);
			}
		}, 0, 1000);
	}
	
	
	/**
	 * Replaces the whole config when one is stored and copies its MAC into currentDevice; with
	 * nothing stored, the current config stays.
	 */
	public void loadSavedConfig() {
		DeviceConfig saved = ConfigStore.loadConfig(getContext());
		if (saved != null) {
			config = saved;
			getCurrentDevice().setMAC(saved.mac);
		}
	}

	/**
	 * Command 0x0b, first after 1 s and then every 2 s for five writes; reply 11 picks quick or
	 * history upload.
	 */
	public void startSpaceQuery(BluetoothGatt gatt) {
		this.cmdState = CmdStat.CMD_UPLOAD_QUERY_SPACE_CODE;
		this.cancelTimer();
		this.pendingPayload  =CommandFactory.buildCommand(0x0b, new byte[0]);
		this.timer = new Timer();
		this.timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(102);
			}
		}, 1000, 2000);
	}

	public void setConnectScreen(Context screen) {
		this.connectScreen = screen;
	}

	/**
	 * The MAC is taken from currentDevice when saving.
	 */
	public void saveConfig() {
		config.mac = getCurrentDevice().getMAC();
		ConfigStore.saveConfig(getContext(), config);	
	}
	/**
	 * The field keeps referring to this gatt after it is closed.
	 */
	public void closeGatt(BluetoothGatt gatt){
		this.gatt = gatt;
		if(gatt!=null){
			gatt.close();
		}
	}
	public Context getConnectScreen(){
		return this.connectScreen;
	}
	/**
	 * Only requests the disconnect; the result arrives later in onConnectionStateChange.
	 */
	public void disconnectGatt(BluetoothGatt gatt) {
		if (!isBluetoothEnabled() || gatt == null) {
			Logger.logWarning(TAG,
					"BluetoothAdapter not initialized;gatt == null?"
							+ (gatt == null));
			return;
		}
		gatt.disconnect();
	}

	public boolean isBluetoothEnabled() {
		return (bluetoothAdapter != null && bluetoothAdapter.isEnabled());
	}

	public void enableBluetooth(){
		if (BleManager.bluetoothAdapter != null&&!BleManager.bluetoothAdapter.isEnabled()) {
			BleManager.bluetoothAdapter.enable();
		}
	}

	public interface ResultCallback {
		void onResult(boolean ok);
	}
	/**
	 * Cancels the 15-second connect timeout.
	 */
	public void cancelReconnectTimer(){
		if (connectTimer != null) {
			connectTimer.cancel();
			connectTimer = null;
		}
	}
	/**
	 * After 15 s connecting is cleared even if no callback came, so connect can try again. A
	 * successful connection cancels this timer and leaves connecting set until the next
	 * disconnect.
	 */
	public void startConnectTimeout() {
		cancelReconnectTimer();
		connectTimer = new Timer();
		connectTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				connecting = false;
			}
		}, 15000);
	}
	/**
	 * Zeroing retryCount gives each new step a full retry budget, which is why every step calls
	 * this before storing its payload.
	 */
	public void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		retryCount = 0;
	}
	public UserMessage getUserInfo() {
		return userInfo;
	}
	
	/**
	 * Created on the first getInstance call.
	 */
	private static class SingletonHolder {
		private static BleManager INSTANCE = new BleManager();
	}
	/**
	 * Reads the system 24-hour setting on each call and keeps the result in timeFormat.
	 */
	public int getTimeFormat() {
		timeFormat = DateFormat.is24HourFormat(getContext()) ? 24
				: 12;
		return timeFormat;
	}

	//断开与设备的连接
	public void disconnectDelayed() {

		// Writes an empty payload. Only if the write is accepted, it replaces the retry timer and
		// checks 3 s later, disconnecting the gatt when the current device is still marked
		// connected.
		if (writeData(new byte[] {})) {
			Logger.logError("", "disconnect true");
			this.cancelTimer();
			this.timer = new Timer();
			this.timer.schedule(new TimerTask() {

				@Override
				public void run() {					
					if (getCurrentDevice().getConnectState()
							&& gatt != null) {
						disconnectGatt(gatt);
						Logger.logError("", "gatt.disconnect");
					}
				}
			}, 3000);
		}
	}
	/**
	 * Set by startQuickUpload and read by reply 28 to choose between disconnecting and starting
	 * the history upload.
	 */
	private boolean quickConnect = false;
	private int timeFormat = 24;
	private Timer periodicTimer = null;
	private Timer sportTimer = null;
	/**
	 * The two polling payloads are built once and reused.
	 */
	private static final byte[] periodicPayload = CommandFactory.buildCommand(0x07, new byte[0]);
	private static final byte[] sportPayload = CommandFactory.buildCommand(0x06, new byte[0]);
	private UploadState uploadState = UploadState.STATE_DISCONNECT;
	/**
	 * Runs every 55 s after a 5 s delay and sends command 0x07 when the current minute ends in 0.
	 * With a 55 s period, one or two ticks fall in each such minute. It does not check busy.
	 */
	public void startPeriodicUpload() {
		if (periodicTimer == null) {
			periodicTimer = new Timer();
			periodicTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (getCurrentDevice().getConnectState()) {
						SimpleDateFormat sdf = new SimpleDateFormat("mm");
						String strMinute = sdf.format(new Date());
						char last = strMinute.charAt(strMinute.length() - 1);
						if (last == '0'
								&& getCurrentDevice().getGatt() != null) {
							Logger.logInfo("10 minutes", " upload "+ writeData(periodicPayload));
						}
					}
				}
			}, 5000, 55000);
		}
	}

	/**
	 * Runs every 3 s after 200 ms and sends command 0x06 while connected and not busy; reply 6
	 * reports the live sport data.
	 */
	public void startSportUpdate() {
		if (sportTimer == null) {
			sportTimer = new Timer();
			sportTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (getCurrentDevice().getConnectState()
							&& !busy) {
						Logger.logInfo("3 Seconds", " sport update "+ writeData(sportPayload));
					}
				}
			}, 200, 3000);
		}
	}

	public void stopSportUpdate() {
		if (sportTimer != null) {
			sportTimer.cancel();
			sportTimer = null;
		}
	}

	/**
	 * Static, so the static register and unregister methods share one receiver.
	 */
	private static final BleBroadcastReceiver bleReceiver = new BleBroadcastReceiver();
	public void setRequestCallback(DataCallback<?> listener) {
		this.requestCallback = listener;
	}
	public void setBleListener(BleListener callback) {
		this.bleListener = callback;
	}

	public void setUploadStateCallback(VersionCallback callback) {
		this.uploadStateCallback = callback;
	}


	/**
	 * Copies into currentDevice instead of replacing it, so existing references see the change.
	 */
	public void updateDevice(MyLeDevice newDevice) {
		currentDevice.copyBy(newDevice);
	}

	public void setUserInfo(UserMessage custom) {
		this.userInfo = custom;
	}

	public void setAlarm1Stamp(String stamp) {
		config.alarm1Stamp = stamp;
		saveAlarmStamp(stamp, true);
	}

	public void saveAlarmStamp(String stamp, boolean first) {
		ConfigStore.saveAlarmStamp(getContext(),stamp, first);
	}
	

	public void setCommands(ArrayList<byte[]> commands) {
		commandList = commands;
	}

	/**
	 * Entry to the reminder chain: the flag sets binding, busy blocks polling, and the steps write
	 * through the gatt field.
	 */
	public void sendCommands(ArrayList<byte[]> commands, boolean flag) {
		binding = flag;
		busy = true;
		setCommands(commands);
		startSedentarySync(gatt);
	}

	public void setAutoUpload(boolean autoUpload) {
		this.config.autoUpload = autoUpload;
		saveAutoUpload(config.autoUpload);
	}

	/**
	 * Reads 24-bit little-endian steps from bytes 3-5, calories from bytes 6-8 divided by 1000,
	 * minutes from bytes 9-10 and a date and time from bytes 12-16, and sends an 11-element array
	 * to onSport.
	 */
	protected void parseSportData(byte[] data, boolean isHistory) {//运动
		Logger.logInfo(TAG, "sportCallback:isHistory=" + isHistory);
		String steps = String.valueOf((data[3] & 0XFF)+((data[4]&0xFF)<<8 )
				+((data[5]&0xFF)<<16));
		// Bytes E8, 03 and 00 give 1000, so formatDecimal receives 1.0.
		float calLow = data[6] & 0xFF;
		float calMid = (data[7] & 0xFF) << 8;
		String cal = ByteUtils.formatDecimal((((data[8] & 0xFF) << 16)
				+ calMid + calLow) / 1000.0F);
		// 135 minutes gives 2 hours and 15 minutes, shown as 02:15.
		int minuteCount = (data[9] & 0xFF) + ((data[10] & 0xFF) << 8 & 0xFF00);
		int sportHours = minuteCount / 60;
		int sportMinutes = minuteCount % 60;
		String sportTime = toTwoDigits((byte) sportHours) + ":" + toTwoDigits((byte) sportMinutes);
		String year = "20" + toTwoDigits(data[12]);
		String month = toTwoDigits(data[13]);
		String day = toTwoDigits(data[14]);
		String hour = toTwoDigits(data[15]);
		String minute = toTwoDigits(data[16]);
		String date = year + "-" + month + "-" + day;
		String time = hour + ":" + minute;
		String week = ByteUtils.getWeekOfMonth(year, month, day);
		String weekDate = ByteUtils.getWeekDate(Integer.parseInt(year),
				Integer.parseInt(month), Integer.parseInt(day));
		double distance = 0;
		// 运动距离处理
		if ("metric".equals(getUserInfo().getUnit())) {
			// The step length is truncated to int before multiplying: 70.9 with 5000 steps gives
			// 70 * 5000 / 100 = 3500, then 3.5 after the division by 1000 below. Other units
			// convert through inchToCm first.
			int stepmulsteplength = (int) Float
					.parseFloat(getUserInfo().getStepLength())
					* Integer.parseInt(steps) / 100;
			distance = stepmulsteplength;
		} else {
			int stepmulsteplength = ByteUtils.inchToCm((int) Float
					.parseFloat(getUserInfo().getStepLength()))
					* Integer.parseInt(steps) / 100;
			distance = stepmulsteplength;
		}
		distance = distance / 1000.0;
		String km = ByteUtils.formatDecimal(distance);

		// A year byte of 0 gives 2000 and is rejected, as is a time of 00:00.
		if (Integer.parseInt(year) > 2000
				&& !("00".equals(hour) && "00".equals(minute))) {
			String mac = this.getCurrentDevice().getMAC();
			String[] cache = new String[] { mac, date, year, month, time,
					week, weekDate, steps, cal, km, sportTime };
			if (this.getBleListener() != null)
				this.getBleListener().onSport(cache, isHistory);
		} else {
			Logger.logError("", "year<=2000 || " + "time.equals" + "(\""
					+ "00:00\")");
		}
	}

	/**
	 * The index is looked up before taking the lock, so the size check guards against the list
	 * having shrunk in between.
	 */
	public boolean addScanResult(final BluetoothDevice device,
			final int rssi, byte[] scanRecord) {
		boolean updated = false;
		final int index = indexOfDevice(device);
		synchronized (deviceList) {
			if (index == -1 || deviceList.size() <= index) {
				deviceList.add(new MyLeDevice(device, rssi, scanRecord));
				Logger.logInfo("update", "add");
			} else {
				deviceList.get(index).setRssi(rssi);
				deviceList.get(index).setScanRecord(scanRecord);
				Logger.logInfo("update", "index:" + index + "---->" + deviceList.size());
				updated = true;
			}
		}
		return updated;
	}
	//与设备连接
	public void connectDevice(BluetoothDevice device) {

		// Only records the device and posts CONNECTING; the handler then stops scanning and opens
		// the gatt for currentDevice's device.
		Logger.logWarning(TAG, "Device  found.  start connecting...");
		this.sendConnState(130, ConnState.CONNECTING);
		this.getCurrentDevice().setDevice(device);
	}
}
