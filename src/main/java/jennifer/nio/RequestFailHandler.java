package jennifer.nio;

/**
 * Hears a request that got no answer: its time-out passed, or the connection closed first.
 */
public interface RequestFailHandler {
    void handleTimeOut();

    void handleClosed();
}
