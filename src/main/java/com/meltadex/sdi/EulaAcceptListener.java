/*
 * Stores the EULA acceptance flag in the app's private preferences, then closes the dialog.
 */
package com.meltadex.sdi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

/** The EULA's Accept button: stores the acceptance that CardSummary.onStart reads. */
final class EulaAcceptListener implements DialogInterface.OnClickListener {

	private final Activity activity;

	EulaAcceptListener(Activity activity) {
		this.activity= activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// commit writes synchronously, so the flag is on disk before the dialog goes away and
		// before any later start reads it.
		activity.getSharedPreferences(CardSummary.PREFERENCES, Context.MODE_PRIVATE).edit()
				.putBoolean("eula_accepted", true).commit();
		dialog.dismiss();
	}
}
