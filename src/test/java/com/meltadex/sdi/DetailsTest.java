/*
 * Opens DeviceDetails for each stub device the way a user would, through CardSummary's drop-down
 * and its Details menu item. It then compares the list rows against expected titles and values.
 * From the SD card's block-device row it goes on to the Block screen, and it checks that the home
 * button closes both screens. Rows are matched as an ordered subsequence, so extra rows between
 * them do not break the tests.
 */
package com.meltadex.sdi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** DeviceDetails and Block, each opened as the app opens it: from CardSummary's menu, and from a block-device row. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

	/** Opens the card's details from CardSummary's Details menu item. */
	private static ActivityController<DeviceDetails> details(int position) {
		final CardSummary summary= Stubs.startSummary().get();
		summary.getSupportActionBar().setSelectedNavigationItem(position);
		Stubs.idle();
		shadowOf(summary).clickMenuItem(R.id.card_details);
		// The started intent is delivered to a fresh DeviceDetails, as the platform would deliver
		// it.
		return Robolectric.buildActivity(DeviceDetails.class, shadowOf(summary).getNextStartedActivity()).setup();
	}

	/** The rows as "title = details" lines, a header as its title alone. */
	private static List<String> rows(InfoListActivity screen) {
		final ListAdapter adapter= ((ListView) screen.findViewById(android.R.id.list)).getAdapter();
		final List<String> rows= new ArrayList<String>();
		for (int i= 0; i < adapter.getCount(); i++) {
			final Map<?, ?> row= (Map<?, ?>) adapter.getItem(i);
			// A null details value marks a header, which becomes its title alone.
			rows.add(null == row.get("details") ? (String) row.get("title") : row.get("title") + " = " + row.get("details"));
		}
		return rows;
	}

	private static void assertRows(Activity screen, String... expected) {
		final List<String> rows= rows((InfoListActivity) screen);
		int at= -1;
		for (String row : expected) {
			// Each expected row is searched for after the previous match. With rows a, x, b and
			// expected a, b: a sits at 0, b is found at index 1 of the remainder, and at moves to
			// 2.
			final int next= rows.subList(at + 1, rows.size()).indexOf(row);
			assertTrue(row + " in order in " + rows, next >= 0);
			at+= next + 1;
		}
	}

	@Test
	public void sdCardDetailsOpenBlockScreen() {
		final ActivityController<DeviceDetails> controller= details(0);
		final DeviceDetails details= controller.get();
		assertRows(details, "Bus Location = mmc0:aaaa", "Card Information (CID)", "Manufacturer = SanDisk",
				"OEM/Application ID = SanDisk", "Product Name = SU16G", "Product Revision = 8.0", "Serial # = 0x1a2b3c4d",
				"Manufacture Date = 2013-06", "CRC7 = OK", "Card Status (CSD)", "Size = 14.82 GB",
				"SD Card Configuration (SCR)", "SD Card Specification = 3.0x",
				"CPRM Security Support = SDHC Card (Security Version 2.00)", "Block Devices",
				"/dev/block/mmcblk0 ... = 14.82 GB");
		final int rows= rows(details).size();
		// A full stop and restart must leave the row count unchanged, which shows that refilling
		// does not append duplicates.
		controller.pause().stop().restart().start().resume();
		final ListView list= (ListView) details.findViewById(android.R.id.list);
		assertEquals(rows, list.getCount());
		// The item views are built first so the click has a view to land on.
		shadowOf(list).populateItems();
		// The last row is the block-device row, and clicking it opens Block on that device's
		// directory.
		shadowOf(list).performItemClick(rows - 1);
		final Intent open= shadowOf(details).getNextStartedActivity();
		assertEquals(new File(Stubs.card("mmc0:aaaa"), "block/mmcblk0").getPath(), open.getData().getPath());

		final Block block= Robolectric.buildActivity(Block.class, open).setup().get();
		assertEquals("mmcblk0", block.getTitle().toString());
		// 31075328 blocks of 512 bytes make 14.82 GB, and the first partition's 2097152 blocks
		// make exactly 1.00 GB.
		assertRows(block, "Size = 31075328 blocks (14.82 GB)", "Removable = true", "Read-Only = false",
				"Partition 1", "Start = 8192", "Size = 2097152 blocks (1.00 GB)",
				"Partition 2", "Start = 2105344", "Size = 28969984 blocks (13.81 GB)");
		shadowOf(block).clickMenuItem(android.R.id.home);
		assertTrue(block.isFinishing());
	}

	@Test
	public void mmcCardDetails() {
		// The MMC card lists its CID fields, its size in bytes and its block device.
		assertRows(details(1).get(), "Bus Location = mmc1:0001", "Manufacturer ID = Samsung", "OEM/Application ID = 0x1",
				"Product Name = EMMC16", "Product Serial # = 0x89abcdef", "Product Revision = 2.1",
				"Manufacture Date = 2011-03", "DeviceDetails Type = BGA (Discrete Embedded)", "CRC7 = OK",
				"Card size = 15758000128 bytes", "/dev/block/mmcblk1 ... = 14.68 GB");
	}

	@Test
	public void sdioFunctionGroups() {
		final DeviceDetails details= details(2).get();
		// Each SDIO function forms its own group, with its class named through DeviceClassNames.
		assertRows(details, "Function 1", "Manufacturer = Broadcom",
				"DeviceDetails = BCM4330 - 802.11a/b/g/n MAC/Baseband/Radio with Integrated Bluetooth 4.0+HS and FM Transceiver",
				"Class = WLAN", "Function 2", "Manufacturer = Broadcom", "Class = No Standard Interface");
		shadowOf(details).clickMenuItem(android.R.id.home);
		assertTrue(details.isFinishing());
	}
}
