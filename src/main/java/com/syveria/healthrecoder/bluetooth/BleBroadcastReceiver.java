/*
 * Reads the adapter state from each received broadcast, or BluetoothAdapter.ERROR when the extra
 * is absent, and passes it to the listener held by BleManager.INSTANCE; with no listener set the
 * broadcast is dropped.
 */
package com.syveria.healthrecoder.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands the Bluetooth adapter state on to the app's band listener. */
public class BleBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
		if (BleManager.INSTANCE.getBleListener() != null) {
			BleManager.INSTANCE.getBleListener().onBluetoothState(state);
		}
	}
}
