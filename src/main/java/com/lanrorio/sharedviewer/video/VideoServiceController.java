package com.lanrorio.sharedviewer.video;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.lanrorio.sharedviewer.media.FileNode;
import com.lanrorio.sharedviewer.server.MediaServer;
import com.lanrorio.sharedviewer.server.RemoteSource;
import com.lanrorio.sharedviewer.server.SmbSource;
import com.lanrorio.sharedviewer.server.WebDavSource;

/**
 * Starts, binds and stops VideoService.
 */
public class VideoServiceController {

	/**
	 * 該当クラスのシングルトンインスタンス
	 */
	private static VideoServiceController instance;

	/**
	 * VideoServiceの名前
	 */
	String serviceClassName;

	/**
	 * VideoServiceのPid
	 */
	int servicePid;

	/**
	 * VideoServiceに接続時のコールバック
	 */
	ServiceConnection connection;

	/**
	 * VideoServiceの処理を実際に行うオブジェクト
	 */
	IVideoService service;

	/**
	 * Number of service launches made by launchWithService.
	 */
	static int startCount = 0;

	/**
	 * Whether the service has been stopped.
	 */
	boolean stopped = false;

	/**
	 * Whether the service was started to fetch metadata.
	 */
	boolean fetching = false;

	Context context;

	/**
	 * Used to check whether the service process is still alive.
	 */
	ActivityManager activityManager;

	/**
	 * コンストラクタ
	 */
	protected VideoServiceController(Context context) {
		this.context = context;
		this.activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		this.serviceClassName = VideoService.class.getName();
	}

	/**
	 * Returns the singleton instance.
	 */
	public static VideoServiceController getInstance(Context context) {
		// Only the context from the first call is kept. Contexts passed on later calls are
		// ignored.
		if (instance == null) {
			instance = new VideoServiceController(context);
		}
		return instance;
	}

	/**
	 * @return the current launch count
	 */
	public synchronized int getStartCount() {
		return startCount;
	}

	/**
	 * Increments the launch count.
	 * 
	 * @return the new launch count
	 */
	public synchronized int incrementStartCount() {
		startCount++;
		return startCount;
	}

