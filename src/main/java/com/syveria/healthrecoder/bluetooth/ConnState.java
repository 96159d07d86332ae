package com.syveria.healthrecoder.bluetooth;

/** CONNECTING: connectGatt asked; _1 link up; _2 band button pressed; _3 time synced; CONNECTED: alarms synced. */
public enum ConnState {
	CONNECTING, CONNECTING_1, CONNECTING_2, CONNECTING_3, CONNECTED, DISCONNECT
}
