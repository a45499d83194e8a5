package jennifer.util;

/**
 * Whether a text is a Java full method description: "package.Class.method(descriptors)return",
 * e.g. "com.x.Foo.bar(Ljava/lang/String;I)V", with Java identifiers for the class and method
 * (the method may be <init>) and JVM type descriptors for the parameters and the return type.
 */
public class JavaDescriptionValidator {
	public static boolean validate(String description) {
		if (description == null) {
			return false;
		}
		int open = description.indexOf('(');
		int close = description.indexOf(')');
		if (open < 0 || close < open || close == description.length() - 1) {
			return false;
		}
		String[] names = description.substring(0, open).split("\\.", -1);
		if (names.length < 2) {
			return false;
		}
		for (int i = 0; i < names.length; i++) {
			boolean ctor = i == names.length - 1 && (names[i].equals("<init>") || names[i].equals("<clinit>"));
			if (!ctor && !isIdentifier(names[i])) {
				return false;
			}
		}
		try {
			String params = description.substring(open + 1, close);
			int[] pos = { 0 };
			while (pos[0] < params.length()) {
				if (FullMethodDescriptionParserFactory.readDescriptor(params, pos).startsWith("void")) {
					return false;
				}
			}
			pos[0] = close + 1;
			FullMethodDescriptionParserFactory.readDescriptor(description, pos);
			return pos[0] == description.length();
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	private static boolean isIdentifier(String s) {
		if (s.length() == 0 || !Character.isJavaIdentifierStart(s.charAt(0))) {
			return false;
		}
		for (int i = 1; i < s.length(); i++) {
			if (!Character.isJavaIdentifierPart(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
