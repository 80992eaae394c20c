/*
 * Resolves the launcher activity from the package's manifest as the system would. It starts that
 * activity through Robolectric's full setup lifecycle, then waits until the server screen's search
 * ends. Host.connectWifi runs before launch. The search line and each row's name and address are
 * printed before the assertions, so a failing run still logs what the screen held.
 */
package com.lanrorio.sharedviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The app's start: the launcher activity comes up from the manifest, searches the device's /24
 * and lists the local Samba server. It prints what the server screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherListsTheLocalServer() throws Exception {
		Host.connectWifi();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		// setPackage limits the query to this app, and exactly one launcher activity must be
		// declared.
		assertEquals(1, found.size());
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		// The cast fails the test if the launcher is not ServerActivity.
		final ServerActivity activity = (ServerActivity) Robolectric.buildActivity(launcher, launch).setup().get();

		// Polls until searching turns false, with 120000 as the limit given to runUntil.
		Host.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !activity.searching;
			}
		}, 120000);
		TextView searchText = (TextView) activity.findViewById(R.id.searchText);
		System.out.println("server screen: " + searchText.getText());
		LinearLayout list = (LinearLayout) activity.findViewById(R.id.serverList);
		List<String> addresses = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); ++i) {
			View row = list.getChildAt(i);
			String name = ((TextView) row.findViewById(R.id.serverName)).getText().toString();
			String ip = ((TextView) row.findViewById(R.id.ipText)).getText().toString();
			System.out.println("  " + name + " (" + ip + ")");
			addresses.add(ip);
		}
		assertEquals(activity.getString(R.string.finished_search), searchText.getText().toString());
		// The address list is the failure message, so a miss shows every address that was found.
		assertTrue(addresses.toString(), addresses.contains("127.0.0.1"));
	}
}
