/*
 * A checked exception that carries only a message text.
 */
package jennifer.nio;

public class ConnectFailException extends Exception {
    public ConnectFailException(String message) {
        super(message);
    }
}
