package jennifer.nio;

/**
 * Sends a failure in place of the response to one received request.
 */
public interface CommandFailureSendTarget {
    void enqueNotAvailableKey();
}
