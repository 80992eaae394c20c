/*
 * Lists SMB file servers on the local network and logs into one the user picks. startSearch clears
 * the list and queues one ServerWorkerThread task on a thread pool. scanLocalNetwork queues one
 * ServerEntryRunnable per stored server and per neighbouring IPv4 address. resolveServer checks
 * port 445, looks up the NetBIOS name, tries a guest SMB connection, and posts any SMB server to
 * the UI thread. The servers and serverViews lists stay index-aligned, and refreshServerList
 * rebinds every row from them. The pool is created in onResume and shut down in onPause, so work
 * can be queued only while the activity is resumed.
 */
package com.lanrorio.sharedviewer;

import android.app.ActivityManager;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lanrorio.framework.util.DeviceUtil;
import com.lanrorio.framework.util.PreferenceHelper;
import com.lanrorio.sharedviewer.config.ServerInfo;
import com.lanrorio.sharedviewer.config.ServerInfoStore;
import com.lanrorio.sharedviewer.server.MediaServer;
import com.lanrorio.sharedviewer.server.RemoteSource;
import com.lanrorio.sharedviewer.server.SmbSource;
import com.lanrorio.sharedviewer.video.ThumbnailManager;
import com.lanrorio.sharedviewer.video.VideoServiceController;
import com.lanrorio.sharedviewer.view.ExitPanelListener;
import com.lanrorio.sharedviewer.view.MyNewAdView;
import com.lanrorio.sharedviewer.view.RateDialog;

