/*
 * Callback that the connection's reading thread calls with the response to one sent request.
 */
package jennifer.nio;

import jennifer.net.CommandResponse;

public interface CommandResponseReceiveHandler {
    void handle(CommandResponse response);
}
