/*
 * Finishes the hosting activity when the no-card dialog's button is pressed. Together with
 * NoCardCancelListener, this makes every way out of that dialog end the activity.
 */
package com.meltadex.sdi;

import android.app.Activity;
import android.content.DialogInterface;

/** The no-card dialog's OK: with no SD or MMC card there is nothing to show. */
final class NoCardOkListener implements DialogInterface.OnClickListener {

	private final Activity activity;

	NoCardOkListener(Activity activity) {
		this.activity= activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
