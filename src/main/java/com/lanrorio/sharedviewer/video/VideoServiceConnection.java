package com.lanrorio.sharedviewer.video;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

/**
 * Connection to VideoService. Stores the service and its pid in the
 * controller and wakes up the threads waiting on it.
 */
class VideoServiceConnection implements ServiceConnection {
	/**
	 * Owning controller.
	 */
	final VideoServiceController controller;
	/**
	 * 画像をから稼ぐのか、再生するのかのフラグ
	 */
	final boolean thumbnail;
	/**
	 * Connection parameters passed to VideoService.
	 */
	final Bundle args;

	VideoServiceConnection(VideoServiceController controller, Bundle args,
			boolean thumbnail) {
		this.controller = controller;
		this.args = args;
		this.thumbnail = thumbnail;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Sets `service` before notifying, so a woken waiter finds it non-null.
		controller.service = VideoServiceStub.asInterface(service);
		try {
			// `stopService` uses this pid to wait for or kill the process. If `connect` throws,
			// the pid keeps its previous value.
			controller.servicePid = controller.service.connect(args, thumbnail);
			Log.d("","pid="+controller.servicePid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// `notifyAll` requires holding the controller's monitor, which is the one the controller
		// waits on.
		synchronized (controller) {
			controller.notifyAll();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

	}
}
