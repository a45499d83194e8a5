package jennifer.util;

import java.util.Arrays;

public class VarargsToString {
	/** The values in brackets, e.g. "[1, 2, path]". */
	public static String toString(Object... values) {
		return Arrays.deepToString(values);
	}
}
