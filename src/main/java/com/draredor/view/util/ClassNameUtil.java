package com.draredor.view.util;

/**
 * Turns a class name as the JVM writes it into the Java source form, e.g. "[Ljava/lang/String;"
 * into "java.lang.String[]" and "[[I" into "int[][]". Other names only get '/' replaced by '.'.
 */
public class ClassNameUtil {

	public static String adjustClassName(String name) {
		if (name == null) {
			return null;
		}
		int dims = 0;
		while (dims < name.length() && name.charAt(dims) == '[') {
			dims++;
		}
		String base = name.substring(dims);
		if (dims > 0) {
			if (base.startsWith("L") && base.endsWith(";")) {
				base = base.substring(1, base.length() - 1);
			} else if (base.length() == 1) {
				base = primitive(base.charAt(0));
			}
		}
		StringBuilder sb = new StringBuilder(base.replace('/', '.'));
		for (int i = 0; i < dims; i++) {
			sb.append("[]");
		}
		return sb.toString();
	}

	private static String primitive(char c) {
		switch (c) {
		case 'Z': return "boolean";
		case 'B': return "byte";
		case 'C': return "char";
		case 'S': return "short";
		case 'I': return "int";
		case 'J': return "long";
		case 'F': return "float";
		case 'D': return "double";
		default: return String.valueOf(c);
		}
	}
}
