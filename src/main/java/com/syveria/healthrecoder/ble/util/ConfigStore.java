/*
 * Keeps DeviceConfig fields and single settings in the private preferences file "device_config".
 * saveConfig writes every field at once, and the one-setting save methods change just their own
 * key. loadConfig rebuilds a DeviceConfig from the same keys, falling back to the values a fresh
 * DeviceConfig holds.
 */
package com.syveria.healthrecoder.ble.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.syveria.healthrecoder.bluetooth.DeviceConfig;

/** Keeps the band link's settings in SharedPreferences. */
public class ConfigStore {
	private static final String PREFS = "device_config";

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void saveHandMode(Context ctx, boolean handMode) {
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so a loadConfig right after sees the new value.
		prefs(ctx).edit().putBoolean("handMode", handMode).apply();
	}

	public static void saveAutoUpload(Context ctx, boolean autoUpload) {
		prefs(ctx).edit().putBoolean("autoUpload", autoUpload).apply();
	}

	/** first: the alarm-1 stamp, else the alarm-2 stamp. */
	public static void saveAlarmStamp(Context ctx, String value, boolean first) {
		// Alarm 1 uses the key "macAddress" and alarm 2 the key "altName", the same keys
		// saveConfig and loadConfig use, so a stamp saved here comes back as alarm1Stamp or
		// alarm2Stamp.
		prefs(ctx).edit().putString(first ? "macAddress" : "altName", value).apply();
	}

	public static void saveConfig(Context ctx, DeviceConfig config) {
		prefs(ctx).edit().putInt("random", config.random).putString("altName", config.alarm2Stamp)
				.putBoolean("handMode", config.handMode).putBoolean("autoUpload", config.autoUpload)
				.putBoolean("autoReconnect", config.autoReconnect)
				.putString("macAddress", config.alarm1Stamp).putString("mac", config.mac).apply();
	}

	public static DeviceConfig loadConfig(Context ctx) {
		SharedPreferences p = prefs(ctx);
		DeviceConfig config = new DeviceConfig();
		// Each default is the field's own initial value, so an empty store gives random 0, empty
		// strings, handMode false, and autoUpload and autoReconnect true.
		config.random = p.getInt("random", config.random);
		config.alarm2Stamp = p.getString("altName", config.alarm2Stamp);
		config.handMode = p.getBoolean("handMode", config.handMode);
		config.autoUpload = p.getBoolean("autoUpload", config.autoUpload);
		config.autoReconnect = p.getBoolean("autoReconnect", config.autoReconnect);
		config.alarm1Stamp = p.getString("macAddress", config.alarm1Stamp);
		config.mac = p.getString("mac", config.mac);
		return config;
	}
}
