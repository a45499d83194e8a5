package jennifer.util;

/**
 * Matches text against a pattern in which '*' stands for any run of characters, e.g.
 * "com.*.Dao*" matches "com.x.DaoImpl". Without '*' the whole text must equal the pattern.
 * A null or empty pattern matches everything.
 */
public class StarPatternMatch {
	private final String pattern;
	private final String[] parts;
	private final boolean anyStart;
	private final boolean anyEnd;

	public StarPatternMatch(String pattern) {
		this.pattern = pattern;
		if (pattern == null || pattern.length() == 0) {
			this.parts = new String[0];
			this.anyStart = true;
			this.anyEnd = true;
		} else {
			this.parts = pattern.split("\\*+");
			this.anyStart = pattern.startsWith("*");
			this.anyEnd = pattern.endsWith("*");
		}
	}

	public boolean match(String text) {
		if (text == null) {
			return false;
		}
		int pos = 0;
		int first = 0;
		int last = parts.length - 1;
		// split leaves an empty first part for a leading '*'
		while (first <= last && parts[first].length() == 0) {
			first++;
		}
		if (first > last) {
			return anyStart || anyEnd || text.length() == 0;
		}
		if (!anyStart) {
			if (!text.startsWith(parts[first])) {
				return false;
			}
			pos = parts[first].length();
			first++;
		}
		for (int i = first; i <= last; i++) {
			if (i == last && !anyEnd) {
				return text.length() - parts[i].length() >= pos && text.endsWith(parts[i]);
			}
			int at = text.indexOf(parts[i], pos);
			if (at < 0) {
				return false;
			}
			pos = at + parts[i].length();
		}
		return anyEnd || pos == text.length();
	}

	@Override
	public String toString() {
		return pattern;
	}
}
