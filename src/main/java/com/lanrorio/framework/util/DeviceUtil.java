package com.lanrorio.framework.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceUtil {

	/**
	 * The Wi-Fi IPv4 address as "a.b.c.d", or null when Wi-Fi has no address. Android gives the
	 * address as an int in little-endian order (first octet in the low byte); littleEndian false
	 * reads it the other way round.
	 */
	public static String getIpAddress(WifiManager wifiManager, boolean littleEndian) {
		if (wifiManager == null || wifiManager.getConnectionInfo() == null)
			return null;
		int ip = wifiManager.getConnectionInfo().getIpAddress();
		if (ip == 0)
			return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			int shift = littleEndian ? i * 8 : (3 - i) * 8;
			if (i > 0)
				sb.append('.');
			sb.append((ip >>> shift) & 0xff);
		}
		return sb.toString();
	}

	/**
	 * True for a dotted IPv4 address: four decimal parts of 0..255.
	 */
	public static boolean isValidIp(String ip) {
		if (ip == null)
			return false;
		String[] parts = ip.trim().split("\\.", -1);
		if (parts.length != 4)
			return false;
		for (String part : parts) {
			if (part.length() == 0 || part.length() > 3)
				return false;
			for (int i = 0; i < part.length(); i++) {
				if (!Character.isDigit(part.charAt(i)))
					return false;
			}
			if (Integer.parseInt(part) > 255)
				return false;
		}
		return true;
	}

	/**
	 * Lower-case hex md5 of the UTF-8 bytes.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Opens the app's store page; without a store app nothing opens.
	 */
	public static void openAppInMarket(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The folder holding the app's SQLite databases (where DatabaseManager opens them), created
	 * if it is not there yet.
	 */
	public static String getAppDirPath(Context context) {
		File dir = context.getDatabasePath("x").getParentFile();
		dir.mkdirs();
		return dir.getPath();
	}
}
