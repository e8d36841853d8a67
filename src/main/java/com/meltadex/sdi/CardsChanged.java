/*
 * A broadcast receiver sets a static flag that CardSummary reads and clears through
 * consumeChanged; every event except media removal also starts ReportCards with the event's data.
 */
package com.meltadex.sdi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CardsChanged extends BroadcastReceiver {
	
	private static boolean changed= false;
	
	/**
	 * @returns true if cards changed
	 */
	static boolean consumeChanged() {
		final boolean result= changed;
		changed= false;
		return result;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		changed= true;
		
		if ( !Intent.ACTION_MEDIA_REMOVED.equals(intent.getAction()) ) {
			context.startService(new Intent(context, ReportCards.class)
					.setData(intent.getData()));
		}
	}
}
