package com.syveria.healthrecoder.ble.callback;

import com.syveria.healthrecoder.bluetooth.UploadState;

/** Upload state of the band link, for the screen in front. */
public interface VersionCallback {
	void onStateChanged(UploadState state);
}
