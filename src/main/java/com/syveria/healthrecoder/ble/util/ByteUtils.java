package com.syveria.healthrecoder.ble.util;

import java.util.Calendar;
import java.util.Locale;

/**
 * Byte helpers of the band protocol (little-endian, low byte first) and the date, unit and
 * text helpers the screens share.
 */
public class ByteUtils {

	public static String toHexString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		if (data != null) {
			for (byte b : data) {
				sb.append(String.format("%02X ", b & 0xFF));
			}
		}
		return sb.toString().trim();
	}

	public static int bytesToInt(byte[] data) {
		int v = 0;
		for (int i = data.length - 1; i >= 0; i--) {
			v = (v << 8) | (data[i] & 0xFF);
		}
		return v;
	}

	public static byte[] intToBytes(int v) {
		return new byte[] { (byte) (v & 0xFF), (byte) ((v >> 8) & 0xFF) };
	}

	public static byte[] intToBytes3(int v) {
		return new byte[] { (byte) (v & 0xFF), (byte) ((v >> 8) & 0xFF), (byte) ((v >> 16) & 0xFF) };
	}

	/** Sum of the given frame bytes (0..18) modulo 256. */
	public static byte checksum(byte[] data) {
		int sum = 0;
		for (byte b : data) {
			sum += b & 0xFF;
		}
		return (byte) sum;
	}

	public static String bytesToMac(byte[] data, boolean reverse) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			byte b = data[reverse ? data.length - 1 - i : i];
			sb.append(i == 0 ? "" : ":").append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	public static int binaryToInt(String bits) {
		return Integer.parseInt(bits, 2);
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	private static int parseOr(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static String twoDigits(int v) {
		return (v < 10 ? "0" : "") + v;
	}

	/** Two-digit hour 00..23; empty text gives "08". */
	public static String normalizeHour(String hour) {
		return twoDigits(Math.max(0, Math.min(23, parseOr(hour, 8))));
	}

	/** Two-digit minute 00..59; empty text gives "00". */
	public static String normalizeMinute(String minute) {
		return twoDigits(Math.max(0, Math.min(59, parseOr(minute, 0))));
	}

	/** Reminder interval in minutes, 30..240; empty text gives "60". */
	public static String normalizeSpace(String space) {
		return String.valueOf(Math.max(30, Math.min(240, parseOr(space, 60))));
	}

	/** {yy, MM, dd, HH, mm, ss} of now, binary. */
	public static byte[] currentTimeBytes() {
		Calendar c = Calendar.getInstance();
		return new byte[] { (byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
				(byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
				(byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND) };
	}

	/** Three decimals, "0.000". */
	public static String formatDecimal(double v) {
		return String.format(Locale.US, "%.3f", v);
	}

	/** cm to inch. */
	public static int cmToInch(int cm) {
		return Math.round(cm / 2.54f);
	}

	/** inch to cm. */
	public static int inchToCm(int inch) {
		return Math.round(inch * 2.54f);
	}

	/** kg to lb. */
	public static int kgToLb(int kg) {
		return Math.round(kg * 2.2046f);
	}

	/** lb to kg. */
	public static int lbToKg(int lb) {
		return Math.round(lb / 2.2046f);
	}

	/** km to mile. */
	public static float kmToMile(float km) {
		return km * 0.6214f;
	}

	/** mile to km. */
	public static float mileToKm(float mile) {
		return mile / 0.6214f;
	}

	private static Calendar calendar(int y, int m, int d) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.setFirstDayOfWeek(Calendar.SUNDAY);
		c.setMinimalDaysInFirstWeek(1);
		c.set(y, m - 1, d);
		return c;
	}

	/** Week of the month, "1".."6", weeks starting on Sunday. */
	public static String getWeekOfMonth(String y, String m, String d) {
		return String.valueOf(calendar(parseOr(y, 2000), parseOr(m, 1), parseOr(d, 1)).get(Calendar.WEEK_OF_MONTH));
	}

	/** The Sunday-to-Saturday week holding the day, "MM-dd~MM-dd". */
	public static String getWeekDate(int y, int m, int d) {
		Calendar c = calendar(y, m, d);
		c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
		String from = String.format(Locale.US, "%02d-%02d", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
		c.add(Calendar.DAY_OF_MONTH, 6);
		return from + String.format(Locale.US, "~%02d-%02d", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	/** Days in the month of a "yyyy-MM..." date. */
	public static int getDaysInMonth(String date) {
		return calendar(parseOr(date.substring(0, 4), 2000), parseOr(date.substring(5, 7), 1), 1)
				.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
