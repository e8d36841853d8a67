/*
 * Walks the mmc bus directory once per intent and logs one info line per entry, giving its name,
 * its type and any CID and CSD text, all read through SysFiles. The suffix naming the intent's
 * data URI is built once and appended to every line.
 */
package com.meltadex.sdi;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.File;

/**
 * Reports each entry of the mmc bus to the log, one line a card, naming the media URI that the
 * starting intent carries. Runs off the main thread and stops once done.
 */
public class ReportCards extends IntentService {

	/** Used for logging. */
	private final static String logTag= ReportCards.class.getSimpleName();

	public ReportCards() {
		// The tag is also the name of the service's worker thread.
		super(logTag);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing intent or URI leaves the suffix empty instead of failing.
		final String media= null == intent || null == intent.getData() ? "" : ", media: " + intent.getData();
		final File[] cards= SysFiles.mmcDevices().listFiles();
		// listFiles gives null when the bus directory is absent, and then nothing is logged.
		if (null == cards) {
			return;
		}
		for (File card : cards) {
			final StringBuilder line= new StringBuilder(card.getName());
			line.append(", type: ").append(SysFiles.readText(new File(card, "type")));
			for (String register : new String[] { "cid", "csd" }) {
				final String text= SysFiles.readText(new File(card, register));
				// SDIO entries have no CID or CSD files, which read as empty, so those fields are
				// left out of the line.
				if (0 != text.length()) {
					line.append(", ").append(register).append(": ").append(text);
				}
			}
			Log.i(logTag, line.append(media).toString());
		}
	}
}
