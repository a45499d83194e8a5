/*
 * Opens an outbound TCP connection and runs a ByteStreamProtocol on it in the calling thread.
 * serve is shared with ByteStreamServer for accepted sockets. While a connection is served, a
 * closer is registered with the Stopper so that a stop request closes the connection through its
 * ConnectionHandle.
 */
package jennifer.nio;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;

public class ByteStreamClient {
    /**
     * Connects and serves the connection with the protocol; returns when the connection ends.
     */
    public static void run(ExecutorService io, InetSocketAddress address, int connectTimeoutMs, ByteStreamProtocol protocol,
                           Stopper stopper) throws ConnectFailException {
        Socket socket = new Socket();
        try {
            socket.connect(address, connectTimeoutMs);
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            // Only the exception's text is kept. The unconnected socket was already closed above,
            // so no socket stays open.
            throw new ConnectFailException(e.toString());
        }
        serve(socket, protocol, io, stopper);
    }

    /**
     * Serves one connected socket until it ends (either end closes it, or stop is requested).
     */
    static void serve(Socket socket, ByteStreamProtocol protocol, ExecutorService io, Stopper stopper) {
        final ConnectionHandle handle = new ConnectionHandle(socket);
        Runnable closer = new Runnable() {
            @Override
            public void run() {
                handle.requestToClose("stop requested");
            }
        };
        // Registered before serving so that a stop requested during serve reaches this connection.
        stopper.register(closer);
        try {
            // Turns off Nagle's algorithm so small packets are sent at once, not batched.
            socket.setTcpNoDelay(true);
            protocol.serve(handle, new BufferedInputStream(socket.getInputStream()),
                    new BufferedOutputStream(socket.getOutputStream()), io);
            handle.requestToClose("connection ended");
        } catch (IOException e) {
            handle.requestToClose(e.toString());
        } finally {
            // Unregistered in every outcome so the Stopper never keeps a closer for a finished
            // connection.
            stopper.unregister(closer);
        }
    }
}
