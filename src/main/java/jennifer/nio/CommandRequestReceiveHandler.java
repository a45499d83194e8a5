package jennifer.nio;

import jennifer.net.CommandRequest;

/**
 * Serves a request from the other end; it answers once, through one of the two targets.
 */
public interface CommandRequestReceiveHandler {
    void handle(CommandRequest request, int requestorsTimeOut, CommandResponseSendTarget responseSendTarget,
                CommandFailureSendTarget failureSendTarget);
}
