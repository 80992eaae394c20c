/*
 * Posted 2000 ms after the search text is updated. It hides the text only if the activity has
 * stopped searching by then.
 */
package com.lanrorio.sharedviewer;

import android.view.View;

class SearchHideRunnable implements Runnable {
	final ServerSearchRunnable parent;
	
	SearchHideRunnable(ServerSearchRunnable parent) {
		this.parent = parent;
	}
	
	@Override
	public void run() {
		if (!parent.activity.searching) {
			parent.activity.findViewById(R.id.searchText).setVisibility(View.GONE);
		}
	}
}
