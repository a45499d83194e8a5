/*
 * An unchecked timeout exception with a message only; it does not extend JenniferRuntimeException,
 * so catching one does not catch the other.
 */
package jennifer.exception;

public class JenniferTimeoutException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public JenniferTimeoutException(String message) {
		super(message);
	}
}
