/*
 * Tests the media broadcast path. The manifest receiver, CardsChanged, is found by action and
 * called directly, and the test then checks whether ReportCards started and whether CardSummary
 * reloads its devices. The last test runs ReportCards on the test thread and reads its log lines
 * through ShadowLog.
 */
package com.meltadex.sdi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Media broadcasts reach CardsChanged through the manifest; ReportCards reports the cards. */
@RunWith(RobolectricTestRunner.class)
public class CardsChangedTest {

	private static final Uri MEDIA= Uri.parse("file:///mnt/sdcard");

	@Rule
	public final TemporaryFolder tmp= new TemporaryFolder();

	@After
	public void restore() {
		Stubs.restore();
	}

	private static Application application() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Robolectric registers the manifest's receivers by their actions alone, so a broadcast that
	 * carries the file URI finds none; it goes to the receivers that its action finds.
	 */
	private static void broadcast(String action) {
		final List<BroadcastReceiver> receivers= shadowOf(application()).getReceiversForIntent(new Intent(action));
		// Exactly one receiver must answer the action, so the test cannot reach the wrong one.
		assertEquals(1, receivers.size());
		receivers.get(0).onReceive(application(), new Intent(action, MEDIA));
	}

	@Test
	public void mountStartsReportCardsAndSummaryReloads() throws Exception {
		final File devices= Stubs.copyTo(new File(tmp.getRoot(), "sys"));
		final ActivityController<CardSummary> controller= Stubs.startSummary();
		// Stopping before the tree changes lets the later restart show whether the summary
		// reloads.
		controller.pause().stop();
		// A fourth device is added with only a type file, which reads as an MMC card.
		assertTrue(new File(devices, "mmc3:0002").mkdir());
		Files.write(new File(devices, "mmc3:0002/type").toPath(), "MMC\n".getBytes());

		broadcast(Intent.ACTION_MEDIA_MOUNTED);
		final Intent report= shadowOf(application()).getNextStartedService();
		assertEquals(ReportCards.class.getName(), report.getComponent().getClassName());
		// The service receives the broadcast's media URI as its data.
		assertEquals(MEDIA, report.getData());

		controller.restart().start().resume();
		// The restarted summary sees the three stub devices plus the new one.
		assertEquals(4, controller.get().getSupportActionBar().getNavigationItemCount());
	}

	@Test
	public void removalRaisesTheFlagAlone() {
		// The flag may still be set from an earlier broadcast, so it is cleared first and the
		// result ignored.
		CardsChanged.consumeChanged();
		broadcast(Intent.ACTION_MEDIA_REMOVED);
		// Removal starts no service but marks the devices as changed.
		assertNull(shadowOf(application()).getNextStartedService());
		assertTrue(CardsChanged.consumeChanged());
	}

	@Test
	public void reportCardsLogsEachCard() {
		// The service is called directly on the test thread, so its log lines exist as soon as the
		// call returns.
		Robolectric.buildService(ReportCards.class).create().get().onHandleIntent(new Intent().setData(MEDIA));
		final List<ShadowLog.LogItem> logs= ShadowLog.getLogsForTag("ReportCards");
		// There is one line per stub entry.
		assertEquals(3, logs.size());
		for (ShadowLog.LogItem log : logs) {
			assertEquals(Log.INFO, log.type);
			assertTrue(log.msg, log.msg.endsWith(", media: " + MEDIA));
		}
		assertTrue(logs.stream().anyMatch(log -> log.msg.startsWith(
				"mmc0:aaaa, type: SD, cid: 0353445355313647801a2b3c4d00d635, csd: 400e00325b590000768a7f800a40000f")));
		// The SDIO line has no cid or csd, so the media suffix follows the type directly.
		assertTrue(logs.stream().anyMatch(log -> log.msg.startsWith("mmc2:0001, type: SDIO, media")));
	}
}
