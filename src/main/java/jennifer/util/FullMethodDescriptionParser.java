package jennifer.util;

import java.util.List;

/**
 * Reads the parts of a full method description, the text an agent sends for a method:
 * "package.Class.method(parameters)return". How parameters and return type are written depends
 * on the language (see FullMethodDescriptionParserFactory). A part that is missing gives the
 * caller's default; text that cannot be read throws IllegalArgumentException.
 */
public abstract class FullMethodDescriptionParser {

	/** The parameter types of the text between the parentheses, full names. */
	protected abstract List<String> parseParameters(String parameters);

	/** The return type written after the parentheses (before the name for some languages), or null. */
	protected abstract String parseReturnType(String description);

	/** The part before the parentheses, without a return type. */
	protected String namePart(String description) {
		int open = description.indexOf('(');
		return open < 0 ? description : description.substring(0, open);
	}

	public String getMethodName(String description) {
		String name = namePart(description);
		int at = classEnd(name);
		return at < 0 ? name : name.substring(at + (name.startsWith("::", at) ? 2 : 1));
	}

	public String getSimpleClassName(String description, String def) {
		String cls = classPart(description);
		if (cls == null || cls.length() == 0) {
			return def;
		}
		return cls.substring(packageEnd(cls) + 1);
	}

	public String getPackageName(String description, String def) {
		String cls = classPart(description);
		int at = cls == null ? -1 : packageEnd(cls);
		return at <= 0 ? def : cls.substring(0, at);
	}

	public String getReturnTypeDescription(String description, String def) {
		String type = parseReturnType(description);
		return type == null ? def : simpleName(type);
	}

	/** Whether the method returns a value an agent can capture (a return type other than void). */
	public boolean isReturnCapturable(String description) {
		String type = parseReturnType(description);
		return type != null && !type.equals("void");
	}

	/**
	 * The parameter types in parentheses joined by ", ", e.g. "(String, int)", or with
	 * fullTypeName "(java.lang.String, int)". A description without parentheses gives "()".
	 */
	public String getAllParameterDescription(String description, boolean fullTypeName) {
		int open = description.indexOf('(');
		int close = description.lastIndexOf(')');
		StringBuilder sb = new StringBuilder("(");
		if (open >= 0) {
			if (close < open) {
				throw new IllegalArgumentException("no ')' in " + description);
			}
			List<String> types = parseParameters(description.substring(open + 1, close));
			for (int i = 0; i < types.size(); i++) {
				if (i > 0) {
					sb.append(", ");
				}
				sb.append(fullTypeName ? types.get(i) : simpleName(types.get(i)));
			}
		}
		return sb.append(')').toString();
	}

	private String classPart(String description) {
		String name = namePart(description);
		int at = classEnd(name);
		return at < 0 ? null : name.substring(0, at);
	}

	/** Where the class ends and the method name starts: "::" or the last '.'. */
	private static int classEnd(String name) {
		int at = name.lastIndexOf("::");
		return at >= 0 ? at : name.lastIndexOf('.');
	}

	private static int packageEnd(String cls) {
		return Math.max(cls.lastIndexOf('.'), cls.lastIndexOf('\\'));
	}

	static String simpleName(String type) {
		return type.substring(Math.max(type.lastIndexOf('.'), type.lastIndexOf('\\')) + 1);
	}
}
