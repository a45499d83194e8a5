package jennifer.nio;

/**
 * There is no session to send the request in, or the other end found it invalid.
 */
public class InvalidSessionStatusException extends Exception {
    public InvalidSessionStatusException() {
        super("invalid session status");
    }
}
