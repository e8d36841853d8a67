/*
 * Checks SD capacity for CSD structures 0 and 2, the refusal of text that is no SD CSD, and the
 * MMC spec version and capacity.
 */
package com.meltadex.sdi;

import static org.junit.Assert.*;

import org.junit.Test;

/** The SD and MMC CSDs; the stub cards' CSDs show through DetailsTest. */
public class CsdTest {

	@Test
	public void sdCapacityOfStructures0And2() {
		assertEquals(3840L * 512 * 512, new SdCsdParser("00000000000903bfc003800000000000").capacityBytes());
		// The expected C_SIZE of 0x800000 is wider than structure 1's 22-bit field, so only
		// structure 2's 28-bit field can hold it.
		assertEquals(0x800001L * 512 * 1024, new SdCsdParser("80000000000000800000000000000000").capacityBytes());
	}

	@Test
	public void textThatIsNoSdCsdIsRefused() {
		// The inputs cover short text, structure 3 and non-hex characters. The non-hex case fails
		// as NumberFormatException, which is an IllegalArgumentException.
		for (String hex : new String[] { "", "400e00325b590000768a7f800a4000", "c0000000000000000000000000000000",
				"400e00325b590000768a7f800a4000zz" }) {
			try {
				new SdCsdParser(hex);
				fail(hex);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void mmcCapacity() {
		final MmcCsdParser csd= new MmcCsdParser("8c000000000903ff8003800000000000");
		assertEquals(3, csd.specVersion());
		// The size comes from the formula rather than -1, because C_SIZE is not 0xFFF here.
		assertEquals(4095L * 512 * 512, csd.capacityBytes());
	}
}
