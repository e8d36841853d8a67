/*
 * Shows a two-line list backed directly by items. The adapter is made once in onCreate over that
 * same list, subclasses clear and refill the list, and each resume tells the adapter to redraw.
 * Each row is a map whose title and details keys bind to the two text views of the platform's
 * two-line row.
 */
package com.meltadex.sdi;

import android.os.Bundle;
import android.widget.SimpleAdapter;

import com.actionbarsherlock.app.SherlockListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list of headers and title/details rows. Subclasses fill items during onStart; the list shows
 * them once the screen resumes.
 */
public abstract class InfoListActivity extends SherlockListActivity {

	/** The rows: "title", "details" and, for a row that opens another screen, "extras". */
	protected final List<Map<String, String>> items= new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter reads items itself, so rows added later need no new adapter, only a change
		// notice.
		setListAdapter(new SimpleAdapter(this, items, android.R.layout.simple_list_item_2,
				new String[] { "title", "details" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	protected void onResume() {
		// Rows refilled during onStart reach the screen here, because resume follows start.
		super.onResume();
		((SimpleAdapter) getListAdapter()).notifyDataSetChanged();
	}

	protected final void clearItems() {
		// addItem only appends, so a subclass that refills on every start must clear first, or
		// each restart adds a second copy of every row.
		items.clear();
	}

	/** A row with a title alone. */
	protected final void addHeader(String title) {
		// A null details value marks the row as a header, and DetailsTest tells headers apart the
		// same way.
		addItem(title, null);
	}

	protected final void addItem(String title, String details) {
		final Map<String, String> item= new HashMap<String, String>(2);
		item.put("title", title);
		item.put("details", details);
		items.add(item);
	}
}
