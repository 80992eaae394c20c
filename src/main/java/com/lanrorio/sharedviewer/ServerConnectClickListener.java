/*
 * Turns the new-server form into a connection attempt. On a tap it reads the host, username and
 * password fields into a fresh ServerInfo. It then starts a ServerConnectThread so that connecting
 * runs off the UI thread.
 */
package com.lanrorio.sharedviewer;

import android.view.View;
import android.widget.EditText;

import com.lanrorio.framework.util.DeviceUtil;
import com.lanrorio.sharedviewer.config.ServerInfo;

class ServerConnectClickListener implements View.OnClickListener {
	
	final ServerActivity activity;
	final EditText usernameField;
	final EditText passwordField;
	final EditText hostField;
	
	ServerConnectClickListener(ServerActivity activity) {
		this.activity = activity;
		
		// The fields are looked up once, so newServerView must already be inflated when this
		// listener is built.
		usernameField = (EditText) this.activity.newServerView.findViewById(R.id.usernameEt);
		passwordField = (EditText) this.activity.newServerView.findViewById(R.id.passwordEt);
		hostField = (EditText) this.activity.newServerView.findViewById(R.id.hostEt);

	}
	
	@Override
	public void onClick(View v) {
		ServerInfo config = new ServerInfo();
		String host = hostField.getText().toString();
		// A host that DeviceUtil.isValidIp accepts is stored as the address; any other text, such
		// as a host name, is stored as the name. The other field is left unset.
		if (DeviceUtil.isValidIp(host))
			config.address = host;
		else
			config.name = host;
		// The username text is stored in path and the password text in description.
		config.path = usernameField.getText().toString();
		config.description = passwordField.getText().toString();
		new ServerConnectThread(this, config).start();
	}


}
