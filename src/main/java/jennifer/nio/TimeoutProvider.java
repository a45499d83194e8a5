package jennifer.nio;

/**
 * The keep-alive timeout of a connection: it closes when nothing arrives for this long.
 */
public interface TimeoutProvider {
    long getTimeout();
}
