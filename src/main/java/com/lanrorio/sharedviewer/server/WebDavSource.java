package com.lanrorio.sharedviewer.server;

import android.content.Context;

import b.a.a.b.ba;
import b.a.b.a.d_2;

import com.lanrorio.sharedviewer.media.FileNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * WebDAV provider over HTTP or HTTPS. connectionCount is static, so it counts open stream sources
 * across all instances.
 */
public class WebDavSource extends RemoteSource {

    static int connectionCount = 0;

    String host;
    int port;
    String user;
    String password;
    boolean https = false;

    b.a.a.b.p client;
    b.a.a.b.ac session;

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

    /**
     * Arguments in order are host, port (Integer), user, password and https (Boolean). Wrong types
     * fail on the casts.
     */
    @Override
    public void login(Object... args) {
        host = (String)args[0];
        port = (int)args[1];
        user = (String)args[2];
        password = (String)args[3];
        https = (boolean)args[4];

        b.a.a.b.af params = new b.a.a.b.af();
        b.a.a.b.d.e connParams = new b.a.a.b.d.e();
        connParams.a(b.a.a.b.o.a, 10);
        connParams.a(10);
        connParams.b(300000);
        params.a(connParams);

        // The client and credentials for host and port must be set before the login thread starts,
        // because that thread uses the client.
        client = new b.a.a.b.p(params);
        session = new b.a.a.b.ac();
        session.a(new b.a.a.b.a.f(host, port), new ba(user, password));
        client.a(session);

        WebDavLoginThread thread = new WebDavLoginThread(this);
        thread.start();
    }

    @Override
    public void disconnect() {
        if (client != null) {
            ((b.a.a.b.af)client.c()).a(0L);
        }
    }

    @Override
    public synchronized StreamSource openFile(String path, long offset) {
        return new WebDavStreamSource(this, path, offset);
    }

    @Override
    public List listFiles(String parent) throws IOException {
        List list = new ArrayList();
        // Gathers raw entries for the full URL of parent, then maps each to a FileNode with path,
        // last-modified and content-length values.
        EntryCollector collector = new EntryCollector(buildBaseUrl() + parent, list);
        client.a(collector);

        List nodeList = new ArrayList();
        for (d_2 item : (List<d_2>) list) {
            b.a.b.a.c.i props = item.a(200);
            FileNode node = new FileNode();
            node.parent = parent;
            node.path = item.a();
            node.lastModified = props.a("getlastmodified").b().toString();
            node.size = props.a("getcontentlength").b().toString();
            nodeList.add(node);
        }
        if (collector != null) {
            collector.i();
        }
        return nodeList;
    }
}
