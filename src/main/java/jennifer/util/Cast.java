package jennifer.util;

/**
 * Converts a loosely typed value (a number, a numeric or boolean text, a Boolean, or null) to the
 * type asked for. null and text that is no number give 0, false or "".
 */
public class Cast {
	private final Object value;

	public Cast(Object value) {
		this.value = value;
	}

	public String cString() {
		return value == null ? "" : value.toString();
	}

	public long clong() {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? 1 : 0;
		}
		String s = cString().trim();
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			try {
				return (long) Double.parseDouble(s);
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}

	public int cint() {
		return (int) clong();
	}

	public short cshort() {
		return (short) clong();
	}

	/** true for Boolean.TRUE, the text "true" (any case) and numbers other than 0. */
	public boolean cboolean() {
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue() != 0;
		}
		return cString().trim().equalsIgnoreCase("true");
	}

	public Boolean cBoolean() {
		return Boolean.valueOf(cboolean());
	}
}
