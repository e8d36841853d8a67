/*
 * Decodes an MMC CID whose field positions depend on the spec version. That version comes from the
 * CSD's SPEC_VERS, is passed in at construction, and early() uses it to pick the layout for each
 * reader. As with the SD CID, the CRC is checked once at construction and skipped when the last
 * byte is 0.
 */
package com.meltadex.sdi;

/**
 * The CID register of an MMC card. Spec versions 0 and 1 have a 7-character product name, a
 * hardware.firmware revision and a 24-bit serial number; later ones a 6-character name, a revision
 * byte, a 32-bit serial number and, from version 4, the card type.
 */
final class MmcCidParser extends HexRegister {

	private final int specVersion;
	final boolean crcChecked;
	final boolean crcValid;

	MmcCidParser(String hex, int specVersion) {
		super(hex, 16);
		this.specVersion= specVersion;
		crcChecked= 0 != raw[15];
		crcValid= crcChecked && crcMatches();
	}

	/** Spec versions 0 and 1 lay the CID out otherwise. */
	private boolean early() {
		return specVersion < 2;
	}

	String productName() {
		// On early cards the name runs down to bit 48, 7 bytes. On later cards it stops at bit 56,
		// 6 bytes.
		return ascii(103, early() ? 48 : 56);
	}

	String revision() {
		return revision(early() ? 47 : 55);
	}

	int serial() {
		// Early cards keep 24 bits, 39 to 16. Later cards keep 32 bits, 47 to 16.
		return (int) (early() ? bits(39, 16) : bits(47, 16));
	}

	String manufactureDate() {
		// MMC places the month above the year and counts years from 1997, so a month nibble of 9
		// and a year nibble of 5 give 2002-09.
		return String.format("%d-%02d", 1997 + bits(11, 8), bits(15, 12));
	}

	/** From CBX, which spec version 4 brought. */
	String cardType() {
		if (specVersion < 4) {
			return "N/A";
		}
		// Only values 0 to 2 have names, and 3 falls to Reserved.
		switch ((int) bits(113, 112)) {
		case 0 : return "Removable Device";
		case 1 : return "BGA (Discrete Embedded)";
		case 2 : return "POP";
		default : return "Reserved";
		}
	}
}
