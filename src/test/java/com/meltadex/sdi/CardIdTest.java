/*
 * Checks CID CRC handling and the early MMC CID layout against fixed register texts.
 */
package com.meltadex.sdi;

import static org.junit.Assert.*;

import org.junit.Test;

/** The SD and MMC CIDs; the stub cards' CIDs show through DetailsTest. */
public class CardIdTest {

	private static final String SD_CID= "0353445355313647801a2b3c4d00d635";

	@Test
	public void sdCidCrcIsCheckedWhenTheLastByteIsSet() {
		final CardIdRegister good= new CardIdRegister(SD_CID);
		assertTrue(good.crcChecked && good.crcValid);
		// Changing a data byte leaves the last byte nonzero, so the CRC is still checked and now
		// fails.
		final CardIdRegister changed= new CardIdRegister(SD_CID.replace("4d00", "4e00"));
		assertTrue(changed.crcChecked);
		assertFalse(changed.crcValid);
		// A zero last byte turns the check off.
		assertFalse(new CardIdRegister(SD_CID.substring(0, 30) + "00").crcChecked);
		assertEquals("Unknown (0x4141)", ManufacturerNames.name(0x4141));
	}

	@Test
	public void mmcCidOfSpecVersion1() {
		// Spec version 1 selects the early layout, with a 7-character name and a 24-bit serial.
		// Card type needs version 4, so it reads N/A.
		final MmcCidParser v1= new MmcCidParser("0000024d4d433132384d121234569515", 1);
		assertEquals("MMC128M", v1.productName());
		assertEquals("1.2", v1.revision());
		assertEquals(0x123456, v1.serial());
		assertEquals("2002-09", v1.manufactureDate());
		assertEquals("N/A", v1.cardType());
		assertTrue(v1.crcValid);
	}
}
