package com.lanrorio.sharedviewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.time.Duration;
import java.util.ArrayList;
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

	/** Runs the main looper, as Android's would, until the condition holds: its clock follows real time. */
	public static void runUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out after " + timeoutMs + " ms");
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the server screen as the launcher would and lets its first search finish. */
	public static ServerActivity startServerScreen() throws Exception {
		connectWifi();
		final ServerActivity activity = Robolectric.buildActivity(ServerActivity.class).setup().get();
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !activity.searching;
			}
		}, 120000);
		return activity;
	}

	/**
	 * Adds the local Samba server by hand (menu Add, host, user, password, Connect) and returns
	 * the intent the server screen starts for the menu screen, or null when the login failed.
	 */
	public static Intent addServer(final ServerActivity activity, String host, String user, String password) throws Exception {
		activity.onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.MenuItemWrapper(new RoboMenuItem(R.id.add)));
		((EditText) activity.newServerView.findViewById(R.id.hostEt)).setText(host);
		((EditText) activity.newServerView.findViewById(R.id.usernameEt)).setText(user);
		((EditText) activity.newServerView.findViewById(R.id.passwordEt)).setText(password);
		activity.newServerView.findViewById(R.id.connectBtn).performClick();
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return activity.connecting;
			}
		}, 10000);
		final Intent[] started = new Intent[1];
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null || (!activity.connecting
						&& shadowOf(activity.tipImage.getDrawable()).getCreatedFromResId() == R.drawable.connect_error);
			}
		}, 60000);
		return started[0];
	}

	/**
	 * Android runs VideoService and ThumbnailService each in its own process and binds the app to
	 * them by the intent whose action is the class name; a stopped service's process ends, so the
	 * next bind reaches a new one. Here each connect creates the service in a class loader of its
	 * own (its own statics, as in a process of its own) after closing the previous one's proxy
	 * (its sockets end with its process); the app reaches it through the binder's proxy. The
	 * process table lists the app's process only, so a stopped service's process counts as gone.
	 */
	public static void startServices() throws Exception {
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(
				RuntimeEnvironment.getApplication().getPackageName(), android.os.Process.myPid() + 1, null);
		ArrayList<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		processes.add(app);
		shadowOf(am).setProcesses(processes);
		for (String name : new String[] { "com.lanrorio.sharedviewer.video.VideoService", "com.lanrorio.sharedviewer.video.ThumbnailService" })
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(serviceIntent(name),
					new ComponentName(RuntimeEnvironment.getApplication(), name), new ServiceProcess(name));
	}

	static Intent serviceIntent(String name) {
		return new Intent(name).setPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	/** The binder of a service's process: a connect (transaction 1) starts a new process. */
	static class ServiceProcess extends Binder {
		final String name;
		Service service;

		ServiceProcess(String name) {
			this.name = name;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			try {
				if (code == 1 || service == null) {
					if (service != null) {
						java.lang.reflect.Field source = service.getClass().getClassLoader()
								.loadClass("com.lanrorio.sharedviewer.video.VideoService").getDeclaredField("source");
						source.setAccessible(true);
						Object proxy = source.get(service);
						if (proxy != null)
							proxy.getClass().getMethod("shutdown").invoke(proxy);
					}
					Class<? extends Service> cls = new ProcessClassLoader(Host.class.getClassLoader()).loadClass(name).asSubclass(Service.class);
					service = Robolectric.buildService(cls, serviceIntent(name)).create().get();
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return service.onBind(serviceIntent(name)).transact(code, data, reply, flags);
		}
	}

	/** Loads the app's own classes anew; everything else comes from the test's class loader. */
	static class ProcessClassLoader extends URLClassLoader {
		ProcessClassLoader(ClassLoader parent) throws Exception {
			super(new URL[] { new File("target/classes").toURI().toURL() }, parent);
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			if (!name.startsWith("com.lanrorio."))
				return super.loadClass(name, resolve);
			synchronized (getClassLoadingLock(name)) {
				Class<?> c = findLoadedClass(name);
				return c != null ? c : findClass(name);
			}
		}
	}

	/** A device's SystemClock.sleep blocks the thread (Robolectric's returns at once); robolectric.properties installs it. */
	@Implements(value = SystemClock.class, isInAndroidSdk = false)
	public static class Clock extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long ms) {
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
			}
		}
	}
}