	/**
	 * Binds to VideoService with the connection parameters of the given file.
	 * 
	 * @param fetching
	 *            true to fetch metadata, false to play
	 */
	public synchronized void startService(final MediaServer host,
			final FileNode file, boolean fetching) {
		if (service != null) {
			// The service must be stopped before a new start. Only one binding is held at a time,
			// and `service` is cleared only by `stopService`. `sneakyThrow` throws a checked
			// `Exception` here without declaring it.
			throw VideoServiceController.<RuntimeException> sneakyThrow(new Exception(
					"the service already run for another"));
		}
		this.stopped = false;
		this.fetching = fetching;
		RemoteSource source = host.getHost();
		Bundle bundle = new Bundle();
		bundle.putString("path", file.path);
		if (source instanceof SmbSource) {
			SmbSource smbsource = (SmbSource) source;
			bundle.putString("serverType", "samba");
			bundle.putString("group", smbsource.getWorkgroup());
			bundle.putString("username", smbsource.getUser());
			bundle.putString("password", smbsource.getPassword());
			bundle.putString("hostAddr", smbsource.getHost());
		} else if (source instanceof WebDavSource) {
			WebDavSource webDavSrc = (WebDavSource) source;
			bundle.putString("serverType", "webdav");
			bundle.putString("serverAdr", webDavSrc.getHost());
			bundle.putInt("serverPort", webDavSrc.getPort());
			bundle.putString("username", webDavSrc.getUser());
			bundle.putString("password", webDavSrc.getPassword());
			bundle.putBoolean("isHttps", webDavSrc.isHttps());
		}
		connection = new VideoServiceConnection(this, bundle, fetching);
		// Binds through the application context, which is the same context `stopService` uses to
		// unbind, so the unbind matches this binding.
		context.getApplicationContext().bindService(
				new Intent(serviceClassName).setPackage(context.getPackageName()), connection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Starts VideoService and waits for the metadata of the file.
	 * 
	 * @return the metadata, or null
	 */
	public Bundle fetchBundle(MediaServer host, FileNode file) throws InterruptedException {
		// Allows 30 seconds by default.
		return fetchBundle(host, file, 30000);
	}

	/**
	 * Starts VideoService and waits for the metadata of the file.
	 * 
	 * @param timeout
	 *            VideoServiceの完了を待つ時間（ミリ秒単位）
	 * @return the metadata, or null
	 */
	public Bundle fetchBundle(MediaServer host, FileNode file,
			long timeout) throws InterruptedException {
		Bundle result = null;
		synchronized (this) {
			stopService();
			startService(host, file, true);
			// `wait` releases this monitor until `onServiceConnected` stores `service` and calls
			// `notifyAll` on this controller. If the connection already arrived, the wait is
			// skipped.
			if (service == null) {
				wait();
			}
		}
		long first = System.currentTimeMillis();
		// Polls every 500 ms. The loop ends on timeout, on a stop, on extraction finishing or on a
		// remote error. Only a finished extraction sets a result; the others return null. With
		// 30000 ms this is about 60 polls.
		while (!stopped && fetching) {
			if(System.currentTimeMillis() - first > timeout) {
				break;
			}
			// A stop on another thread clears `service` before it sets `stopped`: the copy is
			// checked instead, and null ends the loop as a stop does.
			IVideoService current = service;
			if (current == null) {
				break;
			}
			try {
				boolean isFinish = current.isExtracted();
				Log.d("", "isFinish=" + isFinish);
				if (isFinish) {
					result = current.getMetadata();
				}
				if (isFinish) {
					break;
				}
			} catch (RemoteException e1) {
				e1.printStackTrace();
				break;
			}
			SystemClock.sleep(500);
		}
		Log.d("", "result=" + result);
		return result;
	}

	/**
	 * Starts VideoService for playback and then starts the given activity.
	 * 
	 * @param starter
	 *            intent of the activity to start, may be null
	 * @return the launch count
	 * @throws InterruptedException
	 */
	public int launchWithService(MediaServer host, FileNode file, Intent starter)
			throws InterruptedException {
		int start;
		synchronized (this) {
			// The count is raised before stopping, so a `stopGetThumbnail` call holding an older
			// count no longer matches.
			start = incrementStartCount();
			stopService();
			startService(host, file, false);
			if (service == null) {
				wait();
			}
		}
		if (starter != null) {
			context.startActivity(starter);
		}
		return start;
	}

	/**
	 * Stops the service if it is fetching and the launch count matches.
	 */
	public synchronized void stopGetThumbnail(int count) {
		// Stops only a fetch, and only if no newer launch has happened since `count` was taken.
		if (fetching && getStartCount() == count) {
			Log.d("", "stopGetThumbnail");
			stopService();
			Log.d("", "stopFinish");
		}
	}

	private boolean isAlive(int pid) {
		for (ActivityManager.RunningAppProcessInfo info : activityManager
				.getRunningAppProcesses()) {
			if (info.pid == pid) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Unbinds and stops VideoService, killing its process if it does not
	 * exit within a second.
	 */
	public synchronized void stopService() {
		// Repeated calls do nothing until the next `startService` clears `stopped`.
		if (stopped) {
			return;
		} else if (connection != null) {
			try {
				context.getApplicationContext().unbindService(connection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.connection = null;
		this.service = null;
		this.context.getApplicationContext().stopService(
				new Intent(serviceClassName).setPackage(context.getPackageName()));
		long firstTime = System.currentTimeMillis();
		// Checks every 100 ms. Once 1000 ms have passed, it calls `killProcess` on each check
		// until the pid is gone from the running list.
		while (isAlive(servicePid)) {
			SystemClock.sleep(100);
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 1000) {
				// 時間を超えたので、強制終了
				android.os.Process.killProcess(servicePid);
			}
		}
		this.servicePid = 0;
		stopped = true;
	}

	/**
	 * Throws a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
