/*
 * Wraps a scanned Bluetooth LE device with its display name, GATT connection, connection flag, MAC
 * string, signal strength and scan record. Identity rests on the BluetoothDevice alone: equals and
 * hashCode both use only that field.
 */
package com.syveria.healthrecoder.entity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import java.io.Serializable;

public class MyLeDevice implements Serializable {

	private static final long serialVersionUID = 1L;
	private String deviceName = "";// 手环名称
	private BluetoothDevice device = null;// 存扫描到的手环设备
	private BluetoothGatt gatt = null;// 连接对象，用于连接
	private Boolean isConnect = false;// 手环连接状态
	private String MAC = "";
	private int rssi = 0;//the RSSI value for the remote device as reported by the Bluetooth hardware. 0 if no RSSI value has been read
	private byte[] scanRecord=null;
	public MyLeDevice() {

	}

	public MyLeDevice(BluetoothDevice d) {
		this.device = d;
		// A missing or blank device name gives "unknown device"; otherwise the name is a fixed
		// prefix plus the address from index 12. For the standard 17-character "XX:XX:XX:XX:XX:XX"
		// form, that is the last five characters.
		this.deviceName = d.getName() == null || d.getName().trim().isEmpty() ? "unknown device"
				: "SmartFit--" + d.getAddress().substring(12);
	}

	public MyLeDevice(BluetoothDevice d, int rssi, byte[] scanRecord) {
		this.device = d;
		this.deviceName = d.getName() == null || d.getName().trim().isEmpty() ? "unknown device"
				: "SmartFit--" + d.getAddress().substring(12);
		this.rssi = rssi;
		this.scanRecord = scanRecord;
	}

	/**
	 * Copies the name (rebuilt from the source's address), device, gatt, connection flag and MAC,
	 * but not rssi or scanRecord. A null argument resets this object through recovery instead.
	 */
	public void copyBy(MyLeDevice d) {
		if (d != null) {
			this.setDeviceName("SmartFit--" + d.getDevice().getAddress().substring(12));
			this.setDevice(d.getDevice());
			this.setGatt(d.getGatt());
			this.setConnectState(d.getConnectState());
			this.setMAC(d.getMAC());
		} else {
			recovery();
		}
	}

	/**
	 * Two wrappers are equal when their devices are equal or both null, whatever their names,
	 * connection state or signal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MyLeDevice other = (MyLeDevice) obj;
		if (this.device == null) {
			if (other.device != null)
				return false;
		} else if (!this.device.equals(other.device))
			return false;
		return true;
	}

	public Boolean getConnectState() {
		return isConnect;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public BluetoothGatt getGatt() {
		return gatt;
	}

	public String getMAC() {
		return MAC;
	}
	
	public int getRssi() {
		return rssi;
	}
	public byte[] getScanRecord() {
		return scanRecord;
	}
	/**
	 * Uses only device, so it stays consistent with equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((device == null) ? 0 : device.hashCode());
		return result;
	}

	/**
	 * 
	 * 清空数据操作，重置为未操作前的状态
	 */
	public void recovery() {
		// rssi and scanRecord are not reset here.
		this.deviceName = "";
		this.device = null;
		this.gatt = null;
		this.isConnect = false;
		this.MAC = "";
	}

	public void setConnectState(Boolean connectState) {
		this.isConnect = connectState;
	}

	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setGatt(BluetoothGatt gatt) {
		this.gatt = gatt;
	}

	public void setMAC(String mAC) {
		this.MAC = mAC;
	}
	public void setRssi(int rssi) {
		this.rssi = rssi;
	}
	public void setScanRecord(byte[] scanRecord) {
		this.scanRecord = scanRecord;
	}

	@Override
	public String toString() {
		return "MyLeDevice [deviceName=" + deviceName + ", device=" + device
				+ ", gatt=" + gatt + ", isConnect=" + isConnect + ", MAC="
				+ MAC + "]";
	}



	
	
}
