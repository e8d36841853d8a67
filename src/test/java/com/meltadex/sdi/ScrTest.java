/*
 * Runs ScrRegister.specification through each branch of its version chain, and checks one CPRM
 * value.
 */
package com.meltadex.sdi;

import static org.junit.Assert.*;

import org.junit.Test;

/** The SCR; the stub SD card's 3.0x and CPRM show through DetailsTest. */
public class ScrTest {

	@Test
	public void specificationVersions() {
		// The cases cover SD_SPEC 0 and 1, then SD_SPEC 2 with SD_SPEC3 alone, with SD_SPEC4 set,
		// and with SD_SPECX set.
		assertEquals("1.0 and 1.01", new ScrRegister("0020000000000000").specification());
		assertEquals("1.10", new ScrRegister("0120000000000000").specification());
		assertEquals("2.00", new ScrRegister("0220000000000000").specification());
		assertEquals("4.xx", new ScrRegister("0220840000000000").specification());
		assertEquals("5.xx", new ScrRegister("0200804000000000").specification());
		assertEquals("SDSC Card (Security Version 1.01)", new ScrRegister("0020000000000000").cprmSupport());
	}
}
