/*
 * Accepts only a full SD CSD and derives the capacity in bytes by the formula its CSD_STRUCTURE
 * selects.
 */
package com.meltadex.sdi;

/** The CSD register of an SD card, structure versions 1.0 to 3.0. */
final class SdCsdParser extends HexRegister {

	/** Throws IllegalArgumentException on text that is no SD CSD. */
	SdCsdParser(String hex) {
		super(hex, 16);
		// Non-hex text already fails in the parent constructor. This check also refuses short or
		// long text, which the parent would pad or cut, and structure 3, so capacityBytes sees
		// only structures 0 to 2.
		if (32 != hex.length() || 3 == bits(127, 126)) {
			throw new IllegalArgumentException("Not an SD CSD: \"" + hex + "\"");
		}
	}

	long capacityBytes() {
		switch ((int) bits(127, 126)) {
		case 0 :
			// (C_SIZE + 1) * 2^(C_SIZE_MULT + 2) blocks of 2^READ_BL_LEN bytes
			return (bits(73, 62) + 1) << (bits(49, 47) + 2 + bits(83, 80));
		case 1 :
			// C_SIZE counts 512 KiB units, so C_SIZE 0x7FFF gives 32768 × 512 KiB, which is 16
			// GiB.
			return (bits(69, 48) + 1) * 512 * 1024;
		default :
			return (bits(75, 48) + 1) * 512 * 1024;
		}
	}
}
