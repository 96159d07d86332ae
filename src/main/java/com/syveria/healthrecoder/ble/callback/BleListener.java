package com.syveria.healthrecoder.ble.callback;

import android.bluetooth.BluetoothDevice;

import com.syveria.healthrecoder.bluetooth.ConnState;

import java.util.ArrayList;

/** Events of the band link: adapter state, scan results, connection states and band data. */
public interface BleListener {
	void onBluetoothState(int state);

	void onDeviceEvent(BluetoothDevice device, int rssi, byte[] scanRecord, boolean updated);

	void onConnState(ConnState state);

	<T> void onListUpdated(ArrayList<T> list);

	void onRecord(String[] array, boolean isHistory);

	void onSport(String[] array, boolean isHistory);
}
