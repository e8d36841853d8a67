/*
 * Drives CardSummary through Robolectric over the stub sysfs tree. It covers the EULA, the no-card
 * dialog, the drop-down of devices and its menu, and a card vanishing between reads. Tests that
 * change the tree work on a copy in a temporary folder made by Stubs.copyTo, which repoints
 * sdi.sysfs. restore runs after every test so the next test sees the shared tree again.
 */
package com.meltadex.sdi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CardSummaryTest {

	@Rule
	public final TemporaryFolder tmp= new TemporaryFolder();

	@After
	public void restore() {
		Stubs.restore();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void assertShows(CardSummary summary, int logo, String model, String date, String size) {
		// The logo is identified by the resource its drawable was created from, read through the
		// drawable's shadow.
		assertEquals(logo, shadowOf(((ImageView) summary.findViewById(R.id.manuf_logo)).getDrawable()).getCreatedFromResId());
		assertEquals(model, text(summary, R.id.model));
		assertEquals(date, text(summary, R.id.manuf_date));
		assertEquals(size, text(summary, R.id.card_size));
	}

	@Test
	public void eulaAcceptedOnceThenReportCardsStarts() {
		// The first start shows the EULA, which Stubs accepts, but starts no service.
		final CardSummary first= Stubs.startSummary().get();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		final AlertDialog eula= ShadowAlertDialog.getLatestAlertDialog();
		// The accept click dismissed the dialog.
		assertFalse(eula.isShowing());

		Stubs.startSummary();
		// With acceptance stored, the second start shows no new EULA, so the latest dialog is
		// still the first one. This start does launch ReportCards.
		assertSame(eula, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(ReportCards.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void eulaRejectFinishes() {
		// This test builds the activity directly rather than through Stubs, so the EULA stays open
		// to be rejected.
		final CardSummary summary= Robolectric.buildActivity(CardSummary.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Stubs.idle();
		assertTrue(summary.isFinishing());
		// Rejecting writes no acceptance flag.
		assertFalse(summary.getSharedPreferences(CardSummary.PREFERENCES, 0).contains("eula_accepted"));
	}

	@Test
	public void noSdOrMmcCardShowsDialogThatCloses() throws Exception {
		final File devices= Stubs.copyTo(new File(tmp.getRoot(), "sys"));
		// Deleting the type files leaves only the SDIO entry with a type, and the summary then
		// finds no card to show.
		for (String card : new String[] { "mmc0:aaaa", "mmc1:0001" }) {
			assertTrue(new File(devices, card + "/type").delete());
		}
		final ActivityController<CardSummary> first= Stubs.startSummary();
		// 2 is CardSummary's DIALOG_NO_CARD
		final AlertDialog no_card= (AlertDialog) shadowOf(first.get()).getDialogById(2);
		assertTrue(no_card.isShowing());
		// The neutral button here, and a cancel on the second start, both end the activity. idle
		// lets the queued work run before each check.
		no_card.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Stubs.idle();
		assertTrue(first.get().isFinishing());

		final CardSummary second= Stubs.startSummary().get();
		shadowOf(second).getDialogById(2).cancel();
		Stubs.idle();
		assertTrue(second.isFinishing());
	}

	@Test
	public void summaryFollowsTheDropDownAndMenu() {
		final CardSummary summary= Stubs.startSummary().get();
		// There are three entries, one per stub device, and position 0 shows the SD card.
		assertEquals(3, summary.getSupportActionBar().getNavigationItemCount());
		assertShows(summary, R.drawable.sandisk, "SU16G", "2013-06", "14.82 GB");

		summary.getSupportActionBar().setSelectedNavigationItem(1);
		Stubs.idle();
		assertShows(summary, R.drawable.samsung, "EMMC16", "2011-03", "14.68 GB");

		summary.getSupportActionBar().setSelectedNavigationItem(2);
		Stubs.idle();
		// The SDIO device shows its ID and class in place of a model, and N/A for date and size.
		assertShows(summary, R.drawable.broadcom, "0x4330: WLAN", "N/A", "N/A");

		shadowOf(summary).clickMenuItem(R.id.card_details);
		final Intent details= shadowOf(summary).getNextStartedActivity();
		assertEquals(DeviceDetails.class.getName(), details.getComponent().getClassName());
		// The details intent carries the shown device's directory as a file URI.
		assertEquals(Uri.fromFile(Stubs.card("mmc2:0001")), details.getData());

		shadowOf(summary).clickMenuItem(R.id.about);
		assertEquals(summary.getString(R.string.about_msg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void removedCardGivesToastAndReloadedList() throws Exception {
		final File devices= Stubs.copyTo(new File(tmp.getRoot(), "sys"));
		final CardSummary summary= Stubs.startSummary().get();
		// The card is removed after the summary loaded, so the drop-down still lists it.
		deleteTree(new File(devices, "mmc1:0001"));

		summary.getSupportActionBar().setSelectedNavigationItem(1);
		Stubs.idle();
		// Selecting the vanished card shows a toast, reloads the drop-down to the two remaining
		// devices, and keeps showing the SD card.
		assertEquals(summary.getString(R.string.card_removed), ShadowToast.getTextOfLatestToast());
		assertEquals(2, summary.getSupportActionBar().getNavigationItemCount());
		assertEquals("SU16G", text(summary, R.id.model));

		// The shown card goes too, and only the SDIO device is left.
		deleteTree(new File(devices, "mmc0:aaaa"));
		// Opening details for the now-missing shown card reloads the list as well. With only the
		// SDIO device left, the no-card dialog appears.
		shadowOf(summary).clickMenuItem(R.id.card_details);
		Stubs.idle();
		assertEquals(1, summary.getSupportActionBar().getNavigationItemCount());
		assertTrue(shadowOf(summary).getDialogById(2).isShowing());
	}

	private static void deleteTree(File file) {
		// File.delete removes only empty directories, so the children go first, and each deletion
		// is asserted.
		final File[] children= file.listFiles();
		if (null != children) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		assertTrue(file.delete());
	}
}
