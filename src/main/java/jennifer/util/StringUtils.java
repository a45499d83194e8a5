package jennifer.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class StringUtils {
	/** True for null and for text of blanks only. */
	public static boolean isNone(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotNone(String s) {
		return !isNone(s);
	}

	public static String getStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	/** The tokens between any of the delimiter characters; empty tokens are dropped. Null gives an empty array. */
	public static String[] token(String s, String delimiters) {
		if (s == null) {
			return new String[0];
		}
		StringTokenizer st = new StringTokenizer(s, delimiters);
		String[] tokens = new String[st.countTokens()];
		for (int i = 0; i < tokens.length; i++) {
			tokens[i] = st.nextToken();
		}
		return tokens;
	}

	/** The pieces between each occurrence of the delimiter string, e.g. cut("a/b/c", "/") gives a, b, c. */
	public static String[] cut(String s, String delimiter) {
		List<String> pieces = new ArrayList<String>();
		int from = 0;
		int at;
		while ((at = s.indexOf(delimiter, from)) >= 0) {
			pieces.add(s.substring(from, at));
			from = at + delimiter.length();
		}
		pieces.add(s.substring(from));
		return pieces.toArray(new String[pieces.size()]);
	}

	public static String arrayToString(Object[] array, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(array[i]);
		}
		return sb.toString();
	}
}
