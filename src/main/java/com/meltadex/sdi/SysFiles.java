/*
 * Gives the app its view of sysfs. It supplies the bus directory, readers that turn any failure
 * into an empty result, and a card's size taken from its block device. The root is looked up from
 * sdi.sysfs on every call, so changing that property takes effect at once.
 */
package com.meltadex.sdi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the small text files that sysfs publishes. The system property sdi.sysfs (default /sys)
 * says where sysfs is mounted.
 */
final class SysFiles {

	private SysFiles() {
	}

	/** The mmc bus directory, whose entries are the cards and SDIO devices. */
	static File mmcDevices() {
		return new File(System.getProperty("sdi.sysfs", "/sys"), "bus/mmc/devices");
	}

	/** The file's bytes; empty when it is missing or can't be read. */
	static byte[] readBytes(File file) {
		final ByteArrayOutputStream bytes= new ByteArrayOutputStream();
		try (FileInputStream in= new FileInputStream(file)) {
			final byte[] buffer= new byte[4096];
			// read returns -1 at end of file, which ends the loop.
			for (int count; (count= in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, count);
			}
		} catch (IOException e) {
			// Whatever was read stands; a missing file reads as empty.
		}
		return bytes.toByteArray();
	}

	/** The file's text, trimmed; "" when it is missing or can't be read. */
	static String readText(File file) {
		// The bytes decode in the platform's default charset, and trim drops the trailing newline,
		// so an MMC type file reads as MMC.
		return new String(readBytes(file)).trim();
	}

	/**
	 * The card's size in bytes from its block device's "size" file, which counts 512-byte
	 * sectors; -1 when the card has no block device.
	 */
	static long sizeOf(File card_dir) {
		// The first entry under the card's block directory is taken as its block device.
		final File[] devices= new File(card_dir, "block").listFiles();
		if (null == devices || 0 == devices.length) {
			return -1;
		}
		// For example, 31075328 sectors × 512 gives 15,910,567,936 bytes, which formats as 14.82
		// GB.
		return Long.parseLong(readText(new File(devices[0], "size"))) * 512L;
	}
}
