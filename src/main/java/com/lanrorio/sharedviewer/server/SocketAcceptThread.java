/*
 * Runs the proxy server's accept loop on its own thread, and start blocks the caller until run has
 * begun. run binds a ServerSocket on server.port, trying again every second if binding fails, then
 * accepts connections. Each connection is wrapped in a Connection and added to server.sessions. A
 * failed accept closes the socket and goes back to binding. shutdown ends both loops.
 */
package com.lanrorio.sharedviewer.server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

class SocketAcceptThread extends Thread {
    final ProxyServer server;
    /**
     * Set by shutdown from another thread; both loops check it before each pass.
     */
    boolean stopped = false;

    SocketAcceptThread(ProxyServer server) {
        super();
        this.server = server;
    }

    public void shutdown() {
        stopped = true;
        interrupt();
        try {
            // Closing the socket makes a blocked accept throw, which wakes the inner loop;
            // interrupt alone does not unblock accept.
            server.socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start() {
        // wait until the accept loop has been entered; started while holding the monitor, so
        // run's notify cannot come before the wait
        synchronized (this) {
            super.start();
            try {
                this.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        Socket socket = null;

        synchronized (this) {
            this.notify();
        }

        while (!stopped) {
            try {
                server.socket = new ServerSocket(server.port);
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    // Waits one second before trying to bind again.
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                continue;
            }

            while (!stopped) {
                try {
                    socket = server.socket.accept();
                } catch (IOException e) {
                    try {
                        // After a failed accept, pauses, closes the socket and leaves the inner
                        // loop. The outer loop then binds a fresh ServerSocket, or ends if stopped
                        // is set.
                        Thread.sleep(1000);
                        server.socket.close();
                        break;
                    } catch (Exception e1) {
                        break;
                    }
                }
                // Closes the current server.session before each new connection is created, added
                // and made the current one.
                if (server.session != null) {
                    server.session.close();
                }
                Connection session = new Connection(server, socket, server.context,
                        server.listener, server.priority);
                server.sessions.add(session);
                server.session = session;
            }
        }
    }
}
