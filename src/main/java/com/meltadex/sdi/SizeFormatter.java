/*
 * Divides a byte count by 1024 until it falls below 1024 or reaches TB, then prints it with a US
 * decimal point.
 */
package com.meltadex.sdi;

import java.util.Locale;

/** Prints a byte count in 1024-based units with two decimals, e.g. "1.00 MB". */
final class SizeFormatter {

	private final static String[] UNITS= { "B", "KB", "MB", "GB", "TB" };

	private SizeFormatter() {
	}

	static String format(long bytes) {
		double value= bytes;
		int unit= 0;
		// For example, 15,758,000,128 bytes divides three times to about 14.676 and prints as
		// 14.68 GB.
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.2f %s", value, UNITS[unit]);
	}
}
