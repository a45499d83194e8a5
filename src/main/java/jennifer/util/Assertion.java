package jennifer.util;

/**
 * Checks of conditions the code relies on; a failed check throws IllegalStateException.
 */
public class Assertion {
	public static void check(boolean condition) {
		if (!condition) {
			fail("assertion failed");
		}
	}

	public static void check(boolean condition, String message) {
		if (!condition) {
			fail(message);
		}
	}

	public static void fail(String message) {
		throw new IllegalStateException(message);
	}
}
