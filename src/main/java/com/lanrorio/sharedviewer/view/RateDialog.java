/*
 * The body of a rating dialog: a title, content text, cancel and ok buttons, and a plus-one
 * button. Callers set each button's text and click listener. Each listener is wrapped together
 * with this view. When play services are not available, the plus-one area and its divider line are
 * hidden.
 */
package com.lanrorio.sharedviewer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.plus.PlusOneButton;
import com.lanrorio.sharedviewer.R;
import com.lanrorio.sharedviewer.ServerActivity;

/**
 * A Rate dialog view. It sets content strings and button listeners.
 */
public class RateDialog extends LinearLayout {

	/**
	 * title
	 */
	TextView titleView;

	/**
	 * Content
	 */
	TextView contentView;

	/**
	 * cancel to rate.
	 */
	Button cancelButton;

	/**
	 * go to rate
	 */
	Button okButton;

	PlusOneButton plusOneButton;

	public RateDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = LayoutInflater.from(context).inflate(R.layout.rate_dialog,
				null);
		addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		titleView = (TextView) findViewById(R.id.title);
		contentView = (TextView) findViewById(R.id.content);
		cancelButton = (Button) findViewById(R.id.cancelBtn);
		okButton = (Button) findViewById(R.id.okBtn);
		plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_standard_button);
		// Only the container and divider are hidden; the button is still looked up and kept.
		if (!ServerActivity.playServicesAvailable) {
			findViewById(R.id.plus_one_button_container).setVisibility(
					View.GONE);
			findViewById(R.id.plus_one_button_line).setVisibility(View.GONE);
		}
	}

	/**
	 * Just initialize.
	 */
	public void initPlusOne() {
		// Unlike PlusOnePreference there is no null check, so the layout must supply the button;
		// it runs even when the container is hidden.
		plusOneButton.initialize("https://market.android.com/details?id="
				+ getContext().getPackageName(), 0);
	}

	/**
	 * Set title.
	 */
	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setContentText(String content) {
		contentView.setText(content);
	}

	public void setCancelButton(String title, final OnClickListener onClick) {
		cancelButton.setText(title);
		// The wrapper is given both this dialog and the caller's listener.
		cancelButton.setOnClickListener(new RateDialogCancelListener(this, onClick));
	}

	public void setOkButton(String title, final OnClickListener onClick) {
		okButton.setText(title);
		okButton.setOnClickListener(new RateDialogOkListener(this, onClick));
	}
}
