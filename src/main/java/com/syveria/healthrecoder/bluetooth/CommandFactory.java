/*
 * Builds the 20-byte band command frames. buildCommand lays out the header, length, code and
 * payload and appends the checksum, and each other builder fixes the command code and payload of
 * one request.
 */
package com.syveria.healthrecoder.bluetooth;

import com.syveria.healthrecoder.ble.util.ByteUtils;

/**
 * Command frames for the band: [0] header, [1] payload length, [2] command code (echoed by the
 * band in its reply), [3..18] payload, zero-padded, [19] checksum of bytes 0..18.
 */
public class CommandFactory {
	public static final byte HEADER = (byte) 0xA5;

	public static byte[] buildCommand(int code, byte[] payload) {
		byte[] frame = new byte[20];
		frame[0] = HEADER;
		frame[1] = (byte) payload.length;
		frame[2] = (byte) code;
		// Only the first 16 payload bytes fit, while byte 1 still carries the full payload length;
		// an empty payload leaves bytes 3..18 zero.
		System.arraycopy(payload, 0, frame, 3, Math.min(payload.length, 16));
		// The checksum covers bytes 0..18 only; for example the MAC query, with code 0x17 and no
		// payload, sums 0xA5 + 0x00 + 0x17 = 0xBC.
		byte[] head = new byte[19];
		System.arraycopy(frame, 0, head, 0, 19);
		frame[19] = ByteUtils.checksum(head);
		return frame;
	}

	public static byte[] buildReminderCommand(int code, byte[] payload) {
		return buildCommand(code, payload);
	}

	public static byte[] buildAlarmCommand(int code, byte[] payload) {
		return buildCommand(code, payload);
	}

	public static byte[] buildBindCommand(byte[] key) {
		return buildCommand(0x01, key);
	}

	public static byte[] buildMacQuery() {
		return buildCommand(0x17, new byte[0]);
	}

	/** 0 for metric, 1 for imperial. */
	public static byte[] buildUnitCommand(String unit) {
		// Any unit other than "metric", null included, sends 1.
		return buildCommand(0x10, new byte[] { (byte) ("metric".equals(unit) ? 0 : 1) });
	}

	public static byte[] buildTimeCommand(byte[] time) {
		return buildCommand(0x05, time);
	}

	public static byte[] buildPersonalCommand(byte[] personal) {
		return buildCommand(0x04, personal);
	}
}
