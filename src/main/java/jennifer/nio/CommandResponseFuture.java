/*
 * Lets a thread wait for the outcome of one request: complete stores a response or an exception
 * and opens a one-count latch, and get blocks on that latch, then returns the response or rethrows
 * the stored exception as its own checked type.
 */
package jennifer.nio;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import jennifer.net.CommandResponse;
import jennifer.net.NotAvailableCommandException;

/**
 * The outcome of one request sent by BlockingRequestUtil.
 */
public class CommandResponseFuture {
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile CommandResponse response;
    private volatile Exception failure;

    /**
     * Both volatile fields are set before countDown, so a thread released from the await in get
     * sees them.
     */
    void complete(CommandResponse responseOrNull, Exception failureOrNull) {
        response = responseOrNull;
        failure = failureOrNull;
        done.countDown();
    }

    /**
     * Blocks until the response, a failure, the time-out or the close of the connection.
     */
    public CommandResponse get() throws InterruptedException, ResponseTimeOutException, IOException,
            NotAvailableCommandException, InternalErrorException, InvalidSessionStatusException {
        done.await();
        Exception e = failure;
        if (e == null) {
            return response;
        } else if (e instanceof IOException) {
            throw (IOException) e;
        } else if (e instanceof NotAvailableCommandException) {
            throw (NotAvailableCommandException) e;
        } else if (e instanceof InternalErrorException) {
            throw (InternalErrorException) e;
        } else {
            throw (InvalidSessionStatusException) e;
        }
    }
}
