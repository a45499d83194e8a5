/*
 * An unchecked exception that carries only a message, so callers need no throws clause.
 */
package jennifer.exception;

public class JenniferRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public JenniferRuntimeException(String message) {
		super(message);
	}
}
