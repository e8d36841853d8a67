/*
 * Parses a register's hex text into bytes once, then reads fields by the specification's bit
 * numbers. bits packs a span into a number, ascii and revision use the same byte indexing, and
 * crcMatches checks the stored CRC7. Each subclass passes its register length to the constructor,
 * and every reader works on raw at that length.
 */
package com.meltadex.sdi;

import java.nio.charset.StandardCharsets;

/**
 * A card register as sysfs prints it: hex text, most significant byte first. Bit 0 is the lowest
 * bit of the last byte, as the SD and MMC specifications number them.
 */
abstract class HexRegister {

	/** The register's bytes; text shorter than the register leaves the rest 0. */
	final byte[] raw;
	private final String hex;

	/** Throws NumberFormatException, an IllegalArgumentException, on text that is not hex. */
	HexRegister(String hex, int length) {
		this.hex= hex;
		raw= new byte[length];
		// Each pass takes two hex digits, and the bound stops at the end of the text or the
		// register. A trailing odd digit and text beyond the register are ignored.
		for (int i= 0; i < length && 2 * i + 2 <= hex.length(); i++) {
			raw[i]= (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
	}

	/** Bits high down to low, as a number. */
	final long bits(int high, int low) {
		long value= 0;
		for (int bit= high; bit >= low; bit--) {
			// Bit b lives in byte raw.length-1-b/8 at position b%8, so in a 16-byte register bit
			// 119 is the top bit of raw[1]. The mask after the shift discards the sign extension
			// of negative bytes.
			value= (value << 1) | ((raw[raw.length - 1 - bit / 8] >> (bit % 8)) & 1);
		}
		return value;
	}

	/** The ASCII text in the whole bytes from bit high down to bit low. */
	final String ascii(int high, int low) {
		// In a 16-byte register, bits 103 to 64 start at raw[3] and span 5 bytes. Bytes that are
		// not ASCII decode to the charset's replacement character.
		return new String(raw, raw.length - 1 - high / 8, (high - low + 1) / 8, StandardCharsets.US_ASCII);
	}

	/** "n.m" from the two nibbles of a revision byte. */
	final String revision(int high) {
		// A revision byte of 0x21 gives 2.1.
		return bits(high, high - 3) + "." + bits(high - 4, high - 7);
	}

	/**
	 * Whether the CRC7 (x^7 + x^3 + 1) over all bytes but the last matches the last byte's top
	 * seven bits.
	 */
	final boolean crcMatches() {
		int crc= 0;
		for (int i= 0; i < raw.length - 1; i++) {
			for (int bit= 7; bit >= 0; bit--) {
				// The feedback bit is the register's top bit xor the next data bit, most
				// significant first. When it is set, the shifted 7-bit register takes the x^3 + 1
				// terms, 0x09.
				final int feedback= ((crc >> 6) ^ (raw[i] >> bit)) & 1;
				crc= (crc << 1) & 0x7f;
				if (0 != feedback) {
					crc ^= 0x09;
				}
			}
		}
		// The last byte holds the CRC in its upper seven bits with one more bit below it, so the
		// shift drops that bit before comparing.
		return crc == ((raw[raw.length - 1] & 0xff) >> 1);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + ": " + hex;
	}
}
