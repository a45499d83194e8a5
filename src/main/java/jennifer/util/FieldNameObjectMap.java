package jennifer.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Name and value of each public static final constant of a class, in declaration order.
 */
public class FieldNameObjectMap {
	private final Map<String, Object> valueByName = new LinkedHashMap<String, Object>();

	public static FieldNameObjectMap toMap(Class<?> clazz) {
		FieldNameObjectMap map = new FieldNameObjectMap();
		for (Field f : clazz.getDeclaredFields()) {
			int m = f.getModifiers();
			if (Modifier.isPublic(m) && Modifier.isStatic(m) && Modifier.isFinal(m)) {
				try {
					map.valueByName.put(f.getName(), f.get(null));
				} catch (IllegalAccessException e) {
				}
			}
		}
		return map;
	}
}