import jcifs.UniAddress;
import jcifs.netbios.NbtAddress;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class ServerActivity extends SherlockActivity implements ExitPanelListener {

	static final String TAG = ServerActivity.class.getSimpleName();
	/**
	 * Milliseconds isHostOnline waits for each TCP connect; resolveServer may make two such
	 * attempts for one host.
	 */
	static int CONNECT_TIMEOUT = 1500;
	/**
	 * The TCP port whose reachability counts as a host being online; 445 is the standard
	 * SMB-over-TCP port.
	 */
	static int SMB_PORT = 445;
	/**
	 * Fixed size of the pool built in each onResume; checkSearchDone expects its caller to be the
	 * one remaining active thread.
	 */
	static int THREAD_POOL_SIZE = 30;
    /**
     * Set in onCreate from the device's per-app heap limit in megabytes; 32 is only the value
     * before that runs.
     */
    public static int memoryClass = 32;
    public static DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Set in onCreate; SettingActivity reads it to decide whether to keep the +1 preference, so it
     * stays false until this activity has been created.
     */
    public static boolean playServicesAvailable = false;
    
    /**
     * Preference key counting how many times onBackPressed has offered the rate dialog.
     */
    static String rateDialogTimesKey = "pref_show_rate_dialog_times_2";

	/**
	 * Replaced in every onResume and shut down in every onPause; it is null until the first
	 * onResume.
	 */
	ThreadPoolExecutor executor;
	ServerInfoStore serverStore;
	Handler uiHandler;
	View newServerView;
	/**
	 * servers and serverViews are index-aligned: row i shows servers.get(i) and carries i as its
	 * tag. Rows are only appended, and startSearch clears both lists together.
	 */
	List servers = new ArrayList();
	List serverViews = new ArrayList();
	ImageView tipImage;
	LinearLayout serverList;
	/**
	 * The server whose row shows its login form, or null when no row is expanded;
	 * refreshServerList compares rows against it by identity.
	 */
	ServerInfo selectedServer;
	boolean searching    = false;
	boolean connecting   = false;
	/**
	 * Lets only the first onResume start a search automatically; later resumes keep the current
	 * list until the refresh item is used.
	 */
	boolean firstResume  = true;
    boolean exiting      = false;
    boolean resumed      = false;
	ProgressHolder menuHelper;
	Runnable refreshTask = new ProgressAnimator(this);
	MyNewAdView adView;
	/**
	 * Session from the most recent connectToServer call; each new connect replaces it.
	 */
	public static MediaServer smbSession;
    private RateDialog rateDialog;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        playServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
		setContentView(R.layout.server_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        memoryClass = am.getMemoryClass();
        Log.d("", "heap size: "+memoryClass);
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        display.getMetrics(displayMetrics);

        // The add-server form reuses the server row layout: its delete button is relabelled
        // Cancel, and the form starts hidden.
        rateDialog = (RateDialog) findViewById(R.id.rateDialog);
		findViewById(R.id.searchText).setVisibility(View.GONE);
		newServerView = findViewById(R.id.newServerView);
		newServerView.findViewById(R.id.serverItemView).setFocusable(false);
		Button b = (Button)newServerView.findViewById(R.id.deleteBtn);
		b.setEnabled(true);
		b.setText(getResources().getString(R.string.cancel));
		b.setOnClickListener(new NewServerCancelClickListener(this));
		newServerView.findViewById(R.id.connectBtn).setOnClickListener(new ServerConnectClickListener(this));
		showNewServerForm(false);
		newServerView.findViewById(R.id.arrowBtn_line).setVisibility(View.GONE);
		newServerView.findViewById(R.id.arrowBtn).setVisibility(View.GONE);
		adView = (MyNewAdView)findViewById(R.id.adView);
		adView.setCallback(this);
		// Handler on the main looper, for posting work back from pool threads.
		uiHandler = new Handler(Looper.getMainLooper());
		serverList = (LinearLayout)findViewById(R.id.serverList);
		serverStore = ServerInfoStore.getInstance(this);
	}
	
	/**
	 * Opening the form disables every existing row and collapses any selected one, so only one
	 * login form can be edited at a time. It then blanks the host and login fields. Closing the
	 * form re-enables the rows.
	 */
	void showNewServerForm(boolean show) {

		if (show) {
			newServerView.setVisibility(View.VISIBLE);
			for (Object o : serverViews) {
				View v = (View)o;
				v.setEnabled(false);
				v.findViewById(R.id.serverItemView).setEnabled(false);
				v.findViewById(R.id.connecting_bar).setVisibility(View.GONE);
				v.findViewById(R.id.arrowBtn).setEnabled(false);
			}
			selectedServer = null;
			refreshServerList();
			newServerView.findViewById(R.id.connecting_bar).setVisibility(View.GONE);
			((EditText)newServerView.findViewById(R.id.usernameEt)).setText("");
			((EditText)newServerView.findViewById(R.id.passwordEt)).setText("");
			((EditText)newServerView.findViewById(R.id.hostEt)).setText("");
			((EditText)newServerView.findViewById(R.id.hostEt)).requestFocus();
		} else {
			newServerView.setVisibility(View.GONE);
			for (Object o : serverViews) {
				View v = (View)o;
				v.setEnabled(true);
				v.findViewById(R.id.serverItemView).setEnabled(true);
				v.findViewById(R.id.arrowBtn).setEnabled(true);
			}
		}
	}
	
	/**
	 * Returns true for handled items; the settings item and unknown items also go through the
	 * default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
		switch (item.getItemId()) {
		
		case R.id.setting:
			adView.setVisibility(View.GONE);
			startActivity(new Intent(this, SettingActivity.class));
			// the settings item is also passed on to the default handling
			retval = super.onOptionsItemSelected(item);
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.refresh:
			startSearch();
			break;
		case R.id.add:
			if (newServerView.getVisibility() == View.VISIBLE)
				showNewServerForm(false);
			else
				showNewServerForm(true);
			break;
		default:
			retval = super.onOptionsItemSelected(item);
		}
	
		return retval;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getSupportMenuInflater().inflate(R.menu.server, menu);
		menuHelper = new ProgressHolder(this, menu.getItem(0));
		updateSearchText();
		return true;
	}
	
	/**
	 * Touches views and the current executor, so it must run on the UI thread while the activity
	 * is resumed. Clearing the queue drops probes still waiting from an earlier search, but tasks
	 * that are already running are not stopped.
	 */
	void startSearch() {

		executor.getQueue().clear();
		searching = true;
		updateSearchText();
		servers.clear();
		serverViews.clear();
		serverList.removeAllViews();
		dismissOverlays();
		// The sweep runs as a pool task, so no probe sees the pool idle while it is still queuing.
		executor.execute(new ServerWorkerThread(this));
	}
	
	/**
	 * Only queues work: first one probe per stored server, then, if a local IP is known, probes
	 * across the addresses that share its first three octets. The probes run in parallel on the
	 * pool.
	 */
	final void scanLocalNetwork() {
		List<ServerInfo> added = (List<ServerInfo>) serverStore.getServers();
		for (ServerInfo s : added) {
			probeHost(s.address);
		}
		
		WifiManager mgr = (WifiManager)getSystemService(WIFI_SERVICE);
		String localIp  = DeviceUtil.getIpAddress(mgr, true);
		Log.d(TAG, "localIp="+localIp);
		if (localIp != null) {
			String prefix = localIp.substring(0, localIp.lastIndexOf('.')+1);
			Log.d(TAG, "prefix="+prefix);
			int id = Integer.valueOf(localIp.substring(localIp.lastIndexOf('.')+1));
			// probe addresses alternately above and below the local one, moving outwards
			int found = 0;
			int step = 1;
			while (true) {
				if (step%2 == 1)
					id += step;
				else
					id -= step;
				// Starting from 10, the ids run 11, 9, 12, 8, 13 and so on. Values outside 1..255
				// are skipped but still advance step, so once one side runs out the walk carries
				// on along the other side.
				if (id > 0 && id < 256) {
					probeHost(prefix + id);
					// The starting id itself is never produced. For a local id from 1 to 255, 254
					// probes therefore cover every other address from 1 to 255, and the loop ends
					// there.
					if (++found >= 254)
						return;
				}
				++step;
			}
		}
	}
	
	/**
	 * The text becomes visible when a search starts; after that it stays visible and switches to
	 * the finished message.
	 */
	void updateSearchText() {
		TextView tv = (TextView)findViewById(R.id.searchText);
		if (searching) {
			findViewById(R.id.searchText).setVisibility(View.VISIBLE);
			tv.setText(getResources().getString(R.string.searching));
		}
		else {
			tv.setText(getResources().getString(R.string.finished_search));
		}
	}

	/**
	 * Stops the video and thumbnail services before finishing, so leaving through the exit panel
	 * ends them as well as the activity.
	 */
	@Override
	public void onYesClicked() {
        exiting = true;
        VideoServiceController.getInstance(this).stopService();
		ThumbnailManager.getInstance(this).stopService();
		this.finish();
	}

	/**
	 * Declining to exit only hides the panel.
	 */
	@Override
	public void onNoClicked() {
		hideAd();
	}

	/**
	 * The search counts as finished when nothing is queued and the only active thread is the
	 * caller, assuming the caller is itself a pool task. synchronized makes concurrent calls from
	 * finishing tasks run this check one at a time.
	 */
	final synchronized void checkSearchDone() {
		if (executor.getQueue().size() == 0 && executor.getActiveCount() == 1) {
			searching = false;
			Log.d(TAG, "executor done.");
			runOnUiThread(new ServerSearchRunnable(this));
		}
	}
	
	/**
	 * Once onPause has shut the pool down, execute throws RejectedExecutionException; that is
	 * logged and the host is skipped.
	 */
	private void probeHost(String host) {
		try {
			executor.execute(new ServerEntryRunnable(this, host));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Blocks on network calls, so Android forbids running it on the UI thread. It updates server
	 * in place: address may be re-resolved, name becomes the NetBIOS file-server name or the
	 * address, and the row is posted only if the host answers as an SMB server.
	 */
	void resolveServer(ServerInfo server, boolean isUserSpecified) {

		boolean isSmbServer = false;
        boolean  isResolved = isHostOnline(server.address, CONNECT_TIMEOUT);
        // A stored address may be stale, so a known name is resolved again through jcifs. The new
        // address replaces the old one even if it is also unreachable.
        if (!isResolved && server.name != null) {
            try {
                server.address = UniAddress.getByName(server.name).getHostAddress();
                isResolved = isHostOnline(server.address, CONNECT_TIMEOUT);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        if (isResolved) {
			String hostName = null;
			try {
				// A NetBIOS node-status lookup returns every name the host has registered.
				NbtAddress[] s = NbtAddress.getAllByAddress(server.address);
                if (s.length != 0) {
                    for (int i=0; i < s.length; ++i) {
                        // name type 0x20: file server service
                        if (s[i].getNameType() == 32) {
                            // If the host has several 0x20 names, the last one wins.
                            hostName = s[i].getHostName();
                        }
                    }
                }
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
            // Hosts that answer on port 445 but give no file-server name are listed by their
            // address.
            if (hostName == null) hostName = server.address;
            // When the name differs from the entry's current one, the saved login fields and
            // createdAt are copied from the stored entry with that name, so a rediscovered server
            // keeps its login. Entries the user typed keep what was typed.
            if (server.name == null || !server.name.equals(hostName)) {
                ServerInfo prevInfo = serverStore.findByName(hostName);
                if (prevInfo != null && !isUserSpecified) {
                    server.path = prevInfo.path;
                    server.description = prevInfo.description;
                    server.createdAt   = prevInfo.createdAt;
                }
            }
            server.name = hostName;
            try {
                // A guest connect to the root decides whether the host speaks SMB. Success means
                // yes. An SmbException also means yes unless its message is null or says the
                // connect failed, because a refusal such as a logon failure still came from an SMB
                // server.
                new SmbFile ("smb://guest@" + server.address + "/").connect();
                isSmbServer = true;
			} catch (MalformedURLException e) {
			} catch (SmbException te) {
                if (te.getMessage() == null || te.getMessage().contains("Failed to connect")) {
                    isSmbServer = false;
                } else {
                    isSmbServer = true;
                }
            } catch (IOException e) {
            }
        }
        if (isSmbServer) {
			Log.d(TAG, server.address + " (" + server.name + ") is smb server.");
			// The list is changed only on the UI thread.
			runOnUiThread(new ServerListUpdateRunnable(this, server, isUserSpecified));
		}
	}
	
	/**
	 * Returns true only if a TCP connection to SMB_PORT opens within maxTimeOut ms; a null address
	 * gives false. The socket is closed in every case.
	 */
	private boolean isHostOnline(String address, int maxTimeOut) {
		boolean status = false;
		
		if (address != null) {
			long st = System.currentTimeMillis();
			Socket socket = new Socket();
			try {
				socket.connect(new InetSocketAddress(address, SMB_PORT), maxTimeOut);
				status = true;
			} catch (IOException e) {
			} finally {
				try { socket.close(); } catch (IOException e) { e.printStackTrace(); }
			}
			if (status)
				Log.d(TAG, address + " is online");
		}
		return status;
	}
	
	/**
	 * index is the row's tag, which equals its position in servers. Tapping the selected row
	 * collapses it. In edit mode, or for a server without createdAt, the row expands to its login
	 * form. Otherwise the server is connected at once with its saved login.
	 */
	void onServerItemClick(int index, boolean editMode) {

		for (Object o : serverViews) {
			((View)o).findViewById(R.id.connecting_bar).setVisibility(View.GONE);
		}
		Log.d(TAG, "index="+index);
		ServerInfo info = (ServerInfo)servers.get(index);
		if (selectedServer == info)
			selectedServer = null;
		else {
			if (editMode || info.createdAt == null) {
				selectedServer = info;
			} else {
				connectToServer(info, index);
			}
		}
		// The expanded row's delete button is re-targeted every time. In edit mode it becomes
		// Delete behind a confirmation; otherwise it becomes a Cancel button.
		if (selectedServer != null) {
			View holder = (View)serverViews.get(index);
			Button deleteBtn = (Button)holder.findViewById(R.id.deleteBtn);
			if (editMode) {
				deleteBtn.setText(getResources().getString(R.string.delete));
				deleteBtn.setOnClickListener(new ConfirmButtonClickListener(this, deleteBtn, index));
			} else {
				deleteBtn.setText(getResources().getString(R.string.cancel));
				deleteBtn.setOnClickListener(new ServerItemClickListener(this, index));
			}
		}
		refreshServerList();
	}
	
	/**
	 * Works in two passes: first it inflates rows for servers added since the last call, then it
	 * rebinds every row. It can therefore be called after any change to servers or selectedServer.
	 */
	public void refreshServerList() {
		if (servers.size() > serverViews.size()) {
			for (int i=serverViews.size(); i < servers.size(); ++i) {
				View v = LayoutInflater.from(this).inflate(R.layout.server_list_item, null);
				// The tag holds the row's index in both lists; the listeners below read it from
				// the tag.
				v.setTag(i);
				v.findViewById(R.id.hostView).setVisibility(View.GONE);
				serverViews.add(v);
				serverList.addView(v);
				// New rows stay disabled while the add-server form is open, matching
				// showNewServerForm(true).
				if (newServerView.getVisibility() == View.VISIBLE) {
					v.setEnabled(false);
					v.findViewById(R.id.serverItemView).setEnabled(false);
					v.findViewById(R.id.connecting_bar).setVisibility(View.GONE);
					v.findViewById(R.id.arrowBtn).setEnabled(false);
				}
			}
		}
		for (int i=0; i < serverViews.size(); ++i) {
			View v		= (View)serverViews.get(i);
			int index   = (Integer)v.getTag();
			v.findViewById(R.id.serverItemView).setOnClickListener(new ServerItemTapListener(this, index));
			ServerInfo info = (ServerInfo)servers.get(i);
			((TextView)v.findViewById(R.id.serverName)).setText((info.name == null) ? info.address : info.name);
			TextView ip = (TextView)v.findViewById(R.id.ipText);
			ip.setText(info.address);
			View editView = v.findViewById(R.id.editView);
			ImageView computerIcon = (ImageView)v.findViewById(R.id.computer);
			View arrowBtn_line = v.findViewById(R.id.arrowBtn_line);
			View arrowBtn      = v.findViewById(R.id.arrowBtn);
			// A non-null createdAt gives the authenticated icon and shows the edit arrow; a null
			// one hides the arrow.
			if (info.createdAt == null) {
				computerIcon.setImageResource(R.drawable.computer);
				arrowBtn_line.setVisibility(View.GONE);
				arrowBtn.setVisibility(View.GONE);
			} else {
				computerIcon.setImageResource(R.drawable.authenticated_computer);
				arrowBtn_line.setVisibility(View.VISIBLE);
				arrowBtn.setVisibility(View.VISIBLE);
				arrowBtn.setOnClickListener(new ServerEditClickListener(this, index));
			}
			if (info == selectedServer) {
				// The login fields are filled only when the form first opens, so text typed into
				// an open form survives later refreshes.
				if (editView.getVisibility() != View.VISIBLE) {
					editView.setVisibility(View.VISIBLE);
					bindLoginFields(index, info, (ViewGroup)editView);
					ip.setVisibility(View.VISIBLE);
				}
			} else {
				editView.setVisibility(View.GONE);
				ip.setVisibility(View.GONE);
			}
		}
        this.serverList.invalidate();
	}
	
	/**
	 * The username field shows info.path and the password field shows info.description.
	 * connectToServer passes these same two fields to the session as the login.
	 */
	private void bindLoginFields(int index, ServerInfo info, ViewGroup layout) {
		EditText username = (EditText)layout.findViewById(R.id.usernameEt);
		EditText password = (EditText)layout.findViewById(R.id.passwordEt);
		Button connectBtn = (Button)layout.findViewById(R.id.connectBtn);
		username.setText((info.path == null) ? "" : info.path);
		password.setText((info.description == null) ? "" : info.description);
		username.requestFocus();
		connectBtn.setOnClickListener(new ServerLoginClickListener(this, info, username, password, index));
	}
	
	/**
	 * Sets connecting, shows the row's progress bar via the UI thread, and starts a MediaServer on
	 * defaultPort with workgroup WORKGROUP. LoginResultCallback is added before start is called.
	 */
	void connectToServer(ServerInfo info, int index) {

		connecting = true;
		runOnUiThread(new ConnectingBarRunnable(this, index));
		// While the add-server form is open, the entry was typed by the user. It is first resolved
		// with isUserSpecified true, which keeps the typed login fields.
		if (newServerView.getVisibility() == View.VISIBLE) {
			resolveServer(info, true);
		}
		// An entry without an address falls back to resolving its name; if that fails, the error
		// is logged.
		if (info.address == null || info.address.length() == 0)
			try {
				info.address = UniAddress.getByName(info.name).getHostAddress();
			} catch (Exception e) {
				e.printStackTrace();
			}
		RemoteSource session = new SmbSource(this);
		session.setEntry(info);
	      smbSession   = MediaServer.create(session, MediaServer.defaultPort, false, Thread.NORM_PRIORITY);
		smbSession.addCallback(new LoginResultCallback(this, info, index));
	      smbSession.start("WORKGROUP", info.address, info.path, info.description);
	}

	/**
	 * Back first closes the rate dialog, then any open overlay. Only when nothing was open does it
	 * count the press; the first two such presses show the rate dialog. From the third press on,
	 * it toggles adView, whose yes/no callbacks are onYesClicked and onNoClicked.
	 */
	@Override
	public void onBackPressed() {
		if (rateDialog.getVisibility() == View.VISIBLE)
			rateDialog.setVisibility(View.GONE);
		else if (!dismissOverlays()) {
            int times = PreferenceHelper.getInt(rateDialogTimesKey, 0);
            times++;
            String neverRate = getResources().getString(R.string.dont_rate);
            // With times 1 the cancel button shows the plain decline label. With times 2 it shows
            // the don't-ask-again label, and this is the last time the dialog appears.
            if (times > 1) neverRate = getResources().getString(R.string.dont_ask_again);
			if (times <= 2) {
                rateDialog.setTitle(getResources().getString(R.string.rate_dialog_title));
                rateDialog.setContentText(getResources().getString(R.string.rate_dialog_message));
                rateDialog.setCancelButton(neverRate, new ServerRefreshClickListener(this));
                rateDialog.setOkButton(getResources().getString(R.string.rate), new RateClickListener(this));
                rateDialog.setVisibility(View.VISIBLE);
                // Saved with commit, so the count is written before the method returns.
                PreferenceHelper.getEditor().putInt(rateDialogTimesKey, times).commit();
			}
			else {
				if (adView.getVisibility() == View.GONE)
					adView.setVisibility(View.VISIBLE);
				else
					hideAd();
			}
		}
	}

	private void hideAd() {
		adView.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		try {
			// Drops probes that are still queued; the catch also covers an executor that was never
			// created because onResume never ran.
			executor.getQueue().clear();
		} catch (Exception e) {}
		super.onDestroy();
	}
	
	/**
	 * Closes one layer per call: it hides the tip image, then closes the add-server form if it is
	 * open, otherwise collapses the expanded row. It returns false only when neither the form nor
	 * a selection was open, which is when onBackPressed moves on to the rate dialog or adView.
	 */
	final boolean dismissOverlays() {
		boolean dismissed = true;
		if (tipImage != null)
			tipImage.setVisibility(View.GONE);
		if (newServerView.getVisibility() == View.VISIBLE)
			showNewServerForm(false);
		else {
			if (selectedServer != null) {
				selectedServer = null;
				refreshServerList();
			}
			else {
				refreshServerList();
				dismissed = false;
			}
		}
		return dismissed;
	}

	@Override
	protected void onResume() {
		// The pool is rebuilt here because onPause shut down the previous one, and a shut-down
		// executor cannot be reused.
		super.onResume();
        rateDialog.initPlusOne();
		// Copies each listed server's active flag from the stored entry with the same name,
		// picking up changes made to the store while paused.
		for (Object server : servers) {
			ServerInfo si = ((ServerInfo)server);
			ServerInfo stored = serverStore.findByName(si.name);
			if (stored != null)
				si.active = stored.active;
		}
        resumed  = true;
        executor = (ThreadPoolExecutor)Executors.newFixedThreadPool(THREAD_POOL_SIZE);
		if (firstResume) {
			startSearch();
			firstResume = false;
		}
	}

    @Override
    protected void onPause() {
        resumed = false;
        // shutdownNow interrupts running probes and drops queued ones, so a search does not go on
        // after the screen is left.
        executor.shutdownNow();
        super.onPause();
    }

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
