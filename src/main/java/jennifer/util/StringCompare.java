package jennifer.util;

/**
 * Tells whether a text fits a pattern with '*' wildcards, e.g. "*Map*" includes "java.util.HashMap".
 */
public class StringCompare {
	private final StarPatternMatch pattern;

	public StringCompare(String pattern) {
		this.pattern = new StarPatternMatch(pattern);
	}

	public boolean include(String text) {
		return pattern.match(text);
	}
}
