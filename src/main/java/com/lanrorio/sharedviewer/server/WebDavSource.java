/*
 * Connects to a WebDAV server using Apache commons-httpclient and Jackrabbit's WebDAV classes.
 * login stores the host, port, credentials and scheme, builds a pooled HttpClient that carries the
 * credentials, and checks them on a background thread. openFile sends one GET for each stream
 * source. listFiles runs a collector request on the parent URL and turns its responses into
 * FileNode records. client is created only in login, so login must come before the other calls.
 */
package com.lanrorio.sharedviewer.server;

import android.content.Context;

import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.jackrabbit.webdav.MultiStatusResponse;

import com.lanrorio.sharedviewer.media.FileNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WebDavSource extends RemoteSource {

    /**
     * Number of WebDavStreamSource objects that have sent a request and not yet been closed;
     * shared by all sources.
     */
    static int connectionCount = 0;

    String host;
    int port;
    String user;
    String password;
    boolean https = false;

    org.apache.commons.httpclient.HttpClient client;
    org.apache.commons.httpclient.HttpState session;

    public WebDavSource(Context context) {
        this.context = context;
    }

    public String getHost() {
        return host;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }

    public boolean isHttps() {
        return https;
    }

    String buildBaseUrl() {
        if (https) {
            return "https://" + host + ":" + port;
        } else {
            return "http://" + host + ":" + port;
        }
    }

    @Override
    public void login(Object... args) {
        // Expected arguments: host String, port Integer, user String, password String, https
        // Boolean. A wrong type fails on the cast, and a null port or flag throws on unboxing.
        host = (String)args[0];
        port = (int)args[1];
        user = (String)args[2];
        password = (String)args[3];
        https = (boolean)args[4];

        org.apache.commons.httpclient.MultiThreadedHttpConnectionManager connectionManager = new org.apache.commons.httpclient.MultiThreadedHttpConnectionManager();
        org.apache.commons.httpclient.params.HttpConnectionManagerParams connParams = new org.apache.commons.httpclient.params.HttpConnectionManagerParams();
        // Allows at most 10 connections in total and per host, so an eleventh open stream waits
        // until one is released. A socket read waits up to 300,000 ms, which is five minutes.
        connParams.setMaxConnectionsPerHost(org.apache.commons.httpclient.HostConfiguration.ANY_HOST_CONFIGURATION, 10);
        connParams.setMaxTotalConnections(10);
        connParams.setSoTimeout(300000);
        connectionManager.setParams(connParams);

        client = new org.apache.commons.httpclient.HttpClient(connectionManager);
        session = new org.apache.commons.httpclient.HttpState();
        // The credentials apply only to requests for this host and port.
        session.setCredentials(new org.apache.commons.httpclient.auth.AuthScope(host, port), new UsernamePasswordCredentials(user, password));
        client.setState(session);

        WebDavLoginThread thread = new WebDavLoginThread(this);
        thread.start();
    }

    @Override
    public void disconnect() {
        // Closes pooled connections that have been idle for any length of time; connections in use
        // stay open.
        if (client != null) {
            ((org.apache.commons.httpclient.MultiThreadedHttpConnectionManager)client.getHttpConnectionManager()).closeIdleConnections(0L);
        }
    }

    @Override
    public synchronized StreamSource openFile(String path, long offset) {
        return new WebDavStreamSource(this, path, offset);
    }

    @Override
    public List listFiles(String parent) throws IOException {
        List list = new ArrayList();
        // When executed, the collector fills list with MultiStatusResponse entries.
        EntryCollector collector = new EntryCollector(buildBaseUrl() + parent, list);
        List nodeList = new ArrayList();
        // The connection goes back to the pool also when the request or the mapping throws.
        try {
            client.executeMethod(collector);

            for (MultiStatusResponse item : (List<MultiStatusResponse>) list) {
                // Properties that the server reported with status 200 for this resource.
                org.apache.jackrabbit.webdav.property.DavPropertySet props = item.getProperties(200);
                FileNode node = new FileNode();
                node.parent = parent;
                // The href is stored as the server returned it.
                node.path = item.getHref();
                node.lastModified = props.get("getlastmodified").getValue().toString();
                // A missing content length is stored as '0'.
                node.size = props.get("getcontentlength") == null ? "0" : props.get("getcontentlength").getValue().toString();
                nodeList.add(node);
            }
        } finally {
            if (collector != null) {
                collector.releaseConnection();
            }
        }
        return nodeList;
    }
}
