/*
 * Decodes an SD card's 16-byte CID with HexRegister's bit and text readers, checks its CRC once at
 * construction, and reads each field only when asked.
 */
package com.meltadex.sdi;

/** The CID register of an SD card. */
final class CardIdRegister extends HexRegister {

	/** Many host controllers hand on the CID with its last byte 0; then the CRC is not checked. */
	final boolean crcChecked;
	final boolean crcValid;

	CardIdRegister(String hex) {
		super(hex, 16);
		crcChecked= 0 != raw[15];
		crcValid= crcChecked && crcMatches();
	}

	/** The OEM/application ID, two ASCII characters. */
	int oemId() {
		return (int) bits(119, 104);
	}

	String productName() {
		return ascii(103, 64);
	}

	String revision() {
		return revision(63);
	}

	int serial() {
		return (int) bits(55, 24);
	}

	String manufactureDate() {
		// The year counts from 2000 in bits 19 to 12 and the month sits in bits 11 to 8, so the
		// values 13 and 6 print as 2013-06.
		return String.format("%d-%02d", 2000 + bits(19, 12), bits(11, 8));
	}
}
