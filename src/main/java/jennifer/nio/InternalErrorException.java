package jennifer.nio;

/**
 * The other end failed while serving the request.
 */
public class InternalErrorException extends Exception {
    public InternalErrorException() {
        super("internal error of the other end");
    }
}
