/*
 * Wraps a socket with a close reason. The first reason passed to requestToClose is kept under the
 * lock and marks the handle closed, while every call closes the socket.
 */
package jennifer.nio;

import java.io.IOException;
import java.net.Socket;

/**
 * One connected socket. The first close reason given is the one kept.
 */
public class ConnectionHandle {
    private final Socket socket;
    private final String connectionInfo;
    private volatile String closeReasonOrNull = null;

    public ConnectionHandle(Socket socket) {
        this.socket = socket;
        // Built once, as the local address, an arrow, then the remote address.
        this.connectionInfo = socket.getLocalSocketAddress() + "->" + socket.getRemoteSocketAddress();
    }

    public void requestToClose(String reason) {
        synchronized (this) {
            if (closeReasonOrNull == null) {
                closeReasonOrNull = reason;
            }
        }
        // The socket is closed outside the lock; closing an already closed socket has no effect.
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public boolean isClosed() {
        return closeReasonOrNull != null;
    }

    public Object getConnectionInfo() {
        return connectionInfo;
    }

    public String getCloseReasonOrNull() {
        return closeReasonOrNull;
    }
}
