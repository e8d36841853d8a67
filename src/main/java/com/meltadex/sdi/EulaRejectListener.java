/*
 * Ends the hosting activity when the EULA is rejected and writes nothing to the preferences.
 */
package com.meltadex.sdi;

import android.app.Activity;
import android.content.DialogInterface;

/** The EULA's Reject button: the user declined, so the app closes. */
final class EulaRejectListener implements DialogInterface.OnClickListener {

	private final Activity activity;

	EulaRejectListener(Activity activity) {
		this.activity= activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
