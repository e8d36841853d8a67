/*
 * Resolves a numeric CID manufacturer ID or a two-character OEM ID through one switch, so both IDs
 * of the same maker share a case.
 */
package com.meltadex.sdi;

/**
 * Names the maker behind an SD CID manufacturer ID, or behind an OEM/application ID of two ASCII
 * characters.
 */
final class ManufacturerNames {

	private ManufacturerNames() {
	}

	static String name(int id) {
		switch (id) {
		case 1 :
		// The two ASCII characters are packed high byte first, as CardIdRegister.oemId reads them,
		// so 'S' then 'D' makes 0x5344. The numeric cases all stay below 256 and the packed ones
		// far above it.
		case ('P' << 8) | 'A' : return "Panasonic";
		case 2 :
		case ('T' << 8) | 'M' : return "Toshiba";
		case 3 :
		case ('S' << 8) | 'D' : return "SanDisk";
		case 6 : return "Ritek";
		case 9 : return "ATP";
		case 19 : return "Kingmax";
		case 25 : return "Dynacard";
		case 26 : return "PQI";
		case 27 :
		case ('S' << 8) | 'M' : return "Samsung";
		case 29 : return "ADATA";
		case 39 : return "Phison";
		case 40 : return "Barun";
		case 81 : return "STEC";
		case 93 : return "Swissbit";
		case 97 : return "Netlist";
		case 99 : return "Cactus";
		case 116 : return "Jiaelec";
		case 130 : return "Jiang Tay";
		case 131 : return "Netcom";
		case 132 : return "Strontium";
		// An unmatched ID prints in hex, so 0x4141 gives Unknown (0x4141).
		default : return "Unknown (0x" + Integer.toHexString(id) + ")";
		}
	}
}
