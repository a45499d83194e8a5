package jennifer.util;

/**
 * Typed reads of SimpleProperties values; a missing or blank value, or one that does not parse,
 * gives the default.
 */
public class ConfigureUtils {
	public static String getValue(SimpleProperties p, String key) {
		return getValue(p, key, null);
	}

	public static String getValue(SimpleProperties p, String key, String def) {
		String v = p.getProperty(key);
		return StringUtils.isNone(v) ? def : v.trim();
	}

	public static int getInt(SimpleProperties p, String key, int def) {
		try {
			String v = getValue(p, key);
			return v == null ? def : Integer.parseInt(v);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static boolean getBoolean(SimpleProperties p, String key, boolean def) {
		String v = getValue(p, key);
		return v == null ? def : v.equalsIgnoreCase("true");
	}
}
