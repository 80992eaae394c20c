package com.lanrorio.sharedviewer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.concurrent.Callable;

/**
 * The device's part, done by the tests and the start: what Android would give the app.
 */
public class Host {
	/** The device's Wi-Fi address: on this machine's loopback, so a sweep probes 127.0.0.x only. */
	public static final String DEVICE_IP = "127.0.0.2";
	public static final String USER = "alice";
	public static final String PASSWORD = "secret";

	public static void connectWifi() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(DEVICE_IP));
		shadowOf(wifi).setConnectionInfo(info);
	}

	/** Runs the main looper, as Android's would, until the condition holds. */
	public static void runUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out after " + timeoutMs + " ms");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
