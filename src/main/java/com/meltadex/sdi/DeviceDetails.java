/*
 * Lists what can be read about one card directory passed as intent data. It shows the bus
 * location, then CID, CSD and SCR fields for SD cards, CID fields and size for MMC cards, or the
 * vendor, device and class of each function for SDIO, followed by the card's block devices.
 * onStart rebuilds the list each time and leaves through back if the directory is gone. Block
 * device rows carry the partition path under "extras", and tapping one opens Block for that path.
 */
package com.meltadex.sdi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class DeviceDetails extends InfoListActivity {

	/** Used for logging. */
	private final static String logTag= DeviceDetails.class.getSimpleName();
	
	/**
	 * Functions live in directories named <device>:1 through <device>:7; probing stops at the
	 * first missing one or after seven.
	 */
	private void addFunctions(File device_dir) {
		int function_number= 1;
		while ( function_number <= 7 ) {
			final File function_dir= new File(device_dir, device_dir.getName()
					+ ":" + function_number);
			if ( !function_dir.exists() ) {
				break;
			}

			addHeader("Function " + function_number);

			final String vendor_id_hex= SysFiles.readText(new File(
					function_dir, "vendor"));
			
			final short vendor_id;
			// Vendor text is hex with a 0x prefix or decimal; the int is narrowed to short, so
			// values above 0x7fff turn negative, which is why the first case is cast to short.
			if (vendor_id_hex.startsWith("0x")) {
				vendor_id = (short) Integer.parseInt(vendor_id_hex.substring(2), 16);
			} else {
				vendor_id = (short) Integer.parseInt(vendor_id_hex);
			}
			
			String manufacturer;
			switch ( vendor_id ) {
			case (short) 0xe0f8 : manufacturer = "????"; break;
			case 0x0020 : manufacturer = "ST Microelectronics"; break;
			case 0x0070 : manufacturer = "Qualcomm"; break;
			case 0x0089 : manufacturer = "Intel"; break;
			case 0x0092 : manufacturer = "Raytheon"; break;
			case 0x0097 : manufacturer = "Texas Instruments"; break;
			case 0x0098 : manufacturer = "Toshiba"; break;
			case 0x00bf : manufacturer = "Silicon Storage Technology"; break;
			case 0x0104 : manufacturer = "Socket Communications, Inc."; break;
			case 0x024c : manufacturer = "????"; break;
			case 0x0271 : manufacturer = "Atheros"; break;
			case 0x0296 : manufacturer = "LG?"; break;
			case 0x02d0 : manufacturer = "Broadcom"; break;
			case 0x02db : manufacturer = "SyChip Inc."; break;
			case 0x02df : manufacturer = "Marvell"; break;
			case 0x02fe : manufacturer = "Spectec Computer Co., Ltd"; break;
			case 0x032a : manufacturer = "CSR"; break;
			case 0x037a : manufacturer = "MediaTek Inc."; break;
			case 0x039a : manufacturer = "Siano Mobile Silicon"; break;
			case 0x039d : manufacturer = "Sequans Communications"; break;
			case 0x04e8 : manufacturer = "????"; break;
			case 0x0501 : manufacturer = "Globalsat Technology Co."; break;
			case 0x104c : manufacturer = "Texas Instruments"; break;
			case 0x13d1 : manufacturer = "AboCom Systems, Inc."; break;
			case 0x5449 : manufacturer = "????"; break;
			// "& 0xffff" undoes the short's sign, so vendor 0xe0f9 shows as "e0f9".
			default : manufacturer= "Unknown Vendor 0x" + Integer.toHexString(vendor_id & 0xffff);
			}
			addItem("Manufacturer", manufacturer);
			
			String device_id = SysFiles.readText(new File(function_dir, "device"));
			
			// Decimal 720, 112, 151 and 4172 are the vendors 0x02d0, 0x0070, 0x0097 and 0x104c
			// above, and a device string is replaced only on an exact match, lowercase with the 0x
			// prefix.
			if ( 720 == vendor_id ) {
				if ("0x4329".equals(device_id)) {
					device_id = "BCM4329 - Low-Power 802.11n with Bluetooth\ufffd 2.1 + EDR and FM (Tx and Rx)";
				} else if ("0x4330".equals(device_id)) {
					device_id = "BCM4330 - 802.11a/b/g/n MAC/Baseband/Radio with Integrated Bluetooth 4.0+HS and FM Transceiver";
				} else if ("0x4334".equals(device_id)) {
					device_id = "BCM4334 - Single-Chip Dual-Band Combo Device Supporting 802.11n, Bluetooth 4.0+HS & FM Receiver";
				} else if ("0x4335".equals(device_id)) {
					device_id = "BCM4335 - Single-Chip 5G WiFi 802.11ac MAC/Baseband/Radio with Bluetooth 4.0+HS & FM Receiver";
				}
			} else if ( 112 == vendor_id ) {
				if ("0x2460".equals(device_id) || "0x0460".equals(device_id)
						|| "0x23f1".equals(device_id)
						|| "0x23f0".equals(device_id)) {
					
					device_id = "SD/IO Abstraction Layer";
					
					// Function 1 is labelled Mailbox and later functions Channel.
					if ( 1 == function_number ) {
						device_id += " (Mailbox)";
					} else {
						device_id += " (Channel)";
					}
				}
			} else if (151 == vendor_id) {
				if ("0x4076".equals(device_id)) {
					device_id = "TI WL1271 - WLAN 802.11 b/g/n and Bluetooth\u00ae v2.1 + EDR Module";
				}
			} else if (4172 == vendor_id) {
				if ("0x9066".equals(device_id)) {
					device_id = "TI WL1251/WL1253 - Single-chip 802.11 Media Access Controller/Baseband/RF transceiver WLAN";
				}
			}
			
			addItem("DeviceDetails", device_id);
			
			String class_id_hex = SysFiles.readText(new File(function_dir, "class"));
			
			// the hex prefix is taken from the vendor file
			byte class_id;
			if (vendor_id_hex.startsWith("0x")) {
				class_id = (byte) Integer.parseInt(class_id_hex.substring(2), 16);
			} else {
				class_id = (byte) Integer.parseInt(class_id_hex);
			}
			
			// Unlike the summary screen, every class value is passed to DeviceClassNames here, not
			// only 1 to 8.
			addItem("Class", DeviceClassNames.name(class_id));
			
			function_number++;
		}
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	protected final void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// Rows without an "extras" value are ignored; block device rows store their partition path
		// there.
		final String partition_path= (String)((Map)getListAdapter().getItem(position)).get("extras");
		if ( null != partition_path) {
			if ( !new File(partition_path).isDirectory() ) {
				Toast.makeText(this, R.string.card_removed, Toast.LENGTH_SHORT).show();
			}
			else {
				final Intent intent= new Intent(this, Block.class);
				// Block reads the path back with getPath, so the absolute path is wrapped as a
				// file URI.
				intent.setData(Uri.parse("file://" + partition_path));
				startActivity(intent);
			}
		}
	}

	@Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
	protected final void onStart() {
		super.onStart();
		// onStart also runs when returning from Block, and clearing first keeps it from appending
		// a second copy of every row.
		clearItems();

		final Intent intent= getIntent();
		final File device_dir= new File(intent.getData().getPath());
		
		// The card may have been pulled since the previous screen, and the toast explains the
		// immediate return.
		if (! device_dir.isDirectory()) {
			Toast.makeText(this, R.string.card_removed, Toast.LENGTH_SHORT).show();
			onBackPressed();
		} else {
		
			addHeader("Device");
			addItem("Bus Location", device_dir.getName());
		
			final String device_type = new String(SysFiles.readBytes(new File(device_dir, "type"))).trim();
			Log.i(logTag, "device_dir: " + device_dir.getAbsolutePath() + ", type: "
					+ device_type);
		
			if ("SD".equals(device_type)) {
				
				final CardIdRegister cid = new CardIdRegister(SysFiles.readText(new File(
						device_dir, "cid")));
				final ScrRegister scr= new ScrRegister(SysFiles.readText(new File(
							device_dir, "scr")));
			
				Log.i(logTag, cid.toString());
			
				addHeader("Card Information (CID)");
				// The manufacturer comes from the first CID byte masked to 0..255, and the OEM id
				// goes through the same name lookup.
				addItem("Manufacturer", ManufacturerNames.name(cid.raw[0] & 0xFF));
				addItem("OEM/Application ID", ManufacturerNames.name(cid.oemId()));
				addItem("Product Name", cid.productName());
				addItem("Product Revision", cid.revision());
				addItem("Serial #", "0x" + Integer.toHexString(cid.serial()));
				addItem("Manufacture Date", cid.manufactureDate());
				// OK or Bad appears only when the parser checked the CRC; otherwise the row shows
				// N/A.
				addItem("CRC7", cid.crcChecked && cid.crcValid ? "OK" : cid.crcChecked ? "Bad" : "N/A");
				
				
				addHeader("Card Status (CSD)");
				// A CSD that the parser rejects with IllegalArgumentException becomes an error
				// row, so the SCR section still follows.
				try {
					final SdCsdParser csd= new SdCsdParser(SysFiles.readText(new File(device_dir, "csd")));
					Log.i(logTag, csd.toString());

					addItem("Size", SizeFormatter.format(csd.capacityBytes()).trim());
				} catch (IllegalArgumentException e) {
					addItem("Error Parsing CSD", e.getMessage());
				}
				
				addHeader("SD Card Configuration (SCR)");
				addItem("SD Card Specification", scr.specification());
				addItem("CPRM Security Support", scr.cprmSupport());
				
			} else if ("MMC".equals(device_type)) {
				
				// CSD is parsed first because the CID parser needs its spec version.
				MmcCsdParser csd = new MmcCsdParser(SysFiles.readText(new File(
						device_dir, "csd")));
				Log.d(logTag, csd.toString());
				
				MmcCidParser cid = new MmcCidParser(SysFiles.readText(new File(
						device_dir, "cid")), csd.specVersion());
				Log.d(logTag, cid.toString());
				
				addHeader("Card Information (CID)");

				String description;
				
				switch ( cid.raw[0] & 0xff ) {
					case 0x15 : description= "Samsung"; break;
					case 0x02 :
					case 0x45 : description = "Sandisk"; break;
					case 0xFE :
					case 0x13 : description = "Micron"; break;
					case 0x90 : description= "Hynix"; break;
					case 0x70 : description= "Kingston"; break;
					case 0x11 : description= "Toshiba"; break;
					case 0xf4 : description= "BWIN"; break;
					case 0xfb : description= "Swissbit"; break;
					case 0x33 : description= "numonyx"; break;
					default : description= String.format("unknown (0x%02x)", cid.raw[0] & 0xff);
				}
				
				addItem("Manufacturer ID", description);
				
				// The OEM row appears only when the third CID byte is nonzero.
				if ( 0x0 != cid.raw[2] ) {
					addItem("OEM/Application ID", "0x" + Integer.toHexString(cid.raw[2] & 0xff));
				}
				
				addItem("Product Name", cid.productName());
				addItem("Product Serial #", "0x" + Integer.toHexString(cid.serial()));
				addItem("Product Revision", cid.revision());
				addItem("Manufacture Date", cid.manufactureDate());
				addItem("DeviceDetails Type", cid.cardType());
				
				addItem("CRC7", cid.crcChecked && cid.crcValid ? "OK" : cid.crcChecked ? "Bad" : "N/A");
				
				
				addHeader("Card Status (CSD)");
				
				long size = csd.capacityBytes();
				// A negative capacity from the CSD falls back to SysFiles.sizeOf for the
				// directory, and the result is printed as raw bytes.
				if(size<0) {
					size = SysFiles.sizeOf(device_dir);
				}
				
				addItem("Card size", Long.toString(size) + " bytes");
				
			} else if ( "SDIO".equals(device_type) ) {
				addFunctions(device_dir);
			}
			
			// Each child of block becomes a row built here rather than through addItem, so that it
			// can carry the "extras" path the click handler reads.
			final File block_dir= new File(device_dir, "block");
			if ( block_dir.exists() ) {
				addHeader("Block Devices");
				
				final File[] partition_dirs= block_dir.listFiles();
				if ( null != partition_dirs ) {
					for (File partition_dir : partition_dirs) {
						final String title = "/dev/block/" + partition_dir.getName();
						String details = SysFiles.readText(new File(
							partition_dir, "size"));
						// The size file counts 512-byte sectors, so "2048" becomes 1048576 bytes
						// before formatting.
						details = SizeFormatter.format(Long.parseLong(details) * 512).trim();
						final String path= partition_dir.getAbsolutePath();
						final Map item = new HashMap(3);
						item.put("title", title + " ...");
						item.put("details", details);
						item.put("extras", path);
						this.items.add(item);
					}
				}
			}
			
			// The title is the raw type plus " Card", such as "SD Card".
			setTitle(device_type + " Card");
		}
	}
}
