package jennifer.nio;

/**
 * Hears the failure the other end sent in place of a response.
 */
public interface CommandFailureReceiveHandler {
    void handleNotAvailableKey();

    void handleInvalidSessionStatus();

    void handleInternalError();
}
