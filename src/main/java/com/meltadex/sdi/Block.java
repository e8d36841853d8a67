/*
 * Shows details of one block device whose directory path arrives as the intent's data: its total
 * size, its removable and read-only flags, and then the start and size of each partition.
 * Partitions are found by probing the subdirectories <name>p1, <name>p2 and so on inside the
 * device directory.
 */
package com.meltadex.sdi;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;

import java.io.File;

public final class Block extends InfoListActivity {
	
	/**
	 * The size file counts 512-byte sectors, so "2048" returns "2048 blocks (" plus the formatted
	 * size of 1048576 bytes, then ")".
	 */
	private static String sizeDescription(File device_dir) {
		String size_sectors = SysFiles.readText(new File(device_dir,
				"size"));
		return size_sectors + " blocks ("
				+ SizeFormatter.format(Long.parseLong(size_sectors) * 512L).trim()
				+ ")";
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
		// The list is rebuilt on every start, and clearing it first keeps a return to this screen
		// from listing the entries twice.
		clearItems();
		
		final Intent intent= getIntent();
		final File block_dir = new File(intent.getData().getPath());
		
		addHeader("Device Details");
		addItem("Size", sizeDescription(block_dir));
		// Any content other than exactly "0" is reported as true.
		addItem("Removable", "0".equals(SysFiles.readText(new File(block_dir, "removable"))) ? "false" : "true");
		addItem("Read-Only", "0".equals(SysFiles.readText(new File(block_dir, "ro"))) ? "false" : "true");
		
		int partition_no= 1;
		// Probing stops at the first missing number, so partitions after a gap are not listed.
		while (true) {
			File partition_dir= new File(block_dir, block_dir.getName() + "p" + partition_no);
			if ( !partition_dir.exists() ) {
				break;
			}
			
			addHeader("Partition " + partition_no);
			addItem("Start", SysFiles.readText(new File(partition_dir, "start")));
			addItem("Size", sizeDescription(partition_dir));
						
			partition_no++;
		}
				
		setTitle(block_dir.getName());
	}
}
