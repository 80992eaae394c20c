package com.lanrorio.sharedviewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.lanrorio.framework.util.AesUtil;
import com.lanrorio.framework.util.PreferenceHelper;
import com.lanrorio.sharedviewer.config.ServerInfo;
import com.lanrorio.sharedviewer.config.ServerInfoStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.*;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The server screen from the app's start against the local Samba server. */
@RunWith(RobolectricTestRunner.class)
public class ServerScreenTest {
	final Application app = RuntimeEnvironment.getApplication();
	ActivityController<ServerActivity> c;
	ServerActivity a;

	/** The host's part: a new process, whose store singleton reads the preferences again. */
	@Before
	public void newProcess() throws Exception {
		Field f = ServerInfoStore.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	void start() throws Exception {
		Host.connectWifi();
		c = Robolectric.buildActivity(ServerActivity.class).setup();
		a = c.get();
		Host.runUntil(() -> !a.searching, 120000);
	}

	/** Saved by an earlier run: each server with user and password, then a new process. */
	void seed(String... ips) throws Exception {
		ServerInfoStore s = ServerInfoStore.getInstance(app);
		for (String ip : ips) {
			ServerInfo i = new ServerInfo();
			i.name = i.address = ip;
			i.path = Host.USER;
			i.description = Host.PASSWORD;
			i.createdAt = new Date();
			s.addServer(i);
		}
		s.save();
		newProcess();
	}

	String stored() {
		String r = "";
		for (Object o : ServerInfoStore.getInstance(app).getServers())
			r += ((ServerInfo) o).address + " " + ((ServerInfo) o).path + ";";
		return r;
	}

	/** The listed rows' addresses, a saved one (with its arrow) marked by "*". */
	String rows() {
		String r = "";
		for (int i = 0; i < a.serverList.getChildCount(); i++)
			r += text(row(i, R.id.ipText)) + (row(i, R.id.arrowBtn).getVisibility() == View.VISIBLE ? "*;" : ";");
		return r;
	}

	View row(int i, int id) {
		return a.serverList.getChildAt(i).findViewById(id);
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Waits for the login's end: the menu screen's intent (it came and went), or null on the error image. */
	Intent login() throws Exception {
		Intent[] i = new Intent[1];
		Host.runUntil(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null || !a.connecting
				&& shadowOf(a.tipImage.getDrawable()).getCreatedFromResId() == R.drawable.connect_error, 60000);
		if (i[0] != null)
			c.pause().resume();
		return i[0];
	}

	@Test
	public void findsAndAddsServers() throws Exception {
		// 127.0.0.7:445 answers but speaks no SMB: its guest probe fails to connect
		ServerSocket fake = new ServerSocket(445, 50, InetAddress.getByName("127.0.0.7"));
		new Thread(() -> {
			try {
				while (true)
					fake.accept().close();
			} catch (Exception e) {
			}
		}).start();
		try {
			start();
		} finally {
			fake.close();
		}
		assertEquals(a.getString(R.string.finished_search), text(a.findViewById(R.id.searchText)));
		// the guest probe's logon refusal counts as SMB; no NetBIOS name, so the address names it
		assertEquals("127.0.0.1;", rows());
		assertEquals("127.0.0.1", text(row(0, R.id.serverName)));

		// a wrong password in the form: the error image, nothing saved; Cancel closes the form
		assertNull(Host.addServer(a, "127.0.0.1", Host.USER, "wrong"));
		assertEquals("", stored());
		a.newServerView.findViewById(R.id.deleteBtn).performClick();
		assertEquals(View.GONE, a.newServerView.getVisibility());

		Intent menu = Host.addServer(a, "127.0.0.1", Host.USER, Host.PASSWORD);
		assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals("127.0.0.1", menu.getStringExtra("serverIp"));
		assertEquals("127.0.0.1 alice;", stored());
		c.pause().resume();

		// Refresh searches again with a fresh list; the server is now listed as saved
		a.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.refresh)));
		assertEquals(a.getString(R.string.searching), text(a.findViewById(R.id.searchText)));
		assertEquals("", rows());
		Host.runUntil(() -> !a.searching, 120000);
		assertEquals("127.0.0.1*;", rows());
	}

	@Test
	public void logsInEditsAndDeletes() throws Exception {
		seed("127.0.0.5", "127.0.0.1");
		start();
		// 127.0.0.5 is stored but closed: not listed
		assertEquals("127.0.0.1*;", rows());
		row(0, R.id.serverItemView).performClick();
		assertEquals("127.0.0.1", login().getStringExtra("serverIp"));

		// the arrow opens edit mode; Delete asks "sure?" first, the second tap forgets it
		row(0, R.id.arrowBtn).performClick();
		assertEquals(View.VISIBLE, row(0, R.id.editView).getVisibility());
		View delete = row(0, R.id.deleteBtn);
		assertEquals(a.getString(R.string.delete), text(delete));
		delete.performClick();
		assertEquals(a.getString(R.string.sure), text(delete));
		assertEquals("127.0.0.5 alice;127.0.0.1 alice;", stored());
		delete.performClick();
		assertEquals("127.0.0.5 alice;", stored());
		assertEquals("127.0.0.1;", rows());

		// now never logged into: a tap opens its fields (a second tap closes them), Connect logs in
		View item = row(0, R.id.serverItemView);
		item.performClick();
		item.performClick();
		assertEquals(View.GONE, row(0, R.id.editView).getVisibility());
		item.performClick();
		assertEquals(View.VISIBLE, row(0, R.id.editView).getVisibility());
		((TextView) row(0, R.id.usernameEt)).setText(Host.USER);
		((TextView) row(0, R.id.passwordEt)).setText(Host.PASSWORD);
		row(0, R.id.connectBtn).performClick();
		assertEquals("127.0.0.1", login().getStringExtra("serverIp"));
		assertEquals("127.0.0.5 alice;127.0.0.1 alice;", stored());
		assertEquals("127.0.0.1*;", rows());
	}

	@Test
	public void backAsksTwiceForARatingThenTogglesTheExitPanel() throws Exception {
		Host.startServices(); // the device's process table
		start();
		View rate = a.findViewById(R.id.rateDialog);
		a.onBackPressed();
		assertEquals(View.VISIBLE, rate.getVisibility());
		assertEquals(a.getString(R.string.dont_rate), text(a.findViewById(R.id.cancelBtn)));
		a.onBackPressed(); // only closes the dialog, not counted
		assertEquals(View.GONE, rate.getVisibility());
		a.onBackPressed();
		assertEquals(a.getString(R.string.dont_ask_again), text(a.findViewById(R.id.cancelBtn)));
		a.findViewById(R.id.cancelBtn).performClick();
		assertEquals(View.GONE, rate.getVisibility());
		assertTrue(a.searching);
		Host.runUntil(() -> !a.searching, 120000);
		assertEquals("127.0.0.1;", rows());

		for (int v : new int[] { View.VISIBLE, View.GONE, View.VISIBLE }) {
			a.onBackPressed();
			assertEquals(View.GONE, rate.getVisibility());
			assertEquals(v, a.adView.getVisibility());
		}
		a.findViewById(R.id.noBtn).performClick();
		assertEquals(View.GONE, a.adView.getVisibility());
		a.onBackPressed();
		a.findViewById(R.id.yesBtn).performClick();
		assertTrue(a.isFinishing());
		assertEquals("com.lanrorio.sharedviewer.video.VideoService", shadowOf(app).getNextStoppedService().getAction());
		assertEquals("com.lanrorio.sharedviewer.video.ThumbnailService", shadowOf(app).getNextStoppedService().getAction());
	}

	@Test
	public void rateOpensTheStoreAndStopsAsking() throws Exception {
		a = Robolectric.buildActivity(ServerActivity.class).create().get();
		a.onBackPressed();
		a.findViewById(R.id.okBtn).performClick();
		assertEquals("market://details?id=" + a.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
		assertEquals(3, PreferenceHelper.getInt(ServerActivity.rateDialogTimesKey, 0));
		a.onBackPressed();
		assertEquals(View.GONE, a.findViewById(R.id.rateDialog).getVisibility());
		assertEquals(View.VISIBLE, a.adView.getVisibility());
	}

	@Test
	public void savedListIsEncryptedReadBackAndProbedFirst() throws Exception {
		seed("127.0.0.9", "127.0.0.1");
		String raw = PreferenceManager.getDefaultSharedPreferences(app).getString("serverInfoList", null);
		assertFalse(raw.contains("alice"));
		assertTrue(AesUtil.decrypt(ServerInfoStore.secretKey, raw).contains("<address>127.0.0.9</address>"));

		// the device at 127.0.0.200; a pool that runs nothing keeps the probes in its queue, in order
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.200"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		a = Robolectric.buildActivity(ServerActivity.class).create().get();
		assertEquals("127.0.0.9 alice;127.0.0.1 alice;", stored());
		a.executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), r -> null);
		a.scanLocalNetwork();
		List<String> order = new ArrayList<String>();
		for (Runnable r : a.executor.getQueue())
			order.add(((ServerEntryRunnable) r).serverIp.substring(8));
		assertEquals("[9, 1, 201, 199, 202, 198, 203]", order.subList(0, 7).toString());
		assertEquals("[255, 145, 144]", order.subList(order.indexOf("255"), order.indexOf("255") + 3).toString());
		Set<String> sweep = new HashSet<String>();
		for (int i = 1; i < 256; i++)
			if (i != 200)
				sweep.add("" + i);
		assertEquals(2 + 254, order.size());
		assertEquals(sweep, new HashSet<String>(order.subList(2, order.size())));
	}
}
