package jennifer.nio;

import jennifer.net.CommandRequest;

/**
 * Sends requests over one connection. Exactly one of the three handlers hears the outcome: the
 * response, a failure the other end sent, or (RequestFailHandler) a time-out or a closed connection.
 */
public interface CommandRequestSendTarget<P> {
    void enque(P priority, CommandRequest request, int timeoutMs, CommandResponseReceiveHandler responseHandler,
               RequestFailHandler requestFailHandler, CommandFailureReceiveHandler failureHandler);
}
