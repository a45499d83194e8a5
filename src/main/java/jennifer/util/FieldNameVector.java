package jennifer.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The values of a class's public static final String constants in declaration order, e.g. the
 * column names of a table; getIndex gives a name's column.
 */
public class FieldNameVector {
	private final List<String> names = new ArrayList<String>();

	public static FieldNameVector toMap(Class<?> clazz) {
		FieldNameVector v = new FieldNameVector();
		for (Field f : clazz.getDeclaredFields()) {
			int m = f.getModifiers();
			if (Modifier.isPublic(m) && Modifier.isStatic(m) && Modifier.isFinal(m) && f.getType() == String.class) {
				try {
					v.names.add((String) f.get(null));
				} catch (IllegalAccessException e) {
				}
			}
		}
		return v;
	}

	/** The position of the name, or -1. */
	public int getIndex(String name) {
		return names.indexOf(name);
	}
}
