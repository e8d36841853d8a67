/*
 * Finishes the hosting activity when the no-card dialog is cancelled, such as by Back, so the
 * activity ends along with the dialog.
 */
package com.meltadex.sdi;

import android.app.Activity;
import android.content.DialogInterface;

/** Back on the no-card dialog: with no SD or MMC card there is nothing to show. */
final class NoCardCancelListener implements DialogInterface.OnCancelListener {

	private final Activity activity;

	NoCardCancelListener(Activity activity) {
		this.activity= activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
