/*
 * Callback for a Connection: raw request bytes to answer, or notice that a socket stream could not
 * be opened.
 */
package com.lanrorio.sharedviewer.server;

public interface RequestListener {
	public void onRequest(byte[] request,Connection connection);
	public void onNetworkError();
}
