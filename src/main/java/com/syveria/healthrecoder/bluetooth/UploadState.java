/*
 * Upload states of the band link, which VersionCallback.onStateChanged reports.
 */
package com.syveria.healthrecoder.bluetooth;

public enum UploadState {
	STATE_CONNECTED, STATE_CONNECTED_UPLOAD, STATE_DISCONNECT
}
