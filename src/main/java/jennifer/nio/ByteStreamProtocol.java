package jennifer.nio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;

/**
 * Speaks over one connected byte stream. serve returns when the connection is over; it may run
 * other work (a writer) on the io executor meanwhile.
 */
public interface ByteStreamProtocol {
    void serve(ConnectionHandle handle, InputStream in, OutputStream out, ExecutorService io) throws IOException;
}
