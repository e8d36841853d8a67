/*
 * Maps an SDIO function's standard interface code to a display name, and any code outside 0 to 9
 * to a hex form.
 */
package com.meltadex.sdi;

/** Names an SDIO standard function interface code. */
final class DeviceClassNames {

	private DeviceClassNames() {
	}

	static String name(byte code) {
		switch (code) {
		case 0 : return "No Standard Interface";
		case 1 : return "UART";
		case 2 : return "Bluetooth Type-A";
		case 3 : return "Bluetooth Type-B";
		case 4 : return "GPS";
		case 5 : return "Camera";
		case 6 : return "PHS";
		case 7 : return "WLAN";
		case 8 : return "Embedded SDIO-ATA";
		case 9 : return "Bluetooth Type-A AMP";
		// The mask keeps a negative byte positive, so 0x80 prints as 80 rather than ffffff80.
		default : return "Unknown (0x" + Integer.toHexString(code & 0xff) + ")";
		}
	}
}
