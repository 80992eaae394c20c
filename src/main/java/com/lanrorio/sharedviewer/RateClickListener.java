/*
 * Rate button on the server screen. It calls DeviceUtil.openAppInMarket, then commits the value 3
 * under ServerActivity.rateDialogTimesKey through PreferenceHelper's editor.
 */
package com.lanrorio.sharedviewer;

import android.view.View;

import com.lanrorio.framework.util.DeviceUtil;
import com.lanrorio.framework.util.PreferenceHelper;

class RateClickListener implements View.OnClickListener {
	
	final ServerActivity activity;
	
	RateClickListener(ServerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		DeviceUtil.openAppInMarket(activity);
		PreferenceHelper.getEditor()
			.putInt(ServerActivity.rateDialogTimesKey, 3)
			.commit();
	}
}
