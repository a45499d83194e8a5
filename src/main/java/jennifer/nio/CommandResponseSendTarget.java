package jennifer.nio;

import jennifer.net.CommandResponse;

/**
 * Sends the response to one received request.
 */
public interface CommandResponseSendTarget {
    void enque(CommandResponse response);
}
