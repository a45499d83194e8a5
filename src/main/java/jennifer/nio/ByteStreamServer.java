package jennifer.nio;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;

/**
 * The listening end: serves each accepted connection with the protocol on the io executor.
 */
public class ByteStreamServer {
    /**
     * Accepts on the bound socket until stop is requested, which also closes the connections.
     */
    public static void run(final ExecutorService io, final ServerSocket serverSocket, final ByteStreamProtocol protocol,
                           final Stopper stopper) throws IOException {
        Runnable closer = new Runnable() {
            @Override
            public void run() {
                try {
                    serverSocket.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        };
        stopper.register(closer);
        try {
            while (!stopper.isRequested()) {
                final Socket socket;
                try {
                    socket = serverSocket.accept();
                } catch (IOException e) {
                    if (stopper.isRequested()) {
                        return;
                    }
                    throw e;
                }
                io.execute(new Runnable() {
                    @Override
                    public void run() {
                        ByteStreamClient.serve(socket, protocol, io, stopper);
                    }
                });
            }
        } finally {
            stopper.unregister(closer);
            closer.run();
        }
    }
}
