/*
 * Turns the callback-based send of a CommandRequestSendTarget into a future that a caller can wait
 * on. The request is queued with the given priority and timeout and three handlers. Each callback
 * ends in complete, passing either the response or an exception for a timeout, a closed
 * connection, or a failure the other end reports.
 */
package jennifer.nio;

import java.io.IOException;

import jennifer.net.CommandRequest;
import jennifer.net.CommandResponse;
import jennifer.net.NotAvailableCommandException;

public class BlockingRequestUtil {
    /**
     * Sends the request; the returned future's get() blocks until its outcome.
     */
    public static <P> CommandResponseFuture send(final CommandRequest request, final int timeout,
                                                 CommandRequestSendTarget<P> target, P priority) {
        // Created before enque so the handlers can complete it even if one of them runs during the
        // enque call itself.
        final CommandResponseFuture future = new CommandResponseFuture();
        target.enque(priority, request, timeout, new CommandResponseReceiveHandler() {
            @Override
            public void handle(CommandResponse response) {
                future.complete(response, null);
            }
        }, new RequestFailHandler() {
            @Override
            public void handleTimeOut() {
                future.complete(null, new ResponseTimeOutException(timeout));
            }

            @Override
            public void handleClosed() {
                future.complete(null, new IOException("connection closed before the response"));
            }
        }, new CommandFailureReceiveHandler() {
            @Override
            public void handleNotAvailableKey() {
                // Carries the request's text, for example "CommandRequest(3,1,12 bytes)", to show
                // which command was refused.
                future.complete(null, new NotAvailableCommandException(request.toString()));
            }

            @Override
            public void handleInvalidSessionStatus() {
                future.complete(null, new InvalidSessionStatusException());
            }

            @Override
            public void handleInternalError() {
                future.complete(null, new InternalErrorException());
            }
        });
        return future;
    }
}
