package jennifer.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ObjectToStringV2 {
	/** The simple class name and the instance fields, e.g. "LimitedList{limited=true, list=[a]}". */
	public static String toString(Object o) {
		if (o == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(o.getClass().getSimpleName()).append('{');
		boolean first = true;
		for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
					continue;
				}
				if (!first) {
					sb.append(", ");
				}
				first = false;
				sb.append(f.getName()).append('=');
				try {
					f.setAccessible(true);
					sb.append(f.get(o));
				} catch (Exception e) {
					sb.append('?');
				}
			}
		}
		return sb.append('}').toString();
	}
}
