/*
 * Decodes an SD card's 8-byte SCR. The specification version comes from a chain of checks over
 * four fields, and the CPRM version from a lookup table.
 */
package com.meltadex.sdi;

/** The SCR register of an SD card. */
final class ScrRegister extends HexRegister {

	ScrRegister(String hex) {
		super(hex, 8);
	}

	/** The physical layer specification version, from SD_SPEC, SD_SPEC3, SD_SPEC4 and SD_SPECX. */
	String specification() {
		final long spec= bits(59, 56);
		final long specX= bits(41, 38);
		// SD_SPEC alone settles the values 0 and 1, and only the value 2 goes on to the later
		// fields.
		if (0 == spec) {
			return "1.0 and 1.01";
		} else if (1 == spec) {
			return "1.10";
		} else if (2 != spec) {
			return "Unknown (" + spec + ")";
		} else if (0 == bits(47, 47)) {
			return "2.00";
		} else if (0 != specX) {
			return (specX + 4) + ".xx";
		}
		// With SD_SPEC3 set and SD_SPECX zero, SD_SPEC4 decides between 3.0x and 4.xx.
		return 0 == bits(42, 42) ? "3.0x" : "4.xx";
	}

	/** The CPRM security version, from SD_SECURITY. */
	String cprmSupport() {
		switch ((int) bits(54, 52)) {
		case 0 : return "None";
		case 1 : return "Not Used";
		case 2 : return "SDSC Card (Security Version 1.01)";
		case 3 : return "SDHC Card (Security Version 2.00)";
		case 4 : return "SDXC Card (Security Version 3.xx)";
		default : return "Reserved";
		}
	}
}
