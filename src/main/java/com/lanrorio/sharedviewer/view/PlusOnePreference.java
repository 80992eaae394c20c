/*
 * A preference whose row is one view, inflated once in the constructor and returned for every
 * getView call. The plus-one button is looked up only when play services are flagged as available.
 * initPlusOne points it at a store page built from the app's package name.
 */
package com.lanrorio.sharedviewer.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.plus.PlusOneButton;
import com.lanrorio.sharedviewer.R;
import com.lanrorio.sharedviewer.ServerActivity;

/**
 * PlusOneボタンを表示するpreferenceクラス。
 */
public class PlusOnePreference extends Preference {

	PlusOneButton plusOneButton;

	View view;

	public PlusOnePreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		view = LayoutInflater.from(getContext()).inflate(R.layout.plus_one,
				null);

		// Without play services the button stays null, and initPlusOne then does nothing.
		if (ServerActivity.playServicesAvailable) {
			plusOneButton = (PlusOneButton) view
					.findViewById(R.id.plus_one_standard_button);

		}
	}

	/**
	 * 常に同じビューを返す
	 */
	@Override
	public View getView(View convertView, ViewGroup parent) {
		// convertView is ignored, so every row request shows the same view object.
		return view;
	}

	/**
	 * Just initialize.
	 */
	public void initPlusOne() {
		if (plusOneButton != null) {
			plusOneButton.initialize("https://market.android.com/details?id="
					+ getContext().getPackageName(), 0);
		}
	}
}
