package jennifer.net;

/** The data server has no handler for the command it was sent. */
public class NotAvailableCommandException extends Exception {
	private static final long serialVersionUID = 1L;

	public NotAvailableCommandException() {
	}

	public NotAvailableCommandException(String message) {
		super(message);
	}
}
