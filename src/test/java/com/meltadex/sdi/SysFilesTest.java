/*
 * Checks that an absent file reads as no bytes and empty text, that a card without a block device
 * sizes negative, and that sizes print in 1024-based units.
 */
package com.meltadex.sdi;

import static org.junit.Assert.*;

import org.junit.Test;

import java.io.File;

/** The rules the screens rest on; sizes of present block devices show through DetailsTest. */
public class SysFilesTest {

	@Test
	public void missingFilesReadEmpty() {
		final File missing= new File(Stubs.card("mmc0:aaaa"), "missing");
		assertEquals(0, SysFiles.readBytes(missing).length);
		assertEquals("", SysFiles.readText(missing));
	}

	@Test
	public void noBlockDeviceGivesNegativeSize() {
		assertTrue(SysFiles.sizeOf(Stubs.card("mmc2:0001")) < 0);
	}

	@Test
	public void sizesPrintIn1024BasedUnits() {
		assertEquals("512.00 B", SizeFormatter.format(512));
		// 2L << 50 is 2^51 bytes, 2048 × 2^40, so values past 1024 TB still print in TB.
		assertEquals("2048.00 TB", SizeFormatter.format(2L << 50));
	}
}
