/*
 * Reads two things from an MMC CSD: the spec version that MmcCidParser needs, and the card size by
 * the C_SIZE formula.
 */
package com.meltadex.sdi;

/** The CSD register of an MMC card. */
final class MmcCsdParser extends HexRegister {

	MmcCsdParser(String hex) {
		super(hex, 16);
	}

	/** SPEC_VERS, the system specification version, on which the CID layout depends. */
	int specVersion() {
		return (int) bits(125, 122);
	}

	/** The size in bytes; -1 when C_SIZE is 0xFFF, which leaves the size to EXT_CSD. */
	long capacityBytes() {
		final long c_size= bits(73, 62);
		// C_SIZE 0xFFF means the size is held in EXT_CSD rather than here, so the result is -1.
		if (0xFFF == c_size) {
			return -1;
		}
		// C_SIZE 4094, C_SIZE_MULT 7 and READ_BL_LEN 9 give 4095 << 18 bytes.
		return (c_size + 1) << (bits(49, 47) + 2 + bits(83, 80));
	}
}
