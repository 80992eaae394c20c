/*
 * First tap of a two-tap delete on a server row. It relabels the button with the "sure" text and
 * swaps in ConfirmDeleteClickListener, so only a second tap on the same button deletes.
 */
package com.lanrorio.sharedviewer;

import android.view.View;
import android.widget.Button;

class ConfirmButtonClickListener implements View.OnClickListener {

	final Button button;
	/**
	 * Kept so that ConfirmDeleteClickListener can reselect this row after deleting.
	 */
	final int position;
	final ServerActivity activity;
	
	ConfirmButtonClickListener(ServerActivity activity,Button button, int position) {
		this.activity = activity;
		this.button = button;
		this.position = position;
	}
	@Override
	public void onClick(View v) {
		button.setText(activity.getResources().getString(R.string.sure));
		button.setOnClickListener(new ConfirmDeleteClickListener(this));
	}
}
