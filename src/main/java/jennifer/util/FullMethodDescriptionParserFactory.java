package jennifer.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Parsers by language (LanguageTypeDef): Java (1) writes parameters and return type as JVM type
 * descriptors, "com.x.Foo.bar(Ljava/lang/String;I)V"; the other languages write type names,
 * with an optional return type in front: "int Ns.Foo.Bar(System.String, int)" or
 * "Foo::bar($a, $b)".
 */
public class FullMethodDescriptionParserFactory {
	private static final FullMethodDescriptionParser JAVA = new FullMethodDescriptionParser() {
		protected List<String> parseParameters(String parameters) {
			List<String> types = new ArrayList<String>();
			int[] pos = { 0 };
			while (pos[0] < parameters.length()) {
				types.add(readDescriptor(parameters, pos));
			}
			return types;
		}

		protected String parseReturnType(String description) {
			int close = description.lastIndexOf(')');
			if (close < 0 || close == description.length() - 1) {
				return null;
			}
			int[] pos = { close + 1 };
			return readDescriptor(description, pos);
		}
	};

	private static final FullMethodDescriptionParser NAMED_TYPES = new FullMethodDescriptionParser() {
		protected List<String> parseParameters(String parameters) {
			List<String> types = new ArrayList<String>();
			for (String t : parameters.split(",")) {
				if (t.trim().length() > 0) {
					types.add(t.trim());
				}
			}
			return types;
		}

		protected String parseReturnType(String description) {
			String name = super.namePart(description).trim();
			int space = name.lastIndexOf(' ');
			return space < 0 ? null : name.substring(0, space).trim();
		}

		protected String namePart(String description) {
			String name = super.namePart(description).trim();
			return name.substring(name.lastIndexOf(' ') + 1);
		}
	};

	public static FullMethodDescriptionParser getInstanceByLanguageType(byte languageType) {
		return languageType == 1 ? JAVA : NAMED_TYPES;
	}

	public static FullMethodDescriptionParser getInstanceByXType(byte xtype) {
		return getInstanceByLanguageType(LanguageTypeFromXType.toLanguageType(xtype));
	}

	/** Reads one JVM type descriptor at pos[0] and moves pos[0] past it. */
	static String readDescriptor(String s, int[] pos) {
		int dims = 0;
		while (pos[0] < s.length() && s.charAt(pos[0]) == '[') {
			dims++;
			pos[0]++;
		}
		if (pos[0] >= s.length()) {
			throw new IllegalArgumentException("bad type descriptor: " + s);
		}
		char c = s.charAt(pos[0]++);
		String type;
		switch (c) {
		case 'B': type = "byte"; break;
		case 'C': type = "char"; break;
		case 'D': type = "double"; break;
		case 'F': type = "float"; break;
		case 'I': type = "int"; break;
		case 'J': type = "long"; break;
		case 'S': type = "short"; break;
		case 'Z': type = "boolean"; break;
		case 'V': type = "void"; break;
		case 'L':
			int end = s.indexOf(';', pos[0]);
			if (end <= pos[0]) {
				throw new IllegalArgumentException("bad type descriptor: " + s);
			}
			type = s.substring(pos[0], end).replace('/', '.');
			pos[0] = end + 1;
			break;
		default:
			throw new IllegalArgumentException("bad type descriptor: " + s);
		}
		for (int i = 0; i < dims; i++) {
			type += "[]";
		}
		return type;
	}
}
