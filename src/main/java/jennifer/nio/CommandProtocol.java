package jennifer.nio;

/**
 * What one end of a command connection does: on each new connection it gets the target to send
 * its own requests to, and returns the handler for the requests the other end sends.
 */
public interface CommandProtocol<P> {
    CommandRequestReceiveHandler handleNewConnectionAndGetRequestHandler(ConnectionHandle handle, CommandRequestSendTarget<P> requestSendTarget);
}
