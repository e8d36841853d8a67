/*
 * Shared setup for the Robolectric tests. It knows where the stub sysfs tree lies, copies it to a
 * folder a test may change, points sdi.sysfs back afterwards, runs queued main-looper work, and
 * starts CardSummary past its EULA. A test that calls copyTo must call restore afterwards, because
 * the property otherwise stays changed for the rest of the run.
 */
package com.meltadex.sdi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/** The stand-in sysfs tree of stubs/sys, and starting CardSummary on it as Android would. */
final class Stubs {

	/** The tree, as the build points sdi.sysfs at it. */
	static final String SYSFS= System.getProperty("sdi.sysfs");

	static File card(String name) {
		return new File(SYSFS, "bus/mmc/devices/" + name);
	}

	/** Points sdi.sysfs at a copy of the tree in dest, which a test may change. */
	static File copyTo(File dest) throws IOException {
		final Path from= new File(SYSFS).toPath();
		try (Stream<Path> paths= Files.walk(from)) {
			// Files.walk yields each directory before its contents, so directories exist before
			// their files are copied. The first path is the root itself, which creates dest, and
			// Files.copy fails if dest already exists.
			for (Path path : (Iterable<Path>) paths::iterator) {
				Files.copy(path, dest.toPath().resolve(from.relativize(path).toString()));
			}
		}
		System.setProperty("sdi.sysfs", dest.getPath());
		return new File(dest, "bus/mmc/devices");
	}

	static void restore() {
		System.setProperty("sdi.sysfs", SYSFS);
	}

	static void idle() {
		// Runs the work the app has posted to the main looper, so its effects can be checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts CardSummary and, where it shows the EULA, accepts it through its dialog. */
	static ActivityController<CardSummary> startSummary() {
		// setup takes the activity through create, start and resume.
		final ActivityController<CardSummary> controller= Robolectric.buildActivity(CardSummary.class).setup();
		idle();
		final AlertDialog eula= ShadowAlertDialog.getLatestAlertDialog();
		// Only a showing dialog is clicked. A dismissed dialog left from an earlier start in the
		// same test is skipped.
		if (null != eula && eula.isShowing()) {
			eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			// Confirms the click stored the acceptance before the test goes on.
			assertTrue(controller.get().getSharedPreferences(CardSummary.PREFERENCES, 0).getBoolean("eula_accepted", false));
		}
		return controller;
	}
}
