package com.syveria.healthrecoder.bluetooth;

/** Saved settings of the band link. */
public class DeviceConfig {
	/** Bind key sent to the band. */
	public int random;
	/** One-shot stamp of alarm 2. */
	public String alarm2Stamp = "";
	public boolean handMode;
	public boolean autoUpload = true;
	public boolean autoReconnect = true;
	/** One-shot stamp of alarm 1. */
	public String alarm1Stamp = "";
	/** Address of the bonded band. */
	public String mac = "";
}
