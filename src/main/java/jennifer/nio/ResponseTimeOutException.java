/*
 * An IOException whose message gives the elapsed time-out in milliseconds.
 */
package jennifer.nio;

import java.io.IOException;

public class ResponseTimeOutException extends IOException {
    public ResponseTimeOutException(int timeoutMs) {
        super("no response within " + timeoutMs + " ms");
    }
}
